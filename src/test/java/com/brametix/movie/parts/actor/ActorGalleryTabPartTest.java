/*
 * Drives ActorGalleryTabPart through a PartHarness. Actors are inserted straight into the actor
 * table and the part is made. Then a media type change followed by a BRINGTOTOP event rebuilds its
 * tabs. Each tab other than Fav is selected and sent a Selection event before the test waits for
 * its list to be non-empty. The last step deletes an actor through DeleteHandler and delivers the
 * broker's delete payload to the part.
 */
package com.brametix.movie.parts.actor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.core.service.PartsHelper;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.EntEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.handlers.DeleteHandler;
import com.brametix.movie.parts.actor.internal.ActorGalleryTabItem;

/**
 * Browsing actors: after the media type changes (a folder of another type was chosen), bringing the
 * actor part to the top builds the Fav tab and one tab per nation group with its actor count; each tab
 * lists its actors (an actor without a nation in the ETC tab). An actor deleted from the popup leaves
 * its tab at once.
 */
class ActorGalleryTabPartTest {

	@TempDir
	Path home;
	private PartHarness h;

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Movie.name());
		h = new PartHarness();
	}

	@AfterEach
	void tearDown(){
		h.close();
	}

	/**
	 * Inserts an actor of the Adult type; the rate decides the Fav tab, where only Anna Bell,
	 * rated 5, is expected.
	 */
	private static void actor(String name, String nation, int rate){
		ActorEntity actor = new ActorEntity(name);
		actor.setEntType(MediaType.Adult.name());
		actor.setEntNation(nation);
		actor.setMyRate(rate);
		AMDB.getActorDB().insertActor(actor, DBType.AMDB);
	}

	/**
	 * Sorted so the checks do not depend on the order in which a tab lists its actors.
	 */
	private static List<String> names(CTabItem tab){
		return ((ActorGalleryTabItem) tab.getData()).getList().stream().map(EntEntity::getEntName).sorted().toList();
	}

	@Test
	void tabsAreFavAndOneNationGroupEachWithItsCountAndListTheirActors(){
		actor("Anna Bell", "Japan", 5);
		actor("Bea Moon", "Japan", 0);
		actor("Cleo Star", "West/ETC", 0);
		// An empty nation is expected to land Dana Sky in the ETC tab.
		actor("Dana Sky", "", 0);
		ActorGalleryTabPart part = h.make(ActorGalleryTabPart.class, PartsHelper.PART_PREFIX + "ActorGalleryTabPart");

		// The part was made while the type was Movie; switching to Adult before BRINGTOTOP is what
		// brings up the Adult actors' tabs.
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Adult.name());
		h.deliver(part, UIEvents.UILifeCycle.BRINGTOTOP,
				new org.osgi.service.event.Event(UIEvents.UILifeCycle.BRINGTOTOP, Map.of(UIEvents.EventTags.ELEMENT, h.part(part))));
		CTabFolder folder = part.getCTabFolder();
		// The counts trace the grouping: Japan twice under Asia, the empty nation once under ETC,
		// and West/ETC once under West.
		assertEquals(List.of("Fav", "Asia(2)", "ETC(1)", "West(1)"), Arrays.stream(folder.getItems()).map(CTabItem::getText).toList());

		h.waitFor(() -> !names(folder.getItem(0)).isEmpty());
		assertEquals(List.of("Anna Bell"), names(folder.getItem(0)));
		folder.setSelection(1);
		folder.notifyListeners(SWT.Selection, new Event());
		h.waitFor(() -> !names(folder.getItem(1)).isEmpty());
		// Asia lists both Japan actors whatever their rate, while Fav held only the rated one.
		assertEquals(List.of("Anna Bell", "Bea Moon"), names(folder.getItem(1)));
		folder.setSelection(2);
		folder.notifyListeners(SWT.Selection, new Event());
		h.waitFor(() -> !names(folder.getItem(2)).isEmpty());
		assertEquals(List.of("Dana Sky"), names(folder.getItem(2)));

		// The first tile of the first group in the ETC gallery, which is Dana Sky.
		GalleryItem tile = ((ActorGalleryTabItem) folder.getItem(2).getData()).getGallery().getItems()[0].getItems()[0];
		IEclipseContext c = h.context.createChild();
		// The tile goes to DeleteHandler as the active selection in a child context, and OK
		// answers its confirmation.
		c.set(IServiceConstants.ACTIVE_SELECTION, new GalleryItem[] {tile});
		Dialogs.pressEach("OK");
		ContextInjectionFactory.invoke(ContextInjectionFactory.make(DeleteHandler.class, c), Execute.class, c);
		// The harness broker recorded what DeleteHandler posted; delivering that payload to the
		// part is what makes the tab drop the actor.
		h.deliver(part, "TOPIC_BRAMETIX/DELETED_ENTITYITEM", h.broker.payloads("TOPIC_BRAMETIX/DELETED_ENTITYITEM").get(0));
		assertNull(AMDB.getActorDB().getActorByName("Dana Sky", DBType.AMDB));
		// The ETC tab is empty right away, with no reload of the part.
		assertEquals(List.of(), names(folder.getItem(2)));
	}
}
