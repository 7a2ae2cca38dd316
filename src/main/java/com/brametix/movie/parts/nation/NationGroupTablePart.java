/*
 * Shows nation groups for one media type in a NatTable part with a media type combo above it.
 * Picking a type in the combo sets the part's media type, and updateTable then reloads that type's
 * rows from the actor database into the grid's list. Cell edits and Ctrl+V paste set the updatable
 * flag on entities in that list. The save event then writes each flagged entity back to the
 * database and broadcasts a change event. Grid behaviour comes from NationGroupGridConfig and
 * NationGroupLabelAccumulator, which this part installs.
 */
package com.brametix.movie.parts.nation;

import com.brametix.conf.ConfigManager;
import com.brametix.core.parts.AbstractTablePart;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.NationGroupEntity;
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
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class NationGroupTablePart extends AbstractTablePart<NationGroupEntity>{
	@Inject private IEventBroker eventBroker;
	@Inject private EMenuService menuService;
	@Inject IAMPartService amPartService;
	@Inject private ESelectionService selectionService;

	/**
	 * Rows loaded by the last updateTable, holding the same entity objects as the grid's list, so
	 * edits made in the grid are visible to the save handler. It stays null until a load succeeds.
	 */
	private List<NationGroupEntity> list;
	private Combo mediaTypeCmb;

	@Inject
	public NationGroupTablePart() {
		super();
	}
		
	@PostConstruct
	public void postConstruct(MApplication app, Composite parent) {
		//-- 컴포지트를 테이블 용도로 변경	
		parent.setLayout(new FillLayout());
		this.mPart.setLabel("[Table] 국가 그룹 지정");
		Composite comp = new Composite(parent, SWT.NONE); 
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);
		
		PGroup gGeneral = new PGroup(comp, SWT.SMOOTH);
		GridLayoutFactory.fillDefaults().margins(10, 3).numColumns(4).applyTo(gGeneral);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(gGeneral);
		    
	    Label lbl = new Label(gGeneral, SWT.NONE);
	    lbl.setText("국가 타입");
	    GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
		
		this.mediaTypeCmb = new Combo(gGeneral, SWT.READ_ONLY);
		mediaTypeCmb.setBounds(50, 50, 150, 65);
		GridDataFactory.fillDefaults().hint(150, -1).grab(false, false).applyTo(mediaTypeCmb);
		
		String[] mediaTypeArr = {MediaType.Movie.toString(), MediaType.Adult.toString(), MediaType.TV.toString(), MediaType.Music.toString()};
		// Each MediaType is stored under its toString text, so the selection listener can map the
		// selected item text back to the enum. Only four of the types appear as items.
		for (MediaType type : MediaType.values()) {
			mediaTypeCmb.setData(type.toString(), type);
		}//end for
		mediaTypeCmb.setItems(mediaTypeArr);
		mediaTypeCmb.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(SelectionEvent e) {
				// getData returns null when the text has no mapping, and in that case nothing is
				// reloaded.
				MediaType mediaType = (MediaType) mediaTypeCmb.getData( mediaTypeCmb.getText());
				if (mediaType != null) {
					setMediaType(mediaType);
					refresh();
				}
			};
		});
		// Preselects the configured type. updateTable sets the combo again from the part's media
		// type once data loads.
		mediaTypeCmb.setText(ConfigManager.instance().getMediaType().toString());
		
		//-- 빈 natTable 컴포지트에 추가
		this.createNatTable(comp, PropData.NationGroup.PROP_NAMES, PropData.NationGroup.PROP_MAP, PropData.NationGroup.PROP_WIDTHS);
		natTable.addLayerListener(new ILayerListener() {
			@Override
			public void handleLayerEvent(ILayerEvent event) {
				if (event instanceof CellSelectionEvent) {
				} else if (event instanceof RowSelectionEvent) {
					
				}
			}
		});
		GridDataFactory.fillDefaults().grab(true, true).applyTo(natTable);
		this.menuService.registerContextMenu(natTable, "com.brametix.app.popupmenu.CategoryTablePart");
		
		//-- 테이블 업데이트 
		this.updateTable();
	}
	
	/**
	 * Replaces NatTable's default Ctrl+C and Ctrl+V with single-cell copy and column-targeted
	 * paste through the system clipboard. The old bindings are unregistered first so these take
	 * their place.
	 */
	@Override
	protected void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
		//-- 더블 클릭
		uiBindingRegistry.registerDoubleClickBinding(MouseEventMatcher.bodyLeftClick(SWT.NONE), new IMouseAction() {
			@Override
			public void run(NatTable natTable, MouseEvent event) {
			}
		});
		//-- c : copy
		uiBindingRegistry.unregisterKeyBinding(new KeyEventMatcher(SWT.CTRL, 'c')); 
		uiBindingRegistry.registerKeyBinding( new KeyEventMatcher(SWT.CTRL, 'c')
                , new IKeyAction() {
			@Override
			public void run(NatTable natTable, KeyEvent event) {
				// Only the last selected cell is copied, even when several cells are selected, and
				// nothing is copied when there is no selection.
				PositionCoordinate lastSelectedCell = bodyLayerStack.getSelectionLayer().getLastSelectedCellPosition();
				if (lastSelectedCell == null) return;
				ILayerCell cell = bodyLayerStack.getSelectionLayer().getCellByPosition(lastSelectedCell.columnPosition, lastSelectedCell.rowPosition);
				// The cell's data value is cast to String before it is put on the AWT system
				// clipboard.
				String value = (String) cell.getDataValue();
				StringSelection stringSelection = new StringSelection(value);
				Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
				clpbrd.setContents( stringSelection, null);							
			}
		 });
		//-- v : paste
		uiBindingRegistry.unregisterKeyBinding(new KeyEventMatcher(SWT.CTRL, 'v')); 
		uiBindingRegistry.registerKeyBinding( new KeyEventMatcher(SWT.CTRL, 'v')
                , new IKeyAction() {
			@Override
			public void run(NatTable natTable, KeyEvent event) {
				
				//-- 클립보드의 데이터 가져오기
				Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
				Transferable content = clpbrd.getContents( null);
				try {
					// Getting the text flavour throws when the clipboard holds no text. The catch
					// below prints that error, and no cell changes.
					String dstData = (String)content.getTransferData(DataFlavor.stringFlavor);
					dstData = dstData.trim();
					
					//-- 선택한 테이블 위치에 해당하는 값 변경
					PositionCoordinate[] selectedCells = bodyLayerStack.getSelectionLayer().getSelectedCellPositions();
					// The same trimmed text goes to every selected cell, but only cells of the nation
					// group column (index 3, "nationGroup" in PROP_NAMES) change the nation group. The
					// row is then flagged so the save handler writes it.
					for(PositionCoordinate selectedCell : selectedCells) {
						ILayerCell cell = bodyLayerStack.getSelectionLayer().getCellByPosition(selectedCell.columnPosition, selectedCell.rowPosition);
						int cIndex = cell.getColumnIndex();
						
				        if(cIndex == 3 ) {
				        	NationGroupEntity entity = bodyLayerStack.getBodyDataProvider().getRowObject(selectedCell.rowPosition);
				        	entity.setNationGroup(dstData);
				        	entity.setUpdatable(true);
				        }
					}
					
					// Entities are changed directly rather than through NatTable commands, so a
					// redraw is needed for the new values to show.
					natTable.redraw();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		 });		
	}
	
	
	/**
	 * Loads the current media type's nation groups into the grid. When no type is set yet, only
	 * Movie, TV or Adult from the config is accepted. Any other configured type, Music for
	 * example, returns early and leaves the grid and the list as they were.
	 */
	private void updateTable() {
		if (this.getMediaType() == null) {
			MediaType mediaType = ConfigManager.instance().getMediaType();
			if (mediaType == MediaType.Movie || mediaType == MediaType.TV || mediaType == MediaType.Adult) {
				this.setMediaType(mediaType);
			} else {
				return ;
			}
        }		
		
		this.mPart.setLabel("[국가별 그룹 관리] " + this.getMediaType().toString());
		mediaTypeCmb.setText(this.getMediaType().toString());
		
	    // The loaded list is kept in this.list for saving, and its entities are copied into the
	    // grid's list after that list is cleared, so the grid shows exactly this type's rows.
	    this.list = AMDB.getActorDB().getNationGroupList(this.getMediaType().name());
	    this.getList().clear();
	    this.getList().addAll(this.list);

		this.natTable.refresh();
	}	
	
	/**
	 * Collects the entities of every fully selected row. The range end is exclusive, so a range of
	 * 2 to 5 reads rows 2, 3 and 4. Null rows are skipped.
	 */
	private List<NationGroupEntity> getSelectedEntity(){
		List<NationGroupEntity> selectList = new ArrayList<>();
		
		Collection<Range> selections = bodyLayerStack.getSelectionLayer().getSelectedRowPositions();
		for(Range r : selections) {
			for (int i = r.start; i < r.end; i++) {
				NationGroupEntity entity = (NationGroupEntity) bodyLayerStack.getBodyDataProvider().getRowObject(i);
				if(entity != null)
					selectList.add(entity);
			}
		}
		
		return selectList;
	}
	
    @Override
    public void toggleGrouping(){
        this.groupByHeaderLayer.setVisible(!groupByHeaderLayer.isVisible());
    }
    
    @Override
    public void toggleFilter(){
        this.filterRowHeaderLayer.setFilterRowVisible(!filterRowHeaderLayer.isFilterRowVisible());
    }	

	@Override
	public void refresh() {
		this.updateTable();
	}

	@Override
	protected void configLabelAccumulator(CompositeLayer layer) {
        // Installs the accumulator on the body layer, then registers for each column index its
        // property name and its PROP_LABELS entry.
        NationGroupLabelAccumulator columnLabelAccumulator = new NationGroupLabelAccumulator(bodyLayerStack);
        bodyLayerStack.setConfigLabelAccumulator(columnLabelAccumulator);

        	for (int i=0;i<PropData.NationGroup.PROP_NAMES.length;i++) {
        		columnLabelAccumulator.registerColumnOverrides(i , PropData.NationGroup.PROP_NAMES[i], PropData.NationGroup.PROP_LABELS[i]);
        	}
        
	}	
		
    @Override
    protected AbstractRegistryConfiguration getRegistryConfiguration() {
    	// Builds the grid configuration over the same body data provider, so its validators flag
    	// the entities that the grid displays.
    	return new NationGroupGridConfig(bodyLayerStack.getBodyDataProvider());
    }	
	

	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		
	}

	@Override
	protected ColumnGroupHeaderLayer columnGrouping(ColumnGroupModel columnGroupModel) {
        // Columns 1, 2 and 3 share one group header, and column 3 is the nation group column that
        // the paste handler targets.
        final ColumnGroupHeaderLayer columnGroupHeaderLayer = new ColumnGroupHeaderLayer(this.columnHeaderLayer, this.bodyLayerStack.getSelectionLayer(), columnGroupModel);
        columnGroupHeaderLayer.addColumnsIndexesToGroup("국가 그룹(배우탭에 표시되는 항목)", 1, 2, 3);
        return columnGroupHeaderLayer;
		
	}
	
	/**
	 * Runs on the save topic. It writes every flagged entity in this.list to the actor database,
	 * and it posts the nation group change event only when at least one entity was written.
	 */
	@Inject @Optional 
	public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/save") NationGroupEntity obj) {
		// No save happens before the first successful load, for example when updateTable returned
		// early on an unsupported media type.
		if(this.list == null) return;
		
		MediaType type = ConfigManager.instance().getMediaType();
		boolean updated = false;
		for(NationGroupEntity entity : this.list) {
			if(entity.isUpdatable()) {
				updated = true;
				AMDB.getActorDB().updateNationGroup(entity);
			}
		}
		
		if(updated)
			this.eventBroker.post("TOPIC_BRAMETIX/NATION_GROUP_CHANGE", obj);
 
		// The completion message appears after every save that passed the null check, even when no
		// entity was flagged.
		AMDialog.inform("저장이 완료되었습니다.");
	}
	
	/*
	 * 삭제된 엔티티 아이템을 현재 뷰에서 삭제 처리
	 */
	@Inject @Optional 
	public void removeEntity(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") NationGroupEntity entity) {
		// Removes the deleted entity from the grid's list only. this.list is left unchanged.
		this.getList().remove(entity);
		this.getNatTable().refresh();
	}	

}
