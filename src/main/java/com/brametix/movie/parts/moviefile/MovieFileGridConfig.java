/*
 * Configures a NatTable registry for a grid of MovieFileEntity rows, using the column names in
 * PropData.MovieFile.PROP_NAMES as config labels. configureRegistry first registers an alignment
 * style per column. It then registers blue-text styles for the isSyncCenter and isSyncLeft labels.
 * Last, it registers combo-box, text, checkbox and image-flag painters and editors for specific
 * columns. Each editable column gets a validator that reads the row entity through the data
 * provider given at construction, and sets the entity's updatable flag when a trimmed edit differs
 * from the stored value. Each style and editor applies only to cells whose label stack carries the
 * matching label.
 */
package com.brametix.movie.parts.moviefile;

import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.MediaGroupType;
import com.brametix.model.type.NationType;
import com.brametix.movie.parts.PropData;
import com.brametix.resource.AMImages;
import com.brametix.util.Utils;

import java.util.ArrayList;
import java.util.List;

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
import org.eclipse.nebula.widgets.nattable.edit.editor.TextCellEditor;
import org.eclipse.nebula.widgets.nattable.painter.cell.CheckBoxPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ComboBoxPainter;
import org.eclipse.nebula.widgets.nattable.painter.cell.ICellPainter;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.style.HorizontalAlignmentEnum;
import org.eclipse.nebula.widgets.nattable.style.Style;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;

public class MovieFileGridConfig extends AbstractRegistryConfiguration {

	/**
	 * Source of row entities, handed to each validator this configuration creates so that
	 * validation can read the row being edited.
	 */
	ListDataProvider<MovieFileEntity> dataProvider;
	

	public MovieFileGridConfig(ListDataProvider<MovieFileEntity> dataProvider) {
		super();
		this.dataProvider = dataProvider;
	}


	@Override
	public void configureRegistry(IConfigRegistry configRegistry) {
		// ALIGNS and PROP_NAMES are read at the same index, so PROP_NAMES needs at least as many
		// entries as ALIGNS. Each column name is also the label its style is registered under.
		for (int i = 0; i < PropData.MovieFile.ALIGNS.length; i++) {
			HorizontalAlignmentEnum align = PropData.MovieFile.ALIGNS[i];
			String propName = PropData.MovieFile.PROP_NAMES[i];
						
			Style style = new Style();
			style.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, align);

			configRegistry.registerConfigAttribute(
					CellConfigAttributes.CELL_STYLE, 
					style, 
					DisplayMode.NORMAL, 
					propName
					);
		}
		
		// Sync rows carry these labels instead of the plain column label for partNo and fileName,
		// so those cells render in blue. The two styles differ only in alignment.
		Style cellStyle = new Style();
		cellStyle.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, HorizontalAlignmentEnum.CENTER);
		cellStyle.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, GUIHelper.getColor(0, 0, 255));
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, 
												cellStyle, 
												DisplayMode.NORMAL, 
												"isSyncCenter");
		
		
		Style cellStyle2 = new Style();
		cellStyle2.setAttributeValue(CellStyleAttributes.HORIZONTAL_ALIGNMENT, HorizontalAlignmentEnum.LEFT);
		cellStyle2.setAttributeValue(CellStyleAttributes.FOREGROUND_COLOR, GUIHelper.getColor(0, 0, 255));
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_STYLE, 
												cellStyle2, 
												DisplayMode.NORMAL, 
												"isSyncLeft");
		
		
		// Region choices come from NationType.toString(), while the media group list below uses
		// name(). The validator compares the chosen string against the entity's stored region or
		// media group.
		List<String> nationList = new ArrayList<String>();
		for (NationType e : NationType.values()) {
			nationList.add(e.toString());
		}
		registerComboBox(configRegistry, new ComboBoxPainter(), new ComboBoxCellEditor(nationList, 20), "region");
		List<String> gubunList = new ArrayList<String>();
		for (MediaGroupType e : MediaGroupType.values()) {
			gubunList.add(e.name());
		}
		registerComboBox(configRegistry, new ComboBoxPainter(), new ComboBoxCellEditor(gubunList, -1), "mediaGroup");
		
		
		// These text columns are always editable and checked by a validator; each has its own
		// branch in the validator's comparison chain.
		registEditLeftLabel(configRegistry, "title");
		registEditLeftLabel(configRegistry, "label");
		registEditLeftLabel(configRegistry, "maker");
		registEditLeftLabel(configRegistry, "releasedDate");
		
		// The validator returns true for any Boolean new value before its column checks, so
		// toggling these boxes does not by itself set the updatable flag.
		registCheckLabel(configRegistry, "fav");
		registCheckLabel(configRegistry, "updatable");
		
		// thumb and cover show an image when the cell value is non-null and a blank image
		// otherwise.
		registImageLabel(configRegistry, "thumb");
		registImageLabel(configRegistry, "cover");
		
		
	}
	
	/**
	 * Uses CheckBoxPainter as a two-image painter. The converter turns any non-null value into
	 * true, which selects the first image, and null into false, which selects the blank one.
	 */
	private void registImageLabel(IConfigRegistry configRegistry, String colName) {
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, 
				new CheckBoxPainter(AMImages.Image_Has.getImage(), AMImages.Image_Blank.getImage()), 
				DisplayMode.NORMAL, 
				colName
				);
		
		configRegistry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, 
				getImageBooleanConverter(), 
				DisplayMode.NORMAL, 
				colName
				);
		
	}
	
	/**
	 * Same pattern as registImageLabel, but shows the movie image for non-null values.
	 */
	private void registMovieImageLabel(IConfigRegistry configRegistry, String colName) {
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, 
				new CheckBoxPainter(AMImages.Movie.getImage(), AMImages.Image_Blank.getImage()), 
				DisplayMode.NORMAL, 
				colName
				);
		
		configRegistry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, 
				getImageBooleanConverter(), 
				DisplayMode.NORMAL, 
				colName
				);
	}
	
	

	/**
	 * Registers an always-editable text editor with error decoration for colName. A new validator
	 * is built on each call, so each column gets its own instance.
	 */
	private void registEditLeftLabel(IConfigRegistry configRegistry,String colName) {
		
		TextCellEditor textCellEditor = new TextCellEditor();
		textCellEditor.setErrorDecorationEnabled(true);
		// SWT style bits for the error decoration position
		textCellEditor.setDecorationPositionOverride(16512);
		
		
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE, IEditableRule.ALWAYS_EDITABLE, DisplayMode.EDIT, colName);								
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, textCellEditor, DisplayMode.EDIT,colName);
		configRegistry.registerConfigAttribute(EditConfigAttributes.DATA_VALIDATOR, getValidator(this.dataProvider), DisplayMode.EDIT, colName);
	}
	
	
	/**
	 * Wires the painter, editor and validator for one combo-box column. The painter is registered
	 * for NORMAL display and the editing attributes for EDIT mode.
	 */
	private void registerComboBox(IConfigRegistry configRegistry, 
			ICellPainter comboBoxCellPainter, 
			ComboBoxCellEditor comboBoxCellEditor,
			String colName
			) {
		
		// Free edit lets the user type a value not in the list, so the validator can receive
		// strings outside the enum values. It trims them and compares them with the entity's
		// current value.
		comboBoxCellEditor.setFreeEdit(true);
		
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, 
				comboBoxCellPainter, 
				DisplayMode.NORMAL, 
				colName
				);
		
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE, 
				IEditableRule.ALWAYS_EDITABLE, 
				DisplayMode.EDIT, 
				colName
				);
		
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, 
				comboBoxCellEditor, 
				DisplayMode.EDIT, 
				colName
				);
		
		configRegistry.registerConfigAttribute(EditConfigAttributes.DATA_VALIDATOR, 
				getValidator(this.dataProvider), 
				DisplayMode.EDIT, 
				colName
				);
	}
	
	

	/**
	 * DefaultBooleanDisplayConverter maps between the cell value and the Boolean that the checkbox
	 * painter and editor work with.
	 */
	private void registCheckLabel(IConfigRegistry configRegistry, String colName) {
		
		CheckBoxCellEditor checkBoxCellEditor = new CheckBoxCellEditor();
		
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITOR, checkBoxCellEditor, DisplayMode.EDIT, colName);
		
		configRegistry.registerConfigAttribute(EditConfigAttributes.CELL_EDITABLE_RULE, IEditableRule.ALWAYS_EDITABLE, DisplayMode.EDIT, colName);
		
		configRegistry.registerConfigAttribute(CellConfigAttributes.CELL_PAINTER, new CheckBoxPainter(), DisplayMode.NORMAL, colName);
		
		configRegistry.registerConfigAttribute(CellConfigAttributes.DISPLAY_CONVERTER, new DefaultBooleanDisplayConverter(), DisplayMode.NORMAL, colName);
		
		
		configRegistry.registerConfigAttribute(EditConfigAttributes.DATA_VALIDATOR, getValidator(this.dataProvider), DisplayMode.EDIT, colName);
		
	}

	

	// Marks the row as updatable when an edited value differs from the current one
	private static IDataValidator getValidator(final IRowDataProvider<MovieFileEntity> dataProvider) {
		// The property name is looked up by columnIndex in PROP_NAMES, so the index must be a data
		// column index within that array.
		return new DataValidator() {

			@Override
			public boolean validate(int columnIndex, int rowIndex, Object newValue) {
			
				String propName = PropData.MovieFile.PROP_NAMES[columnIndex];
				
				boolean valid = true;
				boolean isUpdate = true;
				
				// The entity is read directly from the provider's list, so the comparison uses the
				// value stored before the edit is committed.
				MovieFileEntity entity  = dataProvider.getRowObject(rowIndex);
				
				
				// A null value, or any type other than String and Boolean, is compared as an empty
				// value. A Boolean returns true at once and skips the update check.
				String value = "";
				if(newValue != null) {
					if(newValue instanceof String) {
						value = (String)newValue;
					}else if(newValue instanceof Boolean) {
						return true;
					}
				}
				
				// Because of trimming, an edit that only adds surrounding spaces counts as
				// unchanged; for example " Alien " against a stored "Alien".
				value = value.trim();
				
				// Columns with no branch here keep isUpdate true, so any edit to them marks the
				// row updatable. For entName, category and myTag, the edit is compared with the
				// entity's display form rather than a raw field.
				if("region".equals(propName)) {
					
					if(value.equals(entity.getRegion())){
						isUpdate = false;
					}
					
				}else if("mediaGroup".equals(propName)) {
					
					if(value.equals(entity.getMediaGroup())){
						isUpdate = false;
					}
					
				}else if("title".equals(propName)) {
					
					if(value.equals(entity.getTitle())){
						isUpdate = false;
					}
					
				}else if("entName".equals(propName)) {
					
					if(value.equals(entity.getEntNameDisplay())){
						isUpdate = false;
					}
					
				}else if("category".equals(propName)) {
					
					if(value.equals(entity.getCategoryDisplay())){
						isUpdate = false;
					}
					
				}else if("label".equals(propName)) {
					
					if(value.equals(entity.getLabel())){
						isUpdate = false;
					}
					
				}else if("myTag".equals(propName)) {
					
					if(value.equals(entity.getMyTagDisplay())){
						isUpdate = false;
					}
					
				}else if("maker".equals(propName)) {
					
					if(value.equals(entity.getMaker())){
						isUpdate = false;
					}
					
				}else if("releasedDate".equals(propName)) {
					
					if(value.equals(entity.getReleasedDate())){
						isUpdate = false;
					}
					
				}else if("newFileName".equals(propName)) {
					
					// A blank new file name is never treated as a change, even when it differs
					// from the stored one.
					if(value.equals(entity.getNewFileName()) || Utils.isEmpty(value)){
						isUpdate = false;
					}

				}
				
				
				if(valid == false) {
					throw new ValidationFailedException("Valid Error:" + propName);
				}else {
					// The flag is only ever raised here. Once a row is updatable, a later
					// unchanged edit does not clear it.
					if(entity.getUpdatable() == false) {
						entity.setUpdatable(isUpdate);
					}
				}
				
				
				return valid;
			}
		};
	}
	
	
	/**
	 * Non-null maps to true and null to false in both directions, so the value only tells the
	 * image painter whether something is present.
	 */
	private IDisplayConverter getImageBooleanConverter() {
		return new DisplayConverter() {
			
			@Override
			public Object canonicalToDisplayValue(Object canonicalValue) {
				return canonicalValue != null;
			}
			
			@Override
			public Object displayToCanonicalValue(Object displayValue) {
				return displayValue != null;
			}
		};
	}

}
