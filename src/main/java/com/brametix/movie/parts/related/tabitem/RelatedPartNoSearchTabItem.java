/*
 * Shows the prefix of the current movie's part number in an editable text field and searches for
 * part numbers that start with that text. redraw fills the field from the entity's part number,
 * keeping only the part before the first hyphen. getWhereCond reads the field when the search
 * runs, so any edit by the user changes the prefix used.
 */
package com.brametix.movie.parts.related.tabitem;

import com.brametix.entity.MovieFileEntity;
import com.brametix.movie.parts.related.IRelatedTabPart;
import com.brametix.resource.AMImages;
import com.brametix.util.Utils;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RelatedPartNoSearchTabItem extends ARelatedSearchTabItem {

	Composite composite;
	Text text;

	public RelatedPartNoSearchTabItem(IRelatedTabPart tabPart, int style) {
		super(tabPart, style);
		this.setText("파트넘버");
		this.setImage(AMImages.PartNo.getImage());
	}

	@Override
	protected void createTabItemControl(CTabFolder tabFolder) {
		composite = new Composite(tabFolder, SWT.NONE);
		
		// Two columns with no margins or spacing: the "Part No" label, then the text field.
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(2).applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(composite);
		
		Label lbl = new Label(composite, SWT.NONE);
		lbl.setText("Part No ");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(lbl);
		
		
		text = new Text(composite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(false, false).hint(200, -1).align(SWT.CENTER, SWT.CENTER).applyTo(text);
		
		text.setText("");
		
		this.setControl(composite);
        this.setData(composite);
	}

	@Override
	public void redraw() {
		MovieFileEntity entity = tabPart.getMovieFileEntity();

		if (entity != null) {
			// Only the prefix before the first '-' is used as the search keyword
			String keyword = entity.getPartNo();
			// For example ABC-123 splits into ABC and 123, so the field shows ABC; an empty split
			// list clears the field.
			List<String> partSplitList = Utils.splitToList(keyword, "-");
			if (!partSplitList.isEmpty()) {
				keyword = partSplitList.get(0);
				text.setText(keyword);
			} else {
				text.setText("");
			}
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
			// Builds a prefix match from the trimmed text with single quotes doubled; ABC gives
			// partNo like 'ABC%', and an empty field gives partNo like '%'.
			return "partNo like '" +  keyworkd.trim().replace("'", "''")  +"%'";
		}
		return "";
	}

	@Override
	public String getOrderCond() {
		return "partNo desc";
	}


	@Override
	public String getResultLabel() {
		// This tab always reports an empty result label.
		return "";
	}
}
