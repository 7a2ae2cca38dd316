/*
 * Rebuilds the image index used for video comparison after the user confirms, showing progress in
 * a modal dialog.
 */
package com.brametix.movie.handlers;

import com.brametix.indexer.service.LireService;
import com.brametix.ui.AMDialog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class ImageReIndexHandler {
	@Execute
	public void execute(final Shell shell) {
		boolean isConfirm= AMDialog.isConfirmed(shell,"확인", "영상 비교를 위한, 이미지 인덱스를 갱신하시겠습니까? \n자세한 사항은 도움말(F1)을 참고하세요.");
		if(isConfirm){
		  
			ProgressMonitorDialog lDialog = new ProgressMonitorDialog(shell);
			lDialog.open();
			try {
				// fork=true runs the indexing off the UI thread and cancelable=true enables the
				// dialog's cancel button, with the monitor passed through to imageIndexing.
				lDialog.run(true, true, new IRunnableWithProgress() {  
						@Override
						public void run(IProgressMonitor monitor) 
								throws InvocationTargetException, OperationCanceledException {
							LireService.getInstance().imageIndexing(monitor);
							// Reached only when imageIndexing returns without throwing.
							AMDialog.notify("알림", "인덱싱이 최신 상태로 구성이 완료되었습니다.");
						} 
				});
			} catch (Exception ex) { 
				// Any failure from the run, including cancellation, is printed and reported to the user.
				ex.printStackTrace();
				AMDialog.notify("알림", "이미지 인덱스 갱신이 완료되지 않았습니다.");
			}   
		}
	}
}
