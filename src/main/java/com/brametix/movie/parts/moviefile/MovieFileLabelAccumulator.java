/*
 * Adds NatTable config labels to each body cell so that MovieFileGridConfig can style and edit it
 * by column name. Positions are turned into indexes through the body layer stack, and the row
 * entity is fetched from its data provider. The column's property name becomes the label, except
 * that sync rows get isSyncCenter for partNo and isSyncLeft for fileName instead.
 */
package com.brametix.movie.parts.moviefile;

import com.brametix.core.parts.MyBodyLayerStack;
import com.brametix.entity.MovieFileEntity;
import com.brametix.movie.parts.PropData;

import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ColumnOverrideLabelAccumulator;

public class MovieFileLabelAccumulator extends ColumnOverrideLabelAccumulator {

	ListDataProvider<MovieFileEntity> dataProvider;
	MyBodyLayerStack<MovieFileEntity> bodyLayerStack;

	public MovieFileLabelAccumulator(MyBodyLayerStack<MovieFileEntity> bodyLayerStack) {
		super(bodyLayerStack);
		this.dataProvider = bodyLayerStack.getBodyDataProvider();
		this.bodyLayerStack = bodyLayerStack;
	}

	@Override
	public void accumulateConfigLabels(LabelStack configLabels, 	int columnPosition, int rowPosition) {
		// Positions change with scrolling, reordering or hiding, so both are mapped back to
		// indexes before the list and PROP_NAMES are read.
		int colIndex = this.bodyLayerStack.getColumnIndexByPosition(columnPosition);
		int rowIndex = this.bodyLayerStack.getRowIndexByPosition(rowPosition);
		
		Object obj = this.dataProvider.getRowObject(rowIndex);
		if(obj instanceof MovieFileEntity) {
			MovieFileEntity entity = (MovieFileEntity)obj;
			

			String colName = PropData.MovieFile.PROP_NAMES[colIndex];

			if(entity.isSync()) {
				if("partNo".equals(colName)) {
					configLabels.addLabel("isSyncCenter");
				}else if("fileName".equals(colName)) {
					configLabels.addLabel("isSyncLeft");
				}else {
					configLabels.addLabel(colName);
				}
			}else {
				configLabels.addLabel(colName);
			}
		}
		
	}

}
