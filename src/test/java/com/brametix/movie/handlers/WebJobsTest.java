/*
 * Tests the gallery handlers that use the web bridge's local server: cover download, image search
 * and actor photo change. ParamContext.keep stores a value under a number, and the local pages
 * fetch it through /image?kept=n. Test images are blank PNGs made in memory. run builds a child
 * context holding the active part, selection, shell, a new menu item and a history service on the
 * harness broker, then calls @Execute. The actor test schedules a polling timer that drives the
 * dialog's browser before the handler is run.
 */
package com.brametix.movie.handlers;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuFactory;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuItem;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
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
import com.brametix.core.web.WebBridge;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.moviefile.MovieFileGalleryPart;
import com.brametix.web.util.ParamContext;

/**
 * The file gallery's jobs that reach out to the web: covers downloaded next to the files, a file's
 * picture offered to an image search (a local page), an actor's photo taken from the actor image
 * page (a local page in a dialog).
 */
class WebJobsTest {

	@TempDir
	Path home;
	@TempDir
	Path media;
	private PartHarness h;

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		// The Adult media type is set before the harness is built, for every test.
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Adult.name());
		h = new PartHarness();
	}

	@AfterEach
	void tearDown(){
		h.close();
	}

	/**
	 * Encodes a blank RGB image of w by h as PNG; only its size matters to the asserts. The
	 * parameter h hides the harness field.
	 */
	static byte[] png(int w, int h) throws Exception{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	private MovieFileEntity file(String name, String... actors){
		MovieFileEntity file = new MovieFileEntity();
		file.setMediaType(MediaType.Adult.name());
		file.setFilePath(media.resolve(name).toString());
		// Actors are stored as a JSON list in the name field; the list is empty when none are
		// given.
		file.setEntName(AMJsonHelper.toJson(List.of(actors)));
		return file;
	}

	private GalleryItem[] items(Object... data){
		// All items share one group in a MULTI gallery, in the order the data is given.
		GalleryItem group = new GalleryItem(new Gallery(h.shell, SWT.MULTI), SWT.NONE);
		return Arrays.stream(data).map(d -> {
			GalleryItem item = new GalleryItem(group, SWT.NONE);
			item.setData(d);
			return item;
		}).toArray(GalleryItem[]::new);
	}

	private void run(Class<?> handler, MPart activePart, Object selection){
		IEclipseContext c = h.context.createChild();
		c.set(IServiceConstants.ACTIVE_PART, activePart);
		c.set(IServiceConstants.ACTIVE_SELECTION, selection);
		c.set(IServiceConstants.ACTIVE_SHELL, h.shell);
		// A direct menu item lets handlers that inject MMenuItem be built.
		c.set(MMenuItem.class, MMenuFactory.INSTANCE.createDirectMenuItem());
		c.set(AMHistoryService.class, new AMHistoryService(h.broker));
		ContextInjectionFactory.invoke(ContextInjectionFactory.make(handler, c), Execute.class, c);
	}

	/** Once the dialog's page shows the pictures: picks the first and presses "Take the whole image". */
	private void takeFirstPictureInThePage(){
		long until = System.currentTimeMillis() + 20000;
		// A one-element array lets the lambda reschedule itself by reference.
		Runnable[] poll = new Runnable[1];
		poll[0] = () -> {
			for(Shell shell : h.display.getShells()){
				// Skips disposed shells and the harness's own shell, and takes the first Browser
				// in any other shell.
				Browser b = shell.isDisposed() || shell == h.shell ? null : PartHarness.find(shell, Browser.class).stream().findFirst().orElse(null);
				if(b != null && b.getUrl().contains("/actorimage")
						&& Boolean.TRUE.equals(b.evaluate("return document.readyState == 'complete' && !!document.querySelector('.card');"))){
					// Clicks the first card, then the first button inside #editor.
					b.execute("document.querySelector('.card').click(); document.querySelector('#editor button').click();");
					return;
				}
			}
			if(System.currentTimeMillis() < until){
				// Polls again every 100 ms until the 20-second deadline.
				h.display.timerExec(100, poll[0]);
			}else{
				for(Shell shell : h.display.getShells()){
					if(shell != h.shell && !shell.isDisposed()){
						shell.close(); // the page never offered a picture: give up
					}
				}
			}
		};
		// The first poll is scheduled before the handler runs, so it fires while the handler's
		// dialog is pumping events.
		h.display.timerExec(100, poll[0]);
	}

	@Test
	void coverDownloadWritesEachMissingCoverNextToItsFile() throws Exception{
		byte[] cover = png(120, 80);
		// The local bridge answers this URL with the kept cover bytes.
		String url = WebBridge.getBaseUrl() + "/image?kept=" + ParamContext.getInstance().keep(cover);
		for(String name : new String[] {"ABP-020 New.mp4", "ABP-021 Has Cover.mp4", "ABP-022 No Address.mp4"}){
			MovieFileEntity f = file(name);
			f.setFilePath(Files.writeString(media.resolve(name), "video").toFile().getCanonicalPath());
			// The "No Address" file gets an empty cover URL and must not get a cover file.
			f.setCoverUrl(name.contains("No Address") ? "" : url);
			AMDB.getMediaFileDB().insertMediaFile(f);
		}
		// An existing cover for 021, which the download must leave untouched.
		Files.writeString(media.resolve("ABP-021 Has Cover.jpg"), "old");
		MovieFileGalleryPart gallery = h.make(MovieFileGalleryPart.class, "com.brametix.movie.partdescriptor.moviefile.Gallery");
		// Delivering the folder makes the gallery load its files; the wait holds until all 3 are
		// listed.
		h.deliver(gallery, AMPart.TOPIC_SELECTED_ENTITY, new MyFileFolder(media.toString(), MediaType.Adult.name()));
		h.waitFor(() -> gallery.getList().size() == 3);

		Dialogs.pressEach("Yes", "OK");
		run(CoverDownHandler.class, h.part(gallery), null);
		// Waits until no job named "Image Down" is left.
		h.waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(j -> j.getName().equals("Image Down")));

		BufferedImage written = ImageIO.read(media.resolve("ABP-020 New.jpg").toFile());
		// A width of 120 shows the downloaded PNG bytes were written under the .jpg name.
		assertEquals(120, written.getWidth());
		assertArrayEquals("old".getBytes(), Files.readAllBytes(media.resolve("ABP-021 Has Cover.jpg")));
		assertFalse(Files.exists(media.resolve("ABP-022 No Address.jpg")));
	}

	@Test
	void imageSearchOffersTheFilePictureInALocalPage() throws Exception{
		AMPropService.getInstance().setProp(PropType.ImageView_Type, "Thumbnail");
		MovieFileEntity f = file("ABP-030.mp4");
		f.setThumb(png(64, 48));
		// Keeping a marker yields the counter's current number; the handler's own keeps get
		// numbers after it.
		long before = ParamContext.getInstance().keep("mark");

		run(SearchByImageHandler.class, null, items(f));

		long kept = before + 1; // the number the handler kept the picture under for the page
		// Scans at most nine numbers past the marker for the first kept byte array. For example,
		// with before = 50 it checks 51 to 59.
		while(!(ParamContext.getInstance().getKept(kept) instanceof byte[]) && kept < before + 10){
			kept++;
		}
		// Fetches the image search page for that id over HTTP from the local bridge.
		String page = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(WebBridge.getBaseUrl()
				+ "/imagesearch?id=" + kept)).build(), HttpResponse.BodyHandlers.ofString()).body();
		assertTrue(page.contains("/image?kept=" + kept), page);
		// The kept bytes equal the thumbnail, the image that the ImageView_Type "Thumbnail"
		// setting selects.
		assertArrayEquals(f.getThumb(), (byte[]) ParamContext.getInstance().getKept(kept));
	}

	@Test
	void pictureTakenInTheActorImagePageBecomesThePhoto() throws Exception{
		// The file's actor must already exist in the actor DB for the handler to update its photo.
		AMDB.getActorDB().insertActor(new ActorEntity("Aya Kirishima"), DBType.AMDB);
		MovieFileEntity f = file("ABP-040.mp4", "Aya Kirishima");
		f.setThumb(png(320, 240));
		AMDB.getMediaFileDB().insertMediaFile(f);

		takeFirstPictureInThePage();
		run(ChangeActorImageHandler.class, null, items(f));

		assertNotNull(AMDB.getActorDB().getActorByName("Aya Kirishima", DBType.AMDB).getEntImage());
		// Exactly one refresh is posted, and its payload is the actor entity.
		assertEquals(List.of("Aya Kirishima"),
				h.broker.payloads("TOPIC_BRAMETIX/REFRESH_ENTITYITEM").stream().map(a -> ((ActorEntity) a).getEntName()).toList());
	}
}
