/*
 * Mute toggle for the preview player: it reads the menu item's selected state and posts
 * MuteEvent.ON when the item is checked or MuteEvent.OFF when it is unchecked, both on the
 * preview-player topic.
 */
package com.brametix.movie.parts.player.handlers;

import com.brametix.vlcplayer.events.MuteEvent;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.menu.MItem;

public class PreviewMuteHandler {
    
    @Execute
    public void execute(MItem menuItem, IEventBroker eventBroker) {
        
        boolean isMute = menuItem.isSelected();
        
        if (isMute) {
            eventBroker.post("TOPIC_BRAMETIX/Player/PreviewPlayer", MuteEvent.ON);
        } else {
            eventBroker.post("TOPIC_BRAMETIX/Player/PreviewPlayer", MuteEvent.OFF);
        }
    }
}
