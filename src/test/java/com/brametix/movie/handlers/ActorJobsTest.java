/*
 * Runs the actor popup handlers as the workbench would. Each run builds a child context that holds
 * the selection and a blank active part, makes the handler by injection, invokes its Execute
 * method, and then reads the stored rows back. Dialogs are answered ahead of time, and the
 * broker's payloads on the refresh topic show what the handlers announced. Selections come either
 * as a list of actors, as the table hands them, or as gallery items whose data is the entity.
 */
package com.brametix.movie.handlers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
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
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.StudioEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;

/**
 * The actor popups (actor gallery, actor table, studio gallery): rename an actor in all works, give
 * an actor's works its nation, reset its photo, mark and unmark favourites.
 */
class ActorJobsTest {

	/**
	 * Topic on which the handlers post changed entities; each test compares its payloads.
	 */
	static final String REFRESH = "TOPIC_BRAMETIX/REFRESH_ENTITYITEM";

	@TempDir
	Path home;

	private PartHarness h;

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Adult.name());
		h = new PartHarness();
	}

	@AfterEach
	void tearDown(){
		h.close();
	}

	/** A stored file of the actors, and each actor stored. */
	private MovieFileEntity file(String name, String... actors){
		MovieFileEntity file = new MovieFileEntity();
		file.setMediaType(MediaType.Adult.name());
		file.setFilePath(home.resolve(name + ".mp4").toString());
		file.setEntName(com.brametix.model.json.AMJsonHelper.toJson(List.of(actors)));
		AMDB.getMediaFileDB().insertMediaFile(file);
		for(String actor : actors){
			// Actors already stored are not inserted again, so two files naming the same actor
			// share one row.
			if(AMDB.getActorDB().getActorByName(actor, DBType.AMDB) == null){
				ActorEntity a = new ActorEntity(actor);
				a.setEntType(MediaType.Adult.name());
				AMDB.getActorDB().insertActor(a, DBType.AMDB);
			}
		}
		return file;
	}

	private ActorEntity actor(String name){
		return AMDB.getActorDB().getActorByName(name, DBType.AMDB);
	}

	private MovieFileEntity row(MovieFileEntity file){
		return AMDB.getMovieFileDB().getMovieFile(file.getFilePath());
	}

	/** The selection of a gallery (actor or studio tab), as the gallery hands it. */
	private GalleryItem[] items(Object... data){
		// A gallery item needs a group. The entity items hang under it, and only those items are
		// returned.
		Gallery gallery = new Gallery(h.shell, SWT.MULTI);
		GalleryItem group = new GalleryItem(gallery, SWT.NONE);
		GalleryItem[] items = new GalleryItem[data.length];
		for(int i = 0; i < data.length; i++){
			items[i] = new GalleryItem(group, SWT.NONE);
			// The handlers read the entity from the item's data.
			items[i].setData(data[i]);
		}
		return items;
	}

	private IEclipseContext selection(Object selection){
		IEclipseContext c = h.context.createChild();
		// A fresh child context for each run, so one run's selection never leaks into the next;
		// the parent context is left untouched.
		c.set(IServiceConstants.ACTIVE_SELECTION, selection);
		// An empty part fills the active-part slot for handlers that inject it.
		c.set(IServiceConstants.ACTIVE_PART, MBasicFactory.INSTANCE.createPart());
		return c;
	}

	private Object run(Class<?> handler, Object selection){
		IEclipseContext c = selection(selection);
		// make injects the new handler, then Execute is invoked with the same context. The
		// instance is returned for later CanExecute checks.
		Object made = ContextInjectionFactory.make(handler, c);
		ContextInjectionFactory.invoke(made, Execute.class, c);
		return made;
	}

	@Test
	void renameFromTheActorTableChangesEveryWork(){
		MovieFileEntity both = file("one", "Anna Bell", "Lily Rose");
		MovieFileEntity other = file("two", "Lily Rose");
		// The typed name has a trailing space and the stored result has none, so the rename must
		// trim it.
		Dialogs.enter("Anna Belle ");
		// OK for the name dialog, then Yes for the confirm.
		Dialogs.pressEach("OK", "Yes");
		run(EntNameChangeHandler.class, List.of((EntEntity) actor("Anna Bell")));

		// The other actor and the order of the list stay; only the renamed name changes.
		assertEquals(List.of("Anna Belle", "Lily Rose"), row(both).getEntNameList());
		assertEquals(List.of("Lily Rose"), row(other).getEntNameList());
		// The old row is gone and one under the new name exists, so it is a rename, not a copy.
		assertNull(actor("Anna Bell"));
		assertNotNull(actor("Anna Belle"));
	}

	@Test
	void nationOfTheActorGoesToItsWorksOnly(){
		MovieFileEntity hers = file("one", "Anna Bell");
		MovieFileEntity other = file("two", "Lily Rose");
		ActorEntity anna = actor("Anna Bell");
		anna.setEntNation("Japan");
		// The nation is stored on the actor first, and the handler takes it from the stored actor.
		AMDB.getActorDB().updateActorById(anna, DBType.AMDB);

		Dialogs.pressEach("Yes", "OK");
		run(AllMovieNationChangeHandler.class, items(actor("Anna Bell")));
		assertEquals("Japan", row(hers).getRegion());
		// The file of the other actor must not get the nation.
		assertFalse("Japan".equals(row(other).getRegion()));
	}

	@Test
	void photoResetClearsTheStoredImageAndRefreshes(){
		file("one", "Anna Bell");
		ActorEntity anna = actor("Anna Bell");
		anna.setEntImage(new byte[] {1, 2, 3});
		AMDB.getActorDB().updateActorImage(anna, DBType.AMDB);
		assertArrayEquals(new byte[] {1, 2, 3}, actor("Anna Bell").getEntImage());

		GalleryItem[] selected = items(actor("Anna Bell"));
		Dialogs.pressEach("Yes");
		run(ActorImageResetHandler.class, selected);

		assertNull(actor("Anna Bell").getEntImage());
		// The gallery item still has an image after the reset.
		assertNotNull(selected[0].getImage());
		// Exactly one refresh, carrying the item's own entity.
		assertEquals(List.of(selected[0].getData()), h.broker.payloads(REFRESH));
	}

	@Test
	void favouriteMarkOfActorsAndStudiosAndTheSharedMenuSlot(){
		file("one", "Anna Bell", "Lily Rose");
		GalleryItem[] actors = items(actor("Anna Bell"), actor("Lily Rose"));
		StudioEntity studio = new StudioEntity();
		studio.setStudioName("Site");
		GalleryItem[] studios = items(studio);
		MMenuItem slot = MMenuFactory.INSTANCE.createHandledMenuItem();

		// Kept for the CanExecute checks below.
		Object regist = run(FavRegistHandler.class, actors);
		run(FavRegistHandler.class, studios);
		// Favouriting sets the rate to 6 for both actors and the studio, and the three entities
		// post three refreshes in all.
		assertEquals(6, actor("Anna Bell").getMyRate());
		assertEquals(6, actor("Lily Rose").getMyRate());
		assertEquals(6, AMDB.getStudioDB().getStudioByMaker("Site").getMyRate());
		assertEquals(3, h.broker.payloads(REFRESH).size());

		// one menu slot: after registering only "remove" is offered
		assertFalse(canExecute(regist, actors, slot));
		// The CanExecute call hides the menu item as well as returning false, which lets register
		// and remove share one slot.
		assertFalse(slot.isVisible());
		Object remove = ContextInjectionFactory.make(FavRemoveHandler.class, selection(actors));
		assertTrue(canExecute(remove, actors, slot));
		assertTrue(slot.isVisible());

		// Removing sets every rate back to 0, after which register is offered again.
		run(FavRemoveHandler.class, actors);
		run(FavRemoveHandler.class, studios);
		assertEquals(0, actor("Anna Bell").getMyRate());
		assertEquals(0, actor("Lily Rose").getMyRate());
		assertEquals(0, AMDB.getStudioDB().getStudioByMaker("Site").getMyRate());
		assertTrue(canExecute(regist, actors, slot));
	}

	private boolean canExecute(Object handler, Object selection, MMenuItem item){
		IEclipseContext c = selection(selection);
		// The menu item goes into the context so that the handler can set its visibility.
		c.set(MMenuItem.class, item);
		return (Boolean) ContextInjectionFactory.invoke(handler, CanExecute.class, c);
	}
}
