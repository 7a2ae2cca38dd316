/*
 * Extracts thumbnails from a movie file, shows them in a gallery so the user can pick one, and
 * returns the picked image's encoded bytes through getThumbData. createDialogArea builds the
 * gallery and then calls createThumbail on the UI thread. createThumbail fills the shared
 * thumbList from JavaCVService and passes it to loading. loading turns each entry into a gallery
 * item whose data is the entry's raw byte array, and okPressed reads that array back. Gallery
 * images are SWT resources, so galleryClear disposes them before the gallery is refilled and again
 * when OK is pressed.
 */
package com.brametix.movie.dialog;

import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.javacv.entity.FaceDetectType;
import com.brametix.javacv.service.JavaCVService;
import com.brametix.model.type.MediaType;
import com.brametix.ui.AMDialog;
import com.brametix.ui.GUIHelper;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThumbDialog extends Dialog{
	private static final Logger logger = LoggerFactory.getLogger(ThumbDialog.class);
	Composite composite;
	Gallery gallery;
	String movieFilePath;
	/**
	 * Replaced as a whole by the extraction result in createThumbail, then iterated by loading.
	 */
	List<TimelineEntity> thumbList = new ArrayList<>();
	/**
	 * Stays null unless OK is pressed with at least one item selected, so callers should check for
	 * null after the dialog closes.
	 */
	byte[] thumbData;
	MovieFileEntity entity;
	MediaType mediaType;
	public ThumbDialog(final Shell parentShell, MediaType mediaType,  MovieFileEntity entity) {
		super(parentShell);
		movieFilePath = entity.getFilePath();
		this.entity = entity;
		this.mediaType = mediaType;
	}
	
	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("섬네일 변경하기");
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(1100, 680);
	}


	@Override
	protected Control createDialogArea(final Composite parent) {
		composite = (Composite) super.createDialogArea(parent);
		composite.setLayout(new FillLayout());
		
		// SWT.MULTI allows several selections, but okPressed only takes the first.
		gallery = new Gallery(composite, SWT.V_SCROLL | SWT.MULTI);
		// Custom Renderer
		final DefaultGalleryGroupRenderer gr = new DefaultGalleryGroupRenderer();
		// Each cell is a fixed 250x187 (about 4:3) with automatic margins. The group is always
		// expanded, so the single unnamed group created in loading never collapses.
		gr.setMinMargin(1);
		gr.setItemWidth(250);
		gr.setItemHeight(187);
		gr.setAutoMargin(true);
		gr.setAlwaysExpanded(true);
		gallery.setGroupRenderer(gr);
		
		// While the user interacts, the gallery paints at low quality and goes back to full
		// quality 500 ms after the interaction stops.
		gallery.setLowQualityOnUserAction(true);
		gallery.setHigherQualityDelay(500);
		
		final DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
		
		gallery.setItemRenderer(ir);
        
		// Extraction happens here, while the dialog area is being built, so opening the dialog
		// blocks until thumbnails are ready or have failed.
		createThumbail();
		
		return composite;
	}
	
	private void createThumbail() {
		// showWhile runs the runnable on the current UI thread and only shows a busy cursor, so
		// the UI does not respond during extraction.
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {
			@Override
			public void run() {
				try {
					// Requests thumbnails with no face detection and 12 as the last argument. The
					// result replaces any earlier list.
					thumbList = JavaCVService.getInstance().getImageThumb(mediaType, entity.getFilePath(), FaceDetectType.None , 12);
					logger.debug("thumbList no:"+thumbList.size());
					// An empty result or an exception shows a warning and leaves the gallery
					// empty.
					if (!thumbList.isEmpty()) {
						GUIHelper.syncExec(new Runnable() {
							@Override
							public void run() {
								loading();
							}
						});
					}else{
						GUIHelper.syncExec( ()-> AMDialog.warning(composite.getShell(), "섬네일 추출 오류", "섬네일 생성에 실패했습니다. 영상의 이상유무를 체크해주세요.")) ;
					}
				} catch (Exception e) {
					logger.error("thumbnail extraction failed", e);
					GUIHelper.syncExec( ()-> AMDialog.warning(composite.getShell(), "섬네일 추출 오류", "섬네일 생성에 실패했습니다. 영상의 이상유무를 체크해주세요.")) ;
				}

			}
		});
	}

	private void loading() {

		// Disposes and removes earlier items first, so a second call neither stacks old thumbnails
		// nor keeps their images alive.
		galleryClear();
		
		GalleryItem group = new GalleryItem(gallery, SWT.NONE);
		
		int i = 1;
		for(TimelineEntity tEntity : thumbList ){
			
			// The item is created before the null check, so an entry without image bytes still
			// shows up as a blank cell with no text.
			GalleryItem item = new GalleryItem(group, SWT.NONE);
			byte[] imgData = tEntity.getThumbImage();
			
			
			if(imgData!=null) {
				Image itemImage = new Image(Display.getDefault(), new ByteArrayInputStream(imgData));
				
				if(itemImage!=null) {
					item.setImage(itemImage);
					// The raw bytes, not the Image, are stored as item data. okPressed returns
					// them directly, so they stay usable after galleryClear disposes the Image.
					item.setData(imgData);
					GUIHelper.addDisposer(item, itemImage);
				}
	
				item.setText(tEntity.getThumbTimeStr());
			}
			else
				continue;
			
		}
		gallery.redraw();
		composite.layout(true,true);
		composite.pack();
	}

	
	@Override
	protected void okPressed() {
		GalleryItem[] items =  gallery.getSelection();
		if(items.length>0) {
			// Only the first selected item counts. With nothing selected, thumbData keeps its
			// previous value.
			thumbData = (byte[]) items[0].getData();
		}
		// Releases the thumbnail images before the dialog closes. The chosen bytes are already
		// held by thumbData.
		galleryClear();
		super.okPressed();
	}

	public byte[] getThumbData() {
		return thumbData;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		createButton(parent, OK, "적용", true);
		createButton(parent, CANCEL, "취소", false);
	}
	
	private void galleryClear() {
		// Items sit two levels deep, thumbnails under a group, so images are disposed per group
		// child, skipping any already disposed.
		for (GalleryItem group : gallery.getItems()) {
			for(GalleryItem item : group.getItems()) {
				Image image = item.getImage();
				
				if(image!=null && !image.isDisposed())
					image.dispose();
			}
		}
		
		// Drops the items themselves once their images have been released.
		gallery.removeAll();	
		gallery.clearAll(true);
	}
}
