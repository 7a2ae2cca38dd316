/*
 * Offers one maintenance action, timeline optimization, behind a confirmation prompt, with a
 * single Close button. Once the user confirms, TimelineService.optimizeTimeline runs inside a
 * ProgressMonitorDialog on a worker thread and receives that dialog's monitor. The completion
 * message is posted back to the UI thread through GUIHelper.syncExec. Failures inside the
 * operation show an error message box. The progress dialog is closed through a finally block
 * whether the run succeeds, fails or is cancelled.
 */
package com.brametix.movie.dialog;

import com.brametix.indexer.service.TimelineService;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class TimelineManageDialog extends Dialog{
	public TimelineManageDialog(final Shell parentShell) {
		super(parentShell);
		// PRIMARY_MODAL blocks only the parent shell; no RESIZE or minimize/maximize flags are
		// given.
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.PRIMARY_MODAL);
	}
	
	
	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("타임라인 관리");
	}

	
	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		
		final Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final GridLayout layout = new GridLayout(1, false);
		container.setLayout(layout);
		
		
		final Label lbl = new Label(container, SWT.NONE);
		GridDataFactory.fillDefaults()
		.grab(true, false)
		.align(SWT.CENTER, SWT.CENTER)
		.applyTo(lbl);
	
		final StringBuffer sb = new StringBuffer();
		sb.append("타임라인의 대용량 데이타를 최적으로 관리\n\n");
		lbl.setText(sb.toString());
		
		
		
		final Group group = new Group(container, SWT.SMOOTH);
		group.setText("타임라인 최적화");
		GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(1).applyTo(group);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).applyTo(group);
		
		final Label descLbl = new Label(group, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(descLbl);
		
		
		final StringBuffer descText = new StringBuffer();
		descText.append("하드 드라이브가 오프라인으로 되어 있을 경우, 실행하지 마세요.\n");
		descText.append("파일이 존재하지 않는 타임라인에 대해서, 정리 작업이 진행됩니다.\n");
		descLbl.setText(descText.toString());
		
		
		final Button optBtn = new Button(group, SWT.NONE);
		
		GridDataFactory.fillDefaults()
		.hint(-1, -1)
		.grab(false, false)
		.align(SWT.CENTER, SWT.CENTER).applyTo(optBtn);
		
		optBtn.setText("타임라인 최적화 하기");
		
		optBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Nothing runs unless the user confirms.
				final boolean isConfirm = AMDialog.isConfirmed(getShell(), "확인", "타임라인의 최적화를 진행하시겠습니까 ? ");
				
				if(isConfirm){
					final ProgressMonitorDialog lDialog = new ProgressMonitorDialog(getShell());
					lDialog.open();
					
					try {
						// fork=true runs the operation off the UI thread, and cancelable=true lets
						// the user's cancel request reach optimizeTimeline through the monitor.
						lDialog.run(true, true,  new IRunnableWithProgress() {
						    public void run(IProgressMonitor monitor) throws InvocationTargetException, OperationCanceledException {
						    	// Receives the progress dialog's own monitor, so progress
						    	// reporting and cancellation flow through this call.
						    	TimelineService.getInstance().optimizeTimeline(monitor);
						    	
						    	// This runnable executes on a worker thread, so the message box
						    	// has to be run on the UI thread.
						    	GUIHelper.syncExec( ()-> AMDialog.inform(getShell(), "완료", "타임라인의 최적화가 완료되었습니다.")) ;
						        monitor.done();
						    }
						});
					} catch ( InvocationTargetException | InterruptedException ex) {
						ex.printStackTrace();
						// InvocationTargetException wraps any exception thrown by the operation
						// and gets an error message. InterruptedException, which
						// ProgressMonitorDialog raises on cancellation, is only printed.
						if (ex instanceof InvocationTargetException) {
							AMDialog.inform(getShell(), "오류", "타임라인의 최적화에 실패하였습니다.");
						}
					}finally{
						// Runs whether the operation succeeded, failed or was cancelled.
						lDialog.close();
					}
				}
				
			}
		});
		
		return container;
	}
	
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// Only a CANCEL-id button exists, so closing through it makes open return CANCEL.
		createButton(parent, CANCEL, "닫기", false);
	}
	

	@Override
	protected void okPressed() {
		super.okPressed();
	}
}
