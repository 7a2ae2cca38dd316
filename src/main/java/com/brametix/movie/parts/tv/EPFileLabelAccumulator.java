/*
 * Tags each body cell with a config label equal to its column's property name, which lets the
 * styles that EPFileGridConfig registered under those names apply. It turns layer positions into
 * data indexes through the body layer stack, then reads the row object from the stack's body data
 * provider.
 */
package com.brametix.movie.parts.tv;

import com.brametix.core.parts.MyBodyLayerStack;
import com.brametix.entity.MovieFileEntity;
import com.brametix.movie.parts.PropData;

import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ColumnOverrideLabelAccumulator;

public class EPFileLabelAccumulator extends ColumnOverrideLabelAccumulator {
    ListDataProvider<MovieFileEntity> dataProvider;
    MyBodyLayerStack<MovieFileEntity> bodyLayerStack;

    public EPFileLabelAccumulator(MyBodyLayerStack<MovieFileEntity> bodyLayerStack) {
        super(bodyLayerStack);
        this.dataProvider = bodyLayerStack.getBodyDataProvider();
        this.bodyLayerStack = bodyLayerStack;
    }

    @Override
    public void accumulateConfigLabels(
            LabelStack configLabels, int columnPosition, int rowPosition) {
        // Positions can shift when columns or rows are reordered or hidden. The data provider and
        // PROP_NAMES work by index, so both coordinates are converted first.
        int colIndex = bodyLayerStack.getColumnIndexByPosition(columnPosition);
        int rowIndex = bodyLayerStack.getRowIndexByPosition(rowPosition);

        final Object obj = dataProvider.getRowObject(rowIndex);
        // A label is added only when the row holds a MovieFileEntity. A null row fails the
        // instanceof test and gets no label.
        if(obj instanceof MovieFileEntity) {
            // colIndex must fall within PROP_NAMES.
            final String colName = PropData.EpFile.PROP_NAMES[colIndex];
            configLabels.addLabel(colName);
        }
    }
}
