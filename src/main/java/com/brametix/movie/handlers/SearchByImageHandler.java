/*
 * Opens an image search for the first selected gallery item. Its image bytes come from a file,
 * movie or actor entity and are written to a timestamp-named png in the system temp directory.
 * AMWebUtil builds a search URL from that file, and the system default handler opens the URL. A
 * missing image shows an error and stops before any file is written.
 */
package com.brametix.movie.handlers;

import com.brametix.entity.ActorEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.ImageViewType;
import com.brametix.ui.AMDialog;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;
import com.brametix.web.util.AMWebUtil;

import java.io.File;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

public class SearchByImageHandler {

	@Execute
	public void execute(Shell shell, @Named("org.eclipse.ui.selection") @Optional GalleryItem[] items) {
		if (items == null || items.length < 1)
			return;

		final File baseDir = new File(System.getProperty("java.io.tmpdir"));

		byte[] imgData = null;
		if (items[0].getData() instanceof MovieFileEntity) {
			MovieFileEntity entity = (MovieFileEntity) items[0].getData();
			// The preference picks thumbnail or cover. For any other value the cover is preferred,
			// with the thumbnail as fallback.
			ImageViewType imageViewType = AMPropService.getInstance().getImageViewType();
			if (imageViewType == ImageViewType.Thumbnail) {
				imgData = entity.getThumb();
			} else if (imageViewType == ImageViewType.Cover) {
				imgData = entity.getCover();
			} else {
				// 저장 이미지 타입을 모를 경우
				if (entity.getCover() != null)
					imgData = entity.getCover();
				else
					imgData = entity.getThumb();
			}
			if (imgData == null) {
				AMDialog.error("이미지를 찾을 수 없습니다. 커버 또는 썸네일 이미지를 만드세요.");
				return;
			}
		} else if (items[0].getData() instanceof MovieEntity) {
			MovieEntity entity = (MovieEntity) items[0].getData();
			imgData = entity.getCover();
			if (imgData == null) {
				AMDialog.error("커버 이미지가 존재하지 않습니다.");
				return;
			}
		} else if (items[0].getData() instanceof ActorEntity) {
			ActorEntity entity = (ActorEntity) items[0].getData();
			imgData = entity.getEntImage();
			if (imgData == null) {
				AMDialog.error("배우 이미지가 존재하지 않습니다.");
				return;
			}
		}

		// Selected data of any other type leaves imgData null and returns without a message.
		if (imgData == null)
			return;

		// The name is the current millisecond count, so calls in different milliseconds get
		// different files.
		final String fileName = System.currentTimeMillis() + ".png";
		final File saveFile = new File(baseDir, fileName);
		try {
			ImageUtil.saveToImageFile(saveFile.getCanonicalPath(), imgData);

			String searchUrl = AMWebUtil.getSearchUrlByImage(saveFile);

			// The temporary file is deleted only after a non-empty URL has been launched.
			if (Utils.isNotEmpty(searchUrl)) {
				Program.launch(searchUrl);

				// 사용 후에는 임시 이미지 파일은 제거
				if (saveFile.exists())
					saveFile.delete();

			} else {
				AMDialog.error("이미지 검색을 위한 데이타 구성에 실패하였습니다.");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any gallery-item array enables the command, even an empty one or one holding other data.
	 * execute returns early for those.
	 */
	@CanExecute
	public boolean canExecute(@Named("org.eclipse.ui.selection") Object selection) {
		if (selection instanceof GalleryItem[])
			return true;
		else
			return false;
	}
}
