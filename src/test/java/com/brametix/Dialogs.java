package com.brametix;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

/**
 * Answers the modal dialogs a job opens, as the user would: presses the button with the given label.
 */
public final class Dialogs {

	private Dialogs(){
	}

	private static String answer;
	private static long until;

	/**
	 * Presses the button labelled {@code label} in each dialog that opens within the next 20 seconds;
	 * a later call replaces the answer.
	 */
	public static void pressEach(String label){
		Display display = Display.getDefault();
		boolean polling = System.currentTimeMillis() < until;
		answer = label;
		until = System.currentTimeMillis() + 20000;
		if(!polling){
			display.timerExec(100, () -> poll(display));
		}
	}

	private static void poll(Display display){
		for(Shell shell : display.getShells()){
			Button button = shell.isVisible() ? find(shell, answer) : null;
			if(button != null){
				button.notifyListeners(SWT.Selection, new Event());
			}
		}
		if(System.currentTimeMillis() < until){
			display.timerExec(100, () -> poll(display));
		}
	}

	private static Button find(Composite parent, String label){
		for(Control child : parent.getChildren()){
			if(child instanceof Button button && !button.isDisposed() && label.equals(button.getText().replace("&", ""))){
				return button;
			}
			if(child instanceof Composite composite){
				Button found = find(composite, label);
				if(found != null){
					return found;
				}
			}
		}
		return null;
	}
}
