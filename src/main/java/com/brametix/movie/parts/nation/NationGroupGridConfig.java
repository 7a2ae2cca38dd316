/*
 * Sets up NatTable cell styles, editors, editable rules and validators for the nation group grid,
 * keyed by config labels. Column alignment styles are registered under the property names from
 * PropData.NationGroup. The editable columns are keyed by the "nationGroupEdit" and
 * "sortNoStrEdit" labels that NationGroupLabelAccumulator produces, plus "updatable". Each
 * editable column gets a validator built over the shared data provider. That validator marks a row
 * updatable when an edit changes it, which the table part's save handler then reads.
 */
package com.brametix.movie.parts.nation;

import com.brametix.entity.NationGroupEntity;
import com.brametix.movie.parts.PropData;

import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.data.convert.DefaultBooleanDisplayConverter;
import org.eclipse.nebula.widgets.nattable.data.validate.DataValidator;
import org.eclipse.nebula.widgets.nattable.data.validate.IDataValidator;
import org.eclipse.nebula.widgets.nattable.data.validate.ValidationFailedException;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.editor.CheckBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.edit.editor.TextCellEditor;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.swt.SWT;

/**
 * 각 필드에 대해서 설정 셋업
 */
public class NationGroupGridConfig extends AbstractRegistryConfiguration {
	
	/**
	 * Row source shared by every validator this class builds; a validator uses it to turn the
	 * edited row index back into its NationGroupEntity.
	 */
	ListDataProvider<NationGroupEntity> dataProvider;
	
	public NationGroupGridConfig(ListDataProvider<NationGroupEntity> dataProvider) {
		this.dataProvider = dataProvider;
	}

	@Override
	public void configureRegistry(IConfigRegistry configRegistry) {
		// ALIGNS and PROP_NAMES are read at the same index, so PROP_NAMES must have at least as
		// many entries as ALIGNS, or this throws ArrayIndexOutOfBoundsException.
		for(int i = 0 ; i < PropData.NationGroup.ALIGNS.length; i++) {
            HorizontalAlignmentEnum align = PropData.NationGroup.ALIGNS[i];
            String propName = PropData.NationGroup.PROP_NAMES[i];
			
			Style style = new Style();
	        style.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, align);
	        configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, style, DisplayMode.NORMAL, propName);
		}
        
        // These label strings must match what NationGroupLabelAccumulator emits, or the editor,
        // rule and validator never reach the cells.
        registEditLeftLabel(configRegistry, "nationGroupEdit");
        registEditLeftLabel(configRegistry, "sortNoStrEdit");
        registCheckLabel(configRegistry, "updatable");
	}
	
	/**
	 * Gives a text-edited column an editor whose error decoration sits at the top left, makes it
	 * always editable, and attaches the row-flagging validator.
	 */
	private void registEditLeftLabel(IConfigRegistry configRegistry, String colName) {
        TextCellEditor textCellEditor = new TextCellEditor();
        textCellEditor.setErrorDecorationEnabled(true);
        textCellEditor.setDecorationPositionOverride(SWT.LEFT | SWT.TOP);
        configRegistry.registerConfigAttribute(
            EditConfigAttributes.CELL_EDITOR, textCellEditor, DisplayMode.NORMAL, colName);
        configRegistry.registerConfigAttribute(
            EditConfigAttributes.CELL_EDITABLE_RULE, IEditableRule.ALWAYS_EDITABLE, DisplayMode.EDIT, colName);
        
    	configRegistry.registerConfigAttribute(EditConfigAttributes.DATA_VALIDATOR, getValidator(dataProvider), DisplayMode.EDIT, colName);	        
	}
	
	
	/**
	 * Gives a boolean column a checkbox for painting and editing, a converter between the Boolean
	 * value and its display, and the same validator used by the text columns.
	 */
	private void registCheckLabel(IConfigRegistry configRegistry, String colName) {
		CheckBoxCellEditor checkBoxCellEditor = new CheckBoxCellEditor();
		configRegistry.registerConfigAttribute
          (EditConfigAttributes.CELL_EDITOR, checkBoxCellEditor, DisplayMode.EDIT, colName);
		// Ensure only editable when in edit mode
		configRegistry.registerConfigAttribute
          (EditConfigAttributes.CELL_EDITABLE_RULE, IEditableRule.ALWAYS_EDITABLE, DisplayMode.EDIT, colName);
				
		// Renderer Configuration
		configRegistry.registerConfigAttribute
          (CellConfigAttributes.CELL_PAINTER, new CheckBoxPainter(), DisplayMode.NORMAL, colName);
		configRegistry.registerConfigAttribute
          (CellConfigAttributes.DISPLAY_CONVERTER, new DefaultBooleanDisplayConverter(), DisplayMode.NORMAL, colName);

		configRegistry.registerConfigAttribute(EditConfigAttributes.DATA_VALIDATOR, getValidator(dataProvider),
                DisplayMode.EDIT, colName);		
	}
	
	
	  /**
	   * Builds a validator that turns the new value into a string, compares it with the entity's
	   * current value, and flags the row when the value changed. PROP_NAMES is indexed by the
	   * model column index here, so the validator depends on the same column order as the grid.
	   */
	  private static IDataValidator getValidator(IRowDataProvider<NationGroupEntity> dataProvider) {
		    return new DataValidator() {

		      @Override
		      public boolean validate(int columnIndex, int rowIndex, Object newValue) {
		    	String propName = PropData.NationGroup.PROP_NAMES[columnIndex];
		        boolean valid = true;
		        boolean isUpdate = true;
		        NationGroupEntity entity = dataProvider.getRowObject(rowIndex);
		        
		        // Null and any type other than String, Boolean or Integer leave the value as the
		        // empty string. Boolean becomes "true" or "false", and Integer becomes its decimal
		        // text, so 12 becomes "12".
		        String value = "";
		        if(newValue != null) {
			        if(newValue instanceof String) {
			        	value = (String) newValue;
			        } else if(newValue instanceof Boolean) {
			        	value = String.valueOf((Boolean) newValue).toString();
			        } else if(newValue instanceof Integer) {
			        	value = String.valueOf((Integer) newValue).toString();
			        }
		        }
		        
		        // An unchanged value clears isUpdate for the two text columns. For example,
		        // editing nationGroup from "Asia" to "Asia" gives false. Any other column,
		        // including the checkbox, keeps isUpdate true.
		        if("nationGroup".equals(propName) && value.equals(entity.getNationGroup())) {
		        	isUpdate = false;
		        }
		        if("sortNoStr".equals(propName) && value.equals(entity.getSortNoStr())) {
		        	isUpdate = false;
		        }
		          
		        if (!valid) {
		          throw new ValidationFailedException("Valid Error:"+propName);
		        }
		        
		        // A row that is already flagged stays flagged, so reverting a value later does not
		        // clear the flag. Only an unflagged row takes the result of this comparison.
		        if(!entity.isUpdatable()) {
		        	entity.setUpdatable(isUpdate);
		        }

		        return valid;
		      }
		    };
		  }	
}
