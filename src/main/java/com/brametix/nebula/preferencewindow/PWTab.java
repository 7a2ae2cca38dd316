package com.brametix.nebula.preferencewindow;

import com.brametix.nebula.preferencewindow.widgets.PWWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/** One tab of a {@link PreferenceWindow}: an image, a title and its widgets, top to bottom. */
public class PWTab {

	private final Image image;
	private final String text;
	private final List<PWWidget> widgets = new ArrayList<>();

	PWTab(Image image, String text) {
		this.image = image;
		this.text = text == null ? "" : text;
	}

	/** Appends a widget (a row) to this tab. */
	public PWTab add(PWWidget widget) {
		widgets.add(widget);
		return this;
	}

	Image getImage() {
		return image;
	}

	String getText() {
		return text;
	}

	/** Fills the tab page: a two-column grid with one row per widget. */
	void build(Composite page, Map<String, Object> values) {
		GridLayoutFactory.fillDefaults().numColumns(2).margins(10, 10).spacing(10, 6).applyTo(page);
		for(PWWidget widget : widgets) {
			widget.build(page, values);
		}
	}
}
