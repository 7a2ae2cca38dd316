/*
 * Gives each grid body cell one config label, which EntGridConfig uses to choose its style, editor
 * and validator. The label is the column's property name, with "Edit" appended for six properties
 * on ActorEntity rows. Cell positions are turned into indexes through the body layer stack, so
 * labels follow the underlying columns and rows after they are moved.
 */
package com.brametix.movie.parts.actor;

import com.brametix.core.parts.MyBodyLayerStack;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.EntEntity;
import com.brametix.movie.parts.PropData;

import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.layer.LabelStack;
import org.eclipse.nebula.widgets.nattable.layer.cell.ColumnOverrideLabelAccumulator;

public class EntLabelAccumulator extends ColumnOverrideLabelAccumulator {

    ListDataProvider<EntEntity> dataProvider;
    MyBodyLayerStack<EntEntity> bodyLayerStack ; 
    
    public EntLabelAccumulator(MyBodyLayerStack<EntEntity> bodyLayerStack) {
	super(bodyLayerStack);
	// The data provider is read once, when the accumulator is built.
	this.dataProvider = bodyLayerStack.getBodyDataProvider();
	this.bodyLayerStack = bodyLayerStack;
    }

    @Override
    public void accumulateConfigLabels(LabelStack configLabels, int columnPosition, int rowPosition) {
	// Converts the visible positions to data indexes so that both the PROP_NAMES lookup and the
	// row lookup stay correct.
	int colIndex = bodyLayerStack.getColumnIndexByPosition(columnPosition);
	int rowIndex = bodyLayerStack.getRowIndexByPosition(rowPosition);
	Object obj = dataProvider.getRowObject(rowIndex);
	String colName = PropData.Ent.PROP_NAMES[colIndex];
	// Only actor rows get the suffixed labels, for example "height" becomes "heightEdit". Other
	// rows keep the plain name, so the editors registered under "...Edit" labels do not apply to
	// them.
	if(obj instanceof ActorEntity) {
	    // actor rows get the "...Edit" labels that carry the editors
	    if("bodySize".equals(colName) || "entNameKor".equals(colName) || "entNameJap".equals(colName) || "cupSize".equals(colName)|| "height".equals(colName)|| "entGubun".equals(colName)) {
		colName += "Edit";
	    }
	    configLabels.addLabel(colName);
	}else {
	    configLabels.addLabel(colName);
	}
    }

}
