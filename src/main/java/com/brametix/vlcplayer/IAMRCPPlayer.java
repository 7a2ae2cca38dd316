package com.brametix.vlcplayer;

import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.model.type.MediaType;
import com.brametix.vlcplayer.composite.IPlayerView;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * BRAMETIXPlayer implements this as a shared instance. close() expects open() to have created the
 * shell.
 */
public interface IAMRCPPlayer {
	Shell getShell();
	IPlayerView getPlayer();
	void play(List<MovieFileEntity> _playList, MovieFileEntity _currentMovieFile);
	void play(MovieFileEntity mFile, TimelineEntity timeline);
	void open();
	List<MovieFileEntity> getAllPlayList();
	int getCurrentIndex();
	MovieFileEntity getCurrentFile();
	void setCurrentFile(MovieFileEntity newCurrentFile);
	MediaType getMediaType();
	void close();
}
