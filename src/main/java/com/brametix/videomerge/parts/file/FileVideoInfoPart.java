/*
 * Shows the movie files of a selected folder in a NatTable so they can be merged, with a header
 * for choosing the output folder, whether to delete the split files, and a button that hands the
 * whole table list to VideoMergeExecuteHandler. When a folder entity arrives through
 * receiveSelectedEntity, a background Job loads its files, from the database or by comparing the
 * database with the disk. The UI thread then swaps them into the table, but only if that folder is
 * still the latest request. Cell or row selection in the table is pushed to the selection service,
 * and a single selected row also opens its detail part and is posted on the event bus.
 */
package com.brametix.videomerge.parts.file;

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
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.Utils;
import com.brametix.videomerge.parts.file.handlers.VideoMergeExecuteHandler;
import com.github.pagehelper.PageInfo;

import java.io.File;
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
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByObject;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupModel;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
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
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class FileVideoInfoPart extends AbstractTablePart<MovieFileEntity> {

	@Inject UISynchronize sync;
	@Inject ESelectionService selectionService;
	@Inject EMenuService menuService;
	@Inject IAMPartService amPartService;
	@Inject IEventBroker eventBroker;

	/**
	 * Copy of the folder most recently requested by itemChanged; each loading job compares its own
	 * folder against this by identity so that only the newest request updates the table.
	 */
	AMEntity entity;

	/**
	 * Yes/No toggle; while selected, output goes next to the source files and the folder picker is
	 * disabled and hidden.
	 */
	SwitchButton saveSameFolderBtn;
	/**
	 * Read when merging starts and passed to the handler as the delete-split-files flag; starts
	 * unselected.
	 */
	SwitchButton afterDelFileBtn;
	Button folderBtn;

	Text folderTxt;


	/**
	 * Header is built before the table, so the single-column grid stacks it above the table; the
	 * listeners and context menu must follow createNatTabel because natTable is created there.
	 */
	@PostConstruct
	public void postConstruct(Composite parent) {

		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(parent);

		createHeadrComp(parent);
		createNatTabel(parent);

		natTable.addLayerListener(new ILayerListener() {

			@Override
			public void handleLayerEvent(ILayerEvent event) {

				if (event instanceof RowSelectionEvent) {
					getSelectedList();
				}
			}
		});
		natTable.addLayerListener(new ILayerListener() {
			@Override
			public void handleLayerEvent(ILayerEvent event) {
				// Cell and row selection are handled alike: the current rows always go to the
				// selection service, but the detail part opens only when exactly one row is
				// selected.
				if (event instanceof CellSelectionEvent) {
					CellSelectionEvent cellEvent = (CellSelectionEvent) event;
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

		menuService.registerContextMenu(natTable, "com.brametix.movie.popupmenu.videomerge");

	}

	/**
	 * Opens the part for the first entity only and broadcasts the whole list asynchronously; an
	 * empty list does nothing.
	 */
	private void showPart(List<MovieFileEntity> selectList) {
		if (!selectList.isEmpty()) {
			amPartService.showPart(mPart, selectList.get(0), false);
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", selectList);
		}
	}

	/**
	 * Walks every selected row range; a range's end is exclusive, so start 2 and end 5 visits
	 * positions 2, 3 and 4. Each position is mapped to its underlying row index before the lookup,
	 * so sorting or grouping does not shift the result. Rows that are not MovieFileEntity, such as
	 * group-by header rows, are skipped.
	 */
	public List<MovieFileEntity> getSelectedList() {
		List<MovieFileEntity> selectedList = new ArrayList<>();
		Collection<Range> selections = bodyLayerStack.getSelectionLayer().getSelectedRowPositions();
		for (Range r : selections) {
			for (int i = r.start; i < r.end; i++) {
				int rowIndex = bodyLayerStack.getSelectionLayer().getRowIndexByPosition(i);
				Object m = bodyLayerStack.getBodyDataProvider().getRowObject(rowIndex);
				if (m != null) {
					if (m instanceof MovieFileEntity) {
						selectedList.add((MovieFileEntity) m);
					}
				}
			}
		}
		return selectedList;
	}

	/**
	 * Three-column header: the save-location group (width hint 450), a notice group that takes the
	 * remaining width, and the delete/execute group (width hint 350).
	 */
	private void createHeadrComp(Composite parent) {
		Composite compHeader = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).applyTo(compHeader);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(compHeader);

		Group saveLocGroup = new Group(compHeader, SWT.NONE);
		saveLocGroup.setText("저장 위치");
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(3).applyTo(saveLocGroup);
		GridDataFactory.fillDefaults().hint(450, SWT.DEFAULT).grab(false, false).applyTo(saveLocGroup);

		saveSameFolderBtn = new SwitchButton(saveLocGroup, SWT.NONE);
		saveSameFolderBtn.setTextForSelect("Yes");
		saveSameFolderBtn.setTextForUnselect("No");
		saveSameFolderBtn.setText("같은 위치에 저장");
		saveSameFolderBtn.setSelection(true);
		GridDataFactory.fillDefaults().span(3, 1).grab(true, false).applyTo(saveSameFolderBtn);

		saveSameFolderBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Keeps the folder controls in step with the toggle: same-folder mode disables the
				// picker and hides the path field.
				boolean sameFolder = saveSameFolderBtn.getSelection();
				if (sameFolder == true) {
					folderBtn.setEnabled(false);
					folderTxt.setVisible(false);
				} else {
					folderBtn.setEnabled(true);
					folderTxt.setVisible(true);
				}
			}
		});

		CLabel lbl = new CLabel(saveLocGroup, SWT.NONE);
		lbl.setText("폴더 지정");
		GridDataFactory.fillDefaults().hint(80, SWT.DEFAULT).grab(false, false).applyTo(lbl);

		// Read-only, so the path changes only through the directory dialog or the restored
		// preference.
		folderTxt = new Text(saveLocGroup, SWT.BORDER | SWT.READ_ONLY);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(folderTxt);

		folderBtn = new Button(saveLocGroup, SWT.NONE);
		folderBtn.setImage(AMImages.Folder.getImage());
		GridDataFactory.fillDefaults().grab(false, false).applyTo(folderBtn);

		folderBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(parent.getShell());

				// The dialog opens at the path already shown, if there is one.
				String recentDir = folderTxt.getText();
				if (Utils.isNotEmpty(recentDir)) {
					dialog.setFilterPath(recentDir);
				}

				String dirPath = dialog.open();
				// A cancelled dialog yields no path, which leaves both the field and the
				// preference unchanged.
				if (Utils.isNotEmpty(dirPath)) {

					folderTxt.setText(dirPath);

					// Saved immediately so the next time this part is built, the field is
					// prefilled from the preference.
					AMPropService.getInstance().setProp(PropType.Recent_Folder_Location, dirPath);
					AMPropService.getInstance().save();
				}
			}
		});

		// The remembered folder is restored only if it still exists on disk; otherwise the field
		// stays empty.
		String recentDir = AMPropService.getInstance().getString(PropType.Recent_Folder_Location);
		File dir = new File(recentDir);
		if (dir.exists()) {
			folderTxt.setText(recentDir);
		}

		// Applies the initial toggle state by hand, because the selection listener runs only on
		// user interaction.
		if (saveSameFolderBtn.getSelection() == true) {
			folderTxt.setVisible(false);
			folderBtn.setEnabled(false);
		}

		Group noticeGroup = new Group(compHeader, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(noticeGroup);
		noticeGroup.setText("");
		GridDataFactory.fillDefaults().grab(true, false).applyTo(noticeGroup);

		CLabel noticeLbl = new CLabel(noticeGroup, SWT.NONE);
		StringBuilder sb = new StringBuilder();
		sb.append("1. 현재 코덱이 같은 경우에만, 합치기 기능을 지원합니다.\r\n");
		sb.append("2. 합칠 대상을 선택후, 대상 추가하여 실행을 해주시면 됩니다.\r\n");
		sb.append("3. 모든 분할 영상에 대해서, 자동 구성할 수 있습니다.(팝업메뉴)");
		noticeLbl.setText(sb.toString());

		Group deleteGroup = new Group(compHeader, SWT.NONE);
		deleteGroup.setText("");
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(deleteGroup);
		GridDataFactory.fillDefaults().hint(350, SWT.DEFAULT).grab(false, false).applyTo(deleteGroup);

		afterDelFileBtn = new SwitchButton(deleteGroup, SWT.NONE);
		afterDelFileBtn.setTextForSelect("Yes");
		afterDelFileBtn.setTextForUnselect("No");
		afterDelFileBtn.setText("분할영상은 삭제");
		afterDelFileBtn.setSelection(false);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(afterDelFileBtn);

		Button exeBtn = new Button(deleteGroup, SWT.RIGHT);
		exeBtn.setForeground(AMColor.COLOR_BLUE);
		exeBtn.setText("합치기 실행");
		GridDataFactory.fillDefaults().grab(false, true).align(SWT.RIGHT, SWT.FILL).applyTo(exeBtn);

		exeBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// An empty location is passed unchanged to the handler when same-folder mode is
				// on.
				String saveFolderLoc = "";

				boolean sameFolder = saveSameFolderBtn.getSelection();
				if (sameFolder == false) {
					saveFolderLoc = folderTxt.getText();
					File dir = new File(saveFolderLoc);
					// Only existence is checked; an empty field also fails here and stops the
					// merge with a warning.
					if (dir.exists() == false) {
						AMDialog.warning("폴더 지정 오류", "저장할 폴더 위치가 올바르지 않습니다.");
						return;
					}
				}

				boolean divFileDelete = afterDelFileBtn.getSelection();

				// IEventBroker.send delivers synchronously, so subscribers finish reacting before
				// the merge is started.
				eventBroker.send("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM", new Object());

				// Merges every row currently in the table, not just the selected rows.
				VideoMergeExecuteHandler.mergeExecute(getList(), divFileDelete, saveFolderLoc);

			}
		});
	}

	/**
	 * Builds the table from MovieFileForMerge's names, property map and widths, and groups rows by
	 * the column at index 7 of that set.
	 */
	private void createNatTabel(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);

		createNatTable(comp, PropData.MovieFileForMerge.PROP_NAMES, PropData.MovieFileForMerge.PROP_MAP,
				PropData.MovieFileForMerge.PROP_WIDTHS);
		bodyLayerStack.getGroupByModel().addGroupByColumnIndex(7);

		GridDataFactory.fillDefaults().grab(true, true).applyTo(natTable);
	}

	/**
	 * Switches the body layer to fixed pixel widths, assigning PROP_WIDTHS in order to column
	 * positions 0, 1, 2 and so on.
	 */
	private void setColumnWidth(DataLayer bodyDataLayer) {
		bodyDataLayer.setColumnPercentageSizing(false);
		int col = 0;
		for (int width : PropData.MovieFileForMerge.PROP_WIDTHS) {
			bodyDataLayer.setColumnWidthByPosition(col++, width);
		}
	}

	@Override
	protected void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
	}

	@Override
	protected ColumnGroupHeaderLayer columnGrouping(ColumnGroupModel columnGroupModel) {
		return null;
	}

	@Override
	protected void configLabelAccumulator(CompositeLayer layer) {
		// Labels drive the styles registered in getRegistryConfiguration. Positions are converted
		// to indices first, so the column name is looked up correctly after reordering. In the
		// fileName column, an apostrophe in the name gives the red label; otherwise a non-empty
		// new name gives the green label. Any other cell gets its plain column-name label.
		bodyLayerStack.setConfigLabelAccumulator(new IConfigLabelAccumulator() {
			@Override
			public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) {

				int colIndex = bodyLayerStack.getBodyDataLayer().getColumnIndexByPosition(columnPosition);
				int rowIndex = bodyLayerStack.getRowIndexByPosition(rowPosition);

				String colName = PropData.MovieFileForMerge.PROP_NAMES[colIndex];

				Object obj = bodyLayerStack.getBodyDataProvider().getRowObject(rowIndex);
				if (obj instanceof MovieFileEntity) {

					MovieFileEntity mFile = (MovieFileEntity) obj;

					if ("fileName".equals(colName)) {
						// 따옴표가 있는것만 체크
						if (mFile.getFileName().contains("'")) {
							// 체크를 해야 함
							configLabels.addLabel("fileNameErrorLabel");
						} else if (Utils.isNotEmpty(mFile.getNewFileName())) {
							configLabels.addLabel("fileNameLabel");
						} else {
							configLabels.addLabel(colName);
						}
					} else {
						configLabels.addLabel(colName);
					}
				} else if (obj instanceof GroupByObject) {
					GroupByObject oo = (GroupByObject) obj;
				}
			}
		});
	}

	@Override
	protected AbstractRegistryConfiguration getRegistryConfiguration() {

		AbstractRegistryConfiguration registry = new AbstractRegistryConfiguration() {
			@Override
			public void configureRegistry(IConfigRegistry configRegistry) {

				// Registers one alignment style per column name, matching the labels added above.
				// The loop runs over ALIGNS, so PROP_NAMES must be at least as long. A fileName
				// cell carrying the red or green label does not get the column's alignment style,
				// because that label replaces the column-name label.
				for (int i = 0; i < PropData.MovieFileForMerge.ALIGNS.length; i++) {

					HorizontalAlignmentEnum align = PropData.MovieFileForMerge.ALIGNS[i];
					String propName = PropData.MovieFileForMerge.PROP_NAMES[i];

					Style style = new Style();
					style.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, align);
					configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, style, DisplayMode.NORMAL, propName);

				}


				Style successStyle = new Style();
				successStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, AMColor.COLOR_GREEN);
				configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, successStyle, DisplayMode.NORMAL, "fileNameLabel");

				Style errorStyle = new Style();
				errorStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, AMColor.COLOR_RED);
				configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, errorStyle, DisplayMode.NORMAL, "fileNameErrorLabel");

			}
		};

		return registry;
	}

	/**
	 * Sorts the given list in place, then replaces the table contents with it.
	 */
	private void updateTable(List<MovieFileEntity> list) {
		Collections.sort(list, getComparator());

		getList().clear();
		getList().addAll(list);
		natTable.refresh();
	}

	@Override
	public void refresh() {
		// Sorts a copy, then clears and refills the live list so the table receives change events
		// and redraws in comparator order.
		EventList<MovieFileEntity> sortList = GlazedLists.eventList(getList());
		Collections.sort(sortList, getComparator());
		getList().clear();

		getList().addAll(sortList);
		natTable.refresh();

	}

	/**
	 * Orders rows by new name, treating a missing one as the empty string, then by file name, both
	 * case-insensitive. For example, a row with no new name sorts before one named "b", and two
	 * rows without new names are ordered by their file names.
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
				} else {
					return cmp1;
				}
			}
		};
	}

	/**
	 * Only the first entity of the received list is used.
	 */
	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		itemChanged((AMEntity) entityList.get(0));
	}

	/**
	 * MovieFileEntity selections are ignored outright. Freezing mode shows an informational dialog
	 * and stops. Otherwise the media type is refreshed from preferences, and loading continues
	 * only for movie media types and MyFileFolder entities.
	 */
	private void itemChanged(AMEntity obj) {
		if (obj instanceof MovieFileEntity) {
			return; // 파트에서 아무 일도 없도록 예외처리.
		}

		boolean isFreezingMode = AMPropService.getInstance().getBoolean(PropType.Freezing_Mode);
		if (isFreezingMode) {
			AMDialog.inform("동기화 모드에서만 작업이 가능합니다.");
			return;
		} else {

			// 미디어 타입이 바뀌면 다시 셋팅
			MediaType newMediaType = AMPropService.getInstance().getMediaType();
			setMediaType(newMediaType);

			if (MovieUtil.isMovieType(newMediaType) == false) {
				return;
			}

			List<MovieFileEntity> dbList = new ArrayList<>();
			if (obj instanceof MyFileFolder) {
				// The copy is what the job works on and what entity records. The original's
				// sub-open flag is cleared after the copy has been taken.
				MyFileFolder folder = ((MyFileFolder) obj).copy();
				entity = folder;
				((MyFileFolder) obj).setSubOpen(false);

				Job job = Job.create("Loading", monitor -> {
					Map<String, MovieFileEntity> outputList = null;

					// Total and Virtual drives are read from the database only, as the first page
					// of up to 3000 rows sorted by file name. Other drives go through the service,
					// which compares the database with the actual files and passes on the job's
					// progress monitor.
					if (folder.getDriveStatus() == DriveStatus.Total || folder.getDriveStatus() == DriveStatus.Virtual) {
						PageInfo<MovieFileEntity> pageInfo = AMDB.getMovieFileDB().getMovieFileList(mediaType.name(), folder, 1, 3000, SortType.FileName);
						dbList.addAll(pageInfo.getList());
					} else {
						try {
							// DB, 실제 파일 비교 후 업데이트
							outputList = MovieFileService.getInstance().loadFolderFile(getMediaType(), folder, folder.isSubOpen(), isFreezingMode, true, monitor);
							dbList.addAll(outputList.values());
						} catch (Exception e) {
							GUIHelper.asyncExec(() -> AMDialog.showException(e));
						}
					}

					// syncExec makes the job wait until the UI thread has applied the result. The
					// identity check drops stale results: if folder A is requested, then B, and
					// A's job finishes last, A's files are discarded.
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
	}

	/**
	 * Grouping cannot be toggled in this part; the group-by column set when the table is created
	 * stays in place.
	 */
	@Override
	public void toggleGrouping() {}

	@Override
	public void toggleFilter() {

	}

}
