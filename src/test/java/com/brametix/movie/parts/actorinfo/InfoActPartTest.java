/*
 * Tests the Modify and Save cycle of InfoActPart. A selection event fills the profile fields
 * read-only. ActorModifyHandler unlocks them. ActorSaveHandler, after a confirmation, stores the
 * edited values and locks the fields again. Both handlers are made in a child context whose active
 * part is this part, as a toolbar would run them.
 */
package com.brametix.movie.parts.actorinfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.core.parts.AMPart;
import com.brametix.core.service.AMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.ActorEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;

/**
 * The actor profile of a chosen actor: the toolbar's Modify makes the fields editable (and enables Save
 * instead of Modify); Save, confirmed, stores the edited fields.
 */
class InfoActPartTest {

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
		Dialogs.pressEach(); // answers no more dialogs
		h.close();
	}

	/**
	 * Makes the handler in a child context with the part as active part and reads its CanExecute
	 * result. It runs Execute only when asked, so enablement can be checked without side effects.
	 */
	private boolean run(Class<?> handler, InfoActPart part, boolean execute){
		IEclipseContext c = h.context.createChild();
		c.set(IServiceConstants.ACTIVE_PART, h.part(part));
		Object made = ContextInjectionFactory.make(handler, c);
		boolean enabled = (Boolean) ContextInjectionFactory.invoke(made, CanExecute.class, c);
		if(execute){
			ContextInjectionFactory.invoke(made, Execute.class, c);
		}
		return enabled;
	}

	@Test
	void modifyThenSaveStoresTheEditedProfile(){
		ActorEntity anna = new ActorEntity("Anna Bell");
		anna.setEntType(MediaType.Adult.name());
		anna.setHeight("160cm");
		AMDB.getActorDB().insertActor(anna, DBType.AMDB);
		InfoActPart part = h.make(InfoActPart.class, AMPartService.ACTOR_INFO_PART);
		h.deliver(part, AMPart.TOPIC_SELECTED_ENTITY, List.of(AMDB.getActorDB().getActorByName("Anna Bell", DBType.AMDB)));
		assertEquals("160cm", part.heightText.getText());
		// Before Modify the height field is read-only and Save is disabled.
		assertFalse(part.heightText.getEditable() || run(ActorSaveHandler.class, part, false));

		assertTrue(run(ActorModifyHandler.class, part, true));
		// After Modify the field is editable, Save is enabled, and Modify itself is disabled.
		assertTrue(part.heightText.getEditable() && run(ActorSaveHandler.class, part, false));
		assertFalse(run(ActorModifyHandler.class, part, false));
		// The entered spaces are trimmed on save, so 165cm is what gets stored.
		part.heightText.setText(" 165cm ");
		part.descText.setText("Debut in 2020");
		// Yes answers the confirmation dialog Save opens.
		Dialogs.pressEach("Yes");
		run(ActorSaveHandler.class, part, true);

		ActorEntity stored = AMDB.getActorDB().getActorByName("Anna Bell", DBType.AMDB);
		assertEquals("165cm", stored.getHeight());
		assertEquals("Debut in 2020", stored.getDesc());
		// Saving puts the fields back to read-only.
		assertFalse(part.heightText.getEditable());
	}
}
