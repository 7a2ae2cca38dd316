/*
 * Runs the update handler over the whole catalogue after storing files with actors. The first test
 * mixes actors with a site profile, one stored under another of its names, one the site lacks, an
 * adult actor with no file, and a movie actor. After Execute it checks the profile fields, the
 * main name in the file and in the actor table, and which unused actors went. The second test
 * starts from a file whose actor has no row at all.
 */
package com.brametix.movie.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.di.annotations.Execute;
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
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;

/**
 * "Update all actors" (main menu): the actors of the files get the profiles the actor site knows, an
 * actor stored under another of its names takes the main name in its works, and actors no file has
 * any more leave the list.
 */
class ActorUpdateTest {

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

	private static void actor(String name, MediaType type){
		ActorEntity a = new ActorEntity(name);
		a.setEntType(type.name());
		// Inserts without looking for an existing row first; each name is given once per test.
		AMDB.getActorDB().insertActor(a, DBType.AMDB);
	}

	private MovieFileEntity file(String name, String... actors){
		MovieFileEntity file = new MovieFileEntity();
		file.setMediaType(MediaType.Adult.name());
		file.setFilePath(home.resolve(name + ".mp4").toString());
		file.setEntName(AMJsonHelper.toJson(List.of(actors)));
		AMDB.getMediaFileDB().insertMediaFile(file);
		for(String a : actors){
			// Each actor of the file is stored as adult.
			actor(a, MediaType.Adult);
		}
		return file;
	}

	private static ActorEntity stored(String name){
		return AMDB.getActorDB().getActorByName(name, DBType.AMDB);
	}

	@Test
	void actorsGetTheSiteProfileAndTheMainNameAndUnusedOnesGo(){
		file("ABP-001", "Aya Kirishima", "Nobody Known");
		MovieFileEntity other = file("ABP-002", "Shirakawa Nanami");
		// No file names this actor, so the update must delete it.
		actor("Old Unused", MediaType.Adult);
		// A movie actor with no file stays, so the removal does not reach actors of another media
		// type.
		actor("Film Actor", MediaType.Movie);

		Dialogs.pressEach("Yes");
		// Made and run in the harness's root context, with no selection.
		Object handler = ContextInjectionFactory.make(ActorUpdateHandler.class, h.context);
		ContextInjectionFactory.invoke(handler, Execute.class, h.context);

		ActorEntity aya = stored("Aya Kirishima");
		assertEquals("아야 키리시마", aya.getEntNameKor());
		assertEquals("Japan", aya.getEntNation());
		assertEquals("84-58-86", aya.getBodySize());
		// The row under the other name is gone; the actor now lives under the main name, and the
		// file lists that name instead.
		assertNull(stored("Shirakawa Nanami"));
		assertEquals("白川ななみ", stored("Nanami Shirakawa").getEntNameJap());
		assertEquals(List.of("Nanami Shirakawa"), AMDB.getMovieFileDB().getMovieFile(other.getFilePath()).getEntNameList());
		// An actor the site does not know stays, with an empty name field rather than null.
		assertEquals("", stored("Nobody Known").getEntNameKor());
		assertNull(stored("Old Unused"));
		assertNotNull(stored("Film Actor"));
	}

	@Test
	void anActorOfAFileKnownToTheSiteUnderItsMainNameIsStoredUnderThatName(){
		MovieFileEntity file = new MovieFileEntity();
		file.setMediaType(MediaType.Adult.name());
		file.setFilePath(home.resolve("ABP-003.mp4").toString());
		file.setEntName(AMJsonHelper.toJson(List.of("Shirakawa Nanami")));
		// Unlike the file helper, no actor row is inserted here, so the update must create one
		// under the main name.
		AMDB.getMediaFileDB().insertMediaFile(file);

		Dialogs.pressEach("Yes");
		Object handler = ContextInjectionFactory.make(ActorUpdateHandler.class, h.context);
		ContextInjectionFactory.invoke(handler, Execute.class, h.context);

		assertEquals("白川ななみ", stored("Nanami Shirakawa").getEntNameJap());
		assertEquals(List.of("Nanami Shirakawa"), AMDB.getMovieFileDB().getMovieFile(file.getFilePath()).getEntNameList());
	}
}
