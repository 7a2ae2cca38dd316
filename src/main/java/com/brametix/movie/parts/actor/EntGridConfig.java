/*
 * Sets up a NatTable grid of entity rows by registering cell settings under column label strings.
 * It gives each property name a horizontal alignment, and it gives each editable label an editor,
 * a rule that makes it editable, and a validator. Combo boxes cover nation and category, text
 * editors cover several free-text columns, check boxes cover two flag columns, and a painter shows
 * whether an image is present. Each validator reads the row from the stored data provider. It
 * rejects values with a bad format by throwing, and it flags the row entity as updatable when a
 * value differs from what the entity holds. The label strings must match the ones
 * EntLabelAccumulator adds.
 */
package com.brametix.movie.parts.actor;

import com.brametix.entity.EntEntity;
import com.brametix.model.type.EntGubunType;
import com.brametix.model.type.NationType;
import com.brametix.movie.parts.PropData;
import com.brametix.resource.AMImages;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.nebula.widgets.nattable.config.AbstractRegistryConfiguration;
import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.config.IEditableRule;
import org.eclipse.nebula.widgets.nattable.data.IRowDataProvider;
import org.eclipse.nebula.widgets.nattable.data.ListDataProvider;
import org.eclipse.nebula.widgets.nattable.data.convert.DefaultBooleanDisplayConverter;
import org.eclipse.nebula.widgets.nattable.data.convert.DisplayConverter;
import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;
import org.eclipse.nebula.widgets.nattable.data.validate.DataValidator;
import org.eclipse.nebula.widgets.nattable.data.validate.IDataValidator;
import org.eclipse.nebula.widgets.nattable.data.validate.ValidationFailedException;
import org.eclipse.nebula.widgets.nattable.edit.EditConfigAttributes;
import org.eclipse.nebula.widgets.nattable.edit.editor.CheckBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.edit.editor.ComboBoxCellEditor;
import org.eclipse.nebula.widgets.nattable.edit.editor.ICellEditor;
import org.eclipse.nebula.widgets.nattable.edit.editor.TextCellEditor;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ComboBoxPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.swt.SWT;

public class EntGridConfig extends AbstractRegistryConfiguration {
    
    /**
     * The validators created during configureRegistry read rows from this provider, so it must be
     * set before the registry is configured.
     */
    ListDataProvider<EntEntity> dataProvider;

    public EntGridConfig(ListDataProvider<EntEntity> dataProvider) {
	this.dataProvider = dataProvider;
    }

    @Override
    public void configureRegistry(IConfigRegistry configRegistry) {
	// i walks PROP_NAMES in step with ALIGNS, so ALIGNS must not be longer than PROP_NAMES or the
	// lookup goes out of bounds.
	int i =0;
	for( HorizontalAlignmentEnum align : PropData.Ent.ALIGNS ) {
	    String propName = PropData.Ent.PROP_NAMES[i];
	    Style style = new Style();
	    style.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, align);
	    // The style is registered only for NORMAL mode, under the plain property name.
	    configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, style, DisplayMode.NORMAL, propName);
	    i++;
	}
	
	
	// The combo offers the NationType toString values in declaration order, and the validator
	// compares the chosen string with entity.getEntNation().
	List<String> regionList = new ArrayList<>();
	for(NationType type : NationType.values()) {
	    regionList.add(type.toString());
	}
	// The 10 caps how many entries the drop-down shows before it scrolls.
	registerComboBox(configRegistry, new ComboBoxPainter(), new ComboBoxCellEditor(regionList, 10),"entNation");

	// birthDate and debut use plain labels, so they are editable on every row, while the "...Edit"
	// labels are added only to actor rows.
	registEditLeftLabel(configRegistry, "birthDate");
	registEditLeftLabel(configRegistry, "heightEdit");
	registEditLeftLabel(configRegistry, "entNameKorEdit");
        registEditLeftLabel(configRegistry, "entNameJapEdit");
	registEditLeftLabel(configRegistry, "bodySizeEdit");
	registEditLeftLabel(configRegistry, "cupSizeEdit");
	registEditLeftLabel(configRegistry, "debut");
	
	// The category names are listed by hand, so this order is the combo order, and a new
	// EntGubunType constant will not appear here unless it is added.
	List<String> gubunList = new ArrayList<>();
	gubunList.add(EntGubunType.Censored.name());
	gubunList.add(EntGubunType.UnCensored.name());
	gubunList.add(EntGubunType.Gravia.name());
	gubunList.add(EntGubunType.Major.name());
	gubunList.add(EntGubunType.Minor.name());
	gubunList.add(EntGubunType.Director.name());
	gubunList.add(EntGubunType.Unknown.name());
	registerComboBox(configRegistry, new ComboBoxPainter(), new ComboBoxCellEditor(gubunList), "entGubunEdit");

	// Both flag columns get a check box editor and painter, and toggling them runs through the
	// shared validator.
	registCheckLabel(configRegistry,"updatable");
	registCheckLabel(configRegistry,"fav");

	// The painter shows the "has" image when the converted value is true and the blank image
	// otherwise.
	configRegistry.registerConfigAttribute(
		CellConfigAttributes.CELL_PAINTER, 
		new CheckBoxPainter(AMImages.Image_Has.getImage(),AMImages.Image_Blank.getImage()),
		DisplayMode.NORMAL, 
		"entImageLength");
	// This converter turns the stored integer into the Boolean the check box painter reads.
	configRegistry.registerConfigAttribute(
		CellConfigAttributes.DISPLAY_CONVERTER, 
		getImageBooleanConverter(), 
		DisplayMode.NORMAL, 
		"entImageLength");
	
    }

    /**
     * Sets up a text editor with a validator for one label. The editor is registered for NORMAL
     * mode, and the editable rule and validator are registered for EDIT mode.
     */
    private void registEditLeftLabel(IConfigRegistry configRegistry, String colName) {
	TextCellEditor textCellEditor = new TextCellEditor();
        // The error decoration appears at the top-left of the editor when the validator rejects
        // the input.
        textCellEditor.setErrorDecorationEnabled(true);
        textCellEditor.setDecorationPositionOverride(SWT.LEFT | SWT.TOP);

        configRegistry.registerConfigAttribute(
        	EditConfigAttributes.CELL_EDITOR, 
        	textCellEditor, 
        	DisplayMode.NORMAL, 
        	colName);

	configRegistry.registerConfigAttribute(
		EditConfigAttributes.CELL_EDITABLE_RULE,
		IEditableRule.ALWAYS_EDITABLE,
		DisplayMode.EDIT,
		colName);

	// Each call builds a new validator over the same provider.
	configRegistry.registerConfigAttribute(
		EditConfigAttributes.DATA_VALIDATOR, 
		getValidator(dataProvider), 
		DisplayMode.EDIT, 
		colName);

    }
    
    /**
     * Registers the given painter and combo editor for one label and makes it always editable. The
     * editor is registered for EDIT mode only.
     */
    private void registerComboBox(IConfigRegistry configRegistry
		    , ICellPainter comboBoxCellPainter
		    , ICellEditor comboBoxCellEditor
		    , String colName) {
	configRegistry.registerConfigAttribute(
		CellConfigAttributes.CELL_PAINTER, 
		comboBoxCellPainter, 
		DisplayMode.NORMAL, 
		colName);
	configRegistry.registerConfigAttribute(
		EditConfigAttributes.CELL_EDITABLE_RULE, 
		IEditableRule.ALWAYS_EDITABLE, 
		DisplayMode.EDIT, 
		colName);
	configRegistry.registerConfigAttribute(
		EditConfigAttributes.CELL_EDITOR, 
		comboBoxCellEditor, 
		DisplayMode.EDIT, 
		colName);
	configRegistry.registerConfigAttribute(
		EditConfigAttributes.DATA_VALIDATOR, 
		getValidator(dataProvider), 
		DisplayMode.EDIT, 
		colName);
	
    }
    
    /**
     * Values pass through DefaultBooleanDisplayConverter. The validator has no branch for these
     * labels, so a toggle always passes, and an entity that is not yet updatable is marked
     * updatable.
     */
    private void registCheckLabel(IConfigRegistry configRegistry, String colName) {

	CheckBoxCellEditor checkBoxCellEditor = new CheckBoxCellEditor();
	configRegistry.registerConfigAttribute(
		EditConfigAttributes.CELL_EDITOR, 
		checkBoxCellEditor, 
		DisplayMode.EDIT, 
		colName);
	configRegistry.registerConfigAttribute(
		EditConfigAttributes.CELL_EDITABLE_RULE, 
		IEditableRule.ALWAYS_EDITABLE, 
		DisplayMode.EDIT, 
		colName);

	configRegistry.registerConfigAttribute(
		CellConfigAttributes.CELL_PAINTER, 
		new CheckBoxPainter(), 
		DisplayMode.NORMAL, 
		colName);
	configRegistry.registerConfigAttribute(
		CellConfigAttributes.DISPLAY_CONVERTER, 
		new DefaultBooleanDisplayConverter(),
        	DisplayMode.NORMAL,
        	colName);

        configRegistry.registerConfigAttribute(
        	EditConfigAttributes.DATA_VALIDATOR, 
        	getValidator(dataProvider), 
        	DisplayMode.EDIT, 
        	colName);
    }

    /**
     * Maps an image length to a Boolean: 0 becomes false, and any positive length such as 2048
     * becomes true.
     */
    private IDisplayConverter getImageBooleanConverter() {
	return new DisplayConverter() {
            @Override
            public Object canonicalToDisplayValue(Object canonicalValue) {
		return (Integer)canonicalValue>0;
            }

            @Override
            public Object displayToCanonicalValue(Object displayValue) {
		int value = (int)displayValue; 
		return value;
            }
	};
    }
    
    /**
     * Passes values through unchanged in both directions, and null maps to null.
     */
    class EntGubunDisplayConverter extends DisplayConverter {
	
	@Override
	public Object canonicalToDisplayValue(Object canonicalValue) {
	    if(canonicalValue==null) {
		return null;
	    }
	    return canonicalValue;
	}

	@Override
	public Object displayToCanonicalValue(Object displayValue) {
	    return displayValue;
	}
	
    }
    
    /**
     * Looks up the property name by column index, so the index must be valid in PROP_NAMES. String
     * inputs are used as they are, Boolean inputs become "true" or "false", and anything else
     * becomes "". If the value equals the entity's current value, isUpdate is cleared and the
     * format is not checked.
     */
    private static IDataValidator getValidator(final IRowDataProvider<EntEntity> dataProvider) {
	return new DataValidator() {
	    @Override
	    public boolean validate(int columnIndex, int rowIndex, Object newValue) {
		String propName = PropData.Ent.PROP_NAMES[columnIndex];
		boolean valid = true;
		boolean isUpdate = true;
		EntEntity entity = dataProvider.getRowObject(rowIndex);
		String value = "";
		if(newValue!=null) {
		    if(newValue instanceof String) {
			value = (String)newValue;
		    }else if(newValue instanceof Boolean) {
			value = String.valueOf((Boolean)newValue);
		    }
		}
		if("birthDate".equals(propName)) {
		    if(value.equals(entity.getBirthDate())) {
			isUpdate = false;
		    }else {
			// Each part may have one or two digits, so "1990-3-15" passes and "90-03-15" fails.
			valid = Pattern.matches("[0-9]{4}(-)[0-9]{1,2}(-)[0-9]{1,2}", value);
		    }
		}else if("entNameKor".equals(propName)) {
		    if(value.equals(entity.getEntNameKor())) {
			isUpdate = false;
		    }
		}else if("entNameJap".equals(propName)) {
		    if(value.equals(entity.getEntNameJap())) {
			isUpdate = false;
		    }
		}else if("height".equals(propName)) {
		    if(value.equals(entity.getHeight())) {
			isUpdate = false;
		    }else {
			// Exactly three digits are required, so "165" passes and "99" fails.
			valid = Pattern.matches("[0-9]{3}", value);
		    }
		}else if("bodySize".equals(propName)) {
		    if(value.equals(entity.getBodySize())) {
			isUpdate = false;
		    }else {
			// "88-58-86" passes because each part has two or three digits.
			valid = Pattern.matches("[0-9]{2,3}(-)[0-9]{2,3}(-)[0-9]{2,3}", value);
		    }
		}else if("cupSize".equals(propName)) {
		    if(value.equals(entity.getCupSize())) {
			isUpdate = false;
		    }else {
			// Exactly one letter is allowed, in either case.
			valid = Pattern.matches("[a-zA-Z]{1}", value);
		    }
		}else if("entGubun".equals(propName)) {
		    if(value.equals(entity.getEntGubun())) {
			isUpdate = false;
		    }
		    
		}else if("debut".equals(propName)) {
		    if(value.equals(entity.getDebut())) {
			isUpdate = false;
		    }
		}else if("entNation".equals(propName)) {
		    if(value.equals(entity.getEntNation())) {
			isUpdate = false;
		    }
		    
		}
		
		if(!valid) {
		    // The exception message carries the property name that failed.
		    throw new ValidationFailedException("Valid Error:"+propName);
		}
		// Only a false flag is changed, so a later unchanged edit never clears a flag that is
		// already true. This happens while validating, before the new value is committed.
		if(!entity.isUpdatable()) {
		    entity.setUpdatable(isUpdate);
		}

		// Execution reaches here only when valid is true, so the method returns true.
		return valid;
	    } 
	};
	
    }
    
}
