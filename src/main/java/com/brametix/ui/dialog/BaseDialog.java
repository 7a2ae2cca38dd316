package com.brametix.ui.dialog;

import com.brametix.ui.AMColor;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Base of the program's JFace dialogs: a resizable dialog with a title and an icon, whose contents
 * take the program's colour theme once they are built (see
 * {@link AMColor#applyThemeColor(org.eclipse.jface.window.Window)}).
 */
public abstract class BaseDialog extends Dialog {

	private final String title;
	private final Image image;

	/**
	 * @param title the shell's title; null for none
	 * @param image the shell's icon (shared, not disposed by the dialog); null for none
	 */
	protected BaseDialog(Shell parentShell, String title, Image image) {
		super(parentShell);
		this.title = title;
		this.image = image;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if(title != null) {
			newShell.setText(title);
		}
		if(image != null && !image.isDisposed()) {
			newShell.setImage(image);
		}
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		AMColor.applyThemeColor(this);
		return contents;
	}

	@Override
	protected boolean isResizable() {
		return true;
	}
}
