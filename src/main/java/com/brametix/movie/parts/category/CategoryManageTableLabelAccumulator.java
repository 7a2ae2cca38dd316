/*
 * Gives each body cell one config label, built from its column's property name, and
 * CategoryManageTableGridConfig uses that label to pick styles and editors. Positions are turned
 * into indexes through the body layer stack before the row and the name are looked up. desc always
 * gets the Edit suffix. categoryNameKor and categoryGroup get it only on rows that are not my-tag
 * types, and every other column keeps its plain name.
 */
package com.brametix.movie.parts.category;

import com.brametix.core.parts.MyBodyLayerStack;
import com.brametix.entity.CategoryEntity;
import com.brametix.movie.parts.PropData;

import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ColumnOverrideLabelAccumulator;

public class CategoryManageTableLabelAccumulator extends ColumnOverrideLabelAccumulator {

	ListDataProvider<CategoryEntity> dataProvider;

	MyBodyLayerStack<CategoryEntity> bodyLayerStack;

	public CategoryManageTableLabelAccumulator(MyBodyLayerStack<CategoryEntity> bodyLayerStack) {
		super(bodyLayerStack);
		this.dataProvider = bodyLayerStack.getBodyDataProvider();
		this.bodyLayerStack = bodyLayerStack;
	}

	@Override
	public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) {

		int colIndex = bodyLayerStack.getColumnIndexByPosition(columnPosition);
		int rowIndex = bodyLayerStack.getRowIndexByPosition(rowPosition);

		Object obj = dataProvider.getRowObject(rowIndex);
		String colName = PropData.Category.PROP_NAMES[colIndex];

		if (obj instanceof CategoryEntity) {
			CategoryEntity entity = (CategoryEntity) obj;

			if ("desc".equals(colName)) {
				colName = colName + "Edit";
			}

			// my tag categories get no edit labels besides desc
			if (!entity.isMyTagType()) {

				if ("categoryNameKor".equals(colName) ||
						"categoryGroup".equals(colName)) {
					colName = colName + "Edit";
				}
			}
			configLabels.addLabel(colName);
		}
		else {
			configLabels.addLabel(colName);
		}
	}
}
