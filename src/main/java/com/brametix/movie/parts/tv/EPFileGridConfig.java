/*
 * Gives each episode-file column a horizontal alignment by registering a cell style in the
 * NatTable config registry under that column's property name. The label accumulator tags cells
 * with names from the same PropData.EpFile.PROP_NAMES array, so each cell picks up the alignment
 * set for its column.
 */
package com.brametix.movie.parts.tv;

import com.brametix.entity.MovieFileEntity;
import com.brametix.movie.parts.PropData;

import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;

public class EPFileGridConfig extends AbstractRegistryConfiguration {
    ListDataProvider<MovieFileEntity> dataProvider;

    public EPFileGridConfig(ListDataProvider<MovieFileEntity> dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public void configureRegistry(IConfigRegistry configRegistry) {
        // The loop length comes from ALIGNS, but the same i indexes PROP_NAMES, so PROP_NAMES must
        // be at least as long as ALIGNS. The two arrays are paired by position: ALIGNS[2] aligns
        // the column labelled PROP_NAMES[2].
        for (int i = 0; i < PropData.EpFile.ALIGNS.length; i++) {
            HorizontalAlignmentEnum align = PropData.EpFile.ALIGNS[i];
            String propName = PropData.EpFile.PROP_NAMES[i];

            Style style = new Style();
            style.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, align);
            // The style is registered only for DisplayMode.NORMAL, under the column's property
            // name as its config label.
            configRegistry.registerConfigAttribute(
                CellConfigAttributes.CELL_STYLE,
                style,
                DisplayMode.NORMAL,
                propName);
        }
    }
}
