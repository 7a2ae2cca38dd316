/*
 * Builds a tab composite that lists the studios of the tab's media type in a Nebula gallery, with
 * one header item per media group. The search text and the sort combo both trigger loading().
 * loading() fetches the list from the studio database, sorts it by name when that sort is chosen,
 * filters it by the search text, groups it by media group and then fills the gallery on the UI
 * thread. sortType is shared state: it gets a default per media type when null and afterwards
 * changes only through the combo. Clicking an item checks the license for the studio function and,
 * if allowed, opens a part for that studio.
 */
package com.brametix.movie.parts.tab.comp;

import com.brametix.core.fonts.AMFonts;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.StudioEntity;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.sort.type.BasicSortType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.tab.ITabPart;
import com.brametix.nls.AMMessages;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.gallery.ListItemRenderer;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class StudioGalleryComp extends AbstractGalleryCompPart<StudioEntity> {

	@Inject
	private ESelectionService selectionService;

	@Inject
	IAMPartService amPartService;

	@Inject
	IEventBroker eventBroker;

	@Inject
	private UISynchronize sync;

	Text searchTxt;

	TableCombo sortTC;

	/**
	 * Current sort order. It is null until the first loading() call picks a default from the media
	 * type, then kept across reloads and replaced only by a combo selection.
	 */
	BasicSortType sortType;

	ITabPart tabPart;

	/**
	 * The tab folder of tabPart becomes the parent, so tabPart must already have its folder. The
	 * header and gallery are built here, but nothing is loaded until refresh() or a search or sort
	 * event calls loading().
	 */
	public StudioGalleryComp(ITabPart tabPart, int style) {
		super(tabPart.getTabFolder(), style);
		this.tabPart = tabPart;
		createCompsite();
	}

	private void createCompsite() {
		// Two columns let the search group and the sort group sit side by side, with the gallery
		// spanning both columns below them.
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(10, 3).numColumns(2).applyTo(this);

		// 검색 UI
		careateHeader();

		gallery = new Gallery(this, SWT.V_SCROLL | SWT.MULTI);
		GridDataFactory.fillDefaults().span(2, 1).grab(true, true).applyTo(gallery);

		// Group headers stay expanded, and items are laid out as 150x45 list rows with icons
		// capped at 17x17 pixels.
		DefaultGalleryGroupRenderer gr = new DefaultGalleryGroupRenderer();
		gr.setMinMargin(1);
		gr.setItemHeight(45);
		gr.setItemWidth(150);
		gr.setMaxImageWidth(17);
		gr.setMaxImageHeight(17);
		gr.setAutoMargin(true);
		gr.setAlwaysExpanded(true);
		gallery.setGroupRenderer(gr);

		ListItemRenderer ir = new ListItemRenderer();
		ir.setDescriptionColor(AMColor.getColor(117, 55, 39));
		gallery.setItemRenderer(ir);

		if (AMPropService.getInstance().isDarkTheme()) {
			gallery.setBackground(AMColor.COLOR_BLACK);
			gallery.setForeground(AMColor.COLOR_WHITE);
		}

		gallery.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				// The selection service is cleared first so that a click on empty space leaves
				// nothing selected; the gallery selection is published again only when it is
				// non-empty.
				selectionService.setSelection(null);
				GalleryItem[] selection = gallery.getSelection();

				if (selection == null || selection.length < 1)
					return;

				selectionService.setSelection(selection);

				// Only the first selected item is opened, even when several items are selected.
				GalleryItem item = selection[0];

				StudioEntity entity = (StudioEntity) item.getData();

				MediaType mediaType = tabPart.getMediaType();

				System.out.println("mediaType:" + mediaType.name());
				// A non-empty message means the current license does not allow the studio function
				// for this media type, so a warning is shown and no part opens.
				String accessMsg = AuthService.getInstance().checkAccessMsg(mediaType, BRAMETIXFunction.Studio);
				if (Utils.isNotEmpty(accessMsg)) {
					AMDialog.warning(AMMessages.Require_license, accessMsg);
					return;
				}

				showPart(entity);
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});

	}

	private void showPart(StudioEntity entity) {
		// Opens the part through the part service, then broadcasts the studio on the
		// selected-entity topic so other parts can follow the selection.
		amPartService.showPart(mPart, entity, false);
		eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", entity);
	}

	private void careateHeader() {
		Group searchGroup = new Group(this, SWT.SMOOTH);
		searchGroup.setText(AMMessages.Search);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(searchGroup);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.LEFT, SWT.CENTER).applyTo(searchGroup);

		searchTxt = new Text(searchGroup, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(false, false).hint(100, -1).align(SWT.LEFT, SWT.CENTER)
				.applyTo(searchTxt);
		searchTxt.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Only Enter or keypad Enter runs the search; typing alone does not reload.
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					loading();
				}
			}
		});

		Group sortGroup = new Group(this, SWT.SMOOTH);
		sortGroup.setText(AMMessages.Sort);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(sortGroup);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(sortGroup);

		sortTC = new TableCombo(sortGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.RIGHT, SWT.CENTER).applyTo(sortTC);

		sortTC.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Both a normal and a default selection end up here, so either way the chosen
				// row's data becomes the new sortType and the gallery reloads.
				widgetDefaultSelected(e);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

				int i = sortTC.getSelectionIndex();
				if (i != -1) {
					sortType = (BasicSortType) sortTC.getTable().getItem(i).getData();
					loading();
				}
			}
		});

		// This first fill always leaves out Group; loading() rebuilds the entries for the current
		// media type and may add Group back.
		for (BasicSortType type : BasicSortType.values()) {
			if (type == BasicSortType.Group) {
				continue;
			}

			TableItem ti = new TableItem(sortTC.getTable(), SWT.NONE);
			ti.setText(type.toString());
			ti.setData(type);
		}
		sortTC.select(0);
	}

	private void loading() {
		// Both calls empty the gallery, so each reload starts with no items.
		gallery.removeAll();
		gallery.clearAll(true);

		MediaType mediaType = tabPart.getMediaType();

		// Default sort by media type: Adult and TV get Group, the three image types get Name, and
		// everything else gets WorkCnt.
		if (sortType == null) {
			if (mediaType == MediaType.Adult || mediaType == MediaType.TV) {
				sortType = BasicSortType.Group;
			} else if (mediaType == MediaType.Image || mediaType == MediaType.AdultImage || mediaType == MediaType.AdultImage_DB) {
				sortType = BasicSortType.Name;
			} else {
				sortType = BasicSortType.WorkCnt;
			}
		}

		// The combo is refilled on every load because the sort types on offer depend on the media
		// type. setText then shows the active sort even when it was set by default rather than
		// picked.
		sortTC.getTable().removeAll();
		for (BasicSortType type : BasicSortType.values()) {
			// Group sorting is only offered for Adult and TV
			if (mediaType != MediaType.Adult && mediaType != MediaType.TV) {
				if (type == BasicSortType.Group) {
					continue;
				}
			}

			TableItem ti = new TableItem(sortTC.getTable(), SWT.NONE);
			ti.setText(type.toString());
			ti.setData(type);
		}
		sortTC.setText(sortType.toString());

		List<StudioEntity> list = AMDB.getStudioDB().getMakerListByGroup(mediaType);

		// Only Name applies a comparator; for any other sort type the order returned by the
		// database is kept.
		if (sortType == BasicSortType.Name) {
			// 이름별로 정렬
			Collections.sort(list, new Comparator<StudioEntity>() {

				@Override
				public int compare(StudioEntity o1, StudioEntity o2) {
					return o1.getStudioName().compareTo(o2.getStudioName());
				}
			});
		}

		String searchValue = searchTxt.getText().trim();

		// The filter is a case-sensitive substring test on the display name: searching "Ab" keeps
		// "XAbY" but drops "abc".
		if (Utils.isNotEmpty(searchValue)) {
			// 리스트 필터링
			for (Iterator<StudioEntity> it = list.iterator(); it.hasNext();) {
				StudioEntity entity = it.next();

				if (entity.getDisplayName().indexOf(searchValue) == -1) {
					it.remove();
				}
			}
		}

		// Entities go into buckets in list order, so each bucket keeps the order from above.
		// Hashtable rejects null keys, so every entity needs a non-null media group.
		Hashtable<String, List<StudioEntity>> groupHash = new Hashtable<>();

		for (StudioEntity entity : list) {
			if (!groupHash.containsKey(entity.getMediaGroup())) {
				List<StudioEntity> cateList = new ArrayList<>();
				cateList.add(entity);
				groupHash.put(entity.getMediaGroup(), cateList);
			} else {
				groupHash.get(entity.getMediaGroup()).add(entity);
			}
		}

		// Make Gallerys
		sync.asyncExec(() -> {

			List<String> keyList = new ArrayList<>(groupHash.keySet());
			Collections.sort(keyList);

			for (String groupName : keyList) {
				GalleryItem group = new GalleryItem(gallery, SWT.NONE);
				group.setImage(AMImages.Studio.getImage());
				group.setExpanded(true);
				group.setBackground(GUIHelper.getColor(0, 50, 75));
				group.setForeground(GUIHelper.getColor(250, 250, 250));
				group.setFont(AMFonts.makeBoldFont(group.getFont()));
				group.setText(groupName);

				List<StudioEntity> studioList = groupHash.get(groupName);
				for (StudioEntity entity : studioList) {
					GalleryItem item = new GalleryItem(group, SWT.NONE);
					item.setData(entity);
					item.setImage(AMImages.Backgroud_Board2.getImage());
					String maker = entity.getDisplayName();

					// An empty display name is shown as the localized unknown label.
					if (Utils.isEmpty(maker)) {
						maker = AMMessages.Unknown;
					}

					item.setText(maker);

					// The bottom-right overlay shows the work count image; a top-left star overlay
					// is added only when the user rating is above zero.
					item.setData("org.eclipse.nebula.widget.gallery.bottomRightOverlay",
							AMImages.getWorkCntImage(entity.getWorkCnt()));

					if (entity.getMyRate() > 0) {
						item.setData("org.eclipse.nebula.widget.gallery.topLeftOverlay", AMImages.getMyStarImg(6));
					}
				}
			}

			gallery.redraw();
		});
	}

	@Override
	public void refresh() {
		loading();
	}
}
