/*
 * Asks the preview player for a snapshot by posting the shared SnapshotEvent instance on the
 * preview-player topic; it needs only the broker.
 */
package com.brametix.movie.parts.player.handlers;

import com.brametix.vlcplayer.events.SnapshotEvent;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;

public class ScreenshotHandler {

    @Execute
    public void execute(IEventBroker eventBroker) {
        eventBroker.post("TOPIC_BRAMETIX/Player/PreviewPlayer", SnapshotEvent.INSTANCE);
    }
    
}
