/*
 * Shows actors, or artists when the media type is Music, in a NatTable inside an Eclipse 4 part,
 * and lets the user edit nation and type cells by pasting and then save them. postConstruct builds
 * the media-type combo, an image label and the table, then calls refresh, which goes through
 * updateTable(null) to load the full list for the current media type. Selecting cells publishes
 * the selected entities to the selection service and an event topic. Pasted edits mark rows
 * updatable, and a later save event writes only those rows in a background job. Entity lists that
 * arrive by event replace the table contents and hide the combo until the next refresh.
 */
package com.brametix.movie.parts.actor;

import com.brametix.core.parts.AbstractTablePart;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.EntGubunType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.PropData;
import com.brametix.movie.util.MovieUtil;
import com.brametix.ui.AMDialog;
import com.brametix.util.ImageUtil;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.dialogs.MessageDialog;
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
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class EntPart extends AbstractTablePart<EntEntity> {
	@Inject
	private UISynchronize sync;
	@Inject
	private IEventBroker eventBroker;
	@Inject
	private IAMPartService amPartService;
	@Inject
	private EMenuService menuService;
	@Inject
	private ESelectionService selectionService;
	// 배우 정보
	private Label imgLabel;
	/**
	 * Rows currently loaded; the save handler scans this list for updatable entities, and
	 * updateTable replaces the reference with a database result or with the list it is given.
	 */
	private List<EntEntity> entList = new ArrayList<EntEntity>();

	/**
	 * Items are media type names, and each name is also stored as a data key mapping back to its
	 * MediaType, so the selected text can be turned into the enum.
	 */
	private Combo mediaTypeCmb;
	private Label actorTypeLbl;

	@Inject
	public EntPart() {
	}

	@PostConstruct
	public void postConstruct(MApplication app, Composite parent) {
		parent.setLayout(new FillLayout());

		mPart.setLabel("[배우 관리]");

		Composite comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);

		PGroup pGroup = new PGroup(comp, SWT.SMOOTH);
		GridLayoutFactory.fillDefaults().margins(10, 3).numColumns(2).applyTo(pGroup);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(pGroup);

		actorTypeLbl = new Label(pGroup, SWT.NONE);
		actorTypeLbl.setText("배우  타입");
		GridDataFactory.fillDefaults().hint(100, -1).grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(actorTypeLbl);

		mediaTypeCmb = new Combo(pGroup, SWT.READ_ONLY);
		mediaTypeCmb.setBounds(50, 50, 150, 65);
		GridDataFactory.fillDefaults().hint(150, -1).grab(false, false).applyTo(mediaTypeCmb);

		String[] mediaTypeArr = new String[] {
				MediaType.Movie.toString(),
				MediaType.Adult.toString(),
				MediaType.TV.toString(),
				MediaType.Music.toString()
				};

		// Every MediaType value is stored under its toString key, so getData(text) below finds the
		// enum for any item in the combo.
		for (MediaType type : MediaType.values()) {
			mediaTypeCmb.setData(type.toString(), type);
		}
		mediaTypeCmb.setItems(mediaTypeArr);
		mediaTypeCmb.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// getData returns null for text that is not a stored key, so the guard below skips
				// reloading in that case.
				MediaType mediaType = (MediaType)mediaTypeCmb.getData(mediaTypeCmb.getText());
				if(mediaType != null) {
					setMediaType(mediaType);
					refresh();
				}
			}
		});
		// Starts the combo on the media type saved in preferences.
		mediaTypeCmb.setText(AMPropService.getInstance().getMediaType().toString());


		Group pGroup2 = new Group(comp, SWT.SMOOTH);
		pGroup2.setText("배우 사진");
		GridLayoutFactory.fillDefaults().margins(10, 3).numColumns(3).applyTo(pGroup2);

		imgLabel = new Label(pGroup2, SWT.BORDER | 8);
		GridDataFactory.fillDefaults().hint(80, 80).span(1, 3).grab(true, false).applyTo(imgLabel);



		// The listener and layout below use natTable, so the table is built first from the column
		// names, property map and widths in PropData.Ent.
		createNatTable(comp, PropData.Ent.PROP_NAMES, PropData.Ent.PROP_MAP, PropData.Ent.PROP_WIDTHS);
		natTable.addLayerListener(new ILayerListener() {

			@Override
			public void handleLayerEvent(ILayerEvent event) {
				if(event instanceof CellSelectionEvent) {
					List<EntEntity> selectList = getSelectedEntity();

					// Set even when the list is empty, so other parts also see the selection
					// cleared.
					selectionService.setSelection(selectList);

					if(selectList.size() > 0) {
						EntEntity actor = selectList.get(0);
						if(actor instanceof ActorEntity) {
							// The job's only work is an asyncExec, so the image lookup and the
							// label update both run on the UI thread; a disposed image is skipped.
							Job job = Job.create("Select", (monitor) -> {
								sync.asyncExec(new Runnable() {
									@Override
									public void run() {
										Image image = MovieUtil.getActorImage(actor.getEntImage(), imgLabel);
										if(image.isDisposed()){
											return;
										}
										ImageUtil.loadingImage(imgLabel, image);
									}
								});
							});
							job.schedule();
						}

						// Posted only for a non-empty selection, after the image job is scheduled.
						eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", selectList);
					}
				} else if(event instanceof RowSelectionEvent){

				}
			}

		});

		GridDataFactory.fillDefaults().span(2,1).grab(true, true).applyTo(natTable);

		// Attaches the context menu registered under this id to the table.
		menuService.registerContextMenu(natTable, "com.brametix.movie.popupmenu.EntTable");

		refresh();
	}

	@Override
	protected void configureUiBindings(UiBindingRegistry uiBindingRegistry) {

		uiBindingRegistry.registerDoubleClickBinding(
				MouseEventMatcher.bodyLeftClick(0),
				new IMouseAction() {
					@Override
					public void run(NatTable natTable, MouseEvent event) {
						LayerUtil.convertRowPosition(natTable, natTable.getRowPositionByY(event.y), bodyLayerStack.getSelectionLayer());
					}
				});


		// The default Ctrl+C binding is removed first so that this action replaces it.
		uiBindingRegistry.unregisterKeyBinding(new KeyEventMatcher(SWT.CTRL, 'c'));
		uiBindingRegistry.registerKeyBinding(
				new KeyEventMatcher(SWT.CTRL, 'c'),
				new IKeyAction() {
					@Override
					public void run(NatTable natTable, KeyEvent event) {
						// Copies only the last selected cell's value as text, not the whole
						// selection; nothing is copied when there is no such cell or its value is
						// null.
						PositionCoordinate lastSelectedCell = bodyLayerStack.getSelectionLayer().getLastSelectedCellPosition();
						if(lastSelectedCell == null) {
							return;
						}
						ILayerCell cell = bodyLayerStack.getSelectionLayer().getCellByPosition(lastSelectedCell.columnPosition, lastSelectedCell.rowPosition);
						if(cell == null || cell.getDataValue() == null) {
							return;
						}
						String value = cell.getDataValue().toString();

						StringSelection stringSelection = new StringSelection (value);
						Clipboard clpbrd = Toolkit.getDefaultToolkit ().getSystemClipboard ();
						clpbrd.setContents (stringSelection, null);
					}
				});

		// The default Ctrl+V binding is removed so that this paste action replaces it.
		uiBindingRegistry.unregisterKeyBinding(new KeyEventMatcher(SWT.CTRL, 'v'));
		uiBindingRegistry.registerKeyBinding(
				new KeyEventMatcher(SWT.CTRL, 'v'),
				new IKeyAction() {
					@Override
					public void run(NatTable natTable, KeyEvent event) {
						Clipboard clpbrd = Toolkit.getDefaultToolkit ().getSystemClipboard ();
						Transferable content = clpbrd.getContents (null);
						try {
							// Clipboard contents that are not text make this throw, and the catch
							// below leaves every cell unchanged.
							String dstData = (String)content.getTransferData (DataFlavor.stringFlavor);
							dstData = dstData.trim();
							PositionCoordinate[] selectedCells = bodyLayerStack.getSelectionLayer().getSelectedCellPositions();

							// The pasted text counts as a valid type only if it exactly matches,
							// case included, the name of an EntGubunType constant.
							boolean entGubunValid = false;
							for(EntGubunType type : EntGubunType.values()) {
								if(type.name().equals(dstData)) {
									entGubunValid = true;
									break;
								}
							}

							// The column index, not its on-screen position, decides the field.
							// Column 2 takes any text as the nation, and column 3 takes only a
							// valid type name. Other columns are ignored.
							for(PositionCoordinate selectedCell : selectedCells) {
								ILayerCell cell = bodyLayerStack.getSelectionLayer().getCellByPosition(selectedCell.columnPosition, selectedCell.rowPosition);
								int cIndex = cell.getColumnIndex();

								if(cIndex == 2) {
									EntEntity entity = (EntEntity)bodyLayerStack.getBodyDataProvider().getRowObject(selectedCell.rowPosition);
									entity.setEntNation(dstData);
									// Marks the row so the save event writes it.
									entity.setUpdatable(true);
								} else {
									if(cIndex == 3) {
										if(entGubunValid) {
											EntEntity entity = (EntEntity)bodyLayerStack.getBodyDataProvider().getRowObject(selectedCell.rowPosition);
											entity.setEntGubun(dstData);
											entity.setUpdatable(true);
										} else {
											// Example: selecting two column-3 cells and pasting a
											// name that is not a constant shows this error for the
											// first cell, then the break skips the rest. Column-2
											// cells handled earlier in the loop stay changed.
											AMDialog.error("복사한 값이 유효한 값이 아닙니다.:" + dstData);
											break;
										}

									}
								}

							}

							// Redraws the table so the pasted values show at once.
							natTable.redraw();
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * A null argument means the full list for the current media type, with the combo shown. A
	 * non-null list is shown as given, with the combo hidden.
	 */
	private void updateTable(List<EntEntity> actList) {
		// Empties whatever list object is currently held, which can be a list an earlier caller
		// passed in.
		entList.clear();
		if(actList == null) {
			mediaTypeCmb.setVisible(true);
			actorTypeLbl.setVisible(true);
			// With no media type set yet, the preference is used, but only if it is one of the
			// four listed types. Otherwise the method returns and the table keeps its old rows.
			if(getMediaType() == null) {
				MediaType mediaType = AMPropService.getInstance().getMediaType();
				if(mediaType == MediaType.Movie || mediaType == MediaType.TV || mediaType == MediaType.Adult
						|| mediaType == MediaType.Music) {
					setMediaType(mediaType);
				} else {
					return;
				}
			}

			mPart.setLabel("[배우 전체] " + getMediaType().toString());
			mediaTypeCmb.setText(getMediaType().toString());

			// Music loads artists; every other type loads actors filtered by media type.
			if(getMediaType() == MediaType.Music) {
				entList = AMDB.getArtistDB().getArtistList();
			} else {
				entList = AMDB.getActorDB().getActorList(getMediaType(), IDBConnection.DBType.AMDB);
			}
		} else {
			mediaTypeCmb.setVisible(false);
			actorTypeLbl.setVisible(false);
			entList = actList;
		}

		// The table's backing list is refilled in place from entList, then the table is refreshed.
		getList().clear();
		getList().addAll(entList);
		natTable.refresh();
	}

	/**
	 * Collects the row objects of the rows that the selection layer reports as selected, skipping
	 * null rows.
	 */
	private List<EntEntity> getSelectedEntity(){
		Collection<Range> selections = bodyLayerStack.getSelectionLayer().getSelectedRowPositions();
		List<EntEntity> selectList = new ArrayList<EntEntity>();

		for(Range r : selections) {
			// Range end is exclusive: a range with start 2 and end 5 yields rows 2, 3 and 4.
			for(int i = r.start; i < r.end; i++) {
				EntEntity entity = (EntEntity)bodyLayerStack.getBodyDataProvider().getRowObject(i);
				if(entity != null) {
					selectList.add(entity);
				}
			}
		}

		return selectList;
	}

	/**
	 * Flips the visibility of the group-by header.
	 */
	public void toggleGrouping() {
		groupByHeaderLayer.setVisible(!groupByHeaderLayer.isVisible());
	}

	/**
	 * Flips the visibility of the filter row.
	 */
	public void toggleFilter() {
		filterRowHeaderLayer.setFilterRowVisible(!filterRowHeaderLayer.isFilterRowVisible());
	}

	/**
	 * Gives each column index a label taken from PROP_NAMES and PROP_LABELS at the same position,
	 * so PROP_LABELS must be at least as long as PROP_NAMES.
	 */
	@Override
	protected void configLabelAccumulator(CompositeLayer layer) {
		EntLabelAccumulator columnLabelAccumulator = new EntLabelAccumulator(bodyLayerStack);
		bodyLayerStack.setConfigLabelAccumulator(columnLabelAccumulator);
		for (int i = 0; i < PropData.Ent.PROP_NAMES.length; i++) {
			columnLabelAccumulator.registerColumnOverrides(i, PropData.Ent.PROP_NAMES[i], PropData.Ent.PROP_LABELS[i]);
		}
	}

	@Override
	protected AbstractRegistryConfiguration getRegistryConfiguration() {
		return new EntGridConfig(bodyLayerStack.getBodyDataProvider());
	}

	@Override
	protected ColumnGroupHeaderLayer columnGrouping(ColumnGroupModel columnGroupModel) {
		ColumnGroupHeaderLayer columnGroupHeaderLayer =
				new ColumnGroupHeaderLayer(columnHeaderLayer, bodyLayerStack.getSelectionLayer(), columnGroupModel);
		columnGroupHeaderLayer.addColumnsIndexesToGroup("이름", 6, 7, 8);
		columnGroupHeaderLayer.addColumnsIndexesToGroup("나이", 9, 10, 11);
		columnGroupHeaderLayer.addColumnsIndexesToGroup("몸매", 12, 13, 14);
		return columnGroupHeaderLayer;
	}

	@Override
	public void refresh() {
		updateTable(null);
	}

	@Inject
	@Optional
	public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/save") EntEntity obj) {
		if(!(obj instanceof EntEntity)) {
			return;
		}

		if(entList == null) {
			return;
		}

		List<EntEntity> uList = new ArrayList<EntEntity>();

		for(EntEntity entity : entList) {
			if(entity.isUpdatable()) {
				uList.add(entity);
			}
		}

		Job job = Job.create("Actor Update..", (monitor) -> {
			// The total work is the number of rows, and each row written adds one unit.
			monitor.beginTask("배우정보 업데이트..", uList.size());

			for(EntEntity entity : uList) {
				monitor.setTaskName(entity.getEntName());
				// 정보 업데이트
				entity.setUpdatable(false);
				AMDB.getEntDB().updateEntity(entity);
				monitor.worked(1);
			}

			// syncExec waits for the runnable, and the dialog blocks until it is closed, so
			// monitor.done runs only after the user dismisses it.
			sync.syncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openInformation(Display.getDefault().getActiveShell(), "확인", "작업이 완료되었습니다.");
				}
			});
			monitor.done();
		});

		job.schedule();
	}

	@Inject
	@Optional
	public void removeEntity(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") EntEntity entity) {
		getList().remove(entity);
		getNatTable().refresh();
	}

	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		mPart.setLabel("배우 리스트(수정)");

		if(entityList.isEmpty()) {
			return;
		}
		if(!(entityList.get(0) instanceof MovieFileEntity)) {
			return;
		}

		List<EntEntity> entList = new ArrayList<EntEntity>();

		List<String> tempList = new ArrayList<String>();

		for(Object data : entityList) {
			if(data instanceof MovieFileEntity) {
				MovieFileEntity myFile = (MovieFileEntity)data;
				List<String> list = myFile.getEntNameList();
				for(String ent : list) {
					if(!tempList.contains(ent)) {
						tempList.add(ent);
						EntEntity entity = AMDB.getActorDB().getActorByName(ent, IDBConnection.DBType.AMDB);
						if(entity != null) {
							entList.add(entity);
						}
					}
				}
			}
		}

		updateTable(entList);
	}

	@Inject
	@Optional
	public void receiveEntityItem(@UIEventTopic("TOPIC_BRAMETIX/SEND_ENTITY_ITEM") List<Object> entityList) {
		if(entityList.isEmpty()) {
			return;
		}

		mPart.setLabel("배우 리스트(수정) - " + entityList.size() + " (명)");

		if(entityList.get(0) instanceof EntEntity) {
			List<EntEntity> entList = new ArrayList<EntEntity>();
			for(Object data : entityList) {
				if(data instanceof EntEntity) {
					EntEntity entity = (EntEntity)data; 
					entList.add(entity);
				}
			}

			updateTable(entList);
		} else {
			receiveSelectedEntity(entityList);
		}
	}
}
