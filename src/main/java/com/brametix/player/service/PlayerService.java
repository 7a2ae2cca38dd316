package com.brametix.player.service;

import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.PlayerType;
import com.brametix.movie.helper.PotPlayerManager;
import com.brametix.vlcplayer.BRAMETIXPlayer;
import com.brametix.vlcplayer.IAMRCPPlayer;

import java.io.IOException;

import org.eclipse.e4.core.contexts.IEclipseContext;

/**
 * Plays a media file from a timeline position in the player the preferences name: the program's
 * own VLC player, or else the external PotPlayer through its playlist file.
 */
public class PlayerService {

	private static PlayerService instance;

	private PlayerService() {
	}

	public static synchronized PlayerService getInstance() {
		if (instance == null) {
			instance = new PlayerService();
		}
		return instance;
	}

	/**
	 * @param movieFile the file to play; null to take the file the timeline belongs to (its media
	 *        id is the file's docId)
	 * @param timeline where to start; null to start at the beginning
	 * @throws IOException when the file is unknown or not on disk, or the external player can't be
	 *         started
	 */
	public void play(IEclipseContext context, MovieFileEntity movieFile, TimelineEntity timeline) throws IOException {
		MovieFileEntity file = movieFile;
		if (file == null && timeline != null) {
			file = AMDB.getMovieFileDB().getMovieFileByDocId(timeline.getMediaId());
		}
		if (file == null || !file.isExist()) {
			throw new IOException("media file not found: " + (file == null ? (timeline == null ? "" : timeline.getMediaId()) : file.getFilePath()));
		}
		if (AMPropService.getInstance().getPlayerType() == PlayerType.BRAMETIX) {
			IAMRCPPlayer player = BRAMETIXPlayer.getInstance(context);
			player.open();
			player.play(file, timeline);
		} else {
			PotPlayerManager.getInstance().playerRun(file.getFilePath(), timeline == null ? 0 : timeline.getThumbTime());
		}
	}
}
