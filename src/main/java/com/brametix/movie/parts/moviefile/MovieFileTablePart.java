/*
 * Shows movie file records in a NatTable part where the user can edit some columns through dialogs
 * or Delete/Ctrl+C/Ctrl+V keys, then save. Rows arrive through itemChanged (reached from
 * receiveSelectedEntity), load or the deprecated list getEvent; each path builds a list and hands
 * it to updateTable, which keeps it in mList and swaps it into the table. Edits only change the
 * entity in memory and set its updatable flag. The save event later walks mList, renames files on
 * disk where a new file name is set, and writes updatable entities to the database. Cell selection
 * is published to the selection service and event broker so other parts follow it.
 */
package com.brametix.movie.parts.moviefile;

import com.brametix.core.parts.AbstractTablePart;
import com.brametix.core.service.IAMPartService;
import com.brametix.core.util.ClipboardUtil;
import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.FileTypeEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.rule.PartNoManager;
import com.brametix.model.sort.type.SortType;
import com.brametix.model.type.DriveStatus;
import com.brametix.model.type.MediaDisplayType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.dialog.MovieDualListDialog;
import com.brametix.movie.helper.MovieFolderLoader;
import com.brametix.movie.parts.PropData;
import com.brametix.movie.util.MovieUtil;
import com.brametix.nebula.dialog.Dialog;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;
import com.brametix.util.DateUtils;
import com.brametix.util.FileUtil;
import com.brametix.util.Utils;
import com.brametix.web.util.ParamContext;
import com.github.pagehelper.PageInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobFunction;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.coordinate.PositionCoordinate;
import org.eclipse.nebula.widgets.nattable.coordinate.Range;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupModel;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.layer.LayerUtil;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.RowSelectionEvent;
import org.eclipse.nebula.widgets.nattable.ui.action.IKeyAction;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.KeyEventMatcher;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * natTable, bodyLayerStack, mPart, mediaType and the grouping and filter layers used below come
 * from AbstractTablePart; this class supplies the movie-file columns, bindings and data loading.
 */
@SuppressWarnings("restriction")
public class MovieFileTablePart extends AbstractTablePart<MovieFileEntity> {
	private static final Logger logger = LoggerFactory.getLogger(MovieFileTablePart.class);

	@Inject
	UISynchronize sync;
	
	@Inject
	ESelectionService selectionService;
	
	@Inject
	private EMenuService menuService;
	
	@Inject 
	IAMPartService amPartService;
	
	/**
	 * Source entity whose files are shown; the background folder job compares against it to drop
	 * results that arrive after a newer selection.
	 */
	AMEntity entity;
	/**
	 * True until postConstruct has finished building the table.
	 */
	boolean isConstruct = true;
	
	@Inject   
	IEventBroker eventBroker;
	/**
	 * Rows last passed to updateTable; refresh reloads it and the save handler walks it, and it
	 * stays null until the first update.
	 */
	List<MovieFileEntity> mList;
	
	/**
	 * Set to true by load whenever it is given a non-null entity.
	 */
	boolean bottomMode = false;
	String title = "";
	
	@Inject
	public MovieFileTablePart() {}
	
	/**
	 * Builds the layout and table, then hooks selection handling and the context menu.
	 */
	@PostConstruct
	public void postConstruct(MApplication app, Composite parent) {
		parent.setLayout(new FillLayout());
		
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);
		
		// Reserves a non-growing cell with a 150-pixel width hint above the table in the
		// one-column grid.
		Composite comp2 = new Composite(comp, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(comp2);
		GridDataFactory.fillDefaults().hint(150, 0).grab(false, false).applyTo(comp2);
		
		// natTable is created by this call, so the listener and layout data below must come after
		// it.
		createNatTable(comp, PropData.MovieFile.PROP_NAMES, PropData.MovieFile.PROP_MAP, PropData.MovieFile.PROP_WIDTHS);
		
		// On cell selection, publishes the selected rows, then either opens an editing dialog for
		// a single selection in columns 8, 10 or 12, or shows the related parts.
		natTable.addLayerListener(new ILayerListener() {
			@Override
			public void handleLayerEvent(ILayerEvent event) {
				if (event instanceof CellSelectionEvent) {
					CellSelectionEvent cellEvent = ((CellSelectionEvent) event);
					int columnIndex = natTable.getColumnIndexByPosition(cellEvent.getColumnPosition());
					List<MovieFileEntity> selectList = getSelectedEntity();
					selectionService.setSelection(selectList);
					
					MediaType mediaType = AMPropService.getInstance().getMediaType();
					if(selectList.size() == 1) {
						if(columnIndex == 8) {
							// asyncExec queues the modal dialog on the UI thread, so this listener
							// returns before the dialog blocks.
							sync.asyncExec(() -> {
								MovieFileEntity entity = selectList.get(0);
								List<String> entList = entity.getEntNameList();
								MovieDualListDialog dlg = new MovieDualListDialog(parent.getShell(), MovieDualListDialog.DataType.Actor, entList, mediaType);
								if(dlg.open() == Window.OK) {
									List<String> workedList = dlg.getWorkedList();
									// The chosen actor names are stored as JSON and the row
									// flagged updatable; the database write waits for the save
									// event.
									String value = AMJsonHelper.toJson(workedList);
									entity.setEntName(value);
									entity.setUpdatable(true);
								}
							});
						} else if(columnIndex == 10) {
							sync.asyncExec(() -> {
								MovieFileEntity entity = selectList.get(0);
								List<String> cateList = entity.getCategoryList();
								MovieDualListDialog dlg = new MovieDualListDialog(parent.getShell(), MovieDualListDialog.DataType.Category, cateList, mediaType);
								if(dlg.open() == Window.OK) {
									List<String> workedList = dlg.getWorkedList();
									String value = AMJsonHelper.toJson(workedList);
									entity.setCategory(value);
									entity.setUpdatable(true);
								}
							});
						} else if(columnIndex == 12) {
							sync.asyncExec(() -> {
								MovieFileEntity entity = selectList.get(0);
								List<String> tagList = entity.getMyTagList();
								MovieDualListDialog dlg = new MovieDualListDialog(parent.getShell(), MovieDualListDialog.DataType.MyTag, tagList, mediaType);
								if(dlg.open() == Window.OK) {
									List<String> workedList = dlg.getWorkedList();
									String value = AMJsonHelper.toJson(workedList);
									entity.setMyTag(value);
									entity.setUpdatable(true);
									natTable.redraw();
								}
							});
						} else {
							showPart(selectList);
						}
					} else {
						showPart(selectList);
					}
				} else if(event instanceof RowSelectionEvent) {
					
				}
				
			}
		});
		
		GridDataFactory.fillDefaults().grab(true, true).applyTo(natTable);
		// The ID must match the popup menu contributed in the application model for the menu to
		// appear.
		menuService.registerContextMenu(natTable, "com.brametix.movie.popupmenu.MovieFileTablePart");
		natTable.refresh();
		isConstruct = false;
		
	}
	
	/**
	 * Does nothing for an empty list; otherwise shows mPart for the first entity, opens the image
	 * compare and timeline parts only when their preferences are on, and posts the whole list.
	 */
	private void showPart(List<MovieFileEntity> selectList) {
		if(!selectList.isEmpty()) {
			amPartService.showPart(mPart, selectList.get(0), false);
			boolean useImageCompare = AMPropService.getInstance().getBoolean(PropType.Use_Image_Compare);
			if(useImageCompare) {
				amPartService.showPart("com.brametix.movie.partdescriptor.ImageComparePart", false);
			}
			boolean useTimeline = AMPropService.getInstance().getBoolean(PropType.Gallery_UseTimeline);
			if(useTimeline) {
				amPartService.showPart("com.brametix.movie.partdescriptor.timelinePart", false);
			}
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", selectList);
		}
	}

	/**
	 * Each default Delete, Ctrl+C and Ctrl+V binding is unregistered first so the action
	 * registered next replaces it.
	 */
	@Override
	protected void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
		uiBindingRegistry.registerDoubleClickBinding(MouseEventMatcher.bodyLeftClick(SWT.NONE), new IMouseAction() {
			@Override
			public void run(NatTable natTable, MouseEvent event) {
				// Converts the clicked y coordinate to a selection-layer row position, the
				// coordinate the data provider expects.
				int rowPosition = LayerUtil.convertRowPosition(natTable, natTable.getRowPositionByY(event.y),
						bodyLayerStack.getSelectionLayer());
				MovieFileEntity entity = (MovieFileEntity) bodyLayerStack.getBodyDataProvider().getRowObject(rowPosition);
				if(entity == null || Utils.isEmpty(entity.getFilePath())) {
					return;
				}
				
				// Stamps the row with the current date-time and writes it before launching; a
				// failed write is printed and the file still opens with the system's default
				// program.
				entity.setLabel(DateUtils.getCurrentDateTime());
				try {
					AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				Program.launch(entity.getFilePath());
			}
		});
		
		uiBindingRegistry.unregisterKeyBinding(new KeyEventMatcher(SWT.DEL));
		
		uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.DEL), new IKeyAction() {
			@Override
			public void run(NatTable natTable, KeyEvent event) {
				// Clears the field behind each selected cell; only columns 3, 4, 7, 8, 9, 10 and
				// 13 are cleared, e.g. selecting column 7 in rows 0 and 1 blanks both titles, and
				// cells in other columns are left alone.
				PositionCoordinate[] selectedCells = bodyLayerStack.getSelectionLayer().getSelectedCellPositions();
				for (PositionCoordinate selectedCell : selectedCells) {
					ILayerCell cell = bodyLayerStack.getSelectionLayer().getCellByPosition(selectedCell.columnPosition, selectedCell.rowPosition);
					MovieFileEntity entity = (MovieFileEntity) bodyLayerStack.getBodyDataProvider().getRowObject(selectedCell.rowPosition);
					int cIndex = cell.getColumnIndex();
					if(cIndex == 3) {
						entity.setRegion("");
						entity.setUpdatable(true);
					} else if(cIndex == 4) {
						entity.setMediaGroup("");
						entity.setUpdatable(true);
					} else if(cIndex == 7) {
						entity.setTitle("");
						entity.setUpdatable(true);
					} else 	if(cIndex == 8) {
						entity.setEntName("");
						entity.setUpdatable(true);
					} else if(cIndex == 9) {
						entity.setMaker("");
						entity.setUpdatable(true);
					} else 	if(cIndex == 10) {
						entity.setCategory("");
						entity.setUpdatable(true);
					} else if(cIndex == 13) {
						entity.setReleasedDate("");
						entity.setUpdatable(true);
					}
				}
				// One redraw after the loop shows every cleared cell.
				natTable.redraw();
			}
		});
		
		
		uiBindingRegistry.unregisterKeyBinding(new KeyEventMatcher(SWT.CTRL, 'c'));
		
		uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.CTRL, 'c'), new IKeyAction() {
			@Override
			public void run(NatTable natTable, KeyEvent event) {
				// Copies just the last selected cell, whose data value is cast to String; with no
				// selection nothing is copied.
				PositionCoordinate lastSelectedCell = bodyLayerStack.getSelectionLayer().getLastSelectedCellPosition();
				if(lastSelectedCell == null) {
					return;
				}
				ILayerCell cell = bodyLayerStack.getSelectionLayer().getCellByPosition(lastSelectedCell.columnPosition, lastSelectedCell.rowPosition);
				String value = (String) cell.getDataValue();
				ClipboardUtil.setClipboard(value);
			}
		});
		
		uiBindingRegistry.unregisterKeyBinding(new KeyEventMatcher(SWT.CTRL, 'v'));
		
		uiBindingRegistry.registerKeyBinding(new KeyEventMatcher(SWT.CTRL, 'v'), new IKeyAction() {
			@Override
			public void run(NatTable natTable, KeyEvent event) {
				// Pastes the same clipboard text into every selected cell of the editable columns,
				// returning early when the clipboard is empty.
				String dstData = ClipboardUtil.getClipboard();
				if (Utils.isEmpty(dstData)) {
					return;
				}
				
				try {
					PositionCoordinate[] selectedCells = bodyLayerStack.getSelectionLayer().getSelectedCellPositions();
					for (PositionCoordinate selectedCell : selectedCells) {
						ILayerCell cell = bodyLayerStack.getSelectionLayer().getCellByPosition(selectedCell.columnPosition, selectedCell.rowPosition);
						MovieFileEntity entity = (MovieFileEntity) bodyLayerStack.getBodyDataProvider().getRowObject(selectedCell.rowPosition);
						int cIndex = cell.getColumnIndex();
						// actor and category values must be wrapped in '~'
						if((cIndex == 8 || cIndex == 10) && Utils.isNotEmpty(dstData)) {
							// The pattern needs at least one character between the tildes and no
							// line breaks, so "~a~" passes while "a" and "~~" fail; a failure
							// leaves the loop, so cells already pasted keep the new text, later
							// cells are untouched, and the redraw still runs.
							boolean valid = Pattern.matches("^[~](.)+[~]$", dstData);
							if(!valid) {
								break;
							}
						}
						
						if(cIndex == 3) {
							entity.setRegion(dstData);
							entity.setUpdatable(true);
						} else if(cIndex == 4) {
							entity.setMediaGroup(dstData);
							entity.setUpdatable(true);
						} else if(cIndex == 7) {
							entity.setTitle(dstData);
							entity.setUpdatable(true);
						} else 	if(cIndex == 8) {
							entity.setEntName(dstData);
							entity.setUpdatable(true);
						} else if(cIndex == 9) {
							entity.setMaker(dstData);
							entity.setUpdatable(true);
						} else 	if(cIndex == 10) {
							entity.setCategory(dstData);
							entity.setUpdatable(true);
						} else if(cIndex == 13) {
							entity.setReleasedDate(dstData);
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

	/**
	 * Rereads the media type from preferences, then swaps the rows inside the list returned by
	 * getList() instead of replacing that list object.
	 */
	private void updateTable(List<MovieFileEntity> list) {
		setMediaType(AMPropService.getInstance().getMediaType());
		mList = list;
		getList().clear();
		getList().addAll(mList);
		natTable.refresh();
	}

	/**
	 * Range end is exclusive, so a range with start 2 and end 5 yields rows 2, 3 and 4; rows
	 * without an object are skipped.
	 */
	public List<MovieFileEntity> getSelectedEntity() {
		Collection<Range> selections = bodyLayerStack.getSelectionLayer().getSelectedRowPositions();

		List<MovieFileEntity> selectList = new ArrayList<>();
		for (Range r : selections) {
			for (int i = r.start; i < r.end; i++) {
				MovieFileEntity entity = (MovieFileEntity) bodyLayerStack.getBodyDataProvider().getRowObject(i);
				if (entity != null) {
					selectList.add(entity);
				}
			}
		}

		return selectList;
	}
	
	/**
	 * Flips visibility of the group-by header so the user can show or hide it.
	 */
	public void toggleGrouping() {
		groupByHeaderLayer.setVisible(!groupByHeaderLayer.isVisible());
	}
	
	public void toggleFilter() {
		filterRowHeaderLayer.setFilterRowVisible(!filterRowHeaderLayer.isFilterRowVisible());
	}
	
	/**
	 * Rebuilds the table from mList and rereads the media type.
	 */
	public void refresh() {
		updateTable(mList);
	}

	@Override
	protected void configLabelAccumulator(CompositeLayer layer) {
		MovieFileLabelAccumulator columnLabelAccumulator = new MovieFileLabelAccumulator(bodyLayerStack);
		bodyLayerStack.setConfigLabelAccumulator(columnLabelAccumulator);
		
		for (int i = 0; i < PropData.MovieFile.PROP_NAMES.length; i++) {
			columnLabelAccumulator.registerColumnOverrides(i, new String[] { PropData.MovieFile.PROP_NAMES[i], PropData.MovieFile.PROP_LABELS[i]});
		}
	}
	
	@Override
	protected AbstractRegistryConfiguration getRegistryConfiguration() {
		return new MovieFileGridConfig(bodyLayerStack.getBodyDataProvider());
	}

	/**
	 * Groups columns by index: 1–2, 3–13 and 14–16, leaving column 0 ungrouped.
	 */
	@Override
	protected ColumnGroupHeaderLayer columnGrouping(final ColumnGroupModel columnGroupModel) {
		ColumnGroupHeaderLayer columnGroupHeaderLayer = new ColumnGroupHeaderLayer(this.columnHeaderLayer, this.bodyLayerStack.getSelectionLayer(), columnGroupModel);
		columnGroupHeaderLayer.addColumnsIndexesToGroup("썸네일/커버", new int[] {1, 2});
		columnGroupHeaderLayer.addColumnsIndexesToGroup("미디어 정보", new int[] {3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13});
		columnGroupHeaderLayer.addColumnsIndexesToGroup("파일 정보", new int[] {14, 15, 16});
		// Makes the group holding column 1 unbreakable, so reordering cannot move columns into or
		// out of it.
		columnGroupHeaderLayer.setGroupUnbreakable(1);
		
		return columnGroupHeaderLayer;
	}
	
	/**
	 * A null entity clears the table; an actor or category loads that entity's files for the
	 * current media type, and any other entity type ends with an empty table.
	 */
	public void load(Object entity) {
		List<MovieFileEntity> dbList = new ArrayList<MovieFileEntity>();

		if (entity == null) {
			updateTable(dbList);
		} else {
			bottomMode = true;

			if(entity instanceof AMEntity) {
				String displayName = ((AMEntity) entity).getDisplayName();
				// The part label is the fixed prefix followed by the entity's display name.
				mPart.setLabel("[보유 미디어] " + displayName);
			}

			if (entity instanceof ActorEntity) {
				ActorEntity actor = (ActorEntity) entity;
				PageInfo<MovieFileEntity> pageInfo = AMDB.getMovieFileDB().getMovieFileList(getMediaType().name(), actor);
				// Only the rows of the returned page are used.
				dbList.addAll(pageInfo.getList());
			} else if (entity instanceof CategoryEntity) {
				CategoryEntity cate = (CategoryEntity) entity;
				PageInfo<MovieFileEntity> pageInfo = AMDB.getMovieFileDB().getMovieFileList(getMediaType().name(), cate);
				dbList.addAll(pageInfo.getList());
			}

			// Sorts by full file path so files in the same folder stay together.
			dbList.sort(Comparator.comparing(FileTypeEntity::getFilePath));

			updateTable(dbList);
		}
	}
	
	/**
	 * On save, writes each updatable row in mList and informs the user when the loop ends; nothing
	 * happens when no rows have been loaded.
	 */
	@Inject
	@Optional
	public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/save") MovieFileEntity obj) {
		if(mList == null) {
			return;
		}
		
		mediaType = AMPropService.getInstance().getMediaType();
		
		for(MovieFileEntity entity : mList) {
			if(entity.getUpdatable()) {
				if(mediaType == MediaType.Adult) {
					// Adult media recompute the part number from the media group and current part
					// number before saving.
					String checkPartNo = PartNoManager.getInstance().getAdultPartNo(entity.getMediaGroup(), entity.getPartNo());
					entity.setPartNo(checkPartNo);
				}
				
				if(Utils.isNotEmpty(entity.getNewFileName())) {
					File dir = new File(entity.getDirPath());
					String name = entity.getFileName();
					String newFileName = entity.getNewFileName();
					
					// rename every file sharing the base name, keeping each extension
					File[] files = dir.listFiles();
					// An unreadable directory yields null, handled as no files, so nothing is
					// renamed and the row stays updatable.
					for(File file : files == null ? new File[0] : files) {
						// Each sibling keeps its own extension: with new name "xyz", "abc.mp4" and
						// "abc.srt" become "xyz.mp4" and "xyz.srt".
						File newFile = new File(file.getParentFile(), newFileName + "." + FileUtil.getFileExt(file.getName()));
						String fileName = FileUtil.getFileName(file.getName());
						
						try {
							// Only files whose base name equals the row's file name are moved, and
							// a file whose canonical path would not change is skipped.
							if(fileName.equals(name) && !file.getCanonicalPath().equals(newFile.getCanonicalPath())) {
								try {
									FileUtils.moveFile(file, newFile);
									// Of the moved files, only the one matching the row's full
									// file name updates the stored path and database row.
									if(file.getName().equals(entity.getFileFullName())) {
										entity.setNewFilePath(newFile.getCanonicalPath());
										
										// From here the flags are reset on the object returned by
										// renameFilePath.
										entity = (MovieFileEntity) AMDB.getMediaFileDB().renameFilePath(entity);
										AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);
										
										entity.setNewFileName("");
										entity.setUpdatable(false);
										
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
				
					// Without a new file name the row is written as is and its flag cleared only
					// if the write succeeds.
					try {
						AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);
						entity.setUpdatable(false);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		// The message appears after the loop even when individual saves printed an exception.
		AMDialog.inform("저장이 완료되었습니다.");
	}
	
	/**
	 * Loads rows for a newly selected entity; a selected movie file itself does not reload the
	 * table, and non-movie media types stop after the media type is stored.
	 */
	public void itemChanged(AMEntity obj) {
		ParamContext.getInstance().clear();
		
		if(obj instanceof MovieFileEntity) {
			return;
		}
		
		MediaType newMediaType = AMPropService.getInstance().getMediaType();
		setMediaType(newMediaType);

		if(!MovieUtil.isMovieType(newMediaType)) {
			return;
		}
		
		List<MovieFileEntity> dbList = new ArrayList<MovieFileEntity>();
		dbList.clear();

		if(obj instanceof MyFileFolder) {
			// The job works on a copy taken before subOpen is reset on the original, so the loader
			// still sees the subOpen value the folder had when selected.
			MyFileFolder folder = ((MyFileFolder) obj).copy();
			entity = folder;

			((MyFileFolder) obj).setSubOpen(false);
			Job job = Job.create("Loading", (IJobFunction) monitor -> {
				Map<String, MovieFileEntity> outputList = null;
				// Total and Virtual folders read the first page of up to 3000 rows from the
				// database sorted by file name; other folders are scanned through
				// MovieFolderLoader using the freezing-mode preference.
				if(folder.getDriveStatus() == DriveStatus.Total || folder.getDriveStatus() == DriveStatus.Virtual) {
					PageInfo<MovieFileEntity> pageInfo = AMDB.getMovieFileDB().getMovieFileList(mediaType.name(), folder, 1, 3000, SortType.FileName);
					dbList.addAll(pageInfo.getList());		
				} else {
					try {
						boolean isFreezingMode = AMPropService.getInstance().getBoolean(PropType.Freezing_Mode);
						MovieFolderLoader movieFileLoader = new MovieFolderLoader(folder, getMediaType(), folder.isSubOpen(), isFreezingMode);	
						outputList = movieFileLoader.folderDataLoading(monitor, true);
						dbList.addAll(outputList.values());
					} catch (Exception e) {
						// A scan failure is logged and shown in a dialog, and the table is then
						// updated with whatever rows were gathered.
						logger.error("", e);
						GUIHelper.asyncExec(() -> Dialog.showException(e));
					}
				} 
				
				sync.syncExec(new Runnable() {
					@Override
					public void run() {
						// Drops the result when another selection has replaced entity while
						// loading, so an older, slower load cannot overwrite newer rows.
						if (entity == folder) {
							updateTable(dbList);
						}
					}
				});
				
				return Status.OK_STATUS;
			});
			job.schedule();
		} else {
			this.entity = obj;
			PageInfo<MovieFileEntity> pageInfo = AMDB.getMovieFileDB().getMovieFileList(getMediaType().name(), entity, -1, -1, SortType.FileName);
			if(pageInfo != null) {
				dbList.addAll(pageInfo.getList());		
			}
			
			// An empty result returns before updateTable and the final label, so the previous rows
			// and label stay.
			if(dbList.isEmpty()) {
				return;
			}
			
			if (entity instanceof AMEntity) {
				title = entity.getDisplayName();
				mPart.setLabel(title);
			}
			
			updateTable(dbList);
		}
		
		// For folders this runs right away while the job is still loading.
		mPart.setLabel(entity.getDisplayName());
	}
	
	/**
	 * When the display type changes away from Table while this part is shown, hands the current
	 * entity on through showPart and the broker, then hides this part.
	 */
	@Inject
	@Optional
	public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/CHANGED_MediaDisplayYType") MediaDisplayType mediaDisplayType) {
		if(logger.isDebugEnabled()) {
			logger.debug("getEvent(MediaDisplayType) : " + mediaDisplayType);
		}
		
		if(mediaDisplayType != MediaDisplayType.Table && isShown()) {
			amPartService.showPart(mPart, this.entity);
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", this.entity);
			amPartService.hidePart(mPart);
		}
	}

	/**
	 * Adds the episode files of each group entry that are not already in the input, sorts
	 * everything by file name and shows it; empty or null input is ignored.
	 */
	@Deprecated
	public void getEvent(List<MovieFileEntity> list) {
		if(list == null || list.isEmpty()) {
			return;
		}
		
		List<MovieFileEntity> loadList = new ArrayList<MovieFileEntity>();
		loadList.addAll(list);
		
		for(MovieFileEntity entity : list) {
			if(entity.isGroup()) {
				List<MovieFileEntity> epList = AMDB.getMovieFileDB().getMovieFileGroupList(entity);
				for(MovieFileEntity epFile : epList) {
					// contains uses the entities' equals, so a file passed in is not added again
					// from its group.
					if(!list.contains(epFile)) {
						loadList.add(epFile);
					}	
				}
			}
		}
		
		loadList.sort(Comparator.comparing(FileTypeEntity::getFileName));
		
		updateTable(loadList);
		
	}
	
	/**
	 * Only the first element is used and it must be an AMEntity.
	 */
	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		itemChanged((AMEntity) entityList.get(0));
	}
	
}
