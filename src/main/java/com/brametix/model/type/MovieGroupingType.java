package com.brametix.model.type;

import org.eclipse.swt.graphics.Image;

/**
 * How a gallery groups its items. toString() is the combo text, getImage() the group icon.
 */
public enum MovieGroupingType {
	MediaGroup("Media group", "grouping/mediagroup.png"),
	OneOrGroup("Solo / Group", "grouping/onegroup.png"),
	Actor("Actor", "grouping/actor.png"),
	Maker("Studio", "grouping/maker.png"),
	Year("Year", "grouping/year.png"),
	Nation("Nation", "grouping/nation.png"),
	Folder("Folder", "grouping/folder.png"),
	None("None", "grouping/none.png");

	private final String label;
	private final String icon;

	MovieGroupingType(String label, String icon){
		this.label = label;
		this.icon = icon;
	}

	/** The icon under the bundle's icons folder, or null if it can't be loaded. */
	public Image getImage(){
		return TypeImages.get(icon);
	}

	@Override
	public String toString(){
		return label;
	}
}
