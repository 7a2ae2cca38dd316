/*
 * Base class for the search tabs of the related-items part. After injection, each subclass builds
 * its control inside the part's tab folder and refreshes it from the part's current movie entity
 * in redraw. When the part searches, it reads the subclass's where and order fragments and its
 * result label.
 */
package com.brametix.movie.parts.related.tabitem;

import com.brametix.movie.parts.related.IRelatedTabPart;

import javax.annotation.PostConstruct;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

public abstract class ARelatedSearchTabItem extends CTabItem {
	protected IRelatedTabPart tabPart;

	public ARelatedSearchTabItem(IRelatedTabPart tabPart, int style) {
		super(tabPart.getTabFolder(), style);
		this.tabPart = tabPart;
	}

	/**
	 * Runs after construction and injection, so tabPart is already set when a subclass builds its
	 * control in the shared tab folder.
	 */
	@PostConstruct
	public void postConstruct() {															// NO_UCD
		this.createTabItemControl(tabPart.getTabFolder());
	}

	protected abstract void createTabItemControl(CTabFolder tabFolder);

	public abstract void redraw();

	public abstract String getWhereCond();
	public abstract String getOrderCond();

	public abstract String getResultLabel();
	 
	/**
	 * Maps the concrete subclass to a type key; any subclass not listed here gets an empty string.
	 */
	public String getType() {
		if (this instanceof RelatedPartNoSearchTabItem) {
		    return "PartNo";
		  } 
		else if (this instanceof RelatedActorSearchTabItem) {
		    return "Actor";
		  } 
		else if (this instanceof RelatedCategorySearchTabItem) {
		    return "Category";
		  } 
		else if (this instanceof RelatedMakerSearchTabItem) {
		    return "Maker";
		  } else {
		    return "";
		  }
	}
	 
}
