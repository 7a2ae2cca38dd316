/*
 * Lists sync kinds with their message-bundle labels and icons, and lets each constant hold a
 * mutable count through getNoSync and setNoSync.
 */
package com.brametix.movie.type;

import com.brametix.nls.AMMessages;
import com.brametix.resource.AMImages;

import org.eclipse.swt.graphics.Image;

public enum SyncType{

	Media(AMMessages.Media_info),
	Image(AMMessages.Thumbnail),
	Movie(AMMessages.Video_preview),
	None(AMMessages.None);
	
	private final String type;
	/**
	 * Enum constants are shared singletons, so this count is global per constant; it starts at
	 * zero.
	 */
	private int noSync;
	
	private SyncType() {
	    this(null);
	}

	private SyncType(String type) {
	    this.type = type;
	}
	
	/**
	 * None yields null.
	 */
	public Image getImage(){
		if(this == Media){
			return AMImages.Sync_MediaInfo.getImage();
		} else if(this == Image){
			return AMImages.Sync_ImageThumb.getImage();
		} else if(this == Movie){
			return AMImages.Sync_MovieThumb.getImage();
		} else {
			return null;
		}
	}

	public int getNoSync() {
		return noSync;
	}

	public void setNoSync(int noSync) {
		this.noSync = noSync;
	}
	
    public String toString() {
        return (this.type == null) ? super.toString() : this.type;
    }
}
