/*
 * Registers NatTable cell settings for the movie grid, keyed by config labels. Each column's
 * property name from PropData.Movie acts as a label that carries that column's horizontal
 * alignment. The fixed labels "hasFile", "hasCover" and "entName_noedit" get checkbox painters, a
 * boolean converter or a yellow, left-aligned style. These settings reach a cell only when a label
 * accumulator, such as MovieLabelAccumulator, tags the cell with the matching label.
 */
package com.brametix.movie.parts.moviedb;

import com.brametix.entity.MovieEntity;
import com.brametix.movie.parts.PropData;
import com.brametix.resource.AMImages;

import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.data.convert.DefaultBooleanDisplayConverter;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;

public class MovieGridConfig extends AbstractRegistryConfiguration {

	ListDataProvider<MovieEntity> dataProvider;

	public MovieGridConfig(ListDataProvider<MovieEntity> dataProvider) {
		this.dataProvider = dataProvider;
	}

	/**
	 * Column의 속성을 설정한다.
	 */
	@Override
	public void configureRegistry(IConfigRegistry configRegistry) {

        // 정렬을 지정한다. register Cell Style
        for(int i = 0; i < PropData.Movie.ALIGNS.length;i++) {
            // ALIGNS and PROP_NAMES are parallel arrays, so entry i of each describes the same
            // column. PROP_NAMES must therefore be at least as long as ALIGNS, or this lookup
            // throws.
            HorizontalAlignmentEnum align = PropData.Movie.ALIGNS[i];
            String propName = PropData.Movie.PROP_NAMES[i];
            Style style = new Style();
            style.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, align);
            // The style is keyed by the property name, which is the same string
            // MovieLabelAccumulator adds to every cell of that column.
            configRegistry.registerConfigAttribute(
                    CellConfigAttributes.CELL_STYLE,
                    style, DisplayMode.NORMAL, propName
            );
        }

        registerColumnHasFile(configRegistry);

		/**
		 * 수정 불가능한 이름을 보여줄 열의 특성을 설정한다.
		 */
		Style cellStyle = new Style();
		// RGB 255, 255, 0 gives a yellow background.
		cellStyle.setAttributeValue(CellStyleAttributes.BACKGROUND_COLOR, GUIHelper.getColor(255, 255, 0));
		cellStyle.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, HorizontalAlignmentEnum.LEFT);
		configRegistry.registerConfigAttribute(
                CellConfigAttributes.CELL_STYLE, 
                cellStyle, 
                DisplayMode.NORMAL,
                "entName_noedit");

		// The first image is drawn for true and the second for false, in place of the default
		// checkbox graphics.
		configRegistry.registerConfigAttribute(
                CellConfigAttributes.CELL_PAINTER, 
                new CheckBoxPainter(AMImages.Image_Has.getImage(), AMImages.Image_Blank.getImage()),
                DisplayMode.NORMAL,
                "hasCover");

	}

	/**
	 * @param configRegistry
	 */
	private void registerColumnHasFile(IConfigRegistry configRegistry) {
		// The painter and the converter work as a pair: the painter draws the checkbox, and the
		// converter turns the cell value to and from a Boolean.
		configRegistry.registerConfigAttribute(
                CellConfigAttributes.CELL_PAINTER, 
                new CheckBoxPainter(), 
                DisplayMode.NORMAL, 
                "hasFile");

		configRegistry.registerConfigAttribute(
                CellConfigAttributes.DISPLAY_CONVERTER, 
                new DefaultBooleanDisplayConverter(), 
                DisplayMode.NORMAL,
                "hasFile");
	}

}
