/*
 * Shows the current movie's maker in an editable text field and builds an exact-match condition
 * from the field's contents at search time. redraw copies the maker from the entity, or clears the
 * field when there is none. Because getWhereCond reads the field rather than the entity, text
 * typed by the user replaces the loaded value in the next search.
 */
package com.brametix.movie.parts.related.tabitem;

import com.brametix.entity.MovieFileEntity;
import com.brametix.movie.parts.related.IRelatedTabPart;
import com.brametix.resource.AMImages;
import com.brametix.util.Utils;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RelatedMakerSearchTabItem extends ARelatedSearchTabItem {

	Composite composite;
	Text text;
	
	public RelatedMakerSearchTabItem(IRelatedTabPart tabPart, int style) {
		super(tabPart, style);
		this.setText("Studio");
		this.setImage(AMImages.Studio.getImage());
	}

	@Override
	protected void createTabItemControl(CTabFolder tabFolder) {
		composite = new Composite(tabFolder, SWT.NONE);
		
		// Two columns with no margins or spacing: the label, then the text field.
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(2).applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(composite);
		
		Label lbl = new Label(composite, SWT.NONE);
		lbl.setText("Studio ");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(lbl);
		
		
		text = new Text(composite, SWT.BORDER);
		// Fixed width hint of 200 pixels; -1 keeps the default height.
		GridDataFactory.fillDefaults().grab(false, false).hint(200, -1).align(SWT.CENTER, SWT.CENTER).applyTo(text);
		
		text.setText("");
		
		this.setControl(composite);
        this.setData(composite);
	}

	@Override
	public void redraw() {
        
        MovieFileEntity entity = tabPart.getMovieFileEntity();
        
        if (entity != null) {
        	String maker = entity.getMaker();
        	// Any value Utils.isEmpty accepts is shown as an empty field.
        	if (Utils.isEmpty(maker)) maker = "";
        	text.setText(maker);
        } else {
        	text.setText("");
        }
		
		composite.redraw();
		composite.layout();
		composite.update();
		
		tabPart.redraw();
		
	}

	@Override
	public String getWhereCond() {
		if (text != null && ! text.isDisposed()) {
			String keyworkd = text.getText();
			// Trims the text and doubles single quotes; for example " X'Y " gives maker = 'X''Y'.
			// An empty field still produces maker = '' rather than an empty fragment.
			return "maker = '" +  keyworkd.trim().replace("'", "''")  +"'";
		}
		return "";
	}

	@Override
	public String getOrderCond() {
		return "partNo desc";
	}


	@Override
	public String getResultLabel() {
		// Returns the untrimmed field text, or empty once the widget has been disposed.
		if (text.isDisposed())
			return "";
		return text.getText();
	}
}
