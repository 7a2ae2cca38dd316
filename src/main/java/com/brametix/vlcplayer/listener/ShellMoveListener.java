/*
 * Lets the user drag the shell by pressing, moving and releasing the mouse, except in full screen.
 */
package com.brametix.vlcplayer.listener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * 창 움직임 리스너
 */
public class ShellMoveListener implements Listener {
	
	Shell shell;
	Point origin;
	
	public ShellMoveListener(Shell shell) {
		this.shell = shell;
	}

	@Override
	public void handleEvent(Event pEvent) {
		if (shell.getFullScreen())
			return;

		switch (pEvent.type) {
		case SWT.MouseDown:
			// Remembers the grab point in local coordinates until release.
			origin = new Point(pEvent.x, pEvent.y);
			break;
		case SWT.MouseUp:
			origin = null;
			break;
		case SWT.MouseMove:
			if (origin != null) {
				// Converts to display coordinates and subtracts the grab point. For example, a
				// grab at (10,5) with the cursor at (300,200) places the shell at (290,195).
				Point p = shell.getDisplay().map(shell, null, pEvent.x, pEvent.y);
				shell.setLocation(p.x - origin.x, p.y - origin.y);
			}
			break;
		}
	}
	
}
