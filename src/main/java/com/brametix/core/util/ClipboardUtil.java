package com.brametix.core.util;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

/**
 * Plain text on the system clipboard. Runs the SWT clipboard on the UI thread, so it may be called
 * from any thread.
 */
public class ClipboardUtil {

	private ClipboardUtil() {
	}

	/** The text on the clipboard, or null when it holds no text. */
	public static String getClipboard() {
		Display display = Display.getDefault();
		String[] result = new String[1];
		display.syncExec(() -> {
			Clipboard clipboard = new Clipboard(display);
			try {
				result[0] = (String) clipboard.getContents(TextTransfer.getInstance());
			} finally {
				clipboard.dispose();
			}
		});
		return result[0];
	}

	/** Puts the text on the clipboard; null or "" leaves the clipboard as it is. */
	public static void setClipboard(String text) {
		if(text == null || text.isEmpty()){
			return;
		}
		Display display = Display.getDefault();
		display.syncExec(() -> {
			Clipboard clipboard = new Clipboard(display);
			try {
				clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
			} finally {
				clipboard.dispose();
			}
		});
	}
}
