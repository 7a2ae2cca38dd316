// Small working replacement for Nebula Gallery's AbstractGridGroupRenderer: only the members this program calls.
package org.eclipse.nebula.widgets.gallery;

/**
 * Group renderer that puts the items of a group in a grid of cells of itemWidth x itemHeight,
 * at least minMargin apart; with autoMargin the spare width is shared out between the columns.
 */
public abstract class AbstractGridGroupRenderer extends AbstractGalleryGroupRenderer {

	protected int itemWidth = 64;
	protected int itemHeight = 64;
	protected int minMargin = 2;
	protected boolean autoMargin;

	public void setItemWidth(int itemWidth) {
		this.itemWidth = Math.max(1, itemWidth);
		changed();
	}

	public int getItemWidth() {
		return itemWidth;
	}

	public void setItemHeight(int itemHeight) {
		this.itemHeight = Math.max(1, itemHeight);
		changed();
	}

	public int getItemHeight() {
		return itemHeight;
	}

	public void setMinMargin(int minMargin) {
		this.minMargin = Math.max(0, minMargin);
		changed();
	}

	public void setAutoMargin(boolean autoMargin) {
		this.autoMargin = autoMargin;
		changed();
	}

	private void changed() {
		if(gallery != null) {
			gallery.itemsChanged();
		}
	}

	@Override
	public int layoutGroup(GalleryItem group, int y, int width) {
		int header = getHeaderHeight(group);
		GalleryItem[] items = group.getItems();
		int count = isGroupExpanded(group) ? items.length : 0;

		int columns = Math.max(1, (width - minMargin) / (itemWidth + minMargin));
		int margin = minMargin;
		if(autoMargin && columns > 1) {
			margin = Math.max(minMargin, (width - columns * itemWidth) / (columns + 1));
		}
		int rows = (count + columns - 1) / columns;
		int top = y + header + minMargin;
		for(int i = 0; i < items.length; i++) {
			if(i < count) {
				int col = i % columns;
				int row = i / columns;
				items[i].setLayout(margin + col * (itemWidth + margin), top + row * (itemHeight + minMargin), itemWidth, itemHeight);
			} else {
				items[i].setLayout(0, 0, 0, 0);
			}
		}
		int height = header + (rows > 0 ? minMargin + rows * (itemHeight + minMargin) : 0);
		group.setLayout(0, y, width, height, header);
		return height;
	}
}
