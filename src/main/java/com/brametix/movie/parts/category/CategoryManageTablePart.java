/*
 * An e4 part that lists the categories of one media type in a NatTable and lets them be edited and
 * saved. postConstruct builds a media type combo above the table; choosing a type, or calling
 * refresh, reloads the rows through updateTable, which refills the table's list. Selecting cells
 * publishes the selected entities and opens the movie file table for the first one. Edits mark
 * entities updatable, either through the grid config's validators or through the paste binding.
 * The save event writes only those flagged rows from the list field and then clears their flags.
 */
package com.brametix.movie.parts.category;

import com.brametix.conf.ConfigManager;
import com.brametix.core.parts.AbstractTablePart;
import com.brametix.core.service.IAMPartService;
import com.brametix.core.service.PartsHelper;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.CategoryEntity;
import com.brametix.model.service.LangService;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.PropData;
import com.brametix.ui.AMDialog;

import jakarta.annotation.PostConstruct;
import jakarta.inject.Inject;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.coordinate.PositionCoordinate;
import org.eclipse.nebula.widgets.nattable.coordinate.Range;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupModel;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;
import org.eclipse.nebula.widgets.nattable.ui.action.IKeyAction;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.KeyEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CategoryManageTablePart extends AbstractTablePart<CategoryEntity> {

	@Inject
	private IEventBroker eventBroker;

	@Inject
	private EMenuService menuService;

	@Inject
	IAMPartService amPartService;

	@Inject
	private ESelectionService selectionService;

	/**
	 * Rows from the last load; the save handler walks this list, while the table shows getList(),
	 * which holds the same entity objects.
	 */
	private List<CategoryEntity> list;
	private Combo mediaTypeCmb;

	@Inject
	public CategoryManageTablePart() {
		// Injected
	}

	@PostConstruct
	public void postConstruct(MApplication app, Composite parent) {
		parent.setLayout(new FillLayout());

		// updateTable replaces this label once a media type is resolved.
		mPart.setLabel("[Table] 카테고리 수정");

		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);

		PGroup gGeneral = new PGroup(comp, SWT.SMOOTH);
		GridLayoutFactory.fillDefaults().margins(10, 3).numColumns(4).applyTo(gGeneral);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(gGeneral);

		{
			Label lbl = new Label(gGeneral, SWT.NONE);
			lbl.setText("카테고리  타입");
			GridDataFactory.fillDefaults().grab(false, false)
					.align(SWT.END, SWT.CENTER)
					.applyTo(lbl);

			mediaTypeCmb = new Combo(gGeneral, SWT.READ_ONLY);
			// The grid layout resets the combo's bounds when it lays out, so the width that counts
			// is the 150 pixel hint below.
			mediaTypeCmb.setBounds(50, 50, 150, 65);

			GridDataFactory.fillDefaults().hint(150, SWT.DEFAULT).grab(false, false).applyTo(mediaTypeCmb);

			// Only these four types are offered, while setData below maps the text of every
			// MediaType value back to its enum, so getData on the combo text yields one of them.
			String[] mediaTypeArr = {MediaType.Movie.toString(),
					MediaType.Adult.toString(),
					MediaType.TV.toString(),
					MediaType.Music.toString(),
			};

			for (MediaType type : MediaType.values()) {
				mediaTypeCmb.setData(type.toString(), type);
			}
			mediaTypeCmb.setItems(mediaTypeArr);

			mediaTypeCmb.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {

					MediaType mediaType = (MediaType) mediaTypeCmb.getData(mediaTypeCmb.getText());

					if (mediaType != null) {
						setMediaType(mediaType);

						refresh();
					}
				}
			});

			// A read-only combo selects the matching item and sends no selection event, so this
			// does not trigger a reload; a type that is not among the four items leaves the combo
			// with no selection.
			mediaTypeCmb.setText(ConfigManager.instance().getMediaType().toString());
		}

		createNatTable(comp, PropData.Category.PROP_NAMES, PropData.Category.PROP_MAP, PropData.Category.PROP_WIDTHS);

		// Registered after createNatTable, which must already have set natTable.
		natTable.addLayerListener(new ILayerListener() {

			@Override
			public void handleLayerEvent(ILayerEvent event) {

				if (event instanceof CellSelectionEvent) {

					List<CategoryEntity> selectList = getSelectedEntity();

					// The selection is published even when it is empty, so listeners also see a
					// cleared selection.
					selectionService.setSelection(selectList);

					// Only the first selected category drives the movie file table part.
					if(selectList.size() > 0) {

						CategoryEntity cate = selectList.get(0);

						MPart movieTablePart = amPartService.showPart(cate, "com.brametix.movie.partdescriptor.moviefile.Table",
								"com.brametix.app.partstack.management.sub", 30);

						eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", selectList);

						PartsHelper.markSupportSubPart(movieTablePart);
					}
				}
			}
		});

		GridDataFactory.fillDefaults().grab(true, true).applyTo(natTable);
		menuService.registerContextMenu(natTable, "com.brametix.app.popupmenu.CategoryTablePart");

		updateTable();
	}

	@Override
	protected void configureUiBindings(UiBindingRegistry uiBindingRegistry) {

		// Double clicking a body cell is bound to an action that does nothing.
		uiBindingRegistry.registerDoubleClickBinding(MouseEventMatcher.bodyLeftClick(SWT.NONE), new IMouseAction() {
			@Override
			public void run(NatTable natTable, MouseEvent event) {
			}
		});

		// The Ctrl+C binding already registered is removed first, so this action replaces it.
		uiBindingRegistry.unregisterKeyBinding(new KeyEventMatcher(SWT.CTRL, 'c'));
		uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.CTRL, 'c'),
				new IKeyAction() {
					@Override
					public void run(NatTable natTable, KeyEvent event) {

						// Copies only the last selected cell, not the whole selection; with no
						// selection nothing is copied.
						PositionCoordinate lastSelectedCell = bodyLayerStack.getSelectionLayer()
								.getLastSelectedCellPosition();
						if (lastSelectedCell == null) {
							return;
						}
						ILayerCell cell = bodyLayerStack.getSelectionLayer().getCellByPosition(
								lastSelectedCell.columnPosition,
								lastSelectedCell.rowPosition);

						String value = ((String) cell.getDataValue());

						StringSelection stringSelection = new StringSelection(value);
						Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
						clpbrd.setContents(stringSelection, null);
					}
				});

		uiBindingRegistry.unregisterKeyBinding(new KeyEventMatcher(SWT.CTRL, 'v'));
		uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.CTRL, 'v'),
				new IKeyAction() {
					@Override
					public void run(NatTable natTable, KeyEvent event) {

						Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
						Transferable content = clpbrd.getContents(null);
						try {
							// The clipboard is read as text and trimmed once, then applied to
							// every selected cell in the allowed column.
							String dstData = (String) content.getTransferData(DataFlavor.stringFlavor);
							dstData = dstData.trim();
							PositionCoordinate[] selectedCells = bodyLayerStack.getSelectionLayer().getSelectedCellPositions();
							for (PositionCoordinate selectedCell : selectedCells) {
								ILayerCell cell = bodyLayerStack.getSelectionLayer()
										.getCellByPosition(selectedCell.columnPosition, selectedCell.rowPosition);
								int cIndex = cell.getColumnIndex();
								// pasting only applies to the category group column
								if (cIndex == 3) {
									CategoryEntity entity = bodyLayerStack.getBodyDataProvider()
											.getRowObject(selectedCell.rowPosition);

									// Setting the group directly bypasses the grid config's
									// validator, so the updatable flag is raised here instead.
									entity.setCategoryGroup(dstData);
									entity.setUpdatable(true);
								}
							}
							natTable.redraw();

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void updateTable() {
		// The media type is unset only before the first combo choice; then the configured type is
		// used if it is one of the four offered, and otherwise the table stays unloaded.
		if (getMediaType() == null) {
			MediaType mediaType = ConfigManager.instance().getMediaType();
			if (mediaType == MediaType.Movie || mediaType == MediaType.TV
					|| mediaType == MediaType.Adult || mediaType == MediaType.Music) {
				setMediaType(mediaType);
			}
			else {
				return;
			}
		}

		mPart.setLabel("[카테고리/나의 태그] " + getMediaType().toString());
		mediaTypeCmb.setText(getMediaType().toString());

		// Rows from the call with true come first, and rows from the call with false are appended
		// after them.
		list = AMDB.getCategoryDB().getCategoryList(getMediaType(),
				true, IDBConnection.DBType.AMDB);

		list.addAll(AMDB.getCategoryDB().
				getCategoryList(getMediaType(), false, IDBConnection.DBType.AMDB));

		// The table's list is refilled from list, so both hold the same entity objects that the
		// save handler later checks.
		getList().clear();
		getList().addAll(list);
		natTable.refresh();
	}


	private List<CategoryEntity> getSelectedEntity() {

		// Ranges are end-exclusive, and any row whose lookup yields null is skipped.
		Collection<Range> selections = bodyLayerStack.getSelectionLayer().getSelectedRowPositions();

		List<CategoryEntity> selectList = new ArrayList<>();

		for (Range r : selections) {
			for (int i = r.start; i < r.end; i++) {
				CategoryEntity entity = bodyLayerStack.getBodyDataProvider().getRowObject(i);
				if (entity != null) {
					selectList.add(entity);
				}
			}
		}

		return selectList;
	}

	@Override
	public void toggleGrouping() {
		groupByHeaderLayer.setVisible(!groupByHeaderLayer.isVisible());
	}

	@Override
	public void toggleFilter() {
		filterRowHeaderLayer.setFilterRowVisible(!filterRowHeaderLayer.isFilterRowVisible());
	}

	@Override
	public void refresh() {
		updateTable();
	}

	@Override
	protected void configLabelAccumulator(CompositeLayer layer) {
		CategoryManageTableLabelAccumulator columnLabelAccumulator =
				new CategoryManageTableLabelAccumulator(bodyLayerStack);
		bodyLayerStack.setConfigLabelAccumulator(columnLabelAccumulator);

		for (int i = 0; i < PropData.Category.PROP_NAMES.length; i++) {
			// PropName+Edit를 사용하면 Left Label이 지정된다.
			columnLabelAccumulator.registerColumnOverrides(i,
					PropData.Category.PROP_NAMES[i],
					PropData.Category.PROP_LABELS[i]);
		}
	}

	@Override
	protected AbstractRegistryConfiguration getRegistryConfiguration() {
		// Built over the body data provider, so its validators read and flag the same entities
		// that the table shows and the save handler writes.
		return new CategoryManageTableGridConfig(bodyLayerStack.getBodyDataProvider());
	}

	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		// parent Component use.
	}

	@Override
	protected ColumnGroupHeaderLayer columnGrouping(ColumnGroupModel columnGroupModel) {
		ColumnGroupHeaderLayer columnGroupHeaderLayer =
				new ColumnGroupHeaderLayer(
						columnHeaderLayer,
						bodyLayerStack.getSelectionLayer(),
						columnGroupModel);

		// Column indexes 3, 4 and 5 share one group header above the column headers.
		columnGroupHeaderLayer.addColumnsIndexesToGroup("카테고리 명", 3, 4, 5);
		return columnGroupHeaderLayer;
	}

	/**
	 * Writes every row flagged updatable, clearing its flag, then reloads LangService and has the
	 * Categories tab reload. Before the first load, list is null and nothing is saved.
	 */
	@Inject
	@Optional
	public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/save") CategoryEntity obj) {
		if (list == null) {
			return;
		}

		for (CategoryEntity entity : list) {
			// Rows are flagged either by the grid config's validators or by the Ctrl+V binding.
			if (entity.getUpdatable()) {
				AMDB.getCategoryDB().updateCategory(entity, IDBConnection.DBType.AMDB);
				entity.setUpdatable(false);
			}
		}

		LangService.getInstance().reload();
		eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", CategoryEntity.class.getName());

		AMDialog.inform("저장이 완료되었습니다.");
	}

	@Inject
	@Optional
	public void removeEntity(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") CategoryEntity entity) {
		// Removes the entity only from the table's list; the list field keeps it until the next
		// reload.
		getList().remove(entity);
		getNatTable().refresh();
	}
}
