/*
 * Menu handler that, when its command runs, posts the STOP event asynchronously on the
 * preview-player topic, the same topic the play handler uses.
 */
package com.brametix.movie.parts.player.handlers;

import com.brametix.vlcplayer.events.PlayEvent;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.menu.MItem;

public class MoviePreviewStopHandler {

    @Execute
    public void execute(MItem menuItem, IEventBroker eventBroker) {
        eventBroker.post("TOPIC_BRAMETIX/Player/PreviewPlayer", PlayEvent.STOP);
    }
    
}
