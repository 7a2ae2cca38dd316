/*
 * Base for tabs in the manual adult sync part. Each tab attaches itself to the tab part's folder,
 * builds its controls after injection, and tells the part how to query and label search results.
 */
package com.brametix.movie.parts.sync.adult.tabitem;

import com.brametix.movie.parts.sync.adult.IManualAdultSyncTabPart;

import javax.annotation.PostConstruct;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;

public abstract class AManualSyncAdultTabItem extends CTabItem{
	protected IManualAdultSyncTabPart tabPart;
	
	public AManualSyncAdultTabItem(IManualAdultSyncTabPart tabPart, int style) {
		// The tab is attached to the part's own folder, so getTabFolder must already return a live
		// folder at construction.
		super(tabPart.getTabFolder(), style);
		this.tabPart = tabPart;
	}
	
	@PostConstruct
	public void postConstruct() {
		createTabItemControl(tabPart.getTabFolder());
	}
	
	protected abstract void createTabItemControl(CTabFolder tabFolder);
	public abstract void changedMovieFile();
	
	public abstract String getWhereCond();
	public abstract String getOrderCond();
	public abstract String getResultLabel();
	
	/**
	 * Only the Basic tab subclass reports "PartNo"; every other subclass gets an empty string.
	 */
	public String getType() {
		if(this instanceof ManualAdultSyncBasicTabItem) {
			return "PartNo";
		}
		
		return "";
	}
}
