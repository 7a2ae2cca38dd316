/*
 * Gives actor tabs the shared tab folder plus the selection service, part service and event broker
 * they use; FAV_TAB_NAME marks the favourites tab.
 */
package com.brametix.movie.parts.actor.internal;

import com.brametix.core.service.IAMPartService;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.swt.custom.CTabFolder;

public interface IActorTabFolder {

    public ESelectionService getSelectionService();

    public IAMPartService getAMPartService();

    public IEventBroker getEventBroker();

    CTabFolder getCTabFolder();

    public static final String FAV_TAB_NAME = "Fav";

}
