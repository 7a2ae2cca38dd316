/*
 * Configures the registry of the category NatTable: alignment per column, text editors for the
 * labels that end in Edit, and check box editing for the myTagType, updatable and fav labels.
 * Attributes are keyed by the config labels that CategoryManageTableLabelAccumulator puts on each
 * cell, so a cell gets an editor here only when its label matches one registered. Each validator
 * reads rows from the shared data provider. Besides accepting or rejecting a value, it flags the
 * row's entity as updatable, and the save handler in CategoryManageTablePart uses that flag to
 * choose which rows to write.
 */
package com.brametix.movie.parts.category;

import com.brametix.entity.CategoryEntity;
import com.brametix.movie.parts.PropData;
import com.brametix.util.Utils;

import java.util.regex.Pattern;

import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.data.convert.DefaultBooleanDisplayConverter;
import org.eclipse.nebula.widgets.nattable.data.validate.DataValidator;
import org.eclipse.nebula.widgets.nattable.data.validate.IDataValidator;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.editor.CheckBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.edit.editor.TextCellEditor;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.swt.SWT;

public class CategoryManageTableGridConfig extends AbstractRegistryConfiguration {
    /**
     * Provider of the rows being edited; each validator that getValidator creates reads entities
     * from it by row index.
     */
    ListDataProvider<CategoryEntity> dataProvider;

    public CategoryManageTableGridConfig(ListDataProvider<CategoryEntity> dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public void configureRegistry(IConfigRegistry configRegistry) {
        // ALIGNS and PROP_NAMES are read as parallel arrays: the i-th alignment is registered
        // under the i-th column name, so PROP_NAMES must be at least as long as ALIGNS.
        for (int i = 0; i < PropData.Category.ALIGNS.length; i++) {
            HorizontalAlignmentEnum align = PropData.Category.ALIGNS[i];
            String propName = PropData.Category.PROP_NAMES[i];

            Style style = new Style();
            style.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, align);
            configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, style,
                    DisplayMode.NORMAL, propName);
        }

        // These labels exist only when the label accumulator appends Edit to a column name; a
        // plain column name gets the alignment style above but no text editor from here.
        registEditLeftLabel(configRegistry, "categoryNameEdit");
        registEditLeftLabel(configRegistry, "categoryNameKorEdit");
        registEditLeftLabel(configRegistry, "categoryGroupEdit");
        registEditLeftLabel(configRegistry, "descEdit");

        // The my-tag check box editor is registered in NORMAL mode, and unlike updatable and fav
        // it gets no editable rule or validator here.
        CheckBoxCellEditor myTagCheckBox = new CheckBoxCellEditor();

        configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR,
                myTagCheckBox,
                DisplayMode.NORMAL,
                "myTagType");

        configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER,
                new CheckBoxPainter(),
                DisplayMode.NORMAL,
                "myTagType");
        configRegistry.registerConfigAttribute(
                CellConfigAttributes.DISPLAY_CONVERTER,
                new DefaultBooleanDisplayConverter(),
                DisplayMode.NORMAL,
                "myTagType");

        CheckBoxCellEditor checkBoxCellEditor = new CheckBoxCellEditor();

        configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR,
                checkBoxCellEditor,
                DisplayMode.EDIT,
                "updatable");
        configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE, IEditableRule.ALWAYS_EDITABLE,
                DisplayMode.EDIT, "updatable");
        configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER,
                new CheckBoxPainter(),
                DisplayMode.NORMAL,
                "updatable");
        configRegistry.registerConfigAttribute(
                CellConfigAttributes.DISPLAY_CONVERTER,
                new DefaultBooleanDisplayConverter(),
                DisplayMode.NORMAL,
                "updatable");
        // Toggling this box runs the same validator as the text columns; the column is not one of
        // the four compared by name, so isUpdate stays true and a row that is not yet flagged
        // becomes updatable.
        configRegistry.registerConfigAttribute(
                EditConfigAttributes.DATA_VALIDATOR,
                getValidator(dataProvider),
                DisplayMode.EDIT,
                "updatable");

        CheckBoxCellEditor checkBoxCellEditor2 = new CheckBoxCellEditor();
        configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR,
                checkBoxCellEditor2,
                DisplayMode.EDIT,
                "fav");
        configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE, IEditableRule.ALWAYS_EDITABLE,
                DisplayMode.EDIT, "fav");

        configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER,
                new CheckBoxPainter(),
                DisplayMode.NORMAL,
                "fav");
        configRegistry.registerConfigAttribute(
                CellConfigAttributes.DISPLAY_CONVERTER,
                new DefaultBooleanDisplayConverter(),
                DisplayMode.NORMAL,
                "fav");
        configRegistry.registerConfigAttribute(
                EditConfigAttributes.DATA_VALIDATOR,
                getValidator(dataProvider),
                DisplayMode.EDIT,
                "fav");
    }

    /**
     * Registers a text editor that decorates invalid input at its top left, makes the label always
     * editable in EDIT mode, and attaches a new validator over the shared provider.
     */
    private void registEditLeftLabel(IConfigRegistry configRegistry, String colName) {
        TextCellEditor textCellEditor2 = new TextCellEditor();
        textCellEditor2.setErrorDecorationEnabled(true);
        textCellEditor2.setDecorationPositionOverride(SWT.TOP | SWT.LEFT);
        configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, textCellEditor2,
                DisplayMode.NORMAL, colName);

        configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE, IEditableRule.ALWAYS_EDITABLE,
                DisplayMode.EDIT, colName);
        configRegistry.registerConfigAttribute(EditConfigAttributes.DATA_VALIDATOR, getValidator(dataProvider),
                DisplayMode.EDIT, colName);
    }

    private static IDataValidator getValidator(IRowDataProvider<CategoryEntity> dataProvider) {
        return new DataValidator() {
            @Override
            public boolean validate(int columnIndex, int rowIndex, Object newValue) {
                // The column index gives the plain property name, not the Edit label, so the
                // comparisons below use names such as categoryName.
                String propName = PropData.Category.PROP_NAMES[columnIndex];

                boolean valid = true;
                boolean isUpdate = true;

                CategoryEntity entity = dataProvider.getRowObject(rowIndex);
                String value = "";

                // A null value, or one that is neither String nor Boolean, becomes the empty
                // string, so clearing a cell compares an empty string with the stored value.
                if (newValue != null) {

                    if (newValue instanceof String) {
                        value = (String) newValue;
                    }
                    else if (newValue instanceof Boolean) {
                        value = String.valueOf((Boolean) newValue);
                    }
                }

                // For the four text columns an unchanged value clears isUpdate; for example,
                // typing Drama into a row whose categoryName is already Drama leaves the row
                // unflagged, while Dramas flags it.
                if ("categoryName".equals(propName)) {
                    if (value.equals(entity.getCategoryName())){
                        isUpdate = false;
                    }
                } else if ("categoryNameKor".equals(propName)) {
                    if (value.equals(entity.getCategoryNameKor())){
                        isUpdate = false;
                    }
                } else if ("categoryGroup".equals(propName)) {
                    if (value.equals(entity.getCategoryGroup())){
                        isUpdate = false;
                    }
                } else if ("desc".equals(propName)) {
                    if (value.equals(entity.getDesc())){
                        isUpdate = false;
                    }
                } else if ("myRate".equals(propName)) {
                    // myRate accepts exactly one digit: 7 is valid, while 10 or an empty value is
                    // rejected.
                    valid = Pattern.matches("[0-9]{1}", value);
                } else {
                    if (Utils.isEmpty(value)) {
                        valid = true;
                    }
                }
                // The flag is only ever raised here, never cleared, so editing a row back to its
                // first value keeps it flagged until the save handler resets it.
                if (!entity.getUpdatable()) {
                    entity.setUpdatable(isUpdate);
                }

                // Only myRate can return false; edits to the other columns always pass and may
                // only raise the flag.
                return valid;
            }
        };
    }
}
