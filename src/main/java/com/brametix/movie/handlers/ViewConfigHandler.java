/*
 * Shows an information dialog saying that settings for the size of displayed media and for the
 * display count limit are in preparation. canExecute returns true for any active part, so the
 * command is enabled whenever the framework can supply one.
 */
package com.brametix.movie.handlers;

import com.brametix.ui.AMDialog;

import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.swt.widgets.Shell;

/**
 * View 크기 설정
 */
public class ViewConfigHandler {
	@Inject
	UISynchronize sync;
	
	@Inject
	IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart) {
		AMDialog.inform("알림", "출력되는 미디어의 크기 설정과 출력 제한 개수를 설정할수 있도록 준비중입니다.");
	}
	
	 @CanExecute
	  public boolean canExecute(@Named(IServiceConstants.ACTIVE_PART) MPart part) {
		return true ;
	  }
}
