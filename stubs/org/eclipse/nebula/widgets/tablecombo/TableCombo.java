// Small working replacement for Nebula TableCombo's TableCombo: only the members this program calls.
package org.eclipse.nebula.widgets.tablecombo;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * A combo whose drop-down is a {@link Table}: the caller fills {@link #getTable()} with
 * TableItems (text, image, data). A text field shows the chosen row's text; the arrow button,
 * a click on a read-only text field or Alt+Down opens the table, a click or Enter on a row
 * takes it and sends SWT.Selection (event.item = the TableItem). Up/Down on the text field
 * step through the rows and send SWT.Selection too. With SWT.BORDER a one-pixel frame in the
 * border colour is drawn.
 */
public class TableCombo extends Composite {

	private final Text text;
	private final Button arrow;
	private final Shell popup;
	private final Table table;
	private final boolean border;
	private int visibleItemCount = 7;
	private Color borderColor;
	private Color oddLinesBackground;
	private final Listener outsideClick;
	private final Listener shellMoved;

	public TableCombo(Composite parent, int style) {
		super(parent, style & ~(SWT.BORDER | SWT.READ_ONLY));
		border = (style & SWT.BORDER) != 0;
		GridLayout layout = new GridLayout(2, false);
		layout.marginWidth = layout.marginHeight = border ? 1 : 0;
		layout.horizontalSpacing = 0;
		setLayout(layout);

		text = new Text(this, SWT.SINGLE | (style & SWT.READ_ONLY));
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		arrow = new Button(this, SWT.ARROW | SWT.DOWN);
		arrow.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true));

		popup = new Shell(getShell(), SWT.NO_TRIM | SWT.ON_TOP);
		popup.setLayout(new FillLayout());
		table = new Table(popup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL);

		addListener(SWT.Paint, e -> {
			if(border) {
				Rectangle r = getClientArea();
				e.gc.setForeground(borderColor != null ? borderColor : getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
				e.gc.drawRectangle(0, 0, r.width - 1, r.height - 1);
			}
		});
		arrow.addListener(SWT.Selection, e -> togglePopup());
		text.addListener(SWT.MouseDown, e -> {
			if(!text.getEditable()) {
				togglePopup();
			}
		});
		text.addListener(SWT.KeyDown, e -> {
			if((e.keyCode == SWT.ARROW_DOWN && (e.stateMask & SWT.ALT) != 0) || e.keyCode == SWT.F4) {
				togglePopup();
			} else if(e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP) {
				int index = table.getSelectionIndex() + (e.keyCode == SWT.ARROW_DOWN ? 1 : -1);
				if(index >= 0 && index < table.getItemCount()) {
					take(index);
				}
				e.doit = false;
			}
		});
		table.addListener(SWT.MouseUp, e -> {
			TableItem item = table.getItem(new Point(e.x, e.y));
			if(e.button == 1 && item != null) {
				take(table.indexOf(item));
			}
		});
		table.addListener(SWT.DefaultSelection, e -> {
			if(table.getSelectionIndex() >= 0) {
				take(table.getSelectionIndex());
			}
		});
		table.addListener(SWT.KeyDown, e -> {
			if(e.keyCode == SWT.ESC) {
				hidePopup();
			}
		});
		// a popup closed by Escape traversal is hidden, not disposed
		popup.addListener(SWT.Close, e -> {
			e.doit = false;
			hidePopup();
		});

		outsideClick = e -> {
			if(e.widget != table && e.widget != text && e.widget != arrow && e.widget != popup) {
				hidePopup();
			}
		};
		shellMoved = e -> hidePopup();
		Shell shell = getShell();
		shell.addListener(SWT.Move, shellMoved);
		shell.addListener(SWT.Resize, shellMoved);
		addListener(SWT.Dispose, e -> {
			getDisplay().removeFilter(SWT.MouseDown, outsideClick);
			if(!shell.isDisposed()) {
				shell.removeListener(SWT.Move, shellMoved);
				shell.removeListener(SWT.Resize, shellMoved);
			}
			if(!popup.isDisposed()) {
				popup.dispose();
			}
		});
	}

	/** The table of the drop-down; its items are the choices. */
	public Table getTable() {
		checkWidget();
		return table;
	}

	public void addSelectionListener(SelectionListener listener) {
		checkWidget();
		if(listener == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		addListener(SWT.Selection, e -> listener.widgetSelected(new SelectionEvent(e)));
		addListener(SWT.DefaultSelection, e -> listener.widgetDefaultSelected(new SelectionEvent(e)));
	}

	/** Index of the chosen row, -1 if none. */
	public int getSelectionIndex() {
		checkWidget();
		return table.getSelectionIndex();
	}

	/** Chooses row index (out of range: none) without sending an event. */
	public void select(int index) {
		checkWidget();
		if(index >= 0 && index < table.getItemCount()) {
			table.setSelection(index);
			text.setText(table.getItem(index).getText());
		} else {
			table.deselectAll();
			text.setText("");
		}
	}

	/** Shows the text and chooses the first row with that text (none if no row has it). */
	public void setText(String string) {
		checkWidget();
		if(string == null) {
			SWT.error(SWT.ERROR_NULL_ARGUMENT);
		}
		text.setText(string);
		table.deselectAll();
		for(int i = 0; i < table.getItemCount(); i++) {
			if(string.equals(table.getItem(i).getText())) {
				table.setSelection(i);
				break;
			}
		}
	}

	public String getText() {
		checkWidget();
		return text.getText();
	}

	/** Number of rows the drop-down shows before it scrolls. */
	public void setVisibleItemCount(int count) {
		checkWidget();
		visibleItemCount = Math.max(1, count);
	}

	public void setBorderColor(Color color) {
		checkWidget();
		borderColor = color;
		redraw();
	}

	/** Background of every second row of the drop-down. */
	public void setOddLinesBackgroundColor(Color color) {
		checkWidget();
		oddLinesBackground = color;
	}

	@Override
	public void setBackground(Color color) {
		super.setBackground(color);
		text.setBackground(color);
		table.setBackground(color);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		text.setEnabled(enabled);
		arrow.setEnabled(enabled);
		if(!enabled) {
			hidePopup();
		}
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		GC gc = new GC(text);
		int widest = gc.textExtent(text.getText()).x;
		for(TableItem item : table.getItems()) {
			widest = Math.max(widest, gc.textExtent(item.getText()).x);
		}
		int own = gc.textExtent(text.getText()).x;
		gc.dispose();
		Point ts = text.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point as = arrow.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		int frame = border ? 2 : 0;
		int width = wHint != SWT.DEFAULT ? wHint : ts.x - own + widest + as.x + frame;
		int height = hHint != SWT.DEFAULT ? hHint : Math.max(ts.y, as.y) + frame;
		return new Point(width, height);
	}

	private void take(int index) {
		select(index);
		hidePopup();
		Event event = new Event();
		event.item = table.getItem(index);
		notifyListeners(SWT.Selection, event);
	}

	private void togglePopup() {
		if(popup.isVisible()) {
			hidePopup();
		} else {
			showPopup();
		}
	}

	private void showPopup() {
		if(!isEnabled() || popup.isVisible()) {
			return;
		}
		Color normal = table.getBackground();
		TableItem[] items = table.getItems();
		for(int i = 0; i < items.length; i++) {
			items[i].setBackground(i % 2 == 1 && oddLinesBackground != null ? oddLinesBackground : normal);
		}
		int rows = Math.max(1, Math.min(visibleItemCount, items.length));
		Point natural = table.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		int width = Math.max(getSize().x, natural.x + (items.length > rows ? 20 : 0));
		int height = rows * table.getItemHeight() + 2 * table.getBorderWidth();
		Point below = toDisplay(0, getSize().y);
		Rectangle screen = getMonitor().getClientArea();
		int y = below.y + height > screen.y + screen.height ? toDisplay(0, 0).y - height : below.y;
		int x = Math.max(screen.x, Math.min(below.x, screen.x + screen.width - width));
		popup.setBounds(x, y, width, height);
		popup.setVisible(true);
		table.setFocus();
		if(table.getSelectionIndex() >= 0) {
			table.showSelection();
		}
		getDisplay().addFilter(SWT.MouseDown, outsideClick);
	}

	private void hidePopup() {
		getDisplay().removeFilter(SWT.MouseDown, outsideClick);
		if(!popup.isDisposed() && popup.isVisible()) {
			popup.setVisible(false);
			if(!text.isDisposed()) {
				text.setFocus();
			}
		}
	}
}
