/*
 * Shows the main player's current play list as one expanded group in a Nebula gallery, with one
 * list-style row per movie file showing its image, file name, and a title line. createUI builds
 * the gallery after injection, and dataLoading fills it once from the main player. After that the
 * gallery stays in step through the event broker: a single mouse press posts the play-file-changed
 * topic, and receiving that topic selects the matching row. Receiving the deleted-entity topic
 * removes the matching row.
 */
package com.brametix.vlcplayer.comps.internal;

import com.brametix.core.fonts.AMFontType;
import com.brametix.core.fonts.AMFonts;
import com.brametix.core.helper.BRAMETIXHelper;
import com.brametix.entity.FileTypeEntity;
import com.brametix.entity.IFileEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.ImageViewType;
import com.brametix.model.type.MediaType;
import com.brametix.ui.AMColor;
import com.brametix.util.Utils;
import com.brametix.vlcplayer.comps.IPlayerTabComposite;
import com.brametix.vlcplayer.player.IMainPlayer;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.gallery.ListItemRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class PlayListGalleryComp extends Composite implements
		IPlayerTabComposite {

	@Inject
	private IEventBroker eventBroker;

	/**
	 * Created in createUI, so every other method assumes createUI has already run.
	 */
	protected Gallery gallery;

	IMainPlayer mainPlayer;

	/**
	 * Set at the end of dataLoading so that later calls return at once; nothing in this class sets
	 * it back to false.
	 */
	private boolean isLoaded = false;

	public PlayListGalleryComp(IMainPlayer mainPlayer, Composite parent, int style) {
		super(parent, style);
		this.mainPlayer = mainPlayer;
	}

	/**
	 * Runs after field injection, so eventBroker is already set when the mouse listener uses it.
	 */
	@PostConstruct
	public void createUI() {
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).numColumns(1).applyTo(this);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		setLayoutData(data);

		gallery = new Gallery(this, SWT.V_SCROLL | SWT.SINGLE);
		GridDataFactory.fillDefaults().grab(true, true)
				.applyTo(gallery);

		// Rows are a fixed 420 by 90 pixels, and auto margin spreads the spare width between
		// columns.
		DefaultGalleryGroupRenderer gr = new DefaultGalleryGroupRenderer();
		gr.setMinMargin(1);
		gr.setItemHeight(90);
		gr.setItemWidth(420);
		gr.setAutoMargin(true);
		gallery.setGroupRenderer(gr);

		ListItemRenderer ir = new ListItemRenderer();
		ir.setDescriptionColor(AMColor.getColor(117, 55, 39));
		gallery.setItemRenderer(ir);

		gallery.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent paramMouseEvent) {
			}

			@Override
			public void mouseDown(MouseEvent paramMouseEvent) {
				GalleryItem selection[] = gallery.getSelection();
				if ((selection == null) || (selection.length < 1))
					return;

				GalleryItem item = selection[0];
				// The group header never gets data, so pressing it yields null and the method
				// returns here.
				MovieFileEntity myFile = (MovieFileEntity) item.getData();
				if (myFile == null)
					return;

				// Only a single press posts the topic, so the second press of a double click does
				// not post it again.
				if (paramMouseEvent.count == 1) {
					// This component also subscribes to this topic, so the post comes back to
					// currentPlayerItemChanged and reselects the row.
					eventBroker.post("TOPIC_BRAMETIX/Player/PLAY_MOVIE_FILE_CHANGED", myFile);
				} else if (paramMouseEvent.count > 1) {

				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent paramMouseEvent) {
			}
		});
	}

	@Inject
	@Optional
	public void currentPlayerItemChanged(@UIEventTopic("TOPIC_BRAMETIX/Player/PLAY_MOVIE_FILE_CHANGED") MovieFileEntity currentMovieFile) {
		selectionCurrentItem(currentMovieFile);
	}

	/**
	 * Walks groups, then the rows inside them. The break leaves only the inner loop, so any
	 * remaining groups are still scanned; with the one group that dataLoading builds, the search
	 * ends at the first equal row.
	 */
	private void selectionCurrentItem(MovieFileEntity currentMovieFile) {
		if (gallery.isDisposed())
			return;

		for (GalleryItem group : gallery.getItems()) {
			for (GalleryItem item : group.getItems()) {
				if (item.isDisposed())
					continue;

				FileTypeEntity itemEntity = ((FileTypeEntity) item.getData());

				if (itemEntity.equals(currentMovieFile)) {
					GalleryItem selItems[] = new GalleryItem[1];
					selItems[0] = item;
					gallery.setSelection(selItems);
					break;
				}
			}
		}
	}

	/**
	 * SWT images hold system resources that are not freed when their items are removed, so each
	 * row image is disposed before the items go.
	 */
	protected void galleryClear() {
		if (gallery.isDisposed())
			return;

		for (GalleryItem group : gallery.getItems()) {
			for (GalleryItem item : group.getItems()) {
				Image image = item.getImage();
				if ((image != null) && (!image.isDisposed())) {
					image.dispose();
				}
			}
		}
		gallery.removeAll();
		gallery.clearAll(true);
	}

	@Inject
	@Optional
	public void removeGalleryItem(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") FileTypeEntity entity) {
		for (GalleryItem group : gallery.getItems()) {
			for (GalleryItem item : group.getItems()) {
				if (item.isDisposed())
					continue;

				FileTypeEntity itemEntity = ((FileTypeEntity) item.getData());

				if (itemEntity.equals(entity)) {
					removeItem(item);
					return;
				}
			}
		}
	}

	/**
	 * Rows inside a group are removed through their parent item, and top-level items through the
	 * gallery itself; an index of -1 means the item is no longer attached, so nothing is removed.
	 */
	private void removeItem(GalleryItem item) {
		GalleryItem Parent = item.getParentItem();
		if (Parent != null) {
			int index = Parent.indexOf(item);
			if (index != -1)
				Parent.remove(index);
		} else {
			int index = gallery.indexOf(item);
			if (index != -1)
				gallery.remove(index);
		}
	}

	@Override
	public void dataLoading() {
		if (isLoaded)
			return;
		
		// Reads the play list before clearing, then rebuilds a single group holding all the rows.
		List<IFileEntity> list = mainPlayer.getAllPlayList();
		galleryClear();

		GalleryItem group = new GalleryItem(gallery, SWT.NONE);
		group.setBackground(AMColor.getColor(90, 90, 90));
		group.setForeground(AMColor.getColor(250, 250, 250));
		Font boldFont = AMFonts.getDefaultBoldFont();
		group.setFont(boldFont);
		group.setText("현재 재생 목록");
		group.setExpanded(true);

		for (IFileEntity entity : list) {
			// Assumes every play-list entry is a MovieFileEntity; any other type throws
			// ClassCastException.
			MovieFileEntity myFile = (MovieFileEntity) entity;
			GalleryItem item = new GalleryItem(group, 0);

			Image itemImage = BRAMETIXHelper.getMovieFileImage(myFile, ImageViewType.CoverAndThumb, item);
			// With no image, the row shows only its text.
			if (itemImage != null) {
				item.setImage(itemImage);
			}
			item.setData(entity);

			String displayName = myFile.getFileName();
			item.setText(0, displayName);

			// The second line uses the part number for adult media and the title otherwise, with
			// the released date appended in parentheses; trim drops the leading space left when
			// the base text is empty.
			String text = "";
			if (MediaType.Adult.name().equals(myFile.getMediaType())) {
				text = myFile.getPartNo();
			} else {
				text = myFile.getTitle();
			}

			if (Utils.isNotEmpty(myFile.getReleasedDate())) {
				text += " (" + myFile.getReleasedDate() + ")";
			}
			item.setText(1, text.trim());

			item.setFont(AMFonts.getFont(AMFontType.Serif));
		}

		// Highlights the file that is already playing, since no change event has arrived for it
		// yet.
		selectionCurrentItem(mainPlayer.getCurrentFile());
		isLoaded = true;
	}
}
