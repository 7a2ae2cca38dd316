/*
 * Shows one chip per category of the current movie entity and turns the active chip into a search
 * condition on the category column. Each redraw disposes the previous chips, rebuilds them from
 * the entity's category list and marks the first one selected. Pressing a chip stores its label as
 * the active category and asks the tab part to search with this tab. The part then pulls the
 * where, order and label strings from it.
 */
package com.brametix.movie.parts.related.tabitem;

import com.brametix.entity.MovieFileEntity;
import com.brametix.movie.parts.related.IRelatedTabPart;
import com.brametix.nebula.chips.Chips;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.util.Utils;

import java.util.List;

import org.eclipse.nebula.widgets.opal.commons.SWTGraphicUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

public class RelatedCategorySearchTabItem extends ARelatedSearchTabItem {

	Composite composite;
	/**
	 * Category used by getWhereCond and shown as the result label; an empty value means no filter.
	 */
	String activeCategory = "";
	
	public RelatedCategorySearchTabItem(IRelatedTabPart tabPart, int style) {
		super(tabPart, style);
		this.setText("카테고리");
		this.setImage(AMImages.Category.getImage());
	}


	@Override
	protected void createTabItemControl(CTabFolder tabFolder) {
		composite = new Composite(tabFolder, SWT.NONE);
		RowLayout layout = new RowLayout();
		composite.setLayout(layout);

		this.setControl(composite);
		this.setData(composite);
	}


	public void redraw() {
		// Reset so that the first category of the freshly loaded list wins the selection below.
		activeCategory = "";
	  
	  for (Control control : composite.getChildren()) {
      control.dispose();
    }
	  
		MovieFileEntity entity = tabPart.getMovieFileEntity();
		// A null entity leaves the tab with no chips and skips the parent redraw.
		if (entity == null)
			return;

		List<String> actList = entity.getCategoryList();
		
		for (String category : actList) {

			Chips actorBtn = this.createActorBtn(composite, category, null, AMColor.getColor(56, 98, 128));

			// The chip's text is read at click time, so the stored category always matches the
			// chip that fired.
			Listener listener = event -> {
				Chips comp = (Chips) event.widget;
				activeCategory = comp.getText();
				tabPart.search(this);
			};

			actorBtn.addListener(SWT.Selection, listener);
			
      // The first category starts out selected
      if (Utils.isEmpty(activeCategory)) {
        activeCategory = category;
        actorBtn.setSelection(true);
      }
		}
	  
		composite.redraw();
		composite.layout();
		composite.update();
		
		tabPart.redraw();
	}


	/**
	 * Creates a push-style chip with white text on a fixed background colour. A null image gives a
	 * text-only chip.
	 */
	private Chips createActorBtn(Composite comp, String text, Image image, Color bgColor) {
	  
	  Color pushedBgColor = SWTGraphicUtil.getColorSafely(77, 100, 120);
	  
    Chips chip = new Chips(comp, SWT.PUSH);
    chip.setForeground(AMColor.COLOR_WHITE);
    chip.setChipsBackground(pushedBgColor);
    chip.setPushedStateForeground(AMColor.COLOR_WHITE);
    chip.setPushedStateBackground(pushedBgColor);
    
    chip.setText(text);
    if (image != null) {
      chip.setImage(image);
      chip.setPushImage(image);
    }
    
    return chip;
  }
	
	@Override
	public String getWhereCond() {
		if (Utils.isNotEmpty(activeCategory)) {
			// Looks for the category in double quotes inside the category column, with single
			// quotes doubled; for example x'y gives category like '%"x''y"%'.
			return "category like '%\"" + activeCategory.replace("'", "''") + "\"%'";
		}
		return "";
	}

	@Override
	public String getOrderCond() {
		return "partNo desc";
	}


	@Override
	public String getResultLabel() {
		return activeCategory;
	}
}
