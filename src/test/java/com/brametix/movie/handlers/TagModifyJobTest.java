/*
 * Checks that editing tags on two selected gallery files updates both stored rows.
 * TagModifyHandler posts the selection and shows the bulk-edit part, which the harness then makes
 * and feeds the payload. edit() presses a group's Edit button and, from a polling timer, works the
 * dual-list dialog that opens, closing it with OK. The part's Save then writes the edited actor
 * and category lists to every file, and a typed new actor name is stored as an actor.
 */
package com.brametix.movie.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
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
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.MovieTagModifyPart;
import com.brametix.nls.movie.MovieMessages;

/**
 * "Edit tags" on several gallery files: the handler opens the bulk-edit part with the selection, the
 * user edits the actors and categories in the dual-list dialogs and saves, and every selected file
 * gets the edited lists.
 */
class TagModifyJobTest {

	static final String PART = "com.brametix.movie.partdescriptor.MovieTagModifyPart";
	/**
	 * Topic on which the handler posts the selected file list.
	 */
	static final String SELECTED = "TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM";

	@TempDir
	Path home;

	private PartHarness h;

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		// Clears queued answers; the edit dialogs are worked by timers, not by queued answers.
		Dialogs.pressEach(); // no answer left from an earlier test: this one works its dialogs itself
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Adult.name());
		h = new PartHarness();
	}

	@AfterEach
	void tearDown(){
		h.close();
	}

	private MovieFileEntity file(String name, List<String> actors, List<String> categories){
		MovieFileEntity file = new MovieFileEntity();
		file.setMediaType(MediaType.Adult.name());
		file.setFilePath(home.resolve(name + ".mp4").toString());
		file.setEntName(AMJsonHelper.toJson(actors));
		file.setCategory(AMJsonHelper.toJson(categories));
		AMDB.getMediaFileDB().insertMediaFile(file);
		// Returns the row read back from the database, so it equals the entities the handler
		// posts.
		return AMDB.getMovieFileDB().getMovieFile(file.getFilePath());
	}

	private static void actor(String name){
		ActorEntity actor = new ActorEntity(name);
		actor.setEntType(MediaType.Adult.name());
		AMDB.getActorDB().insertActor(actor, DBType.AMDB);
	}

	private static void press(Composite parent, String label){
		// Presses the first button under the parent whose text equals the label.
		Dialogs.widget(parent, Button.class, b -> label.equals(b.getText())).notifyListeners(SWT.Selection, new Event());
	}

	/** Presses the "Edit" button of the group and works the dialog that opens as the user does. */
	private void edit(Composite part, String group, String dialogTitle, Consumer<Shell> user){
		// Scheduled before the Edit press so it runs while the dialog is open. It retries every
		// 100 ms until a visible shell has the title, then works it and presses OK.
		h.display.timerExec(100, new Runnable(){
			@Override
			public void run(){
				for(Shell shell : h.display.getShells()){
					if(shell.isVisible() && dialogTitle.equals(shell.getText())){
						user.accept(shell);
						press(shell, "OK");
						return;
					}
				}
				// No matching dialog yet: the same runnable is scheduled again.
				h.display.timerExec(100, this);
			}
		});
		press(Dialogs.widget(part, Group.class, g -> group.equals(g.getText())), MovieMessages.Edit);
	}

	/** The left (all names) or right (chosen names) list of the dual-list dialog. */
	private static org.eclipse.swt.widgets.List list(Shell dialog, boolean right){
		// The first List found is taken as the left one, and the right one is any List that is not
		// it.
		org.eclipse.swt.widgets.List left = Dialogs.widget(dialog, org.eclipse.swt.widgets.List.class, l -> true);
		return right ? Dialogs.widget(dialog, org.eclipse.swt.widgets.List.class, l -> l != left) : left;
	}

	private static void select(org.eclipse.swt.widgets.List list, String item){
		list.setSelection(list.indexOf(item));
	}

	@Test
	void editedActorsAndCategoriesAreSavedToEverySelectedFile(){
		// File one has Anna Bell and Drama; file two has Lily Rose and no category.
		MovieFileEntity one = file("one", List.of("Anna Bell"), List.of("Drama"));
		MovieFileEntity two = file("two", List.of("Lily Rose"), List.of());
		for(String name : List.of("Anna Bell", "Lily Rose", "Mia Moon")){
			actor(name);
		}
		AMDB.getCategoryDB().insertCategory(new CategoryEntity(MediaType.Adult.name(), "Comedy", false), DBType.AMDB);

		Gallery gallery = new Gallery(h.shell, SWT.MULTI);
		GalleryItem group = new GalleryItem(gallery, SWT.NONE);
		GalleryItem[] selection = new GalleryItem[2];
		for(int i = 0; i < 2; i++){
			selection[i] = new GalleryItem(group, SWT.NONE);
			selection[i].setData(i == 0 ? one : two);
		}
		IEclipseContext c = h.context.createChild();
		c.set(IServiceConstants.ACTIVE_SELECTION, selection);
		ContextInjectionFactory.invoke(ContextInjectionFactory.make(TagModifyHandler.class, c), Execute.class, c);
		// One post holding both files in selection order.
		assertEquals(List.of(List.of(one, two)), h.broker.payloads(SELECTED));
		assertEquals(PART, ((org.eclipse.e4.ui.model.application.ui.basic.MPart) h.calls("EPartService.showPart").get(0)[0]).getElementId());

		MovieTagModifyPart part = h.make(MovieTagModifyPart.class, PART);
		h.deliver(part, SELECTED, h.broker.payloads(SELECTED).get(0));
		Composite view = (Composite) h.part(part).getWidget();

		// Holder for the left list's items, captured inside the dialog lambda.
		String[][] offered = new String[1][];
		edit(view, MovieMessages.Actor, "배우 편집", dialog -> {
			offered[0] = list(dialog, false).getItems();
			select(list(dialog, false), "Mia Moon");
			press(dialog, "추가 >");
			select(list(dialog, true), "Anna Bell");
			press(dialog, "< 제거");
			// a name not known yet: typed in the filter field and added
			Dialogs.widget(dialog, Text.class, t -> true).setText("New Girl");
			press(dialog, "추가 >");
		});
		edit(view, MovieMessages.Category, "카테고리 편집", dialog -> {
			select(list(dialog, false), "Comedy");
			press(dialog, "추가 >");
		});
		// the known actors not yet chosen were offered
		assertEquals(List.of("Mia Moon"), List.of(offered[0]));
		// Yes and OK are queued for the save confirmation and its message.
		Dialogs.pressEach("Yes", "OK");
		press(view, MovieMessages.Save);

		// Lily kept, Mia added, Anna removed and New Girl typed, in that order.
		List<String> actors = List.of("Lily Rose", "Mia Moon", "New Girl");
		// Saving completes later; waiting on the second file covers the last row written.
		h.waitFor(() -> AMDB.getMovieFileDB().getMovieFile(two.getFilePath()).getEntNameList().equals(actors));
		for(MovieFileEntity file : List.of(one, two)){
			MovieFileEntity row = AMDB.getMovieFileDB().getMovieFile(file.getFilePath());
			assertEquals(actors, row.getEntNameList());
			// Both files get Drama and Comedy, even file two, which had no category.
			assertEquals(List.of("Drama", "Comedy"), row.getCategoryList());
		}
		assertNotNull(AMDB.getActorDB().getActorByName("New Girl", DBType.AMDB));
	}
}
