/*
 * Shows the files of one grouped movie entry in a NatTable, built through the inherited
 * AbstractTablePart setup. When a group entity arrives through receiveSelectedEntity or
 * loadingEntity, its file list is read from the movie file database and replaces the table's rows,
 * and the part label shows the group title. Cell selections are turned into entity lists and
 * published to the selection service. A double-click on a row records the view time and opens the
 * file with the system's associated program, and the grouping and filter rows can be toggled from
 * outside.
 */
package com.brametix.movie.parts.tv;

import com.brametix.core.parts.AbstractTablePart;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.rule.CDEPNoManager;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.PropData;
import com.brametix.util.DateUtils;
import com.brametix.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.coordinate.Range;
import org.eclipse.nebula.widgets.nattable.data.IRowIdAccessor;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupModel;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayerListener;
import org.eclipse.nebula.widgets.nattable.layer.LayerUtil;
import org.eclipse.nebula.widgets.nattable.layer.event.ILayerEvent;
import org.eclipse.nebula.widgets.nattable.selection.RowSelectionModel;
import org.eclipse.nebula.widgets.nattable.selection.config.DefaultRowSelectionLayerConfiguration;
import org.eclipse.nebula.widgets.nattable.selection.event.CellSelectionEvent;
import org.eclipse.nebula.widgets.nattable.selection.event.RowSelectionEvent;
import org.eclipse.nebula.widgets.nattable.ui.action.IMouseAction;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.nebula.widgets.nattable.ui.matcher.MouseEventMatcher;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;

public class EPFileTablePart extends AbstractTablePart<MovieFileEntity> {

	@Inject
	UISynchronize sync;

	@Inject
	ESelectionService selectionService;

	@Inject
	IEventBroker eventBroker;

	/**
	 * Last list loaded by updateTable; its contents are copied into the table's list rather than
	 * that list being replaced by it.
	 */
	List<MovieFileEntity> mList;

	@PostConstruct
	public void postConstruct(Composite parent) {
		parent.setLayout(new FillLayout());

		// MAIN COMPOSITE
		Composite comp = new Composite(parent, SWT.NONE);

		GridLayoutFactory.fillDefaults().margins(0, 5).numColumns(1).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);

		// natTable and bodyLayerStack are used right after this call by the listener, selection
		// model and configuration below.
		createNatTable(comp, PropData.EpFile.PROP_NAMES, PropData.EpFile.PROP_MAP, PropData.EpFile.PROP_WIDTHS);

		natTable.addLayerListener(new ILayerListener() {
			@Override
			public void handleLayerEvent(ILayerEvent event) {
				// Each cell selection collects the selected rows and publishes them, so selection
				// listeners receive a list of MovieFileEntity that may be empty.
				if (event instanceof CellSelectionEvent) {
					List<MovieFileEntity> selectList = getSelectedEntity();
					selectionService.setSelection(selectList);
					if (selectList.size() > 0)
						;
				} else if (event instanceof RowSelectionEvent) {

				}
			}
		});

		// Rows are identified by file path, so the selection follows the entity rather than its
		// row position when the list is reloaded or sorted.
		bodyLayerStack.getSelectionLayer().setSelectionModel(
				new RowSelectionModel<MovieFileEntity>(bodyLayerStack.getSelectionLayer(), bodyLayerStack.getBodyDataProvider(), 
						new IRowIdAccessor<MovieFileEntity>() {
					@Override
					public Serializable getRowId(MovieFileEntity rowObject) {
						return rowObject.getFilePath();
					}
				}));

		final DefaultRowSelectionLayerConfiguration selectConfig = new DefaultRowSelectionLayerConfiguration();
		bodyLayerStack.getSelectionLayer().addConfiguration(selectConfig);

		GridDataFactory.fillDefaults().grab(true, true).applyTo(natTable);
		natTable.refresh();
	}

	private void updateTable(List<MovieFileEntity> list) {
		// The media type is read from preferences on every reload and applied before the rows
		// change.
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		setMediaType(mediaType);
		mList = list;
		// Clearing and refilling the list returned by getList, instead of swapping it, keeps that
		// same list object in place.
		getList().clear();
		getList().addAll(mList);
		natTable.refresh();
	}

	private List<MovieFileEntity> getSelectedEntity() {
		// Ranges have an inclusive start and an exclusive end: rows 2 to 4 arrive as start 2, end
		// 5 and yield rows 2, 3 and 4; null row objects are skipped.
		Collection<Range> selections = bodyLayerStack.getSelectionLayer().getSelectedRowPositions();
		List<MovieFileEntity> selectList = new ArrayList<MovieFileEntity>();
		Range r;

		for (Iterator<Range> iterator = selections.iterator(); iterator.hasNext();) {
			r = iterator.next();
			for (int i = r.start; i < r.end; i++) {
				MovieFileEntity entity = (MovieFileEntity) bodyLayerStack.getBodyDataProvider().getRowObject(i);
				if (entity != null)
					selectList.add(entity);
			}
		}

		return selectList;
	}

	public void toggleGrouping() {
		groupByHeaderLayer.setVisible(!groupByHeaderLayer.isVisible());
	}

	public void toggleFilter() {
		filterRowHeaderLayer.setFilterRowVisible(!filterRowHeaderLayer.isFilterRowVisible());
	}

	@Override
	protected void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
		// bind double click on a body cell to an action
		uiBindingRegistry.registerDoubleClickBinding(
				MouseEventMatcher.bodyLeftClick(SWT.NONE),
				new IMouseAction() {
					@Override
					public void run(NatTable natTable, MouseEvent event) {
						// The y coordinate gives a row position in the whole table, headers
						// included; converting it to the selection layer's coordinates gives the
						// body row index used to fetch the entity.
						int rowPosition = natTable.getRowPositionByY(event.y);
						rowPosition = LayerUtil.convertRowPosition(natTable, rowPosition, bodyLayerStack.getSelectionLayer());
						MovieFileEntity entity = (MovieFileEntity) bodyLayerStack.getBodyDataProvider().getRowObject(rowPosition);
						if (entity != null && !Utils.isEmpty(entity.getFilePath())) {
							// The view date is stored before launching; a database failure is only
							// printed, and the file is still opened.
							entity.setViewDate(DateUtils.getCurrentDateTime());
							try {
								AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Program.launch opens the path with the program the operating system
							// associates with it.
							Program.launch(entity.getFilePath());
						}
					}
				});
	}

	@Override
	protected ColumnGroupHeaderLayer columnGrouping(ColumnGroupModel columnGroupModel) {
		// This table supplies no column group header layer.
		return null;
	}

	@Override
	protected void configLabelAccumulator(CompositeLayer layer) {
		final EPFileLabelAccumulator columnLabelAccumulator = new EPFileLabelAccumulator(bodyLayerStack);
		bodyLayerStack.setConfigLabelAccumulator(columnLabelAccumulator);

		// register labels
		for (int i = 0; i < PropData.EpFile.PROP_NAMES.length; i++) {
			columnLabelAccumulator.registerColumnOverrides(i, PropData.EpFile.PROP_NAMES[i],
					PropData.EpFile.PROP_LABELS[i]);
		}
	}

	@Override
	protected AbstractRegistryConfiguration getRegistryConfiguration() {
		return new EPFileGridConfig(bodyLayerStack.getBodyDataProvider());
	}

	@Override
	public void refresh() {
	}

	@Override
	public void loadingEntity(MovieFileEntity entity) {
		// Only group entities reload the table; null or non-group entities leave the current rows
		// and label unchanged.
		if (entity == null)
			return;
		if (!entity.isGroup())
			return;

		String title = entity.getTitle();
		// When the group has no title, a string that CDEPNoManager builds from the entity is shown
		// instead.
		if (Utils.isEmpty(title)) {
			title = CDEPNoManager.getGroupStrCanLikeQuery(entity);
		}
		
		mPart.setLabel("[파일 리스트] " + title);

		List<MovieFileEntity> list = AMDB.getMovieFileDB().getMovieFileGroupList(entity);
		updateTable(list);
	}
	
	@Override
	protected void receiveSelectedEntity(List<Object> entityList){
		// Only the first element of the received list is examined; any others are ignored.
		if(entityList.get(0) instanceof MovieFileEntity){
			loadingEntity((MovieFileEntity)entityList.get(0));
		}
	}
}
