package com.brametix.nebula.preferencewindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * A modal settings window: tabs of widgets, each bound by key to an entry of a values map.
 * The widgets edit a copy; only OK writes the copy back into the map given to
 * {@link #create(Shell, Map)}, so Cancel leaves it as it was.
 */
public class PreferenceWindow {

	private final Shell parent;
	private final Map<String, Object> values;
	private final List<PWTab> tabs = new ArrayList<>();

	private PreferenceWindow(Shell parent, Map<String, Object> values) {
		this.parent = parent;
		this.values = values;
	}

	/**
	 * @param values current settings by key; updated in place when the window is confirmed
	 */
	public static PreferenceWindow create(Shell parent, Map<String, Object> values) {
		return new PreferenceWindow(parent, values == null ? new HashMap<>() : values);
	}

	/** Adds a tab with the given image (may be null) and title. */
	public PWTab addTab(Image image, String text) {
		PWTab tab = new PWTab(image, text);
		tabs.add(tab);
		return tab;
	}

	/** The settings map; after a confirmed {@link #open()} it holds the edited values. */
	public Map<String, Object> getValues() {
		return values;
	}

	/**
	 * Shows the window and blocks until it closes.
	 *
	 * @return true when closed with OK
	 */
	public boolean open() {
		Map<String, Object> working = new HashMap<>(values);
		PrefDialog dlg = new PrefDialog(parent, working);
		if(dlg.open() == Window.OK){
			values.putAll(working);
			return true;
		}
		return false;
	}

	private class PrefDialog extends Dialog {

		private final Map<String, Object> working;

		PrefDialog(Shell parentShell, Map<String, Object> working) {
			super(parentShell);
			this.working = working;
			setShellStyle(SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		}

		@Override
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);
			newShell.setText("설정");
			if(!tabs.isEmpty() && tabs.get(0).getImage() != null){
				newShell.setImage(tabs.get(0).getImage());
			}
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			TabFolder folder = new TabFolder(area, SWT.TOP);
			GridDataFactory.fillDefaults().grab(true, true).hint(480, SWT.DEFAULT).applyTo(folder);
			for(PWTab tab : tabs) {
				TabItem item = new TabItem(folder, SWT.NONE);
				item.setText(tab.getText());
				if(tab.getImage() != null) item.setImage(tab.getImage());
				Composite page = new Composite(folder, SWT.NONE);
				tab.build(page, working);
				item.setControl(page);
			}
			return area;
		}
	}
}
