package com.brametix.nebula.textassist;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * A text field with an auto-complete popup. After each edit by the user the provider is asked
 * for suggestions; they show in a list under the field. Up/Down move in the list, Enter or a
 * click takes the entry, Escape closes the list.
 * <p>
 * The widget is a composite holding one {@link Text}: key, modify, verify, traverse, focus and
 * default-selection listeners are added to that text, so in their events {@code e.widget} is the
 * text and {@code text.getParent()} is this TextAssist.
 */
public class TextAssist extends Composite {

	private static final int MAX_VISIBLE_ROWS = 10;

	private final Text text;
	private final TextAssistContentProvider contentProvider;
	private final Shell popup;
	private final Table table;
	private final Listener shellMoveListener;
	/** True while the text is set by code, so that no suggestions are looked up. */
	private boolean settingText;

	public TextAssist(Composite parent, int style, TextAssistContentProvider contentProvider) {
		super(parent, SWT.NONE);
		this.contentProvider = contentProvider;
		setLayout(new FillLayout());

		text = new Text(this, style);

		popup = new Shell(getShell(), SWT.ON_TOP | SWT.NO_FOCUS | SWT.NO_TRIM);
		popup.setLayout(new FillLayout());
		table = new Table(popup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);

		text.addListener(SWT.Modify, e -> {
			if(!settingText) refreshPopup();
		});
		text.addListener(SWT.KeyDown, this::onKeyDown);
		text.addListener(SWT.FocusOut, e -> getDisplay().asyncExec(() -> {
			// Clicking the list moves the focus there first; keep the popup in that case.
			if(isDisposed() || popup.isDisposed()) return;
			Control focus = getDisplay().getFocusControl();
			if(focus != table && focus != text) hidePopup();
		}));

		table.addListener(SWT.DefaultSelection, e -> acceptSelection());
		table.addListener(SWT.MouseUp, e -> acceptSelection());

		shellMoveListener = e -> hidePopup();
		getShell().addListener(SWT.Move, shellMoveListener);
		getShell().addListener(SWT.Resize, shellMoveListener);

		addListener(SWT.Dispose, e -> {
			Shell shell = getShell();
			if(!shell.isDisposed()){
				shell.removeListener(SWT.Move, shellMoveListener);
				shell.removeListener(SWT.Resize, shellMoveListener);
			}
			if(!popup.isDisposed()) popup.dispose();
		});
	}

	private void onKeyDown(Event e) {
		boolean open = popup.isVisible();
		switch(e.keyCode) {
			case SWT.ARROW_DOWN:
				if(open){
					int i = table.getSelectionIndex();
					table.setSelection(Math.min(i + 1, table.getItemCount() - 1));
					table.showSelection();
					e.doit = false;
				} else {
					refreshPopup();
				}
				break;
			case SWT.ARROW_UP:
				if(open){
					int i = table.getSelectionIndex();
					if(i > 0) table.setSelection(i - 1);
					table.showSelection();
					e.doit = false;
				}
				break;
			case SWT.CR:
			case SWT.KEYPAD_CR:
				if(open){
					if(table.getSelectionIndex() >= 0){
						acceptSelection();
					} else {
						hidePopup();
					}
				}
				break;
			case SWT.ESC:
				if(open){
					hidePopup();
					e.doit = false;
				}
				break;
			default:
				break;
		}
	}

	/** Asks the provider for the current text and shows or hides the list. */
	private void refreshPopup() {
		String entry = text.getText();
		List<String> content = contentProvider == null ? null : contentProvider.getContent(entry);
		if(content == null || content.isEmpty() || !text.isFocusControl()){
			hidePopup();
			return;
		}
		table.removeAll();
		for(String s : content) {
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(s == null ? "" : s);
		}
		int rows = Math.min(content.size(), MAX_VISIBLE_ROWS);
		Rectangle bounds = text.getBounds();
		Point location = toDisplay(bounds.x, bounds.y + bounds.height);
		int height = rows * table.getItemHeight() + table.getBorderWidth() * 2 + 2;
		int width = Math.max(bounds.width, table.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
		popup.setBounds(location.x, location.y, Math.min(width, Math.max(bounds.width, 500)), height);
		if(!popup.isVisible()) popup.setVisible(true);
	}

	private void acceptSelection() {
		int i = table.getSelectionIndex();
		if(i < 0) return;
		setText(table.getItem(i).getText());
		hidePopup();
		text.setFocus();
		text.setSelection(text.getText().length());
	}

	/** Closes the suggestion list, if open. */
	public void hidePopup() {
		checkWidget();
		if(!popup.isDisposed() && popup.isVisible()){
			popup.setVisible(false);
			table.deselectAll();
		}
	}

	public String getText() {
		checkWidget();
		return text.getText();
	}

	/** Sets the text without opening the suggestion list. */
	public void setText(String value) {
		checkWidget();
		settingText = true;
		try {
			text.setText(value == null ? "" : value);
		} finally {
			settingText = false;
		}
	}

	public void setEditable(boolean editable) {
		checkWidget();
		text.setEditable(editable);
		if(!editable) hidePopup();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
		if(!enabled) hidePopup();
	}

	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if(!visible) hidePopup();
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		text.setBackground(color);
	}

	@Override
	public void setForeground(Color color) {
		super.setForeground(color);
		text.setForeground(color);
	}

	@Override
	public boolean setFocus() {
		checkWidget();
		return text.setFocus();
	}

	@Override
	public void addKeyListener(KeyListener listener) {
		checkWidget();
		text.addKeyListener(listener);
	}

	/** Listeners for the events of the text part go to the inner text; others to this composite. */
	@Override
	public void addListener(int eventType, Listener listener) {
		if(text != null && isTextEvent(eventType)){
			checkWidget();
			text.addListener(eventType, listener);
		} else {
			super.addListener(eventType, listener);
		}
	}

	@Override
	public void removeListener(int eventType, Listener listener) {
		if(text != null && isTextEvent(eventType)){
			checkWidget();
			text.removeListener(eventType, listener);
		} else {
			super.removeListener(eventType, listener);
		}
	}

	private static boolean isTextEvent(int eventType) {
		switch(eventType) {
			case SWT.KeyDown:
			case SWT.KeyUp:
			case SWT.Modify:
			case SWT.Verify:
			case SWT.Traverse:
			case SWT.FocusIn:
			case SWT.FocusOut:
			case SWT.DefaultSelection:
				return true;
			default:
				return false;
		}
	}
}
