/*
 * Lists actor grouping choices; toString returns each constant's label instead of its name, and
 * getImage gives an image only for Nation.
 */
package com.brametix.movie.type;

import com.brametix.resource.AMImages;

import org.eclipse.swt.graphics.Image;

public enum ActorGroupingType {
	
	Nation("\uad6d\uac00"),
	EntType("\uad6c\ubd84"),
	MyRate("\ud3c9\uac00\uc810\uc218"),
	Cup("Cup(\uac00\uc2b4)"),
	Height("\ud0a4"),
	Age("\ub098\uc774"),
	Debut("\ub370\ubdd4\ub144\ub3c4"),
	None("None");
	
	private final String type;
	
	private ActorGroupingType() {
	    this(null);
	}

	private ActorGroupingType(String type) {
	    this.type = type;
	}

	public String toString() {
	    return (this.type == null) ? super.toString() : this.type;
	}
	
	/**
	 * Every constant other than Nation yields null, so callers must handle a missing image.
	 */
	public Image getImage(){
		if(this == Nation){
			return AMImages.Nation.getImage();
		} else {
			return null;
		}
	}

	

}
