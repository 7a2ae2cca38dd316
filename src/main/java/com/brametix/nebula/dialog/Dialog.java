package com.brametix.nebula.dialog;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.function.Function;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Static message dialogs: information, error, yes/no confirmation, a one-line question, a choice
 * among several options and an exception report. Each method blocks until the dialog is closed.
 * Called off the UI thread, the dialog is shown through {@code Display.syncExec}.
 */
public class Dialog {

	private static final String PLUGIN_ID = "com.brametix.movie";

	private Dialog() {
	}

	/** Shows an information message over the active shell. */
	public static void inform(String title, String text) {
		inform(null, title, text);
	}

	/** Shows an information message over the given shell (the active shell when null). */
	public static void inform(Shell shell, String title, String text) {
		onUi(shell, parent -> messageBox(parent, SWT.ICON_INFORMATION | SWT.OK, title, text));
	}

	/** Shows an error message over the active shell. */
	public static void error(String title, String text) {
		onUi(null, parent -> messageBox(parent, SWT.ICON_ERROR | SWT.OK, title, text));
	}

	/** Asks a yes/no question; true when the user answers yes. */
	public static boolean isConfirmed(Shell shell, String title, String text) {
		Integer answer = onUi(shell, parent -> messageBox(parent, SWT.ICON_QUESTION | SWT.YES | SWT.NO, title, text));
		return answer != null && answer == SWT.YES;
	}

	/**
	 * Asks for one line of text.
	 *
	 * @return the text entered, or null when the dialog is cancelled
	 */
	public static String ask(String title, String text, String defaultValue) {
		return onUi(null, parent -> {
			InputDialog dlg = new InputDialog(parent, title, text, defaultValue == null ? "" : defaultValue, null);
			return dlg.open() == Window.OK ? dlg.getValue() : null;
		});
	}

	/**
	 * Lets the user pick one of the items; each item is a button with its explanation beneath.
	 *
	 * @param defaultSelection index of the item that has the focus first
	 * @return the index of the chosen item, or -1 when the dialog is closed without a choice
	 */
	public static int choice(String title, String text, int defaultSelection, ChoiceItem[] items) {
		Integer index = onUi(null, parent -> {
			ChoiceDialog dlg = new ChoiceDialog(parent, title, text, defaultSelection, items);
			dlg.open();
			return dlg.chosen;
		});
		return index == null ? -1 : index;
	}

	/** Reports an exception: its message, with the stack trace under "Details". */
	public static void showException(Exception exception) {
		onUi(null, parent -> {
			String message = exception.getMessage();
			if(message == null || message.isEmpty()) message = exception.getClass().getName();

			StringWriter sw = new StringWriter();
			exception.printStackTrace(new PrintWriter(sw));
			MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR, exception.toString(), exception);
			for(String line : sw.toString().split("\\R")) {
				if(!line.isBlank()) status.add(new Status(IStatus.ERROR, PLUGIN_ID, line.replace("\t", "    ")));
			}
			ErrorDialog.openError(parent, "Error", message, status);
			return null;
		});
	}

	private static int messageBox(Shell parent, int style, String title, String text) {
		MessageBox box = new MessageBox(parent, style | SWT.APPLICATION_MODAL);
		box.setText(title == null ? "" : title);
		box.setMessage(text == null ? "" : text);
		return box.open();
	}

	/**
	 * Runs the dialog code on the UI thread with a parent shell: the given one, else the active
	 * shell, else a temporary shell that is disposed afterwards.
	 */
	private static <T> T onUi(Shell shell, Function<Shell, T> body) {
		Display display = Display.getCurrent();
		if(display == null){
			Display def = Display.getDefault();
			Object[] result = new Object[1];
			def.syncExec(() -> result[0] = onUi(shell, body));
			@SuppressWarnings("unchecked")
			T t = (T) result[0];
			return t;
		}
		Shell parent = shell != null && !shell.isDisposed() ? shell : display.getActiveShell();
		boolean temporary = false;
		if(parent == null){
			parent = new Shell(display);
			temporary = true;
		}
		try {
			return body.apply(parent);
		} finally {
			if(temporary) parent.dispose();
		}
	}

	/** The window of {@link Dialog#choice}: a title text and one command button per item. */
	private static class ChoiceDialog extends org.eclipse.jface.dialogs.Dialog {

		private final String title;
		private final String text;
		private final int defaultSelection;
		private final ChoiceItem[] items;
		private Font boldFont;
		int chosen = -1;

		ChoiceDialog(Shell parent, String title, String text, int defaultSelection, ChoiceItem[] items) {
			super(parent);
			this.title = title;
			this.text = text;
			this.defaultSelection = defaultSelection;
			this.items = items == null ? new ChoiceItem[0] : items;
			setShellStyle(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText(title == null ? "" : title);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			GridLayoutFactory.fillDefaults().margins(12, 12).spacing(6, 4).applyTo(area);

			FontData[] fd = parent.getFont().getFontData();
			for(FontData d : fd) d.setStyle(SWT.BOLD);
			boldFont = new Font(parent.getDisplay(), fd);
			area.addDisposeListener(e -> boldFont.dispose());

			Label head = new Label(area, SWT.WRAP);
			head.setFont(boldFont);
			head.setText(title == null ? "" : title);
			GridDataFactory.fillDefaults().grab(true, false).hint(420, SWT.DEFAULT).applyTo(head);
			if(text != null && !text.isEmpty()){
				Label body = new Label(area, SWT.WRAP);
				body.setText(text);
				GridDataFactory.fillDefaults().grab(true, false).hint(420, SWT.DEFAULT).applyTo(body);
			}

			Button focus = null;
			for(int i = 0; i < items.length; i++) {
				final int index = i;
				ChoiceItem item = items[i];
				Button button = new Button(area, SWT.PUSH | SWT.LEFT);
				button.setText("\u2192  " + (item.getInstruction() == null ? "" : item.getInstruction()));
				button.setFont(boldFont);
				GridDataFactory.fillDefaults().grab(true, false).indent(0, 8).applyTo(button);
				button.addListener(SWT.Selection, e -> {
					chosen = index;
					setReturnCode(OK);
					close();
				});
				if(item.getText() != null && !item.getText().isEmpty()){
					Label desc = new Label(area, SWT.WRAP);
					desc.setText(item.getText());
					GridDataFactory.fillDefaults().grab(true, false).indent(24, 0).hint(396, SWT.DEFAULT).applyTo(desc);
				}
				if(i == defaultSelection) focus = button;
			}
			if(focus != null){
				Button f = focus;
				parent.getShell().setDefaultButton(f);
				parent.getDisplay().asyncExec(() -> {
					if(!f.isDisposed()) f.setFocus();
				});
			}
			return area;
		}

		@Override
		protected Control createButtonBar(Composite parent) {
			// The choice buttons close the dialog; no OK/Cancel bar.
			Composite empty = new Composite(parent, SWT.NONE);
			GridDataFactory.fillDefaults().hint(0, 0).applyTo(empty);
			return empty;
		}
	}
}
