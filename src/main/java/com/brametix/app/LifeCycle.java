package com.brametix.app;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Life cycle of the application: puts the program's services in the application context.
 */
public class LifeCycle {

	@PostContextCreate
	void postContextCreate(IEclipseContext context, IEventBroker broker){
		// the bottom trim is laid out before the menu bar on GTK: lay the shells out again once the workbench runs
		broker.subscribe(UIEvents.UILifeCycle.APP_STARTUP_COMPLETE, e -> Display.getDefault().asyncExec(() -> {
			for(Shell shell : Display.getDefault().getShells()){
				if(shell.isVisible()){
					shell.layout(true, true);
				}
			}
		}));
	}
}
