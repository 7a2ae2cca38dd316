/*
 * Base class for the tabs that change a cover. The constructor places the item in the tab part's
 * folder. After injection, the post-construct hook has the subclass build its content in that same
 * folder. getType maps the two concrete subclasses to fixed labels.
 */
package com.brametix.movie.parts.cover.tabitem;

import com.brametix.movie.parts.cover.ICoverChangeTabPart;

import javax.annotation.PostConstruct;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

public abstract class ACoverChangeTabItem extends CTabItem {
	
	protected ICoverChangeTabPart tabPart;
	
	public ACoverChangeTabItem(ICoverChangeTabPart tabPart, int style) {
		super(tabPart.getTabFolder(), style);
		this.tabPart = tabPart;
	}

	@PostConstruct
	public void postConstruct() {
		createTabItemControl(tabPart.getTabFolder());
	}
	
	/**
	 * Builds the tab's content inside the given folder.
	 */
	abstract protected void createTabItemControl(CTabFolder tabFolder);

	abstract public void redraw();
	
	abstract public String getResultLabel();
	
	abstract public void loadImage();

	public String getType() {
		if (this instanceof CoverLocalTabItem) {
			return "Local";
		}
		else if (this instanceof CoverWebTabItem) {
			return "Web";
		}
		// Any other subclass gets an empty string.
		return "";
	}
	
	
}
