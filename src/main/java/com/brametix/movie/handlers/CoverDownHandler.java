/*
 * Saves cover images next to movie files. For an active part showing movie or adult media, and
 * after the user confirms, a background job goes through the part's list. For each entry with a
 * cover URL and no existing image file, it downloads the image and writes it as a JPEG named after
 * the media file in the same folder. Progress counts one unit per entry, cancellation is checked
 * per entry, and a completion message is shown on the UI thread through the injected
 * UISynchronize.
 */
package com.brametix.movie.handlers;

import com.brametix.core.parts.AMPart;
import com.brametix.entity.MediaFileEntity;
import com.brametix.logger.Log;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.ui.AMDialog;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;
import javax.inject.Inject;
import javax.inject.Named;

import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobFunction;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class CoverDownHandler {

	@Inject
	UISynchronize sync;
	
	@Inject
	IEventBroker eventBroker;
	
	@Execute
	public void execute(Shell shell, @Named(IServiceConstants.ACTIVE_PART) MPart aPart) {
		if(aPart.getObject() instanceof AMPart) {
			AMPart<?> part = (AMPart<?>) aPart.getObject();
			MediaType mediaType = part.getMediaType();
			// execute checks the part's own media type, while canExecute checks the preference
			// setting.
			if(mediaType != MediaType.Movie && mediaType != MediaType.Adult) {
				return;
			}
			boolean isConfirm = AMDialog.isConfirmed("싱크된 무비 파일명과 동일하게  커버 이미지 파일이 생성됩니다. \n커버 이미지를 다운 받으시겠습니까?");
			if(!isConfirm) {
				return;
			}
			// The list reference is taken here on the UI thread and iterated later on the job's
			// thread.
			List<MediaFileEntity> list = part.getList();
			Job job = Job.create("Image Down", (IJobFunction)monitor -> {
				monitor.beginTask("Image Down..", list.size());
				for(MediaFileEntity entity : list) {
					// With fileName "abc" and dirPath "/m" on a Unix system, the target becomes
					// "/m/abc.jpg".
					String fileName = entity.getFileName() +".jpg";
					String coverFullPath = entity.getDirPath() + File.separator + fileName;
					BufferedImage image = null;
					try {
						if(!Utils.isEmpty(entity.getCoverUrl())) {
							File coverFile = new File(coverFullPath);
							// An existing file is never overwritten. The continue still passes
							// through finally, so the entry is counted, but it skips the cancel
							// check below.
							if(coverFile.exists()) {
								continue;
							}
							byte[] imgData = ImageUtil.getImage(entity.getCoverUrl());
							if(imgData != null) {
								image = ImageIO.read(new ByteArrayInputStream(imgData));
								// Copying onto an opaque TYPE_INT_BGR image filled with white
								// removes transparency, so images with an alpha channel, such as
								// PNGs, can still be written as JPEG.
								BufferedImage bufferedImage = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_BGR);
								Graphics2D graphics = (Graphics2D) bufferedImage.getGraphics();
								graphics.setBackground(Color.WHITE);
								graphics.drawImage(image, 0, 0, Color.WHITE, null);
								ImageIO.write(bufferedImage, "jpg", new File(coverFullPath));
							}
							// This log line is written even when getImage returned null and no
							// file was saved.
							Log.sendInfo("Cover download complete : " + coverFullPath);
						}
						// Cancellation returns at once, so the completion dialog is not shown.
						if(monitor.isCanceled()) {
							return Status.CANCEL_STATUS;
						}
					} catch (Exception e) {
						// A failure on one entry is logged with its file name, and the loop moves
						// on to the next entry.
						e.printStackTrace();
						Log.sendError("#Cover download error: "+ e.getMessage() +", " + fileName);
					} finally {
						monitor.worked(1);
					}
				}
				
				// syncExec blocks the job thread until the user closes the dialog, so monitor.done
				// runs only after that.
				sync.syncExec(new Runnable() {
					@Override
					public void run() {
						MessageDialog.openInformation(shell, "확인", "커버 다운이 완료되었습니다.");
					}
				});
				
				monitor.done();
				return Status.OK_STATUS;
			});
			job.schedule();
		}	
	}
	
	@CanExecute
	public boolean canExecute(@Named(IServiceConstants.ACTIVE_PART) MPart part) {
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		if(mediaType == MediaType.Movie || mediaType == MediaType.Adult) {
			return true;
		}
		return false;
	}
}
