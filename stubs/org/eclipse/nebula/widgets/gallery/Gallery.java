// Small working replacement for Nebula Gallery's Gallery: only the members this program calls.
package org.eclipse.nebula.widgets.gallery;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * A custom-drawn, vertically scrolled view of groups (top-level {@link GalleryItem}s) holding
 * items. The group renderer places the items and paints the group headers, the item renderer
 * paints each item. Selection by mouse (Ctrl toggles, Shift extends with SWT.MULTI) and by
 * arrow keys; sends SWT.Selection (click, keys) and SWT.DefaultSelection (double click,
 * Enter) with event.item set. Selection is updated before the mouse listeners added by users
 * are called, so they read the new selection.
 */
public class Gallery extends Canvas {

	private final List<GalleryItem> groups = new ArrayList<>();
	private final Set<GalleryItem> selection = new HashSet<>();
	private final boolean multi;
	private AbstractGalleryGroupRenderer groupRenderer;
	private AbstractGalleryItemRenderer itemRenderer;
	private GalleryItem anchor;
	private GalleryItem focus;
	private int scrollY;
	private int contentHeight;
	private boolean layoutDirty = true;
	private boolean lowQualityOnUserAction;
	private int higherQualityDelay = 500;
	private boolean lowQuality;
	private boolean disposing;
	private final Runnable restoreQuality = () -> {
		lowQuality = false;
		if(!isDisposed()) {
			redraw();
		}
	};

	public Gallery(Composite parent, int style) {
		// SWT.VIRTUAL is dropped from the style here, so this stub never fills items lazily
		// through SWT.SetData events as the Nebula Gallery does in virtual mode; every group and
		// item has to be created with its content before it can be shown.
		super(parent, (style & ~(SWT.MULTI | SWT.SINGLE | SWT.VIRTUAL)) | SWT.DOUBLE_BUFFERED);
		multi = (style & SWT.MULTI) != 0;
		setGroupRenderer(new DefaultGalleryGroupRenderer());
		setItemRenderer(new DefaultGalleryItemRenderer());

		addListener(SWT.Paint, this::onPaint);
		addListener(SWT.Resize, e -> itemsChanged());
		addListener(SWT.MouseDown, this::onMouseDown);
		addListener(SWT.MouseDoubleClick, this::onDoubleClick);
		addListener(SWT.KeyDown, this::onKeyDown);
		addListener(SWT.Traverse, e -> {
			if(e.detail != SWT.TRAVERSE_TAB_NEXT && e.detail != SWT.TRAVERSE_TAB_PREVIOUS && e.detail != SWT.TRAVERSE_ESCAPE) {
				e.doit = false;
			}
		});
		addListener(SWT.Dispose, e -> onDispose());
		ScrollBar bar = getVerticalBar();
		if(bar != null) {
			bar.addListener(SWT.Selection, e -> {
				scrollY = bar.getSelection();
				userAction();
				redraw();
			});
		}
	}

	// ---- renderers and options ------------------------------------------------------------

	public void setGroupRenderer(AbstractGalleryGroupRenderer renderer) {
		checkWidget();
		if(groupRenderer != null && groupRenderer != renderer) {
			groupRenderer.dispose();
		}
		groupRenderer = renderer;
		renderer.setGallery(this);
		itemsChanged();
	}

	public AbstractGalleryGroupRenderer getGroupRenderer() {
		return groupRenderer;
	}

	public void setItemRenderer(AbstractGalleryItemRenderer renderer) {
		checkWidget();
		if(itemRenderer != null && itemRenderer != renderer) {
			itemRenderer.dispose();
		}
		itemRenderer = renderer;
		renderer.setGallery(this);
		redraw();
	}

	public AbstractGalleryItemRenderer getItemRenderer() {
		return itemRenderer;
	}

	/** Draws images with low interpolation while the user scrolls. */
	public void setLowQualityOnUserAction(boolean lowQualityOnUserAction) {
		this.lowQualityOnUserAction = lowQualityOnUserAction;
	}

	/** Milliseconds after the last user action before full quality is drawn again. */
	public void setHigherQualityDelay(int higherQualityDelay) {
		this.higherQualityDelay = Math.max(0, higherQualityDelay);
	}

	private void userAction() {
		if(lowQualityOnUserAction) {
			lowQuality = true;
			getDisplay().timerExec(higherQualityDelay, restoreQuality);
		}
	}

	// ---- items ----------------------------------------------------------------------------

	void addGroup(GalleryItem group, int index) {
		if(index < 0) {
			groups.add(group);
		} else if(index <= groups.size()) {
			groups.add(index, group);
		} else {
			SWT.error(SWT.ERROR_INVALID_RANGE);
		}
		itemsChanged();
	}

	void itemDisposed(GalleryItem item) {
		groups.remove(item);
		selection.remove(item);
		if(anchor == item) {
			anchor = null;
		}
		if(focus == item) {
			focus = null;
		}
		itemsChanged();
	}

	/** Marks the layout stale and repaints. */
	void itemsChanged() {
		layoutDirty = true;
		if(!disposing && !isDisposed()) {
			redraw();
		}
	}

	int getScrollOffset() {
		return scrollY;
	}

	/** The groups. */
	public GalleryItem[] getItems() {
		checkWidget();
		return groups.toArray(new GalleryItem[0]);
	}

	public int getItemCount() {
		checkWidget();
		return groups.size();
	}

	/** The group at index. */
	public GalleryItem getItem(int index) {
		checkWidget();
		if(index < 0 || index >= groups.size()) {
			SWT.error(SWT.ERROR_INVALID_RANGE);
		}
		return groups.get(index);
	}

	/** The group or item under a point in control coordinates, or null. */
	public GalleryItem getItem(Point point) {
		checkWidget();
		ensureLayout();
		int cy = point.y + scrollY;
		for(GalleryItem group : groups) {
			if(cy < group.y || cy >= group.y + group.height) {
				continue;
			}
			if(cy < group.y + group.header) {
				return group;
			}
			if(groupRenderer.isGroupExpanded(group)) {
				for(GalleryItem item : group.getItems()) {
					if(item.width > 0 && new Rectangle(item.x, item.y, item.width, item.height).contains(point.x, cy)) {
						return item;
					}
				}
			}
			return null;
		}
		return null;
	}

	/** Index of a group, -1 if item is no group of this gallery. */
	public int indexOf(GalleryItem item) {
		checkWidget();
		return groups.indexOf(item);
	}

	/** Disposes the group at index. */
	public void remove(int index) {
		getItem(index).dispose();
	}

	/** Disposes a group or an item. */
	public void remove(GalleryItem item) {
		checkWidget();
		if(item != null && !item.isDisposed()) {
			item.dispose();
		}
	}

	/** Disposes all groups and their items. */
	public void removeAll() {
		checkWidget();
		for(GalleryItem group : getItems()) {
			group.dispose();
		}
		scrollY = 0;
	}

	/** Forgets the texts, images and data of the groups (with all also of their items). */
	public void clearAll(boolean all) {
		checkWidget();
		for(GalleryItem group : groups) {
			group.clear(all);
		}
		itemsChanged();
	}

	public void clearAll() {
		clearAll(false);
	}

	// ---- selection ------------------------------------------------------------------------

	/** The selected groups and items, in display order. */
	public GalleryItem[] getSelection() {
		checkWidget();
		List<GalleryItem> result = new ArrayList<>();
		for(GalleryItem group : groups) {
			if(selection.contains(group)) {
				result.add(group);
			}
			for(GalleryItem item : group.getItems()) {
				if(selection.contains(item)) {
					result.add(item);
				}
			}
		}
		return result.toArray(new GalleryItem[0]);
	}

	/** Replaces the selection (no event is sent). */
	public void setSelection(GalleryItem[] items) {
		checkWidget();
		selection.clear();
		if(items != null) {
			for(GalleryItem item : items) {
				if(item != null && !item.isDisposed() && item.getParent() == this) {
					selection.add(item);
					if(!multi) {
						break;
					}
				}
			}
		}
		GalleryItem[] sel = getSelection();
		anchor = focus = sel.length > 0 ? sel[0] : null;
		redraw();
	}

	private boolean isSelected(GalleryItem item) {
		return selection.contains(item);
	}

	/** The items of the shown (expanded) groups, in display order. */
	private List<GalleryItem> visibleItems() {
		List<GalleryItem> list = new ArrayList<>();
		for(GalleryItem group : groups) {
			if(groupRenderer.isGroupExpanded(group)) {
				for(GalleryItem item : group.getItems()) {
					list.add(item);
				}
			}
		}
		return list;
	}

	private void selectRange(GalleryItem from, GalleryItem to) {
		List<GalleryItem> list = visibleItems();
		int a = list.indexOf(from);
		int b = list.indexOf(to);
		selection.clear();
		if(a < 0 || b < 0) {
			selection.add(to);
			return;
		}
		for(int i = Math.min(a, b); i <= Math.max(a, b); i++) {
			selection.add(list.get(i));
		}
	}

	private void notify(int type, GalleryItem item) {
		Event event = new Event();
		event.item = item;
		notifyListeners(type, event);
	}

	/** Draws the item again (its area only when it is placed). */
	public void redraw(GalleryItem item) {
		checkWidget();
		if(item == null || layoutDirty || item.width <= 0) {
			redraw();
		} else {
			redraw(item.x, item.y - scrollY, item.width, item.height, false);
		}
	}

	// ---- layout and painting --------------------------------------------------------------

	private void ensureLayout() {
		if(!layoutDirty) {
			return;
		}
		layoutDirty = false;
		Rectangle area = getClientArea();
		int y = 0;
		for(GalleryItem group : groups) {
			y += groupRenderer.layoutGroup(group, y, area.width);
		}
		contentHeight = y;
		scrollY = Math.max(0, Math.min(scrollY, contentHeight - area.height));
		ScrollBar bar = getVerticalBar();
		if(bar != null) {
			int page = Math.max(1, area.height);
			bar.setValues(scrollY, 0, Math.max(contentHeight, page), page, 20, page);
		} else {
			scrollY = 0;
		}
	}

	private void onPaint(Event e) {
		ensureLayout();
		GC gc = e.gc;
		Rectangle clip = gc.getClipping();
		gc.setBackground(getBackground());
		gc.fillRectangle(e.x, e.y, e.width, e.height);
		gc.setAntialias(SWT.ON);
		gc.setTextAntialias(SWT.ON);
		gc.setInterpolation(lowQuality ? SWT.LOW : SWT.HIGH);
		int top = e.y + scrollY;
		int bottom = top + e.height;
		for(GalleryItem group : groups) {
			if(group.y + group.height < top || group.y > bottom) {
				continue;
			}
			int header = group.header;
			if(header > 0) {
				gc.setClipping(clip.intersection(new Rectangle(group.x, group.y - scrollY, group.width, header)));
				groupRenderer.drawHeader(gc, group, group.x, group.y - scrollY, group.width, header);
			}
			if(!groupRenderer.isGroupExpanded(group)) {
				continue;
			}
			GalleryItem[] items = group.getItems();
			for(int i = 0; i < items.length; i++) {
				GalleryItem item = items[i];
				if(item.width <= 0 || item.y + item.height < top || item.y > bottom) {
					continue;
				}
				Rectangle r = new Rectangle(item.x, item.y - scrollY, item.width, item.height);
				gc.setClipping(clip.intersection(r));
				gc.setFont(getFont());
				itemRenderer.setSelected(isSelected(item));
				itemRenderer.draw(gc, item, i, r.x, r.y, r.width, r.height);
			}
		}
		gc.setClipping(clip);
	}

	/** Scrolls so that the item is fully shown. */
	private void showItem(GalleryItem item) {
		ensureLayout();
		int height = getClientArea().height;
		int old = scrollY;
		if(item.y < scrollY) {
			scrollY = item.y;
		} else if(item.y + item.height > scrollY + height) {
			scrollY = item.y + item.height - height;
		}
		if(scrollY != old) {
			scrollY = Math.max(0, Math.min(scrollY, contentHeight - height));
			if(getVerticalBar() != null) {
				getVerticalBar().setSelection(scrollY);
			}
			redraw();
		}
	}

	// ---- input ----------------------------------------------------------------------------

	private void onMouseDown(Event e) {
		if(e.button != 1 && e.button != 3) {
			return;
		}
		forceFocus();
		GalleryItem item = getItem(new Point(e.x, e.y));
		boolean ctrl = (e.stateMask & SWT.MOD1) != 0;
		boolean shift = (e.stateMask & SWT.SHIFT) != 0;
		if(item == null || item.getParentItem() == null) {
			// empty space or a group header: clear the selection; a header click also folds
			if(e.button == 1 && !ctrl && !shift) {
				selection.clear();
			}
			if(item != null && e.button == 1 && e.count == 1 && !groupRenderer.isAlwaysExpanded()) {
				item.setExpanded(!item.isExpanded());
			}
			redraw();
			return;
		}
		if(multi && ctrl && e.button == 1) {
			if(!selection.remove(item)) {
				selection.add(item);
			}
			anchor = item;
		} else if(multi && shift && e.button == 1 && anchor != null && !anchor.isDisposed()) {
			selectRange(anchor, item);
		} else if(e.button == 3 && isSelected(item)) {
			// keep a multiple selection for the context menu
		} else {
			selection.clear();
			selection.add(item);
			anchor = item;
		}
		focus = item;
		redraw();
		notify(SWT.Selection, item);
	}

	private void onDoubleClick(Event e) {
		if(e.button != 1) {
			return;
		}
		GalleryItem item = getItem(new Point(e.x, e.y));
		if(item != null && item.getParentItem() != null) {
			notify(SWT.DefaultSelection, item);
		}
	}

	private void onKeyDown(Event e) {
		List<GalleryItem> list = visibleItems();
		if(list.isEmpty()) {
			return;
		}
		GalleryItem current = focus;
		if(current == null || current.isDisposed() || !list.contains(current)) {
			GalleryItem[] sel = getSelection();
			current = sel.length > 0 && list.contains(sel[sel.length - 1]) ? sel[sel.length - 1] : null;
		}
		GalleryItem target;
		switch(e.keyCode) {
		case SWT.CR:
		case SWT.KEYPAD_CR:
			if(current != null) {
				notify(SWT.DefaultSelection, current);
			}
			return;
		case SWT.ARROW_LEFT:
			target = current == null ? list.get(0) : list.get(Math.max(0, list.indexOf(current) - 1));
			break;
		case SWT.ARROW_RIGHT:
			target = current == null ? list.get(0) : list.get(Math.min(list.size() - 1, list.indexOf(current) + 1));
			break;
		case SWT.ARROW_UP:
			target = current == null ? list.get(0) : verticalNeighbour(list, current, false);
			break;
		case SWT.ARROW_DOWN:
			target = current == null ? list.get(0) : verticalNeighbour(list, current, true);
			break;
		case SWT.HOME:
			target = list.get(0);
			break;
		case SWT.END:
			target = list.get(list.size() - 1);
			break;
		case SWT.PAGE_UP:
		case SWT.PAGE_DOWN:
			ensureLayout();
			int height = getClientArea().height;
			scrollY = Math.max(0, Math.min(scrollY + (e.keyCode == SWT.PAGE_UP ? -height : height), contentHeight - height));
			if(getVerticalBar() != null) {
				getVerticalBar().setSelection(scrollY);
			}
			redraw();
			return;
		default:
			return;
		}
		if(target == null) {
			return;
		}
		if(multi && (e.stateMask & SWT.SHIFT) != 0 && anchor != null && !anchor.isDisposed()) {
			selectRange(anchor, target);
		} else {
			selection.clear();
			selection.add(target);
			anchor = target;
		}
		focus = target;
		showItem(target);
		redraw();
		notify(SWT.Selection, target);
	}

	/** The item in the next row below (or above) whose centre is nearest horizontally; the item itself at the end. */
	private GalleryItem verticalNeighbour(List<GalleryItem> list, GalleryItem from, boolean down) {
		ensureLayout();
		int cx = from.x + from.width / 2;
		GalleryItem best = null;
		for(GalleryItem item : list) {
			boolean beyond = down ? item.y > from.y : item.y < from.y;
			if(!beyond) {
				continue;
			}
			if(best == null || item.y != best.y && (down ? item.y < best.y : item.y > best.y)) {
				best = item;
			} else if(item.y == best.y && Math.abs(item.x + item.width / 2 - cx) < Math.abs(best.x + best.width / 2 - cx)) {
				best = item;
			}
		}
		return best == null ? from : best;
	}

	private void onDispose() {
		disposing = true;
		getDisplay().timerExec(-1, restoreQuality);
		for(GalleryItem group : getItems()) {
			group.dispose();
		}
		if(groupRenderer != null) {
			groupRenderer.dispose();
		}
		if(itemRenderer != null) {
			itemRenderer.dispose();
		}
	}
}
