/*
 * Shows one chip per actor name of the current movie entity and turns the active chip into a
 * search condition. redraw disposes the old chips, builds new ones from the entity's name list and
 * pre-selects the first. Clicking a chip makes its text the active name and asks the tab part to
 * search with this tab. The part then reads getWhereCond, getOrderCond and getResultLabel.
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

public class RelatedActorSearchTabItem extends ARelatedSearchTabItem {

	Composite composite;
	/**
	 * Name that the where condition matches; empty means no condition. It is cleared on every
	 * redraw.
	 */
	String activeEntName = "";
	
	public RelatedActorSearchTabItem(IRelatedTabPart tabPart, int style) {
		super(tabPart, style);
		this.setText("배우");
		this.setImage(AMImages.Actor.getImage());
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
		// Cleared before rebuilding so that the first chip of the new list becomes the active one.
		activeEntName = "";
		
	    for (Control control : composite.getChildren()) {
		      control.dispose();
		}
		
		MovieFileEntity entity = tabPart.getMovieFileEntity();
		// With no entity the composite is left empty, and the parent tab is not redrawn.
		if (entity == null)
			return;
		
		List<String> actList = entity.getEntNameList();
		
		for (String entName : actList) {
			
			Chips actorBtn = this.createActorBtn(composite, entName, null, AMColor.getColor(56, 98, 128));

			// Reads the clicked chip's own text instead of capturing entName, so one listener
			// shape serves every chip.
			Listener listener = event -> {
				Chips comp = (Chips) event.widget;
				activeEntName = comp.getText();
				tabPart.search(this);
			};

			actorBtn.addListener(SWT.Selection, listener);
			
			// The first actor starts out selected
			if (Utils.isEmpty(activeEntName)) {
				activeEntName = entName;
				actorBtn.setSelection(true);
			}
		
		}
		
		composite.redraw();
		composite.layout();
		composite.update();
		
		// Redraw parent tab..
		tabPart.redraw();
	}
	
	/**
	 * Builds a push-style chip with white text on a fixed background colour. A null image leaves
	 * the chip text-only.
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
		if (Utils.isNotEmpty(activeEntName)) {
			// Matches the name wrapped in double quotes inside the entName column, with single
			// quotes doubled; for example a'b gives entName like '%"a''b"%'.
			return "entName like '%\"" + activeEntName.replace("'", "''") + "\"%'";
		}
		// No active name yields an empty fragment, which the caller receives as no filter.
		return "";
	}

	@Override
	public String getOrderCond() {
		return "partNo desc";
	}

	@Override
	public String getResultLabel() {
		return activeEntName;
	}

}
