/*
 * Checks library organising from the popups: moving selected files into an actor folder, and
 * adding and removing "Virtual:" wish-list rows for titles not owned. Each run wraps the selected
 * entities in gallery items, puts them into a child context with an active part and the move-type
 * parameter, and invokes the handler through injection. Dialog answers are queued with
 * Dialogs.pressEach, and the list dialog is driven by a polling timer that must be armed before
 * the run that opens it. The wish-list test then loads the studio table to check the virtual and
 * owned flags, and clicks a row to check the selection that popup handlers get.
 */
package com.brametix.movie.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuFactory;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.core.parts.AMPart;
import com.brametix.core.service.AMHistoryService;
import com.brametix.core.service.PartsHelper;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.impl.Jdbc;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.entity.StudioEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.helper.MovieFolderLoader;
import com.brametix.movie.parts.moviedb.MovieTablePart;
import com.brametix.movie.parts.sync.SyncInfoDetailHandler;
import com.brametix.nls.AMMessages;

/**
 * Organising the library from the file and catalogue popups: moving files into actor folders and
 * keeping the wish list of titles not owned ("Virtual:" rows).
 */
class FileOrganiseJobsTest {

	/**
	 * Both scene names carry the performer chosen later, so both videos and the first scene's
	 * subtitle move.
	 */
	static final String SCENE_1 = "Site.21.03.15.Anna.Bell.And.Lily.Rose.Hot.Day.XXX.1080p";
	static final String SCENE_2 = "Site.21.04.01.Lily.Rose.Cool.Night.XXX.1080p";

	@TempDir
	Path home;
	@TempDir
	Path media;

	private PartHarness h;

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Adult.name());
		h = new PartHarness();
		// Handlers inject the history service; it is built on the harness broker so its events are
		// recorded there too.
		h.context.set(AMHistoryService.class, new AMHistoryService(h.broker));
	}

	@AfterEach
	void tearDown(){
		h.close();
	}

	/**
	 * One new gallery and group per call; each data object becomes one item, in the given order.
	 */
	private GalleryItem[] items(Object... data){
		Gallery gallery = new Gallery(h.shell, SWT.MULTI);
		GalleryItem group = new GalleryItem(gallery, SWT.NONE);
		return Arrays.stream(data).map(d -> {
			GalleryItem item = new GalleryItem(group, SWT.NONE);
			item.setData(d);
			return item;
		}).toArray(GalleryItem[]::new);
	}

	private void run(Class<?> handler, Object selection, String moveType){
		// Per-run values live in a child context, so h.context keeps only the shared services.
		IEclipseContext c = h.context.createChild();
		c.set(IServiceConstants.ACTIVE_SELECTION, selection);
		c.set(IServiceConstants.ACTIVE_PART, MBasicFactory.INSTANCE.createPart());
		c.set("com.brametix.app.commandparameter.FileMoveType", moveType);
		ContextInjectionFactory.invoke(ContextInjectionFactory.make(handler, c), Execute.class, c);
	}

	/** Picks the entry in the list dialog that opens next and presses its button, as the user does. */
	private void chooseInListDialog(String entry, String button){
		// The dialog opens only once run blocks in its event loop, so this timer re-arms itself
		// every 100 ms until a visible shell holds a List; it then selects the entry, fires
		// Selection so the dialog sees the change, and presses the button whose text matches.
		h.display.timerExec(100, new Runnable(){
			@Override
			public void run(){
				for(Shell shell : h.display.getShells()){
					List list = shell.isVisible() ? Dialogs.widget(shell, List.class, l -> true) : null;
					if(list != null){
						list.setSelection(list.indexOf(entry));
						list.notifyListeners(SWT.Selection, new Event());
						Dialogs.widget(shell, Button.class, b -> button.equals(b.getText())).notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				h.display.timerExec(100, this);
			}
		});
	}

	@Test
	void filesOfTheChosenActorMoveIntoItsFolderWithTheirSubtitles() throws Exception{
		Files.writeString(media.resolve(SCENE_1 + ".mp4"), "video");
		Files.writeString(media.resolve(SCENE_1 + ".srt"), "subtitle");
		Files.writeString(media.resolve(SCENE_2 + ".mp4"), "video");
		// Loads the media folder as the folder tree would, giving the file entities used as the
		// selection.
		Map<String, MovieFileEntity> loaded = new MovieFolderLoader(new MyFileFolder(media.toString(), MediaType.Adult.name()),
				MediaType.Adult, true, false).folderDataLoading(null, false);
		GalleryItem[] selected = items(loaded.values().toArray());

		// no region on the files: nothing to move to
		Dialogs.pressEach("OK");
		// "OK" closes the message shown when the files have no region; the file stays put.
		run(MoveFileToFolderHandler.class, selected, "Region");
		assertTrue(Files.exists(media.resolve(SCENE_1 + ".mp4")));

		// Armed before the run, so it fires while the list dialog is open; "Yes" and "OK" then
		// confirm the move and close the result.
		chooseInListDialog("Lily Rose", AMMessages.Move);
		Dialogs.pressEach("Yes", "OK");
		run(MoveFileToFolderHandler.class, selected, "Actor");

		// Files land in the actor's folder inside the "[배우]" folder of the media folder.
		Path target = media.resolve("[배우]").resolve("Lily Rose");
		for(String moved : new String[] {SCENE_1 + ".mp4", SCENE_1 + ".srt", SCENE_2 + ".mp4"}){
			assertTrue(Files.exists(target.resolve(moved)), moved);
			assertFalse(Files.exists(media.resolve(moved)), moved);
		}
		// The moved video's row now sits under its new canonical path and none is left under the
		// old one.
		assertNotNull(AMDB.getMovieFileDB().getMovieFile(target.resolve(SCENE_2 + ".mp4").toFile().getCanonicalPath()));
		assertNull(AMDB.getMovieFileDB().getMovieFile(media.resolve(SCENE_2 + ".mp4").toFile().getCanonicalPath()));
		// Two deleted events, as many as the videos moved.
		assertEquals(2, h.broker.payloads("TOPIC_BRAMETIX/DELETED_ENTITYITEM").size());
	}

	@Test
	void wishListAddsOnlyTitlesNotOwnedAndRemovesThemAgain(){
		// An owned file with part number ABP-200, so the selected entity with that number counts
		// as owned and gets no wish row.
		MovieFileEntity owned = new MovieFileEntity();
		owned.setMediaType(MediaType.Adult.name());
		owned.setFilePath(media.resolve("ABP-200.mp4").toString());
		owned.setPartNo("ABP-200");
		owned.setMaker("Prestige");
		AMDB.getMediaFileDB().insertMediaFile(owned);
		MovieEntity wanted = new MovieEntity();
		wanted.setPartNo("ABP-100");
		wanted.setTitle("Wanted Title");
		wanted.setMediaType(MediaType.Adult.name());
		wanted.setMaker("Prestige");
		MovieEntity had = new MovieEntity();
		had.setPartNo("ABP-200");
		GalleryItem[] selected = items(wanted, had);

		// "OK" closes the message the add shows.
		Dialogs.pressEach("OK");
		run(VirtualListAddHandler.class, selected, null);
		// A wish is stored as a file row whose path is "Virtual:" followed by the part number.
		MovieFileEntity wish = AMDB.getMovieFileDB().getMovieFile("Virtual:ABP-100");
		assertEquals("Wanted Title", wish.getTitle());
		assertEquals(MediaType.Adult.name(), wish.getMediaType()); // "[All]" views find it by its type
		assertNull(AMDB.getMovieFileDB().getMovieFile("Virtual:ABP-200"));
		// The add marks the selected entity itself as virtual, and only the title not owned.
		assertTrue(wanted.isVirtual());
		assertFalse(had.isVirtual());

		// the studio's "[ALL]" table marks the wished title virtual, not owned, and the owned one owned
		for(String partNo : new String[] {"ABP-100", "ABP-200"}){
			// Both titles go straight into the movie table under the same maker, so the studio's
			// table lists them.
			Jdbc.update(DBType.MediaDB, "INSERT INTO movie (partNo, maker, mediaType) VALUES (?, ?, 'Adult')", partNo, "Prestige");
		}
		MovieTablePart table = h.make(MovieTablePart.class, PartsHelper.DB_FAMILY + "Table");
		// Delivering the studio on the all-data topic makes the table load that maker's titles.
		h.deliver(table, "TOPIC_BRAMETIX/ALL_DATA_LOADING", new StudioEntity("Prestige"));
		assertEquals(java.util.List.of("ABP-100 true false", "ABP-200 false true"),
				table.getList().stream().map(m -> m.getPartNo() + " " + m.isVirtual() + " " + m.isHasFile()).sorted().toList());

		// The same selection again: only the Virtual row goes and the owned file's row stays; the
		// add and the delete each sent one refresh event.
		run(VirtualListDelHandler.class, selected, null);
		assertNull(AMDB.getMovieFileDB().getMovieFile("Virtual:ABP-100"));
		assertNotNull(AMDB.getMovieFileDB().getMovieFile(owned.getFilePath()));
		assertFalse(wanted.isVirtual());
		assertEquals(2, h.broker.payloads("TOPIC_BRAMETIX/REFRESH_ENTITYITEM").size());

		// a row clicked in the catalogue table is the selection the popup's handlers read
		table.getList().clear();
		table.getList().addAll(java.util.List.of(wanted, had));
		NatTable grid = table.getNatTable();
		grid.refresh();
		Event click = new Event();
		click.button = 1;
		// Five pixels in from the column's start, so the press lands inside a cell and not on its
		// border.
		click.x = grid.getStartXOfColumnPosition(4) + 5;
		// the first row under the (hidden) group-by header and the column header
		click.y = grid.getStartYOfRowPosition(2) + 5;
		grid.notifyListeners(SWT.MouseDown, click);
		// The fake selection service records setSelection; its first call carries the clicked
		// rows.
		Object chosen = h.calls("ESelectionService.setSelection").get(0)[0];
		assertEquals(java.util.List.of(wanted), chosen);
		// The clicked selection must enable the popup's handlers, with the table's model part as
		// the active part.
		assertTrue(new VirtualListAddHandler().canExecute(MMenuFactory.INSTANCE.createDirectMenuItem(), h.part(table), chosen));
		assertTrue(new SyncInfoDetailHandler().canExecute(chosen));
		// The table publishes the selected entity later, so the test polls for it.
		h.waitFor(() -> h.broker.payloads(AMPart.TOPIC_SELECTED_ENTITY).contains(wanted));
	}
}
