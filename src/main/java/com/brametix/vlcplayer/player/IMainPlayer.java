/*
 * Contract for the main player: it extends the shared VLC player contract with playlist playback,
 * opening, an SWT vlcj player factory, snapshot bytes, playback time, and tracking of the current
 * file, index and media type.
 */
package com.brametix.vlcplayer.player;

import com.brametix.entity.IFileEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.MediaType;

import java.util.List;

import uk.co.caprica.vlcj.factory.swt.SwtMediaPlayerFactory;

public interface IMainPlayer extends IVLCPlayer {

    void play(List<MovieFileEntity> playList, MovieFileEntity file);
    void open();

    SwtMediaPlayerFactory getPlayerFactory();

    byte[] getSnapshot();

    long getTime();

    List<IFileEntity> getAllPlayList();

    int getCurrentIndex();

    MovieFileEntity getCurrentFile();

    void setCurrentFile(MovieFileEntity file);

    MediaType getMediaType();
}
