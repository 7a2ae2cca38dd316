package com.brametix.app.parts;

import java.io.ByteArrayInputStream;
import java.util.List;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import com.brametix.core.parts.AMPart;
import com.brametix.entity.AMEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.ImageFileEntity;
import com.brametix.entity.IndexEntity;
import com.brametix.entity.MediaFileEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;

/**
 * Shows the picture of the chosen entity, fitted into the part: the cover of a file or title (a
 * title's cover is downloaded when only its address is known), the thumbnail of a file without a
 * cover, the picture file itself for an image file, the frame of a similar-image hit and the photo of an
 * actor. The first entity of a selection counts; the label names it. Other entities (folders,
 * categories, ...) leave the picture as it is.
 */
public class ImageViewPart extends AMPart<AMEntity> {

	private Canvas canvas;
	private Image image;
	/** Counts the loads, so a download that finishes late does not replace a newer picture. */
	private int loadNo;

	@PostConstruct
	public void postConstruct(Composite parent) {
		parent.setLayout(new FillLayout());
		canvas = new Canvas(parent, SWT.DOUBLE_BUFFERED);
		canvas.addPaintListener(e -> paint(e.gc));
		canvas.addListener(SWT.Resize, e -> canvas.redraw());
	}

	/** Selections of a sub view (e.g. the search results of the manual sync) are shown too. */
	@Inject
	@Optional
	void subEntitySelected(@UIEventTopic("TOPIC_BRAMETIX/SELECTEDSUB_ENTITY_ITEM") List<?> entityList) {
		if(entityList != null && !entityList.isEmpty() && entityList.get(0) instanceof AMEntity) {
			show((AMEntity) entityList.get(0));
		}
	}

	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		show((AMEntity) entityList.get(0));
	}

	private void show(AMEntity entity) {
		// entities without a picture (folders, categories, ...) leave the shown one
		boolean hasPicture = entity instanceof MediaFileEntity || entity instanceof MovieEntity
				|| entity instanceof IndexEntity || entity instanceof EntEntity;
		if(!hasPicture || canvas == null || canvas.isDisposed()) {
			return;
		}
		int no = ++loadNo;
		if(mPart != null) {
			mPart.setLabel(entity.getDisplayName());
		}
		byte[] data = imageData(entity);
		if(data == null && entity instanceof MovieEntity && Utils.isNotEmpty(((MovieEntity) entity).getCoverUrl())) {
			String url = ((MovieEntity) entity).getCoverUrl();
			setImage(null);
			Job job = Job.create("Cover", monitor -> {
				byte[] downloaded = ImageUtil.getImage(url);
				canvas.getDisplay().asyncExec(() -> {
					if(no == loadNo && !canvas.isDisposed()) {
						setImage(downloaded);
					}
				});
			});
			job.setSystem(true);
			job.schedule();
			return;
		}
		setImage(data);
	}

	/** The picture bytes the entity holds, or null. */
	private static byte[] imageData(AMEntity entity) {
		if(entity instanceof ImageFileEntity) {
			byte[] data = ImageUtil.getImage(((ImageFileEntity) entity).getFilePath());
			return data != null ? data : ((ImageFileEntity) entity).getCover();
		}
		if(entity instanceof MovieFileEntity) {
			MovieFileEntity file = (MovieFileEntity) entity;
			return file.getCover() != null ? file.getCover() : file.getThumb();
		}
		if(entity instanceof MediaFileEntity) {
			return ((MediaFileEntity) entity).getCover();
		}
		if(entity instanceof MovieEntity) {
			return ((MovieEntity) entity).getCover();
		}
		if(entity instanceof IndexEntity) {
			return ((IndexEntity) entity).getImageData();
		}
		if(entity instanceof EntEntity) {
			return ((EntEntity) entity).getEntImage();
		}
		return null;
	}

	private void setImage(byte[] data) {
		disposeImage();
		if(data != null) {
			try {
				image = new Image(canvas.getDisplay(), new ByteArrayInputStream(data));
			} catch(SWTException e) {
				image = null;
			}
		}
		canvas.redraw();
	}

	/** Draws the picture as large as fits, keeping its proportions, centred. */
	private void paint(GC gc) {
		if(image == null || image.isDisposed()) {
			return;
		}
		Rectangle area = canvas.getClientArea();
		Rectangle size = image.getBounds();
		if(area.width <= 0 || area.height <= 0 || size.width <= 0 || size.height <= 0) {
			return;
		}
		double scale = Math.min((double) area.width / size.width, (double) area.height / size.height);
		int width = (int) Math.round(size.width * scale);
		int height = (int) Math.round(size.height * scale);
		gc.setInterpolation(SWT.HIGH);
		gc.drawImage(image, 0, 0, size.width, size.height, area.x + (area.width - width) / 2, area.y + (area.height - height) / 2, width, height);
	}

	@PreDestroy
	public void dispose() {
		disposeImage();
	}

	private void disposeImage() {
		if(image != null && !image.isDisposed()) {
			image.dispose();
		}
		image = null;
	}
}
