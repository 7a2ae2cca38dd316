/*
 * Contract for an actor tab page: its name, root composite, gallery, media type, and loading once
 * or on demand.
 */
package com.brametix.movie.parts.actor.internal;

import com.brametix.model.type.MediaType;

import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.swt.widgets.Composite;

public interface IActorTabItem {

	public void setMediaType(MediaType mediaType);
	
	public String getTabName();
	
	public Composite getComposite();
	
	public Gallery getGallery();
	
	public void load(boolean refresh);
}
