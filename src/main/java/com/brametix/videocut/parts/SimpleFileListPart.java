/*
 * Lists the movie files of the most recently selected folder in a NatTable and reports row
 * selection to the workbench. When a folder entity arrives, itemChanged checks freezing mode and
 * the media type, then loads the files in a background job. Files come from the database for Total
 * and Virtual drives and from MovieFileService otherwise. The result is handed to updateTable on
 * the UI thread, which sorts by new name and then file name. The entity field records the folder
 * of the latest request so that a slower earlier load cannot overwrite the table.
 */
package com.brametix.videocut.parts;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.GlazedLists;

import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.core.parts.AbstractTablePart;
import com.brametix.core.service.IAMPartService;
import com.brametix.movie.util.MovieUtil;
import com.brametix.corejob.service.MovieFileService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.sort.type.SortType;
import com.brametix.model.type.DriveStatus;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.PropData;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.Utils;
import com.github.pagehelper.PageInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.coordinate.Range;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupModel;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.IConfigLabelAccumulator;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.RowSelectionEvent;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class SimpleFileListPart extends AbstractTablePart<MovieFileEntity> {
	@Inject
	UISynchronize  sync;
	@Inject
	ESelectionService selectionService;
	@Inject
	EMenuService menuService;
	@Inject
	IAMPartService amPartService;
	@Inject
	IEventBroker eventBroker;

	/**
	 * Folder of the latest load request, compared by reference in the job's UI callback; it is
	 * replaced on each accepted folder, so only the newest request's result is shown.
	 */
	AMEntity entity;

	@PostConstruct
	public void postConstruct(Composite parent) {
		GridLayoutFactory.fillDefaults()
				.margins(0, 0)
				.numColumns(1)
				.applyTo(parent);

		createNatTabel(parent);

		natTable.addLayerListener(new ILayerListener() {
			public void handleLayerEvent(ILayerEvent event) {
				if (event instanceof RowSelectionEvent) {
					getSelectedList();
				}
			}
		});

		natTable.addLayerListener(new ILayerListener() {

			@Override
			public void handleLayerEvent(ILayerEvent event) {

				// Both cell and row selection publish the current selection, and a single selected
				// file also opens its detail part.
				if (event instanceof CellSelectionEvent cellEvent) {
					List<MovieFileEntity> selectList = getSelectedList();
					selectionService.setSelection(selectList);
					if (selectList.size() == 1) {
						showPart(selectList);
					}
				} else if (event instanceof RowSelectionEvent) {
					List<MovieFileEntity> selectList = getSelectedList();
					selectionService.setSelection(selectList);
					if (selectList.size() == 1) {
						showPart(selectList);
					}
				}

			}
		});

		// The table is created before this call, so natTable is set when the context menu is
		// attached to it.
		menuService.registerContextMenu(natTable, "com.brametix.movie.popupmenu.videomerge");
	}

	/**
	 * Opens the part for the first entity and posts the whole list on the event broker; an empty
	 * list does nothing.
	 */
	private void showPart(List<MovieFileEntity> selectList) {
		if (!selectList.isEmpty()) {
			amPartService.showPart(mPart, selectList.get(0), false);
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", selectList);
		}
	}

	/**
	 * Selected row positions are turned into row indexes before the data provider is asked for the
	 * row object, so the lookup still hits the right entity when positions and indexes differ.
	 * Rows that are null or not MovieFileEntity are skipped. An empty selection gives an empty
	 * list.
	 */
	public List<MovieFileEntity> getSelectedList() {
		List<MovieFileEntity> selectedList = new ArrayList<>();
		Collection<Range> selections = bodyLayerStack.getSelectionLayer().getSelectedRowPositions();
		for (Range r : selections) {
			// Range end is exclusive; a range of 3 to 5 covers positions 3 and 4.
			for (int i = r.start; i < r.end; i++) {
				int rowIndex = bodyLayerStack.getSelectionLayer().getRowIndexByPosition(i);
				Object m = bodyLayerStack.getBodyDataProvider().getRowObject(rowIndex);
				if (m != null && m instanceof MovieFileEntity) {
					selectedList.add((MovieFileEntity) m);
				}
			}
		}
		return selectedList;
	}

	private void createNatTabel(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults()
				.margins(0, 0)
				.numColumns(1)
				.applyTo(comp);
		GridDataFactory.fillDefaults()
				.grab(true, true)
				.applyTo(comp);

		createNatTable(
				comp,
				PropData.SimpleMovieFile.PROP_NAMES,
				PropData.SimpleMovieFile.PROP_MAP,
				PropData.SimpleMovieFile.PROP_WIDTHS

		);
		GridDataFactory.fillDefaults()
				.grab(true, true)
				.applyTo(natTable);
	}

	/**
	 * Sorts the given list in place, which changes the caller's list, then replaces the table
	 * contents with it.
	 */
	private void updateTable(List<MovieFileEntity> list) {
		Collections.sort(list, getComparator());
		getList().clear();
		getList().addAll(list);
		natTable.refresh();
	}

	public void refresh() {
		// The rows are copied into a separate list before sorting because clearing getList() would
		// also empty a list that still shared its contents.
		EventList<MovieFileEntity> sortList = GlazedLists.eventList(getList());
		Collections.sort(sortList, getComparator());
		getList().clear();
		getList().addAll(sortList);
		natTable.refresh();
	}

	/**
	 * Null or empty new file names count as the empty string, so such files come before named
	 * ones. For example, null versus "b" compares "" with "b" and the null entry goes first. Equal
	 * new names, ignoring case, fall back to a case-insensitive comparison of the file name.
	 */
	private Comparator<MovieFileEntity> getComparator() {
		return new Comparator<MovieFileEntity>() {

			@Override
			public int compare(MovieFileEntity o1, MovieFileEntity o2) {

				String o1NewFileName = o1.getNewFileName();
				if (Utils.isEmpty(o1NewFileName)) {
					o1NewFileName = "";
				}

				String o2NewFileName = o2.getNewFileName();
				if (Utils.isEmpty(o2NewFileName)) {
					o2NewFileName = "";
				}

				int cmp1 = o1NewFileName.compareToIgnoreCase(o2NewFileName);
				if (cmp1 == 0) {
					return o1.getFileName().compareToIgnoreCase(o2.getFileName());
				}
				return cmp1;
			}
		};
	}


	/**
	 * Only the first entity of the list is used.
	 */
	protected void receiveSelectedEntity(List<Object> entityList) {
		itemChanged((AMEntity) entityList.get(0));
	}

	/**
	 * Entities other than MyFileFolder are ignored. In freezing mode the user gets a message and
	 * nothing is loaded. The media type is stored before the movie-type check, so a non-movie type
	 * still updates the part's media type.
	 */
	private void itemChanged(AMEntity obj) {
		if (!(obj instanceof MyFileFolder)) {
			return;
		}
		boolean isFreezingMode = AMPropService.getInstance().getBoolean(PropType.Freezing_Mode);
		if (isFreezingMode) {
			AMDialog.inform("동기화 모드에서만 작업이 가능합니다.");
			return;
		}

		MediaType newMediaType = AMPropService.getInstance().getMediaType();
		setMediaType(newMediaType);
		if (!MovieUtil.isMovieType(newMediaType)) {
			return;
		}

		List<MovieFileEntity> dbList = new ArrayList<>();
		if (obj instanceof MyFileFolder) {
			// The job works on a copy, and its identity is stored in entity as the marker of the
			// latest request.
			final MyFileFolder folder = ((MyFileFolder) obj).copy();
			entity = folder;

			((MyFileFolder) obj).setSubOpen(false);

			// The load runs in a background job so the UI thread stays free; dbList is filled
			// there and read afterwards on the UI thread.
			Job job = Job.create("Loading", monitor -> {
				Map<String, MovieFileEntity> outputList = null;
				if (folder.getDriveStatus() == DriveStatus.Total || folder.getDriveStatus() == DriveStatus.Virtual) {
					// Total and Virtual drives are read from the database: the first page of up to
					// 3000 rows, ordered by file name.
					PageInfo<MovieFileEntity> pageInfo = AMDB.getMovieFileDB().getMovieFileList(mediaType.name(), folder, 1, 3000, SortType.FileName);
					dbList.addAll(pageInfo.getList());
				} else {
					try {
						outputList = MovieFileService.getInstance().loadFolderFile(getMediaType(), folder, folder.isSubOpen(), isFreezingMode, true, monitor);
						dbList.addAll(outputList.values());

					} catch (Exception e) {
						// The error dialog is queued to the UI thread. dbList stays empty, so if
						// this folder is still current the table is cleared.
						GUIHelper.asyncExec(() -> AMDialog.showException(e));
					}
				}
				// syncExec holds the job until the table is updated, which happens only while this
				// folder is still the current one. The job then reports OK even after a load failure.
				sync.syncExec(new Runnable() {
					@Override
					public void run() {
						if (entity == folder) {
							updateTable(dbList);
						}
					}
				});
				return Status.OK_STATUS;
			});
			job.schedule();
		}

	}


	protected void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
	}

	protected ColumnGroupHeaderLayer columnGrouping(ColumnGroupModel columnGroupModel) {
		return null;
	}

	public void toggleGrouping() {
	}

	public void toggleFilter() {
	}

	/**
	 * Each MovieFileEntity cell gets its column's property name as a label, and the styles
	 * registered in getRegistryConfiguration are keyed by those same names.
	 */
	protected void configLabelAccumulator(CompositeLayer layer) {
		bodyLayerStack.setConfigLabelAccumulator(new IConfigLabelAccumulator() {
			public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) {
				int colIndex = bodyLayerStack.getBodyDataLayer().getColumnIndexByPosition(columnPosition);
				int rowIndex = bodyLayerStack.getRowIndexByPosition(rowPosition);
				String colName = PropData.SimpleMovieFile.PROP_NAMES[colIndex];
				Object obj = bodyLayerStack.getBodyDataProvider().getRowObject(rowIndex);
				if (obj instanceof MovieFileEntity) {
					configLabels.addLabel(colName);
				}
			}
		});
	}

	protected AbstractRegistryConfiguration getRegistryConfiguration() {
		AbstractRegistryConfiguration registry = new AbstractRegistryConfiguration() {
			public void configureRegistry(IConfigRegistry configRegistry) {
				// ALIGNS and PROP_NAMES are read by the same index, so the alignment at position i
				// applies to the column named at position i.
				for (int i = 0; i < PropData.SimpleMovieFile.ALIGNS.length; i++) {
					HorizontalAlignmentEnum align = PropData.SimpleMovieFile.ALIGNS[i];
					String propName = PropData.SimpleMovieFile.PROP_NAMES[i];
					Style style = new Style();
					style.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, align);
					configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, style, DisplayMode.NORMAL, propName);
				}
			}
		};
		return registry;
	}

}
