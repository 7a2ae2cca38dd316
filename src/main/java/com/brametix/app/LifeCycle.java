package com.brametix.app;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.e4.ui.workbench.lifecycle.PreSave;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.brametix.core.service.AMHistoryService;
import com.brametix.core.service.AMPartService;
import com.brametix.core.service.IAMPartService;
import com.brametix.web.service.AMWebService;
import com.brametix.web.service.IAMWebService;

/**
 * Life cycle of the application: puts the program's services in the application context.
 */
public class LifeCycle {

	@PostContextCreate
	void postContextCreate(IEclipseContext context, IEventBroker broker){
		// part routing and the last chosen entity (CommandManager and EHandlerService come from the
		// CommandServiceAddon of the application model)
		context.set(IAMPartService.class, new AMPartService(context, broker));
		context.set(AMHistoryService.class, new AMHistoryService(broker));
		// the local web pages (live view, timeline, web table, cover slide) on 127.0.0.1
		context.set(IAMWebService.class, new AMWebService());

		// the bottom trim is laid out before the menu bar on GTK: lay the shells out again once the workbench runs
		broker.subscribe(UIEvents.UILifeCycle.APP_STARTUP_COMPLETE, e -> Display.getDefault().asyncExec(() -> {
			for(Shell shell : Display.getDefault().getShells()){
				if(shell.isVisible()){
					shell.layout(true, true);
				}
			}
		}));
	}

	@PreSave
	void preSave(IEclipseContext context){
		context.get(IAMWebService.class).stop();
	}
}
