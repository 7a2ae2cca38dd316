package com.brametix.util.thread;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs work in a background thread behind a modal progress dialog.
 */
public class ThreadUtil {
	private static final Logger logger = LoggerFactory.getLogger(ThreadUtil.class);

	private ThreadUtil() {
	}

	/**
	 * Runs the task in a worker thread with a cancelable progress dialog over the active window and
	 * returns when it has ended. Cancelling (the task throwing InterruptedException) just ends the
	 * dialog; any other failure of the task is logged. Called off the UI thread it waits for the UI
	 * thread to run the dialog.
	 */
	public static void runProgressDialog(IRunnableWithProgress runnable) {
		Display display = Display.getDefault();
		if(Display.getCurrent() == null){
			display.syncExec(() -> runProgressDialog(runnable));
			return;
		}
		Shell shell = display.getActiveShell();
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
		try {
			dialog.run(true, true, runnable);
		} catch (InvocationTargetException e) {
			logger.error("background task failed", e.getCause() != null ? e.getCause() : e);
		} catch (InterruptedException e) {
			logger.info("background task cancelled" + (e.getMessage() != null ? ": " + e.getMessage() : ""));
		}
	}
}
