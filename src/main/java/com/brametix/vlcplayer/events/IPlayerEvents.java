package com.brametix.vlcplayer.events;

/**
 * Each constant is a full topic string under the TOPIC_BRAMETIX/Player/ prefix; keep the values
 * distinct.
 */
public interface IPlayerEvents {

	String MOVIE_FILE_CHANGED = "TOPIC_BRAMETIX/Player/PLAY_MOVIE_FILE_CHANGED";
	String THUMB_ENTITY_CHANGED = "TOPIC_BRAMETIX/Player/THUMB_ENTITY_CHANGED";
	
	// 재생목록의 미디어 삭제될때.
	String DeleteCurrentItem = "TOPIC_BRAMETIX/Player/DeleteCurrentItem";
	
	String PreviewPlayer = "TOPIC_BRAMETIX/Player/PreviewPlayer";
	String MainviewPlayer = "TOPIC_BRAMETIX/Player/MainviewPlayer";
	
	String PlayerConfChange = "TOPIC_BRAMETIX/Player/PlayerConfChange";
}
