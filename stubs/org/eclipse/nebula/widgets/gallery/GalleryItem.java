// Small working replacement for Nebula Gallery's GalleryItem: only the members this program calls.
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Item;

/**
 * An entry of a {@link Gallery}: made on the gallery it is a group, made on a group it is an
 * item of that group. Holds texts by index (0 = caption, 1.. = descriptions), an image,
 * colours, a font and the expanded flag of groups.
 */
public class GalleryItem extends Item {

	private final Gallery gallery;
	private final GalleryItem parentItem;
	private final List<GalleryItem> items = new ArrayList<>();
	private String[] texts = { "" };
	private Font font;
	private Color background;
	private Color foreground;
	private boolean expanded;

	/* layout, in content coordinates (not scrolled), set by the group renderer */
	int x, y, width, height;
	/* header height of a group, set by the group renderer */
	int header;

	public GalleryItem(Gallery parent, int style) {
		this(parent, style, -1);
	}

	/** A group inserted at index (-1 = at the end). */
	public GalleryItem(Gallery parent, int style, int index) {
		super(parent, style);
		this.gallery = parent;
		this.parentItem = null;
		parent.addGroup(this, index);
	}

	public GalleryItem(GalleryItem parent, int style) {
		this(parent, style, -1);
	}

	/** An item of the group parent, inserted at index (-1 = at the end). */
	public GalleryItem(GalleryItem parent, int style, int index) {
		super(parent, style);
		this.gallery = parent.gallery;
		this.parentItem = parent;
		if(index < 0) {
			parent.items.add(this);
		} else if(index <= parent.items.size()) {
			parent.items.add(index, this);
		} else {
			SWT.error(SWT.ERROR_INVALID_RANGE);
		}
		gallery.itemsChanged();
	}

	@Override
	protected void checkSubclass() {
		// subclassing allowed
	}

	public Gallery getParent() {
		return gallery;
	}

	/** The group of an item, null for a group. */
	public GalleryItem getParentItem() {
		return parentItem;
	}

	public GalleryItem[] getItems() {
		return items.toArray(new GalleryItem[0]);
	}

	public int getItemCount() {
		return items.size();
	}

	public GalleryItem getItem(int index) {
		return items.get(index);
	}

	public int indexOf(GalleryItem item) {
		return items.indexOf(item);
	}

	/** Disposes the item at index. */
	public void remove(int index) {
		checkWidget();
		if(index < 0 || index >= items.size()) {
			SWT.error(SWT.ERROR_INVALID_RANGE);
		}
		items.get(index).dispose();
	}

	@Override
	public void setText(String text) {
		setText(0, text);
	}

	@Override
	public String getText() {
		return texts[0];
	}

	/** Sets text number index: 0 is the caption, 1 and up are description lines. */
	public void setText(int index, String text) {
		checkWidget();
		if(index < 0) {
			SWT.error(SWT.ERROR_INVALID_RANGE);
		}
		if(index >= texts.length) {
			String[] grown = Arrays.copyOf(texts, index + 1);
			Arrays.fill(grown, texts.length, grown.length, "");
			texts = grown;
		}
		texts[index] = text == null ? "" : text;
		gallery.redraw(this);
	}

	public String getText(int index) {
		return index >= 0 && index < texts.length ? texts[index] : "";
	}

	/** Number of text slots in use (highest index set + 1). */
	public int getTextCount() {
		return texts.length;
	}

	@Override
	public void setImage(Image image) {
		super.setImage(image);
		gallery.itemsChanged();
	}

	public void setFont(Font font) {
		checkWidget();
		this.font = font;
		gallery.itemsChanged();
	}

	/** The item's font, else the gallery's. */
	public Font getFont() {
		return font != null ? font : gallery.getFont();
	}

	public void setBackground(Color color) {
		checkWidget();
		this.background = color;
		gallery.redraw(this);
	}

	/** The item's background, else the gallery's. */
	public Color getBackground() {
		return background != null ? background : gallery.getBackground();
	}

	boolean hasOwnBackground() {
		return background != null;
	}

	public void setForeground(Color color) {
		checkWidget();
		this.foreground = color;
		gallery.redraw(this);
	}

	/** The item's foreground, else the gallery's. */
	public Color getForeground() {
		return foreground != null ? foreground : gallery.getForeground();
	}

	/** Unfolds (true) or folds a group. */
	public void setExpanded(boolean expanded) {
		checkWidget();
		this.expanded = expanded;
		gallery.itemsChanged();
	}

	public boolean isExpanded() {
		return expanded;
	}

	/** Called by group renderers to place the item (content coordinates). */
	public void setLayout(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/** Called by group renderers to place a group and note the height of its header. */
	public void setLayout(int x, int y, int width, int height, int headerHeight) {
		setLayout(x, y, width, height);
		this.header = headerHeight;
	}

	/** Bounds in the gallery's control coordinates (scrolling applied). */
	public Rectangle getBounds() {
		checkWidget();
		return new Rectangle(x, y - gallery.getScrollOffset(), width, height);
	}

	/** Forgets texts, image and data; with all also those of the items of a group. */
	void clear(boolean all) {
		texts = new String[] { "" };
		super.setImage(null);
		setData(null);
		if(all) {
			for(GalleryItem item : items) {
				item.clear(true);
			}
		}
	}

	@Override
	public void dispose() {
		if(isDisposed()) {
			return;
		}
		for(GalleryItem item : getItems()) {
			item.dispose();
		}
		if(parentItem != null) {
			parentItem.items.remove(this);
		}
		gallery.itemDisposed(this);
		super.dispose();
	}
}
