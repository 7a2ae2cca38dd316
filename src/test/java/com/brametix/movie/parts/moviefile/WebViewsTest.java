/*
 * Exercises parts that render through a Browser loading pages from the WebBridge base URL, and
 * fetches the same URLs with HttpClient to check the served HTML and images. page waits for a
 * part's browser to reach a path and returns its URL. switchTo copies the toolbar's display
 * toggle: it sets the property, clears recorded posts, delivers the change to the old view and
 * hands the entity it posted to a newly made view. Test data comes in through the file and
 * catalogue databases, the timeline service and ParamContext before each page is requested.
 */
package com.brametix.movie.parts.moviefile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.eclipse.swt.browser.Browser;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.core.parts.AMPart;
import com.brametix.core.web.WebBridge;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.dbs.impl.Jdbc;
import com.brametix.dbs.impl.Rows;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.entity.TimelineEntity;
import com.brametix.indexer.service.TimelineService;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaDisplayType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.live.LiveViewPart;
import com.brametix.movie.parts.moviedb.MovieWebTablePart;
import com.brametix.movie.parts.timeline.TimelineWebPart;
import com.brametix.web.dialog.FullScreenWebDialog;
import com.brametix.web.util.ParamContext;

/**
 * The views that are local web pages: the file gallery switched to the live and timeline views, the
 * catalogue's web table and the cover slide. The page each loads answers over HTTP from 127.0.0.1.
 */
class WebViewsTest {

	/**
	 * Descriptor id prefix; moviefile. or moviedb. plus a view name completes it.
	 */
	static final String P = "com.brametix.movie.partdescriptor.";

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
	}

	@AfterEach
	void tearDown(){
		h.close();
	}

	/**
	 * A new HttpClient on each call; the body is kept as raw bytes so image responses can be
	 * compared byte for byte.
	 */
	static HttpResponse<byte[]> fetch(String url) throws Exception{
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofByteArray());
	}

	/**
	 * Fails on any status but 200, naming the URL, and decodes the body as UTF-8.
	 */
	static String get(String url) throws Exception{
		HttpResponse<byte[]> r = fetch(url);
		assertEquals(200, r.statusCode(), url);
		return new String(r.body(), "UTF-8");
	}

	/**
	 * A blank 40×30 RGB PNG, used as thumbnail and cover bytes whose trip through the server is
	 * compared exactly.
	 */
	static byte[] png() throws Exception{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** The local page the part's browser loads. */
	private String page(Object part, String path){
		Browser browser = PartHarness.find(h.part(part).getWidget(), Browser.class).get(0);
		// Waits until the URL starts with the base URL plus the path, so the URL read is the page
		// asked for.
		h.waitFor(() -> browser.getUrl().startsWith(WebBridge.getBaseUrl() + path));
		return browser.getUrl();
	}

	/** The display switch of the toolbar: the old view posts its entity, the new view takes it. */
	private <T> T switchTo(Object from, MediaDisplayType type, Class<T> view){
		AMPropService.getInstance().setProp(PropType.Media_Display_Type, type.name());
		// Clearing first makes the selection payload taken below the one the old view posts after
		// this change.
		h.broker.posted.clear();
		h.deliver(from, "TOPIC_BRAMETIX/CHANGED_MediaDisplayYType", type);
		// The old view must stop rendering once it gets the change.
		assertFalse(h.part(from).isToBeRendered());
		// The descriptor id is built from the type name: MediaDisplayType.Live gives
		// moviefile.Live.
		T made = h.make(view, P + "moviefile." + type.name());
		h.deliver(made, AMPart.TOPIC_SELECTED_ENTITY, h.broker.payloads(AMPart.TOPIC_SELECTED_ENTITY).get(0));
		return made;
	}

	@Test
	void folderSwitchedToLiveAndTimelineViewsShowsItsFilesInLocalPages() throws Exception{
		Path one = Files.writeString(media.resolve("ABP-001 Harbor Night.mp4"), "video");
		Files.writeString(media.resolve("ABP-002 Cloud Day.mp4"), "video");
		MovieFileGalleryPart gallery = h.make(MovieFileGalleryPart.class, P + "moviefile.Gallery");
		// Here the folder is delivered on its own, not inside a list.
		h.deliver(gallery, AMPart.TOPIC_SELECTED_ENTITY, new MyFileFolder(media.toString(), "Adult"));
		h.waitFor(() -> gallery.getList().size() == 2);

		LiveViewPart live = switchTo(gallery, MediaDisplayType.Live, LiveViewPart.class);
		// The live page must name both files and state the count of 2.
		String html = get(page(live, "/live?id="));
		assertTrue(html.contains("2 files") && html.contains("ABP-001 Harbor Night") && html.contains("ABP-002 Cloud Day"), html);

		// One frame at thumb time 5 is indexed for the first file only, looked up by its canonical
		// path.
		TimelineEntity frame = new TimelineEntity();
		frame.setThumbTime(5);
		frame.setThumbImage(png());
		TimelineService.getInstance().updateTimelineIndex(AMDB.getMovieFileDB().getMovieFile(one.toFile().getCanonicalPath()), frame);
		TimelineWebPart timeline = switchTo(live, MediaDisplayType.Timeline, TimelineWebPart.class);
		html = get(page(timeline, "/timeline?"));
		// Files without a timeline are counted in a note and left out of the list: one of the two
		// here.
		assertTrue(html.contains("ABP-001 Harbor Night") && html.contains("1 files without a timeline are not listed"), html);
		assertFalse(html.contains("ABP-002 Cloud Day"));
		// The image link for frame index 0, under any list number, must serve exactly the stored
		// PNG bytes.
		Matcher img = Pattern.compile("/image\\?list=\\d+&i=0").matcher(html);
		assertTrue(img.find());
		assertArrayEquals(frame.getThumbImage(), fetch(WebBridge.getBaseUrl() + img.group()).body());
	}

	@Test
	void webTableOfAnActorListsItsCatalogueTitlesAndMarksTheOwnedOne() throws Exception{
		// The Table display type is set before the web table part is made.
		AMPropService.getInstance().setProp(PropType.Media_Display_Type, MediaDisplayType.Table.name());
		// Two titles share one actor and a third has another; the insert takes its columns and
		// markers from Rows so each value lines up with its column.
		for(String[] t : new String[][] {{"ABP-100", "Harbor Secret", "Aya Kirishima"}, {"ABP-101", "Cloud Secret", "Aya Kirishima"},
				{"XYZ-009", "Other Work", "Rei Amamiya"}}){
			MovieEntity m = new MovieEntity();
			m.setPartNo(t[0]);
			m.setTitle(t[1]);
			m.setEntName(AMJsonHelper.toJson(List.of(t[2])));
			m.setMediaType("Adult");
			Jdbc.update(DBType.MediaDB, "INSERT INTO movie (" + Rows.MOVIE_COLUMNS + ") VALUES (" + Rows.marks(Rows.MOVIE_COLUMNS) + ")",
					Rows.movieValues(m));
		}
		// A stored file with part number ABP-100 makes that title owned; ABP-101 has no file.
		MovieFileEntity mine = new MovieFileEntity();
		mine.setMediaType("Adult");
		mine.setFilePath(media.resolve("ABP-100.mp4").toString());
		mine.setPartNo("ABP-100");
		mine.setEntName(AMJsonHelper.toJson(List.of("Aya Kirishima")));
		AMDB.getMediaFileDB().insertMediaFile(mine);

		MovieWebTablePart table = h.make(MovieWebTablePart.class, P + "moviedb.WebTable");
		// The actor entity is delivered straight to the table as the loading payload.
		h.deliver(table, "TOPIC_BRAMETIX/ALL_DATA_LOADING", new ActorEntity("Aya Kirishima"));
		String html = get(page(table, "/table?"));
		assertTrue(html.contains("Aya Kirishima · 2 titles"), html);
		assertFalse(html.contains("XYZ-009"));
		// The owned row ends with a &#9679; mark cell; the unowned row has none.
		assertTrue(row(html, "ABP-100").contains("Harbor Secret") && row(html, "ABP-100").endsWith("&#9679;</td></tr>"));
		assertTrue(row(html, "ABP-101").contains("Cloud Secret") && !row(html, "ABP-101").contains("&#9679;"));
	}

	/** The table row holding the text. */
	static String row(String html, String text){
		// Cuts from the last <tr> before the first match to the end of the next </tr>, adding 5
		// for that tag's length; when the text is not found the result is an empty string.
		int at = html.indexOf(text);
		return at < 0 ? "" : html.substring(html.lastIndexOf("<tr>", at), html.indexOf("</tr>", at) + 5);
	}

	@Test
	void coverSlideShowsTheFilesWithCoversAndUnknownPagesAre404() throws Exception{
		MovieFileEntity covered = new MovieFileEntity();
		covered.setFilePath(media.resolve("ABP-010 With Cover.mp4").toString());
		covered.setCover(png());
		MovieFileEntity bare = new MovieFileEntity();
		bare.setFilePath(media.resolve("ABP-011 Without.mp4").toString());
		// as the gallery's cover slide button hands its files to the dialog
		ParamContext.getInstance().setMovieFileList(List.of(bare, covered));
		// The URL is read while the list sits in ParamContext, and the context is cleared before
		// the page is fetched, so the served page must not need it afterwards.
		String url = new FullScreenWebDialog(MovieFileEntity.class.getSimpleName()).getUrl();
		ParamContext.getInstance().clear();

		String html = get(url);
		assertTrue(html.contains("ABP-010 With Cover"), html);
		assertFalse(html.contains("ABP-011"));
		// Only the covered file is shown, yet its image index is 1, its position in the list
		// handed over, where bare came first; kind=cover asks for the cover bytes.
		Matcher img = Pattern.compile("/image\\?list=\\d+&i=1&kind=cover").matcher(html);
		assertTrue(img.find());
		HttpResponse<byte[]> cover = fetch(WebBridge.getBaseUrl() + img.group());
		// Served as image/png with exactly the bytes set as the cover.
		assertEquals("image/png", cover.headers().firstValue("Content-Type").orElse(""));
		assertArrayEquals(covered.getCover(), cover.body());
		// A path the server does not know, here /nothing, answers 404.
		assertEquals(404, fetch(WebBridge.getBaseUrl() + "/nothing").statusCode());
	}
}
