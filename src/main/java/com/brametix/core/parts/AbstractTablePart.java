package com.brametix.core.parts;

import java.util.HashMap;
import java.util.List;

import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.AbstractUiBindingConfiguration;
import org.eclipse.nebula.widgets.nattable.config.ConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.DefaultNatTableStyleConfiguration;
import org.eclipse.nebula.widgets.nattable.config.IConfiguration;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ReflectiveColumnPropertyAccessor;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.filterrow.DefaultGlazedListsFilterStrategy;
import org.eclipse.nebula.widgets.nattable.extension.glazedlists.groupBy.GroupByHeaderLayer;
import org.eclipse.nebula.widgets.nattable.filterrow.FilterRowHeaderComposite;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultColumnHeaderDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultCornerDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.data.DefaultRowHeaderDataProvider;
import org.eclipse.nebula.widgets.nattable.grid.layer.ColumnHeaderLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.CornerLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultColumnHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.DefaultRowHeaderDataLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.GridLayer;
import org.eclipse.nebula.widgets.nattable.grid.layer.RowHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupHeaderLayer;
import org.eclipse.nebula.widgets.nattable.group.ColumnGroupModel;
import org.eclipse.nebula.widgets.nattable.layer.CompositeLayer;
import org.eclipse.nebula.widgets.nattable.layer.DataLayer;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.ui.binding.UiBindingRegistry;
import org.eclipse.swt.widgets.Composite;

import com.brametix.entity.MovieFileEntity;
import com.brametix.model.preferences.AMPropService;

/**
 * Base of the table parts: a NatTable over the rows of {@link #getList()}, with a group-by header
 * (hidden until {@link #toggleGrouping()}), an optional column group header ({@link #columnGrouping}),
 * a filter row (hidden until {@link #toggleFilter()}), row numbers and the part's own labels, styles,
 * editors and bindings.
 * <pre>
 *   group-by header
 *   column group header (when columnGrouping gives one) / column header / filter row
 *   row header | body (MyBodyLayerStack)
 * </pre>
 * Cells are read and edited through the getters and setters named by the property names.
 */
public abstract class AbstractTablePart<T> extends AMPart<T> {

	/** A list part shows the current media type from the start (the tab parts load on first bring-to-top). */
	protected AbstractTablePart(){
		mediaType = AMPropService.getInstance().getMediaType();
	}

	protected NatTable natTable;
	protected MyBodyLayerStack<T> bodyLayerStack;
	/** The column header, below the column group header when there is one. */
	protected ILayer columnHeaderLayer;
	protected FilterRowHeaderComposite<T> filterRowHeaderLayer;
	protected GroupByHeaderLayer groupByHeaderLayer;

	/**
	 * Builds the table in parent.
	 *
	 * @param propertyNames    the bean property of each column, in column order
	 * @param propertyToLabel  the header text of each property
	 * @param widths           the width of each column (missing widths keep the default)
	 */
	protected void createNatTable(Composite parent, String[] propertyNames, HashMap<String, String> propertyToLabel, int[] widths) {
		ConfigRegistry configRegistry = new ConfigRegistry();
		ReflectiveColumnPropertyAccessor<T> accessor = new ReflectiveColumnPropertyAccessor<>(propertyNames);

		bodyLayerStack = new MyBodyLayerStack<>(accessor, configRegistry);
		DataLayer bodyDataLayer = bodyLayerStack.getBodyDataLayer();
		if(widths != null) {
			for(int i = 0; i < widths.length && i < propertyNames.length; i++) {
				bodyDataLayer.setColumnWidthByPosition(i, widths[i]);
			}
		}

		IDataProvider columnHeaderDataProvider = new DefaultColumnHeaderDataProvider(propertyNames, propertyToLabel);
		DataLayer columnHeaderDataLayer = new DefaultColumnHeaderDataLayer(columnHeaderDataProvider);
		columnHeaderLayer = new ColumnHeaderLayer(columnHeaderDataLayer, bodyLayerStack, bodyLayerStack.getSelectionLayer());
		ILayer headerLayer = columnHeaderLayer;
		ColumnGroupHeaderLayer columnGroupHeaderLayer = columnGrouping(new ColumnGroupModel());
		if(columnGroupHeaderLayer != null) {
			headerLayer = columnGroupHeaderLayer;
		}
		filterRowHeaderLayer = new FilterRowHeaderComposite<>(
				new DefaultGlazedListsFilterStrategy<>(bodyLayerStack.getFilterList(), accessor, configRegistry),
				headerLayer, columnHeaderDataProvider, configRegistry);
		filterRowHeaderLayer.setFilterRowVisible(false);

		IDataProvider rowHeaderDataProvider = new DefaultRowHeaderDataProvider(bodyLayerStack.getBodyDataProvider());
		DataLayer rowHeaderDataLayer = new DefaultRowHeaderDataLayer(rowHeaderDataProvider);
		ILayer rowHeaderLayer = new RowHeaderLayer(rowHeaderDataLayer, bodyLayerStack, bodyLayerStack.getSelectionLayer());

		DataLayer cornerDataLayer = new DataLayer(new DefaultCornerDataProvider(columnHeaderDataProvider, rowHeaderDataProvider));
		ILayer cornerLayer = new CornerLayer(cornerDataLayer, rowHeaderLayer, filterRowHeaderLayer);

		GridLayer gridLayer = new GridLayer(bodyLayerStack, filterRowHeaderLayer, rowHeaderLayer, cornerLayer);

		CompositeLayer compositeLayer = new CompositeLayer(1, 2);
		groupByHeaderLayer = new GroupByHeaderLayer(bodyLayerStack.getGroupByModel(), gridLayer, columnHeaderDataProvider);
		groupByHeaderLayer.setVisible(false);
		compositeLayer.setChildLayer(GroupByHeaderLayer.GROUP_BY_REGION, groupByHeaderLayer, 0, 0);
		compositeLayer.setChildLayer("Grid", gridLayer, 0, 1);

		natTable = new ConfiguredNatTable(parent, compositeLayer);
		natTable.setConfigRegistry(configRegistry);
		natTable.addConfiguration(new DefaultNatTableStyleConfiguration());

		configLabelAccumulator(compositeLayer);
		AbstractRegistryConfiguration registryConfiguration = getRegistryConfiguration();
		if(registryConfiguration != null) {
			natTable.addConfiguration(registryConfiguration);
		}
		natTable.addConfiguration(new AbstractUiBindingConfiguration() {
			@Override
			public void configureUiBindings(UiBindingRegistry uiBindingRegistry) {
				AbstractTablePart.this.configureUiBindings(uiBindingRegistry);
			}
		});
		natTable.configure();
	}

	/** The column group header over columnHeaderLayer, or null for none. */
	protected abstract ColumnGroupHeaderLayer columnGrouping(ColumnGroupModel columnGroupModel);

	/** Puts the config labels on the cells (usually bodyLayerStack.setConfigLabelAccumulator). */
	protected abstract void configLabelAccumulator(CompositeLayer layer);

	/** The part's mouse and key bindings. */
	protected abstract void configureUiBindings(UiBindingRegistry uiBindingRegistry);

	/** Styles, editors and painters by config label, or null for none. */
	protected abstract AbstractRegistryConfiguration getRegistryConfiguration();

	/** The rows of the table; change them and call natTable.refresh(). */
	@Override
	public List<T> getList() {
		return bodyLayerStack.getEventList();
	}

	public NatTable getNatTable() {
		return natTable;
	}

	/** Shows or hides the group-by header (drag column headers on it to group the rows). */
	public void toggleGrouping() {
		groupByHeaderLayer.setVisible(!groupByHeaderLayer.isVisible());
	}

	/** Shows or hides the filter row. */
	public void toggleFilter() {
		filterRowHeaderLayer.setFilterRowVisible(!filterRowHeaderLayer.isFilterRowVisible());
	}

	/** Shows the given file as the only row (for tables of files). */
	@SuppressWarnings("unchecked")
	public void loadingEntity(MovieFileEntity entity) {
		List<Object> rows = (List<Object>) getList();
		rows.clear();
		if(entity != null) {
			rows.add(entity);
		}
		natTable.refresh();
	}

	/**
	 * A NatTable configured once by createNatTable; configurations the part adds afterwards are
	 * applied at once.
	 */
	private static class ConfiguredNatTable extends NatTable {
		private boolean configured;

		ConfiguredNatTable(Composite parent, ILayer layer) {
			super(parent, layer, false);
		}

		@Override
		public void configure() {
			super.configure();
			configured = true;
		}

		@Override
		public void addConfiguration(IConfiguration configuration) {
			if(configured) {
				configuration.configureLayer(this);
				configuration.configureRegistry(getConfigRegistry());
				configuration.configureUiBindings(getUiBindingRegistry());
			} else {
				super.addConfiguration(configuration);
			}
		}
	}
}
