/*
 * Static helpers that tell whether a media type counts as a movie and turn stored image bytes into
 * SWT images. When bytes are missing or fail to decode, they fall back to bundled placeholder
 * images. Some images are registered through GUIHelper.addDisposer against the caller's widget and
 * some are returned without that, depending on the path taken.
 */
package com.brametix.movie.util;

import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.ImageViewType;
import com.brametix.model.type.MediaType;
import com.brametix.resource.AMImages;
import com.brametix.ui.GUIHelper;

import java.io.ByteArrayInputStream;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

public class MovieUtil {

	public static boolean isMovieType(MediaType mediaType){
		// Only Adult, TV and Movie give true; any other value, including null, gives false.
		if(mediaType == MediaType.Adult || mediaType == MediaType.TV || mediaType == MediaType.Movie){
			return true;
		}
		return false;
	}
	
	/**
	 * 배우 이미지 가져오기
	 * @param entImage
	 * @param disposeTarget
	 * @return
	 */
	public static Image getActorImage(byte[] entImage, Widget disposeTarget){
		Image image = null;
		
		if(entImage == null){
			// Missing bytes give the actor placeholder instead of null.
			image = AMImages.Actor_None.getDescriptor().createImage();
		}else{
			try {
				// Any exception while decoding, such as corrupt bytes, falls back to the same
				// placeholder, so a broken picture still yields an image.
				image = new Image(Display.getDefault(), new ByteArrayInputStream(entImage));
			} catch (Exception e) {
				e.printStackTrace();
				image = AMImages.Actor_None.getDescriptor().createImage();
			}
		}
		
		// Both the decoded image and either placeholder are registered here, unlike the
		// placeholder paths in getMovieFileImage.
		GUIHelper.addDisposer(disposeTarget, image);
		
		return image;
	}
	
	/**
	 * 영화 파일의 Cover/Thumnail 이미지 가져오기
	 * 
	 * @param entity
	 *            {@link MovieFileEntity}
	 * @param imageViewType
	 *            {@link ImageViewType}
	 * @param disposeTarget
	 * @return 이미지
	 */
	public static Image getMovieFileImage(MovieFileEntity entity, ImageViewType imageViewType, Widget disposeTarget) {
		// A null entity gives null rather than a placeholder.
		if (entity == null) {
			return null;
		}

		byte[] cover = entity.getCover();
		byte[] thumb = entity.getThumb();
		
		Image image = null;
		ByteArrayInputStream is = null;
		try {
			// Cover uses only the cover bytes and Thumbnail only the thumb bytes. CoverAndThumb
			// prefers the cover, then the thumb, then the cover placeholder; for example, a null
			// cover with a present thumb decodes the thumb.
			if (imageViewType == ImageViewType.Cover && cover != null) {
				is = new ByteArrayInputStream(cover);
				image = new Image(GUIHelper.getDisplay(), is);
				
			} else if (imageViewType == ImageViewType.Thumbnail && thumb != null) {
				is = new ByteArrayInputStream(thumb);
				image = new Image(GUIHelper.getDisplay(), is);
				
			} else if (imageViewType == ImageViewType.CoverAndThumb) {
				if (cover != null) {
					is = new ByteArrayInputStream(cover);
					image = new Image(GUIHelper.getDisplay(), is);
				} else if (thumb != null) {
					is = new ByteArrayInputStream(thumb);
					image = new Image(GUIHelper.getDisplay(), is);
				}else{
					image = AMImages.None_Image_Cover.getDescriptor().createImage();
				}
				
			} else {
				//이미지 데이터가 없으면 기본 이미지 반환 (dispose 등록 없음)
				if(imageViewType == ImageViewType.Thumbnail){
					// This branch is also reached when imageViewType is null, which yields the
					// cover placeholder.
					return AMImages.None_Image_Thumb.getDescriptor().createImage();
				}else{
					return AMImages.None_Image_Cover.getDescriptor().createImage();
				}
				
			}
			
			// Reached only from the decoding branches and the CoverAndThumb placeholder, so that
			// one placeholder is registered while the else-branch placeholders are not.
			GUIHelper.addDisposer(disposeTarget, image);
			return image;
		} catch (Exception e) {
			e.printStackTrace();
			// The fallback after a decode failure is returned without registration. Only Thumbnail
			// gets the thumb placeholder; CoverAndThumb gets the cover one.
			if(imageViewType == ImageViewType.Thumbnail){
				image = AMImages.None_Image_Thumb.getDescriptor().createImage();
			}else{
				image = AMImages.None_Image_Cover.getDescriptor().createImage();
			}
			return image;
		}
	}
}
