/*
 * Lists artist grouping choices, the same as the actor set without Cup; toString shows each
 * constant's label rather than its name.
 */
package com.brametix.movie.type;

import com.brametix.resource.AMImages;

import org.eclipse.swt.graphics.Image;

public enum ArtistGroupingType {
	
	Nation("\uad6d\uac00"),
	EntType("\uad6c\ubd84"),
	MyRate("\ud3c9\uac00\uc810\uc218"),
	Height("\ud0a4"),
	Age("\ub098\uc774"),
	Debut("\ub370\ubdd4\ub144\ub3c4"),
	None("None");
	
	private final String type;
	
	private ArtistGroupingType() {
	    this(null);
	}

	private ArtistGroupingType(String type) {
	    this.type = type;
	}

	/**
	 * The name appears only for a null label, which no listed constant passes.
	 */
	public String toString() {
	    return (this.type == null) ? super.toString() : this.type;
	}
	
	public Image getImage(){
		if(this == Nation){
			return AMImages.Nation.getImage();
		} else {
			return null;
		}
	}

	

}
