/*
 * Opens the timeline management dialog. The dialog is built on the shell and then injected from
 * this handler's Eclipse context before open, so its injected members are filled before it is
 * shown.
 */
package com.brametix.movie.handlers;

import com.brametix.movie.dialog.TimelineManageDialog;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * 동영상 타임라인
 */
public class TimelineManageHandler {
	@Inject
	IEclipseContext context ;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart) {
		TimelineManageDialog dlg = new TimelineManageDialog(shell);
		ContextInjectionFactory.inject(dlg, context);
		dlg.open();
	}
}
