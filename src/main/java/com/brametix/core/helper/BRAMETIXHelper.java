package com.brametix.core.helper;

import java.io.ByteArrayInputStream;

import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;

import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.ImageViewType;
import com.brametix.resource.AMImages;
import com.brametix.ui.GUIHelper;

/**
 * Images of the program's entities for gallery items.
 */
public class BRAMETIXHelper {

	private BRAMETIXHelper() {
	}

	/**
	 * The image of a file for a gallery item, by view type: the cover, the thumbnail, or for
	 * CoverAndThumb the cover else the thumbnail; the blank cover or thumbnail picture when there is no
	 * such image or it cannot be read. The image is new and is disposed with the item.
	 */
	public static Image getMovieFileImage(MovieFileEntity entity, ImageViewType imageViewType, GalleryItem item) {
		byte[] data = null;
		if(entity != null) {
			if(imageViewType == ImageViewType.Thumbnail) {
				data = entity.getThumb();
			} else if(imageViewType == ImageViewType.CoverAndThumb) {
				data = entity.getCover() != null ? entity.getCover() : entity.getThumb();
			} else {
				data = entity.getCover();
			}
		}
		Image image = null;
		if(data != null) {
			try {
				image = new Image(GUIHelper.getDisplay(), new ByteArrayInputStream(data));
			} catch(SWTException e) {
				image = null;
			}
		}
		if(image == null) {
			AMImages blank = imageViewType == ImageViewType.Thumbnail ? AMImages.None_Image_Thumb : AMImages.None_Image_Cover;
			image = blank.getDescriptor().createImage();
		}
		if(item != null) {
			GUIHelper.addDisposer(item, image);
		}
		return image;
	}
}
