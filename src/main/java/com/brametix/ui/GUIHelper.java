package com.brametix.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Small SWT helpers: the display, running code on the UI thread, tying resources to a widget's
 * life, centring a shell and showing simple HTML markup in a StyledText.
 */
public final class GUIHelper {

	private GUIHelper() {
	}

	/** The display of the current thread, else the default (UI) display. */
	public static Display getDisplay() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}

	/** Runs on the UI thread later; does nothing once the display is gone. */
	public static void asyncExec(Runnable runnable) {
		Display display = getDisplay();
		if(!display.isDisposed()) {
			display.asyncExec(runnable);
		}
	}

	/**
	 * Runs on the UI thread and waits for it; on the UI thread itself it runs at once. Does nothing
	 * once the display is gone.
	 */
	public static void syncExec(Runnable runnable) {
		Display display = getDisplay();
		if(display.isDisposed()) {
			return;
		}
		if(display.getThread() == Thread.currentThread()) {
			runnable.run();
		} else {
			display.syncExec(runnable);
		}
	}

	/** The active shell, else the first visible shell of the display, else null. */
	public static Shell getActiveShell() {
		Display display = getDisplay();
		Shell[] holder = new Shell[1];
		syncExec(() -> {
			Shell shell = display.getActiveShell();
			if(shell == null) {
				for(Shell s : display.getShells()) {
					if(!s.isDisposed() && s.isVisible()) {
						shell = s;
						break;
					}
				}
			}
			holder[0] = shell;
		});
		return holder[0];
	}

	/**
	 * Disposes the resources together with the widget (at once when the widget is already
	 * disposed). A null widget leaves the resources alone.
	 */
	public static void addDisposer(Widget widget, Resource... resources) {
		if(widget == null || resources == null) {
			return;
		}
		if(widget.isDisposed()) {
			disposeAll(resources);
			return;
		}
		widget.addDisposeListener(e -> disposeAll(resources));
	}

	private static void disposeAll(Resource[] resources) {
		for(Resource resource : resources) {
			if(resource != null && !resource.isDisposed()) {
				resource.dispose();
			}
		}
	}

	/** Centres the shell over its parent shell, or over its monitor when it has none. */
	public static void centerShell(Shell shell) {
		Rectangle area;
		if(shell.getParent() instanceof Shell && ((Shell) shell.getParent()).isVisible()) {
			area = ((Shell) shell.getParent()).getBounds();
		} else {
			area = shell.getMonitor().getClientArea();
		}
		Rectangle bounds = shell.getBounds();
		int x = area.x + (area.width - bounds.width) / 2;
		int y = area.y + (area.height - bounds.height) / 2;
		shell.setLocation(Math.max(area.x, x), Math.max(area.y, y));
	}

	/**
	 * Turns simple HTML in the text into styles: &lt;b&gt;/&lt;strong&gt; bold, &lt;i&gt;/&lt;em&gt;
	 * italic, &lt;u&gt; underline, &lt;br&gt; and &lt;p&gt; line breaks; other tags are dropped and
	 * the common entities (&amp;amp; &amp;lt; &amp;gt; &amp;quot; &amp;#39; &amp;nbsp;) decoded. Text
	 * without '&lt;' or '&amp;' is left as it is.
	 */
	public static void applyHTMLFormating(StyledText styledText) {
		if(styledText == null || styledText.isDisposed()) {
			return;
		}
		String html = styledText.getText();
		if(html == null || (html.indexOf('<') < 0 && html.indexOf('&') < 0)) {
			return;
		}
		StringBuilder out = new StringBuilder();
		List<StyleRange> ranges = new ArrayList<>();
		int bold = 0, italic = 0, underline = 0;
		int runStart = 0;
		int i = 0;
		while(i < html.length()) {
			char c = html.charAt(i);
			if(c == '<') {
				int end = html.indexOf('>', i);
				if(end < 0) {
					out.append(html, i, html.length());
					break;
				}
				String tag = html.substring(i + 1, end).trim().toLowerCase(Locale.ROOT);
				boolean closing = tag.startsWith("/");
				String name = tag.replaceFirst("^/", "").split("[\\s/]", 2)[0];
				int delta = closing ? -1 : 1;
				if(name.equals("b") || name.equals("strong") || name.equals("i") || name.equals("em") || name.equals("u")) {
					addRange(ranges, runStart, out.length(), bold, italic, underline);
					runStart = out.length();
					if(name.equals("b") || name.equals("strong")) bold = Math.max(0, bold + delta);
					else if(name.equals("u")) underline = Math.max(0, underline + delta);
					else italic = Math.max(0, italic + delta);
				} else if(name.equals("br") || (name.equals("p") && closing)) {
					out.append('\n');
				} else if(name.equals("p") && out.length() > 0 && out.charAt(out.length() - 1) != '\n') {
					out.append('\n');
				}
				i = end + 1;
			} else if(c == '&') {
				int end = html.indexOf(';', i);
				String decoded = end > i ? decodeEntity(html.substring(i + 1, end)) : null;
				if(decoded != null) {
					out.append(decoded);
					i = end + 1;
				} else {
					out.append(c);
					i++;
				}
			} else {
				out.append(c);
				i++;
			}
		}
		addRange(ranges, runStart, out.length(), bold, italic, underline);
		styledText.setText(out.toString());
		styledText.setStyleRanges(ranges.toArray(new StyleRange[0]));
	}

	private static void addRange(List<StyleRange> ranges, int start, int end, int bold, int italic, int underline) {
		if(end <= start || (bold == 0 && italic == 0 && underline == 0)) {
			return;
		}
		StyleRange range = new StyleRange();
		range.start = start;
		range.length = end - start;
		range.fontStyle = (bold > 0 ? SWT.BOLD : SWT.NORMAL) | (italic > 0 ? SWT.ITALIC : SWT.NORMAL);
		range.underline = underline > 0;
		ranges.add(range);
	}

	private static String decodeEntity(String entity) {
		switch(entity.toLowerCase(Locale.ROOT)) {
			case "amp": return "&";
			case "lt": return "<";
			case "gt": return ">";
			case "quot": return "\"";
			case "apos": return "'";
			case "nbsp": return " ";
			default:
		}
		try {
			if(entity.startsWith("#x") || entity.startsWith("#X")) {
				return new String(Character.toChars(Integer.parseInt(entity.substring(2), 16)));
			}
			if(entity.startsWith("#")) {
				return new String(Character.toChars(Integer.parseInt(entity.substring(1))));
			}
		} catch (IllegalArgumentException e) {
			// not a character reference
		}
		return null;
	}
}
