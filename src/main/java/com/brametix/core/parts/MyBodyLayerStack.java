package com.brametix.core.parts;

import java.util.ArrayList;

import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.IColumnPropertyAccessor;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.GlazedListsEventLayer;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByDataLayer;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByModel;
import org.eclipse.nebula.widgets.nattable.hideshow.ColumnHideShowLayer;
import org.eclipse.nebula.widgets.nattable.layer.AbstractLayerTransform;
import org.eclipse.nebula.widgets.nattable.reorder.ColumnReorderLayer;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.tree.TreeLayer;
import org.eclipse.nebula.widgets.nattable.viewport.ViewportLayer;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.FilterList;
import ca.odell.glazedlists.GlazedLists;

/**
 * Body of the program's tables: the rows of an event list, filtered by the filter row and grouped by
 * the group-by header, with column reorder and hide, selection, group tree and viewport.
 * <pre>
 * rows (getList) - FilterList - GroupByDataLayer - GlazedListsEventLayer - ColumnReorderLayer
 *   - ColumnHideShowLayer - SelectionLayer - TreeLayer - ViewportLayer
 * </pre>
 * The body data provider answers the row objects of the grouped list: the entities (T) and, while a
 * grouping is set, the GroupByObject of each group row.
 */
public class MyBodyLayerStack<T> extends AbstractLayerTransform {

	private final EventList<T> eventList;
	private final FilterList<T> filterList;
	private final GroupByModel groupByModel = new GroupByModel();
	private final GroupByDataLayer<T> bodyDataLayer;
	private final ListDataProvider<T> bodyDataProvider;
	private final SelectionLayer selectionLayer;

	@SuppressWarnings("unchecked")
	public MyBodyLayerStack(IColumnPropertyAccessor<T> columnPropertyAccessor, IConfigRegistry configRegistry) {
		eventList = GlazedLists.threadSafeList(GlazedLists.eventList(new ArrayList<T>()));
		filterList = new FilterList<>(eventList);
		bodyDataLayer = new GroupByDataLayer<>(groupByModel, filterList, columnPropertyAccessor, configRegistry);
		// the group-by layer lists the entities and the group rows in one list
		bodyDataProvider = (ListDataProvider<T>) (ListDataProvider<?>) bodyDataLayer.getDataProvider();
		GlazedListsEventLayer<T> eventLayer = new GlazedListsEventLayer<>(bodyDataLayer, filterList);
		ColumnReorderLayer columnReorderLayer = new ColumnReorderLayer(eventLayer);
		ColumnHideShowLayer columnHideShowLayer = new ColumnHideShowLayer(columnReorderLayer);
		selectionLayer = new SelectionLayer(columnHideShowLayer);
		TreeLayer treeLayer = new TreeLayer(selectionLayer, bodyDataLayer.getTreeRowModel());
		ViewportLayer viewportLayer = new ViewportLayer(treeLayer);
		setUnderlyingLayer(viewportLayer);
	}

	/** The rows of the table, before filter and grouping. */
	public EventList<T> getEventList() {
		return eventList;
	}

	public FilterList<T> getFilterList() {
		return filterList;
	}

	public GroupByModel getGroupByModel() {
		return groupByModel;
	}

	public GroupByDataLayer<T> getBodyDataLayer() {
		return bodyDataLayer;
	}

	public ListDataProvider<T> getBodyDataProvider() {
		return bodyDataProvider;
	}

	/**
	 * The selection layer. Its bindings are set when the table is configured, so a configuration the
	 * part adds to it afterwards is not applied: a click selects the cell (the whole row under a row
	 * selection model) and fires the CellSelectionEvent that the parts publish as their selection.
	 */
	public SelectionLayer getSelectionLayer() {
		return selectionLayer;
	}
}
