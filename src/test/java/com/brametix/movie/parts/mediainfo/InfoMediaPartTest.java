/*
 * Drives the media info part through a PartHarness. setUp stores one movie file that has a part
 * number, a title and two actor names, and one actor record with a single tag. It then makes the
 * part and delivers the stored file as the selected entity, so every test starts from a filled
 * panel. The helpers walk the part's widget tree: texts gathers Text contents, actorTiles keys
 * Picture widgets by their String data, and choose fires a tile's menu item by its text. The tests
 * check the shown fields and rate storage, tag editing through scripted dialogs, and the catalogue
 * listing in a separately made gallery part.
 */
package com.brametix.movie.parts.mediainfo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.eclipse.nebula.widgets.opal.starrating.StarRating;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.core.parts.AMPart;
import com.brametix.core.service.AMPartService;
import com.brametix.core.service.PartsHelper;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.impl.AMDBConnection;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.moviedb.MovieGalleryPart;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.ui.widgets.picture.Picture;

/**
 * The media info panel of a chosen file: it shows the file's part number, title and actor tiles, a
 * star rate is stored at once; the actor tile's menu edits the actor's tags and lists the actor's
 * catalogue titles (no licence asked on this path) with the owned one marked.
 */
class InfoMediaPartTest {

	/**
	 * Topic under which the part posts the changed file; the rate test reads the first payload the
	 * harness broker recorded under it.
	 */
	static final String REFRESH = "TOPIC_BRAMETIX/REFRESH_ENTITYITEM";

	/**
	 * A new directory for each test, handed to TestHome.use before any property or database
	 * access, so stored files and actors belong to this test alone.
	 */
	@TempDir
	Path home;
	private PartHarness h;
	private InfoMediaPart info;
	private MovieFileEntity file;

	@BeforeEach
	void setUp(){
		// Called first, ahead of the property and database writes that follow.
		TestHome.use(home);
		// The Adult media type matches the type set on the file and the actor record below.
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Adult.name());
		h = new PartHarness();
		file = new MovieFileEntity();
		file.setMediaType(MediaType.Adult.name());
		file.setFilePath(home.resolve("ABC-123 glass.mp4").toString());
		file.setPartNo("ABC-123");
		file.setTitle("The Glass Harbor");
		// Actor names are stored as a JSON list: two names give two actor tiles, though only the
		// first name also gets an actor record.
		file.setEntName(AMJsonHelper.toJson(List.of("Anna Bell", "Lily Rose")));
		AMDB.getMediaFileDB().insertMediaFile(file);
		ActorEntity anna = new ActorEntity("Anna Bell");
		anna.setEntType(MediaType.Adult.name());
		anna.setTag(List.of("Tall"));
		AMDB.getActorDB().insertActor(anna, DBType.AMDB);
		info = h.make(InfoMediaPart.class, AMPartService.INFO_MEDIA_PART);
		// The file is read back by path instead of passing the built object, so the part gets what
		// the database holds; it is wrapped in a one-element list for the selection topic.
		h.deliver(info, AMPart.TOPIC_SELECTED_ENTITY, List.of(AMDB.getMovieFileDB().getMovieFile(file.getFilePath())));
	}

	@AfterEach
	void tearDown(){
		Dialogs.pressEach(); // answers no more dialogs
		h.close();
	}

	private Composite widget(){
		return (Composite) h.part(info).getWidget();
	}

	/**
	 * Depth-first walk over the children in order: Text values are collected and nested Composites
	 * are searched in turn, while other controls, labels among them, add nothing.
	 */
	private static List<String> texts(Composite parent){
		List<String> texts = new ArrayList<>();
		for(Control c : parent.getChildren()){
			if(c instanceof Text t){
				texts.add(t.getText());
			}else if(c instanceof Composite comp){
				texts.addAll(texts(comp));
			}
		}
		return texts;
	}

	/**
	 * Only Pictures whose data is a String count as actor tiles; Collectors.toMap throws
	 * IllegalStateException if two tiles carry the same name.
	 */
	private Map<Object, Picture> actorTiles(){
		return PartHarness.find(widget(), Picture.class).stream().filter(p -> p.getData() instanceof String)
				.collect(Collectors.toMap(Picture::getData, p -> p));
	}

	/**
	 * Fires Selection on the first menu item whose text matches exactly, and fails the test if no
	 * item matches.
	 */
	private static void choose(Picture tile, String menuText){
		for(MenuItem item : tile.getMenu().getItems()){
			if(menuText.equals(item.getText())){
				item.notifyListeners(SWT.Selection, new Event());
				return;
			}
		}
		throw new AssertionError("no menu item " + menuText);
	}

	@Test
	void chosenFileShowsPartNumberTitleAndActorsAndItsRateIsStoredAtOnce(){
		assertTrue(texts(widget()).containsAll(List.of("ABC-123", "The Glass Harbor")), texts(widget()).toString());
		// Both names from entName get a tile, including the one that has no actor record.
		assertEquals(Set.of("Anna Bell", "Lily Rose"), actorTiles().keySet());

		// The first StarRating found in the widget tree is taken as the file's rate control.
		StarRating rate = PartHarness.find(widget(), StarRating.class).get(0);
		rate.setCurrentNumberOfStars(7);
		// After the count is set, Selection is notified by hand, as a user's click would deliver
		// it.
		rate.notifyListeners(SWT.Selection, new Event());
		// Re-read from the database by path: the value 7 must already be stored, with no Save
		// step.
		assertEquals(7, AMDB.getMovieFileDB().getMovieFile(file.getFilePath()).getMyRate());
		// The first REFRESH payload must be the rated file, matched by its path.
		assertEquals(file.getFilePath(), ((MovieFileEntity) h.broker.payloads(REFRESH).get(0)).getFilePath());
	}

	@Test
	void tagsEditedFromTheActorTileAreWrittenToTheActor(){
		// Scripted answers: the text Blonde is entered and the 추가 button is pressed when its
		// dialog appears.
		Dialogs.enter("Blonde");
		Dialogs.pressEach("추가");
		// This press is queued on the display timer 1500 ms ahead, so it runs from inside the
		// event loop of the dialog that choose opens.
		h.display.timerExec(1500, () -> Dialogs.pressEach("적용"));
		choose(actorTiles().get("Anna Bell"), "배우태그 수정");

		// The new tag is added after the existing one, giving Tall then Blonde.
		assertEquals(List.of("Tall", "Blonde"), AMDB.getActorDB().getActorByName("Anna Bell", DBType.AMDB).getTagList());
	}

	@Test
	void actorTileListsTheActorsCatalogueTitlesWithTheOwnedOneMarked() throws Exception{
		// Catalogue rows are written straight into the MediaDB movie table, with Adult fixed as
		// the media type in the SQL.
		try(Connection c = AMDBConnection.getInstance().getConnection(DBType.MediaDB);
				PreparedStatement insert = c.prepareStatement("INSERT INTO movie (partNo, title, entName, mediaType) VALUES (?, ?, ?, 'Adult')")){
			for(String[] row : new String[][] {{"ABC-123", "The Glass Harbor"}, {"XYZ-777", "Paper Airship"}, {"QQQ-001", "Someone Else"}}){
				insert.setString(1, row[0]);
				insert.setString(2, row[1]);
				// Part numbers starting with Q get another actor, so ABC-123 and XYZ-777 belong to
				// the tile's actor and QQQ-001 does not.
				insert.setString(3, AMJsonHelper.toJson(List.of(row[0].startsWith("Q") ? "Nobody" : "Anna Bell")));
				insert.executeUpdate();
			}
		}
		// The test makes the gallery that shows the listing; the menu item itself only posts an
		// ALL_DATA_LOADING payload.
		MovieGalleryPart all = h.make(MovieGalleryPart.class, PartsHelper.DB_FAMILY + "Gallery");
		choose(actorTiles().get("Anna Bell"), MovieMessages.All_view_media);
		// The test hands the gallery the first payload posted under ALL_DATA_LOADING.
		h.deliver(all, "TOPIC_BRAMETIX/ALL_DATA_LOADING", h.broker.payloads("TOPIC_BRAMETIX/ALL_DATA_LOADING").get(0));
		// Two of the three inserted rows name the actor, so the wait ends at two entries.
		h.waitFor(() -> all.getList().size() == 2);

		assertEquals("[All] Anna Bell", h.part(all).getLabel());
		Map<String, Boolean> owned = new TreeMap<>();
		for(Object m : all.getList()){
			owned.put(((MovieEntity) m).getPartNo(), ((MovieEntity) m).isHasFile());
		}
		// ABC-123 is owned because setUp stored a file with that part number, while XYZ-777 has no
		// file.
		assertEquals(Map.of("ABC-123", true, "XYZ-777", false), owned);
	}
}
