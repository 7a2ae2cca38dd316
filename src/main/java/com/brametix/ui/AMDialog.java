package com.brametix.ui;

import java.util.function.Supplier;

import com.brametix.core.fonts.AMFonts;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * The program's message boxes. Every method may be called from any thread: the box is shown on
 * the UI thread and, except for {@link #notify(String, String)}, the call waits for the user.
 * Without a shell the active shell of the display is the parent.
 */
public final class AMDialog {

	static final String TITLE_INFORM = "알림";
	static final String TITLE_ERROR = "오류";
	static final String TITLE_CONFIRM = "확인";
	static final String TITLE_WARNING = "경고";

	/** How long a {@link #notify(String, String)} popup stays, in milliseconds. */
	static final int NOTIFY_MILLIS = 4000;

	private AMDialog() {
	}

	/** Asks for a line of text; null when the user cancels. */
	public static String ask(Shell shell, String title, String message, String initialValue) {
		return onUI(() -> {
			InputDialog dialog = new InputDialog(parent(shell), title, message, initialValue, null);
			return dialog.open() == Window.OK ? dialog.getValue() : null;
		});
	}

	public static void error(String message) {
		error(TITLE_ERROR, message);
	}

	public static void error(String title, String message) {
		onUI(() -> {
			MessageDialog.openError(parent(null), title, message);
			return null;
		});
	}

	public static void inform(String message) {
		inform(TITLE_INFORM, message);
	}

	public static void inform(String title, String message) {
		inform(null, title, message);
	}

	public static void inform(Shell shell, String title, String message) {
		onUI(() -> {
			MessageDialog.openInformation(parent(shell), title, message);
			return null;
		});
	}

	public static void warning(String title, String message) {
		warning(null, title, message);
	}

	public static void warning(Shell shell, String title, String message) {
		onUI(() -> {
			MessageDialog.openWarning(parent(shell), title, message);
			return null;
		});
	}

	/** A yes/no question; true for yes. */
	public static boolean isConfirmed(String message) {
		return isConfirmed(TITLE_CONFIRM, message);
	}

	public static boolean isConfirmed(String title, String message) {
		return isConfirmed(null, title, message);
	}

	public static boolean isConfirmed(Shell shell, String title, String message) {
		Boolean yes = onUI(() -> MessageDialog.openQuestion(parent(shell), title, message));
		return yes != null && yes;
	}

	/** Shows an exception's type and message (the stack trace goes to the error stream). */
	public static void showException(Exception e) {
		e.printStackTrace();
		String message = e.getMessage();
		Throwable cause = e.getCause();
		String text = e.getClass().getSimpleName() + (message != null ? ": " + message : "");
		if(cause != null && cause != e) {
			text += "\n\n" + cause.getClass().getSimpleName() + (cause.getMessage() != null ? ": " + cause.getMessage() : "");
		}
		error(TITLE_ERROR, text);
	}

	/**
	 * A short notice in the lower right corner of the screen that closes itself after a few
	 * seconds or on a click. It does not wait.
	 */
	public static void notify(String title, String message) {
		Display display = GUIHelper.getDisplay();
		if(display.isDisposed()) {
			return;
		}
		display.asyncExec(() -> openNotice(display, title, message));
	}

	private static void openNotice(Display display, String title, String message) {
		Shell notice = new Shell(display, SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS | SWT.BORDER);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 12;
		layout.marginHeight = 10;
		notice.setLayout(layout);

		Label titleLabel = new Label(notice, SWT.NONE);
		titleLabel.setText(title == null ? "" : title);
		titleLabel.setFont(AMFonts.getDefaultBoldFont());
		Label messageLabel = new Label(notice, SWT.WRAP);
		messageLabel.setText(message == null ? "" : message);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.widthHint = 320;
		messageLabel.setLayoutData(data);

		Listener close = e -> {
			if(!notice.isDisposed()) {
				notice.dispose();
			}
		};
		notice.addListener(SWT.MouseDown, close);
		titleLabel.addListener(SWT.MouseDown, close);
		messageLabel.addListener(SWT.MouseDown, close);

		notice.pack();
		Rectangle area = display.getPrimaryMonitor().getClientArea();
		Rectangle size = notice.getBounds();
		notice.setLocation(area.x + area.width - size.width - 16, area.y + area.height - size.height - 16);
		notice.setVisible(true);
		display.timerExec(NOTIFY_MILLIS, () -> close.handleEvent(null));
	}

	private static Shell parent(Shell shell) {
		if(shell != null && !shell.isDisposed()) {
			return shell;
		}
		return GUIHelper.getActiveShell();
	}

	/** Runs on the UI thread and returns the result; null once the display is gone. */
	private static <T> T onUI(Supplier<T> supplier) {
		Object[] result = new Object[1];
		GUIHelper.syncExec(() -> result[0] = supplier.get());
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}
}
