/*
 * Runs three licence-gated popup handlers as a menu item would: @CanExecute and then @Execute in
 * one child context. A display-wide Show filter records the title of every dialog shell that
 * opens. Each test checks that the item was enabled, then that only the expected dialogs appeared.
 * It also checks that no file, database change, broker post or showPart call followed. The web
 * settings and the cached subtitle list are reread both in tearDown and inside the subtitle test,
 * so each test reads its own data folder.
 */
package com.brametix.movie.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuFactory;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.impl.AMDBConnection;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.app.AppDescriptor;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.SubTitleType;
import com.brametix.movie.handlers.sync.SubTitleSyncHandler;
import com.brametix.movie.helper.SubTitleHelper;
import com.brametix.nls.AMMessages;

/**
 * Popup jobs that need a licence, which the licence service refuses: the large cover view, the subtitle
 * download (refused after the subtitle is chosen) and all catalogue titles of an actor. Each is offered
 * in the menu, then shows its refusal and opens, writes or posts nothing.
 */
class LicencedMenuJobsTest {

	/**
	 * Data folder given to TestHome; the web settings file is written here and removed in
	 * tearDown.
	 */
	@TempDir
	Path home;
	/**
	 * Video files, cover images and the folder that acts as the subtitle server.
	 */
	@TempDir
	Path media;
	private PartHarness h;
	/** Titles of the (SWT) dialogs that opened. */
	private final List<String> dialogs = new ArrayList<>();
	/**
	 * Sees every widget's Show event. Only shells that have a parent shell are recorded, so only
	 * dialogs count toward the list.
	 */
	private final Listener shown = e -> {
		if(e.widget instanceof Shell shell && shell.getParent() != null){
			dialogs.add(shell.getText());
		}
	};

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		// Adult media type is stored before the harness is made.
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Adult.name());
		h = new PartHarness();
		// A display filter runs for Show events of every widget, including dialogs opened inside
		// the handler.
		h.display.addFilter(SWT.Show, shown);
	}

	@AfterEach
	void tearDown() throws Exception{
		Dialogs.pressEach(); // answers no more dialogs
		// The filter is removed before the harness closes, so the shells disposed by close are not
		// recorded.
		h.display.removeFilter(SWT.Show, shown);
		h.close();
		// The web file is removed first, so the reread that follows finds no subtitle URL left
		// from this test.
		Files.deleteIfExists(home.resolve(AppDescriptor.WEB_FILE_NAME));
		readWebAndSubtitlesAgain();
	}

	/** The web settings and the subtitle list are read once per run; read them from this data folder. */
	private static void readWebAndSubtitlesAgain() throws Exception{
		AppDescriptor.getInstance().webEntityRefresh();
		// Clearing the static INSTANCE by reflection makes the next SubTitleHelper use build the
		// list again from the current database.
		Field cached = SubTitleHelper.class.getDeclaredField("INSTANCE");
		cached.setAccessible(true);
		cached.set(null, null);
	}

	private MovieFileEntity file(String name, String partNo) throws Exception{
		MovieFileEntity file = new MovieFileEntity();
		file.setMediaType(MediaType.Adult.name());
		// A ten-byte placeholder video; the returned path is stored on the row.
		file.setFilePath(Files.write(media.resolve(name + ".mp4"), new byte[10]).toString());
		file.setPartNo(partNo);
		// CanSync is the status the subtitle test expects to remain after the refusal.
		file.setSubTitle(SubTitleType.CanSync.name());
		AMDB.getMediaFileDB().insertMediaFile(file);
		return file;
	}

	private GalleryItem[] items(Object data){
		// Three levels, matching a real gallery: gallery, then group, then the item that carries
		// the data.
		GalleryItem item = new GalleryItem(new GalleryItem(new Gallery(h.shell, SWT.MULTI), SWT.NONE), SWT.NONE);
		item.setData(data);
		return new GalleryItem[] {item};
	}

	/** Runs the handler from a popup menu item; whether the item was enabled. */
	private boolean runFromMenu(Class<?> handler, Object selection){
		IEclipseContext c = h.context.createChild();
		c.set(IServiceConstants.ACTIVE_SELECTION, selection);
		// A new empty MPart serves as the active part.
		c.set(IServiceConstants.ACTIVE_PART, MBasicFactory.INSTANCE.createPart());
		MMenuItem menuItem = MMenuFactory.INSTANCE.createDirectMenuItem();
		c.set(MMenuItem.class, menuItem);
		Object made = ContextInjectionFactory.make(handler, c);
		// Execute runs whatever CanExecute answers, so a refused job still shows its refusal; the
		// answer is returned for the test to check.
		boolean enabled = (Boolean) ContextInjectionFactory.invoke(made, CanExecute.class, c);
		ContextInjectionFactory.invoke(made, Execute.class, c);
		return enabled;
	}

	@Test
	void largeCoverIsOfferedButNotShown() throws Exception{
		MovieFileEntity file = file("ABC-123 cover", "ABC-123");
		// A cover image next to the video with the same base name.
		Files.write(media.resolve("ABC-123 cover.jpg"), new byte[] {1, 2, 3});
		// OK and Close answers are queued for any message boxes; the dialogs list must still stay
		// empty.
		Dialogs.pressEach("OK", "Close");
		assertTrue(runFromMenu(CoverLargeViewHandler.class, items(file)));
		h.settle();
		// No dialog opened at all.
		assertEquals(List.of(), dialogs);
	}

	@Test
	void subtitleIsChosenButNotDownloaded() throws Exception{
		// The server folder's file URI becomes urlSubTitleBase in the web settings file.
		Path server = Files.createDirectories(media.resolve("server"));
		Files.writeString(server.resolve("ABC-123.smi"), "<SAMI>subtitle</SAMI>");
		Files.writeString(home.resolve(AppDescriptor.WEB_FILE_NAME), "urlSubTitleBase=" + server.toUri());
		try(Connection c = AMDBConnection.getInstance().getConnection(DBType.MediaDB)){
			// fileSize 21 is the length of the subtitle text written above: 6 + 8 + 7 characters.
			c.createStatement().executeUpdate("INSERT INTO subtitle (partNo, fileName, fileExt, fileSize) VALUES ('ABC-123', 'ABC-123', 'smi', 21)");
		}
		// Rereads after the settings file and the row are written, so the handler sees the server
		// and the subtitle.
		readWebAndSubtitlesAgain();
		MovieFileEntity file = file("ABC-123 title", "ABC-123");

		// Runs 20 ms later, while the handler's chooser is open. It selects the first list entry
		// and presses the 싱크 button.
		h.display.timerExec(20, () -> { // the user picks the subtitle and presses 싱크
			for(Shell shell : h.display.getShells()){
				for(org.eclipse.swt.widgets.List list : PartHarness.find(shell, org.eclipse.swt.widgets.List.class)){
					list.select(0);
					// select() raises no event, so Selection is sent by hand before the button is
					// pressed.
					list.notifyListeners(SWT.Selection, new Event());
					PartHarness.find(shell, Button.class).stream().filter(b -> "싱크".equals(b.getText())).findFirst().orElseThrow()
							.notifyListeners(SWT.Selection, new Event());
				}
			}
		});
		// Yes and OK are queued for the message boxes that follow the choice.
		Dialogs.pressEach("Yes", "OK");
		assertTrue(runFromMenu(SubTitleSyncHandler.class, items(file)));
		h.settle();

		// Two dialogs, in order: the chooser, then the refusal message box.
		assertEquals(List.of("자막  싱크", "확인"), dialogs);
		// No subtitle was written next to the video, the stored status is unchanged, and nothing
		// was posted.
		assertFalse(Files.exists(media.resolve("ABC-123 title.smi")));
		assertEquals(SubTitleType.CanSync.name(), AMDB.getMovieFileDB().getMovieFile(file.getFilePath()).getSubTitle());
		assertTrue(h.broker.posted.isEmpty());
	}

	@Test
	void allTitlesOfAnActorAreRefused(){
		ActorEntity anna = new ActorEntity("Anna Bell");
		anna.setEntType(MediaType.Adult.name());
		Dialogs.pressEach("OK");
		assertTrue(runFromMenu(AllViewMediaHandler.class, items(anna)));

		// The only dialog is the licence message.
		assertEquals(List.of(AMMessages.Require_license), dialogs);
		// Neither the all-data load is posted nor any part shown.
		assertTrue(h.broker.payloads("TOPIC_BRAMETIX/ALL_DATA_LOADING").isEmpty());
		assertTrue(h.calls("EPartService.showPart").isEmpty());
	}
}
