/*
 * Tags each body cell whose row holds a MovieEntity with its column's property name. Styles and
 * painters registered under that name in MovieGridConfig then apply to the cell.
 */
package com.brametix.movie.parts.moviedb;

import com.brametix.core.parts.MyBodyLayerStack;
import com.brametix.entity.MovieEntity;
import com.brametix.movie.parts.PropData;

import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ColumnOverrideLabelAccumulator;

/**
 * MovieEntity 행의 각 셀에 해당 열의 속성 이름을 라벨로 붙인다.
 */
public class MovieLabelAccumulator extends ColumnOverrideLabelAccumulator {

	ListDataProvider<MovieEntity> dataProvider;
	MyBodyLayerStack<MovieEntity> bodyLayerStack;

	/**
	 * @param bodyLayerStack
	 */
	public MovieLabelAccumulator(MyBodyLayerStack<MovieEntity> bodyLayerStack) {
		super(bodyLayerStack);
		this.dataProvider = bodyLayerStack.getBodyDataProvider();
        this.bodyLayerStack = bodyLayerStack;
	}

	@Override
	public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) {

        // Positions are turned into underlying indexes so that a label stays with its data column
        // and row after columns are reordered or hidden.
        int colIndex = this.bodyLayerStack.getColumnIndexByPosition(columnPosition);
        int rowIndex = bodyLayerStack.getRowIndexByPosition(rowPosition);

        Object obj = this.dataProvider.getRowObject(rowIndex);

        // Rows whose object is null or not a MovieEntity get no label.
        if (obj instanceof MovieEntity) {
            // colIndex must be below PROP_NAMES.length, or this throws.
            String colName = PropData.Movie.PROP_NAMES[colIndex];
        	configLabels.addLabel(colName);
        }

	}
}
