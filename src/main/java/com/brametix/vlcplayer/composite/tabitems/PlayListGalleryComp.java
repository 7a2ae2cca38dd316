/*
 * Shows the player's current playlist as a single-group Nebula gallery and keeps the gallery's
 * selection in step with the player. dataLoading fills the gallery once from mainPlayer. Clicking
 * an item posts the play-movie-file-changed topic, and when that topic comes back through the
 * event broker, the matching item is selected. A deleted-entity topic removes the matching item,
 * and galleryClear frees item images before the gallery is emptied. The constructor builds the
 * host composite, so createUI, which runs after injection, has a parent for the gallery.
 */
package com.brametix.vlcplayer.composite.tabitems;

import com.brametix.core.fonts.AMFontType;
import com.brametix.core.fonts.AMFonts;
import com.brametix.core.util.TimeUtils;
import com.brametix.entity.FileTypeEntity;
import com.brametix.entity.IFileEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.ImageViewType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.util.MovieUtil;
import com.brametix.nebula.gallery.AMListItemRenderer2;
import com.brametix.ui.AMColor;
import com.brametix.util.Utils;
import com.brametix.vlcplayer.IAMRCPPlayer;
import com.brametix.vlcplayer.composite.IPlayerTabComposite;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class PlayListGalleryComp implements IPlayerTabComposite {

	Composite mainComposite;
	@Inject
	private IEventBroker eventBroker;

	protected Gallery gallery;
	IAMRCPPlayer mainPlayer;

	/**
	 * Set after the first full dataLoading; while it is true, later calls return at once and the
	 * playlist is not rebuilt.
	 */
	private boolean isLoaded = false;

	public PlayListGalleryComp(IAMRCPPlayer mainPlayer, Composite parent, final int style) {
		mainComposite = new Composite(parent, style);
		this.mainPlayer = mainPlayer;
	}

	@PostConstruct
	public void createUI() {

		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(1).applyTo(mainComposite);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		mainComposite.setLayoutData(data);

		gallery = new Gallery(mainComposite, SWT.V_SCROLL | SWT.SINGLE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);

		// Each item is drawn in a 350 by 90 tile; with auto margin on, the renderer spreads the
		// leftover width between tiles.
		DefaultGalleryGroupRenderer gr = new DefaultGalleryGroupRenderer();
		gr.setMinMargin(1);
		gr.setItemHeight(90);
		gr.setItemWidth(350);
		gr.setAutoMargin(true);
		gallery.setGroupRenderer(gr);

		AMListItemRenderer2 ir = new AMListItemRenderer2();
		ir.setDescriptionColor(AMColor.getColor(55, 55, 255));
		gallery.setItemRenderer(ir);
		gallery.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
				GalleryItem[] selection = gallery.getSelection();
				if (selection == null || selection.length < 1) {
					return;
				}

				GalleryItem item = selection[0];
				MovieFileEntity myFile = (MovieFileEntity) item.getData();
				if (myFile == null) {
					return;
				}

				if (e.count == 1) {
					eventBroker.post("TOPIC_BRAMETIX/Player/PLAY_MOVIE_FILE_CHANGED", myFile);
				} else if (e.count == 2) {

				}
			}

			@Override
			public void mouseUp(MouseEvent e) {
			}
		});

	}

	@Inject
	@Optional
	public void currentPlayerItemChanged(@UIEventTopic("TOPIC_BRAMETIX/Player/PLAY_MOVIE_FILE_CHANGED") final MovieFileEntity currentMovieFile) {
		selectionCurrentItem(currentMovieFile);
	}

	/**
	 * Walks each group and then its items, selecting the first item whose data equals the given
	 * entity; the break leaves only the inner loop, so any later groups are still scanned.
	 */
	private void selectionCurrentItem(MovieFileEntity currentMovieFile) {
		if (gallery.isDisposed() == false) {
			for (GalleryItem group : gallery.getItems()) {
				for (GalleryItem item : group.getItems()) {
					if (item.isDisposed() == false) {
						FileTypeEntity itemEntity = (FileTypeEntity) item.getData();
						if (itemEntity.equals(currentMovieFile)) {
							GalleryItem[] selItems = new GalleryItem[1];
							selItems[0] = item;
							gallery.setSelection(selItems);
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Images are disposed first because removeAll drops the items, and with them the only
	 * references to those images.
	 */
	protected void galleryClear() {
		if (gallery.isDisposed() == false) {
			// gallery.removeAll() 전에 꼭 dispose 를 시켜야 한다.
			for (GalleryItem group : gallery.getItems()) {
				for (GalleryItem item : group.getItems()) {
					Image image = item.getImage();
					if (image != null) {
						if (image.isDisposed() == false) {
							image.dispose();
						}
					}
				}
			}

			gallery.removeAll();
			gallery.clearAll(true);
		}

	}

	/**
	 * Removes only the first item whose data equals the deleted entity, then stops searching.
	 */
	@Inject
	@Optional
	public void removeGalleryItem(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") FileTypeEntity entity) {
		for (GalleryItem group : gallery.getItems()) {
			for (GalleryItem item : group.getItems()) {
				if (item.isDisposed() == false) {
					FileTypeEntity itemEntity = (FileTypeEntity) item.getData();
					if (itemEntity.equals(entity)) {
						removeItem(item);
						return;
					}
				}
			}
		}
	}

	/**
	 * Child items are removed by their index within their group, and top-level items by their
	 * index within the gallery; an index of -1 means the item is no longer attached, and nothing
	 * happens.
	 */
	private void removeItem(GalleryItem item) {
		GalleryItem parent = item.getParentItem();
		if (parent != null) {
			int index = parent.indexOf(item);
			if (index != -1)
				parent.remove(index);
		} else {
			int index = gallery.indexOf(item);
			if (index != -1)
				gallery.remove(index);
		}
	}

	@Override
	public void dataLoading() {

		if (isLoaded) {
			return;
		}

		List<MovieFileEntity> list = mainPlayer.getAllPlayList();

		// The old content is cleared before one new group is added, so after loading the gallery
		// holds exactly one group.
		galleryClear();

		GalleryItem group = new GalleryItem(gallery, SWT.NONE);

		group.setBackground(AMColor.getColor(90, 90, 90));
		group.setForeground(AMColor.getColor(250, 250, 250));
		Font boldFont = AMFonts.getDefaultBoldFont();
		group.setFont(boldFont);
		group.setText("현재 재생 목록");
		group.setExpanded(true);

		// Each entry is cast to MovieFileEntity; text slot 0 holds the file name, 1 the subtitle
		// and 2 the running time.
		for (IFileEntity entity : list) {

			MovieFileEntity myFile = (MovieFileEntity) entity;

			GalleryItem item = new GalleryItem(group, SWT.NONE);
			Image itemImage = MovieUtil.getMovieFileImage(myFile, ImageViewType.CoverAndThumb, item);
			if (itemImage != null) {
				item.setImage(itemImage);
			}

			item.setData(entity);

			String displayName = myFile.getFileName();
			item.setText(0, displayName);
			String subtitle = "";
			// Adult media show the part number in place of the title.
			if (MediaType.Adult.name().equals(myFile.getMediaType())) {
				subtitle = myFile.getPartNo();
			} else {

				subtitle = myFile.getTitle();
			}

			// A non-empty release date is appended in brackets, so title T and date R give "T
			// (R)"; with a title of "" this is " (R)", which the trim below turns into "(R)".
			if (Utils.isNotEmpty(myFile.getReleasedDate())) {
				subtitle = subtitle + " (" + myFile.getReleasedDate() + ")";
			}

			item.setText(1, subtitle.trim());

			// 동영상 길이
			myFile.getVideoLengthFile();
			String runningTime = TimeUtils.secondToFormatTime(myFile.getVideoLengthFile().intValue());
			item.setText(2, runningTime);
			item.setFont(AMFonts.getFont(AMFontType.Serif));

		}

		// The file the player reports as current is selected, so the gallery opens on what is
		// playing.
		selectionCurrentItem(mainPlayer.getCurrentFile());

		isLoaded = true;

	}

	@Override
	public Composite getControl() {
		return mainComposite;
	}

	@PreDestroy
	public void destroy() {
		System.out.println("playlistgallery destroy");
		// Disposing the composite also disposes the gallery as its child, which is why the gallery
		// is checked again before clearAll.
		if (mainComposite.isDisposed() == false)
			mainComposite.dispose();

		if (gallery.isDisposed() == false) {
			gallery.clearAll();
		}
	}

}
