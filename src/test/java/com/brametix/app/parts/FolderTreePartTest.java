/*
 * Drives the folder tree part inside the PartHarness, using temporary data and media folders. The
 * first test writes folders.txt with both valid and malformed lines, fires expand and selection
 * events by hand, and checks the tree items, the posted selection, the media type that is stored
 * and broadcast, and the part that is shown. The second test puts two rows in the database, hands
 * the tree's posted selections to a gallery part, waits for the gallery to list them, and ends by
 * deleting the wish from the database. Each test builds its own harness, which is closed after
 * each test.
 */
package com.brametix.app.parts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.core.parts.AMPart;
import com.brametix.core.service.PartsHelper;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.handlers.DeleteHandler;
import com.brametix.movie.parts.moviefile.MovieFileGalleryPart;
import com.brametix.resource.AMImages;

/**
 * The folder tree: the registered folders of folders.txt with their sub-folders; choosing one makes it
 * the selection and the chosen entity, and shows the file list; a folder expanded or chosen again is read again.
 * Entries for all files of each media type and for the wish list list their files from the database.
 */
class FolderTreePartTest {

	@TempDir
	Path home;
	@TempDir
	Path media;
	private PartHarness h;

	@AfterEach
	void tearDown(){
		h.close();
	}

	@Test
	void registeredFoldersAreShownAndChoosingOnePostsIt() throws Exception{
		// Comes before the harness and the property service are used, so that both read the
		// temporary home.
		TestHome.use(home);
		Path movies = Files.createDirectories(media.resolve("Movies"));
		Files.createDirectories(movies.resolve("b-sub"));
		Files.createDirectories(movies.resolve("A-sub"));
		Path clips = Files.createDirectories(media.resolve("Clips"));
		// The expected items show which lines make a root: only "Movie|" with the movies folder
		// and "TV|" with the clips folder. The comment, the blank line, the line without a
		// separator, the empty type, the empty path and the Cartoon line give none.
		Files.writeString(home.resolve(FolderTreePart.FOLDERS_FILE), String.join("\n", "# my folders", "",
				"Movie|" + movies, "no separator " + clips, "Cartoon|" + clips, "|" + clips, "Adult|", "TV|" + clips));
		// The stored type is Adult, unlike the Movie folder chosen later, so the switch to Movie
		// can be seen.
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Adult.name());
		h = new PartHarness();
		FolderTreePart part = h.make(FolderTreePart.class, "com.brametix.app.partdescriptor.FolderTreePart");
		Tree tree = PartHarness.find(h.part(part).getWidget(), Tree.class).get(0);

		// Each root reads as the name with its type in brackets; the registered folders come
		// first, then one "All files" entry per type, then the wish list.
		assertEquals(List.of("Movies [Movie]", "Clips [TV]", "All files [Movie]", "All files [TV]", "Wish list [Adult]"),
				texts(tree.getItems()));
		TreeItem root = tree.getItem(0);
		Event expand = new Event();
		expand.item = root;
		tree.notifyListeners(SWT.Expand, expand);
		// The sub-folders of movies are listed only once the root is expanded.
		assertEquals(List.of("A-sub", "b-sub"), texts(root.getItems()));
		// folders made since ("Move to folder" makes them) show when the folder is expanded or chosen again
		Files.createDirectories(movies.resolve("C-sub"));
		tree.notifyListeners(SWT.Expand, expand);
		// "C-sub" comes after "b-sub", so the children are sorted without regard to case; plain
		// String order would put 'C' (67) before 'b' (98).
		assertEquals(List.of("A-sub", "b-sub", "C-sub"), texts(root.getItems()));
		// This child is made after the tree was built, so the child count checked below holds only
		// if choosing b-sub reads the folder again.
		Files.createDirectories(movies.resolve("b-sub").resolve("[배우]"));

		// Drops the calls recorded while building and expanding, so the call lists read below hold
		// only what choosing did.
		h.calls.clear();
		// Index 1 is "b-sub" in the sorted children.
		TreeItem sub = root.getItem(1);
		List<?> posted = choose(tree, sub);
		MyFileFolder chosen = (MyFileFolder) posted.get(0);
		assertEquals(movies.resolve("b-sub").toString(), chosen.getPath());
		assertEquals(1, sub.getItemCount());
		assertEquals("Movie", chosen.getType());
		// The list posted on the topic is the same one given to the selection service.
		assertEquals(posted, h.calls("ESelectionService.setSelection").get(0)[0]);
		assertEquals(MediaType.Movie, AMPropService.getInstance().getMediaType());
		// The type change is broadcast exactly once, carrying the new type.
		assertEquals(List.of(MediaType.Movie), h.broker.payloads("TOPIC_BRAMETIX/CHANGED_MediaType"));
		// Exactly one part is shown: the file gallery.
		assertEquals(List.of(PartsHelper.FILE_FAMILY + "Gallery"),
				h.calls("EPartService.showPart").stream().map(a -> ((MPart) a[0]).getElementId()).toList());
	}

	@Test
	void allFilesOfATypeAndTheWishListAreListedAndAWishDeletedLeavesIt() throws Exception{
		TestHome.use(home);
		Path movies = Files.createDirectories(media.resolve("Movies"));
		// The only registered folder; the file below lies outside it, so the "All files" entry can
		// list it only from the database.
		Files.writeString(home.resolve(FolderTreePart.FOLDERS_FILE), "Movie|" + movies);
		Path elsewhere = Files.createDirectories(media.resolve("Elsewhere"));
		// A real file of ten zero bytes, unlike the wish row, whose path has no file behind it.
		Files.write(elsewhere.resolve("a.mp4"), new byte[10]);
		row(elsewhere.resolve("a.mp4").toString(), "", MediaType.Movie);
		// A wish row: a "Virtual:" path with a part number and the Adult type.
		row("Virtual:ABP-100", "ABP-100", MediaType.Adult);
		h = new PartHarness();
		FolderTreePart part = h.make(FolderTreePart.class, "com.brametix.app.partdescriptor.FolderTreePart");
		MovieFileGalleryPart gallery = h.make(MovieFileGalleryPart.class, PartsHelper.FILE_FAMILY + "Gallery");
		Tree tree = PartHarness.find(h.part(part).getWidget(), Tree.class).get(0);
		assertEquals(List.of("Movies [Movie]", "All files [Movie]", "Wish list [Adult]"), texts(tree.getItems()));

		// The tree's last post is handed to the gallery through the harness; the gallery fills its
		// list later, so the test waits.
		h.deliver(gallery, AMPart.TOPIC_SELECTED_ENTITY, choose(tree, tree.getItem(1)));
		h.waitFor(() -> paths(gallery).equals(List.of(elsewhere.resolve("a.mp4").toString())));
		h.deliver(gallery, AMPart.TOPIC_SELECTED_ENTITY, choose(tree, tree.getItem(2)));
		// Choosing the wish list entry stores its type, Adult.
		assertEquals(MediaType.Adult, AMPropService.getInstance().getMediaType());
		h.waitFor(() -> paths(gallery).equals(List.of("Virtual:ABP-100")));
		// The wish list entry has no child items.
		assertEquals(0, tree.getItem(2).getItemCount());
		GalleryItem wish = PartHarness.find(h.part(gallery).getWidget(), Gallery.class).get(0).getItem(0).getItem(0);
		// assertSame requires the very image instance that AMImages holds as the bottom-right
		// overlay, not just an equal image.
		assertSame(AMImages.Cart48.getImage(), ((Image[]) wish.getData("org.eclipse.nebula.widget.gallery.bottomRightOverlay"))[0]);

		// Deleting the wish reports success and removes its row, although no file lies behind the
		// path.
		assertTrue(DeleteHandler.deleteFile(gallery.getList().get(0)));
		assertNull(AMDB.getMovieFileDB().getMovieFile("Virtual:ABP-100"));
	}

	/**
	 * Inserts a media file row directly through the database layer, without any folder scan.
	 */
	private static void row(String path, String partNo, MediaType type){
		MovieFileEntity file = new MovieFileEntity();
		file.setFilePath(path);
		file.setPartNo(partNo);
		file.setMediaType(type.name());
		AMDB.getMediaFileDB().insertMediaFile(file);
	}

	private static List<String> paths(MovieFileGalleryPart gallery){
		return gallery.getList().stream().map(MovieFileEntity::getFilePath).toList();
	}

	/** Chooses the item as a click does; what the tree posted. */
	private List<?> choose(Tree tree, TreeItem item){
		tree.setSelection(item);
		Event select = new Event();
		select.item = item;
		tree.notifyListeners(SWT.Selection, select);
		List<Object> posted = h.broker.payloads(AMPart.TOPIC_SELECTED_ENTITY);
		// Index size-1 is the most recent post; with no post at all this throws.
		return (List<?>) posted.get(posted.size() - 1);
	}

	private static List<String> texts(TreeItem[] items){
		return Arrays.stream(items).map(TreeItem::getText).toList();
	}
}
