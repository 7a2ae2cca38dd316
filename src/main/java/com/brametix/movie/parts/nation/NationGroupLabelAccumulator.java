/*
 * Adds one config label per body cell, derived from the cell's column property name. The "Edit"
 * suffix marks the two text columns so that NationGroupGridConfig's editor settings apply to them.
 */
package com.brametix.movie.parts.nation;

import com.brametix.core.parts.MyBodyLayerStack;
import com.brametix.entity.NationGroupEntity;
import com.brametix.movie.parts.PropData;

import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ColumnOverrideLabelAccumulator;

public class NationGroupLabelAccumulator extends ColumnOverrideLabelAccumulator {

	ListDataProvider<NationGroupEntity> dataProvider;
	
	MyBodyLayerStack<NationGroupEntity> bodyLayerStack;
	
	public NationGroupLabelAccumulator(MyBodyLayerStack<NationGroupEntity> bodyLayerStack) {
		super(bodyLayerStack);
		this.dataProvider = bodyLayerStack.getBodyDataProvider();
		this.bodyLayerStack = bodyLayerStack;
	}

	/**
	 * Positions are mapped to model indexes through the body layer stack first, so hidden or
	 * reordered columns still resolve to the right PROP_NAMES entry.
	 */
	@Override
	public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) {
		
		int colIndex = bodyLayerStack.getColumnIndexByPosition(columnPosition);

		int rowIndex = bodyLayerStack.getRowIndexByPosition(rowPosition);
		
		Object obj = dataProvider.getRowObject(rowIndex);
		String colName = PropData.NationGroup.PROP_NAMES[colIndex];
		
		// Only a row backed by a NationGroupEntity gets the suffix. For example, column
		// "sortNoStr" becomes "sortNoStrEdit", while any other row keeps the plain name.
		if(obj instanceof NationGroupEntity){
			if("nationGroup".equals(colName) || "sortNoStr".equals(colName)) {
				colName = colName + "Edit";
			}
			configLabels.addLabel(colName);
		}
		else{
			configLabels.addLabel(colName);
		}
	}
}
