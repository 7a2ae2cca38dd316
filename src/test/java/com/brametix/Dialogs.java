package com.brametix;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.internal.C;
import org.eclipse.swt.internal.gtk.GTK;
import org.eclipse.swt.internal.gtk.OS;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Answers the modal dialogs a job opens, as the user would: presses the button with the given label.
 * Native message boxes (SWT MessageBox, a GTK dialog without SWT buttons) get the answer of the same
 * name (Yes, No, OK).
 */
public final class Dialogs {

	private Dialogs(){
	}

	private static final int GTK_MESSAGE_QUESTION = 2;
	private static final Map<String, Integer> NATIVE = Map.of("Yes", SWT.YES, "No", SWT.NO, "OK", SWT.OK);

	private static String[] answer;
	private static String typed;
	private static long until;

	/**
	 * Presses the button labelled with the first of the labels it has in each dialog that opens within
	 * the next 20 seconds (e.g. "Yes", "OK": yes to questions, OK to notices); a later call replaces the
	 * answer.
	 */
	public static void pressEach(String... label){
		Display display = Display.getDefault();
		boolean polling = System.currentTimeMillis() < until;
		answer = label;
		until = System.currentTimeMillis() + 20000;
		if(!polling){
			display.timerExec(100, () -> poll(display));
		}
	}

	/**
	 * Types the text into the line field of the next dialog that has one (an input dialog), replacing
	 * what it holds, before its button is pressed; use with {@link #pressEach(String...)}.
	 */
	public static void enter(String text){
		typed = text;
	}

	private static void poll(Display display){
		// next poll first: a pressed button may open a dialog of its own (a nested event loop)
		if(System.currentTimeMillis() < until){
			display.timerExec(100, () -> poll(display));
		}
		for(Shell shell : display.getShells()){
			if(shell.isDisposed()){
				continue; // closed by a button pressed before (e.g. the popup of a closed dialog's combo)
			}
			Text field = typed != null && shell.isVisible() && shell.getParent() != null ? findText(shell) : null;
			if(field != null){
				field.setText(typed);
				typed = null;
			}
			Button button = null;
			for(int i = 0; shell.isVisible() && button == null && i < answer.length; i++){
				button = find(shell, answer[i]);
			}
			if(button != null){
				button.notifyListeners(SWT.Selection, new Event());
			}
		}
		answerNative();
	}

	/**
	 * Native boxes of the program are questions with Yes and No, or notices with OK: the answer is
	 * the first label the box has.
	 */
	private static void answerNative(){
		if(!"gtk".equals(SWT.getPlatform())){
			return;
		}
		long list = GTK.gtk_window_list_toplevels();
		for(long l = list; l != 0; l = OS.g_list_next(l)){
			long window = OS.g_list_data(l);
			long name = OS.G_OBJECT_TYPE_NAME(window);
			byte[] bytes = new byte[C.strlen(name)];
			C.memmove(bytes, name, bytes.length);
			if(!"GtkMessageDialog".equals(new String(bytes, StandardCharsets.US_ASCII)) || !GTK.gtk_widget_get_visible(window)){
				continue;
			}
			int[] type = new int[1];
			OS.g_object_get(window, "message-type\0".getBytes(StandardCharsets.US_ASCII), type, 0);
			List<String> buttons = type[0] == GTK_MESSAGE_QUESTION ? List.of("Yes", "No") : List.of("OK");
			for(String label : answer){
				if(buttons.contains(label)){
					OS.g_signal_emit_by_name(window, "response\0".getBytes(StandardCharsets.US_ASCII), NATIVE.get(label).longValue());
					break;
				}
			}
		}
		OS.g_list_free(list);
	}

	private static Text findText(Composite parent){
		for(Control child : parent.getChildren()){
			if(child instanceof Text text && (text.getStyle() & SWT.SINGLE) != 0 && text.getEditable()){
				return text;
			}
			if(child instanceof Composite composite){
				Text found = findText(composite);
				if(found != null){
					return found;
				}
			}
		}
		return null;
	}

	/** The first widget of the type under the parent that passes the test, or null: for working a dialog by hand. */
	public static <T extends Control> T widget(Composite parent, Class<T> type, Predicate<T> test){
		for(Control child : parent.getChildren()){
			if(type.isInstance(child) && test.test(type.cast(child))){
				return type.cast(child);
			}
			T found = child instanceof Composite composite ? widget(composite, type, test) : null;
			if(found != null){
				return found;
			}
		}
		return null;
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
