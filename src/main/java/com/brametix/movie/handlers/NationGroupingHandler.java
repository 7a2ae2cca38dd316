/*
 * Command handler that asks the injected part service to show the nation group table part when
 * run.
 */
package com.brametix.movie.handlers;

import com.brametix.core.service.IAMPartService;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.widgets.Shell;

public class NationGroupingHandler {
	/**
	 * Eclipse 4 dependency injection calls this method and supplies both parameters from the
	 * active context.
	 */
	@Execute
	public void execute(Shell shell, IAMPartService amPartService) {
		amPartService.showPart("com.brametix.movie.partdescriptor.NationGroupTablePart", false);
	}
}
