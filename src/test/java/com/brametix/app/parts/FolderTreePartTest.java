package com.brametix.app.parts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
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
import com.brametix.entity.MyFileFolder;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;

/**
 * The folder tree: the registered folders of folders.txt with their sub-folders; choosing one makes it
 * the selection and the chosen entity, and shows the file list; a folder expanded or chosen again is read again.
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
		TestHome.use(home);
		Path movies = Files.createDirectories(media.resolve("Movies"));
		Files.createDirectories(movies.resolve("b-sub"));
		Files.createDirectories(movies.resolve("A-sub"));
		Path clips = Files.createDirectories(media.resolve("Clips"));
		Files.writeString(home.resolve(FolderTreePart.FOLDERS_FILE), String.join("\n", "# my folders", "",
				"Movie|" + movies, "no separator " + clips, "Cartoon|" + clips, "|" + clips, "Adult|", "TV|" + clips));
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Adult.name());
		h = new PartHarness();
		FolderTreePart part = h.make(FolderTreePart.class, "com.brametix.app.partdescriptor.FolderTreePart");
		Tree tree = PartHarness.find(h.part(part).getWidget(), Tree.class).get(0);

		assertEquals(List.of("Movies [Movie]", "Clips [TV]"), texts(tree.getItems()));
		TreeItem root = tree.getItem(0);
		Event expand = new Event();
		expand.item = root;
		tree.notifyListeners(SWT.Expand, expand);
		assertEquals(List.of("A-sub", "b-sub"), texts(root.getItems()));
		// folders made since ("Move to folder" makes them) show when the folder is expanded or chosen again
		Files.createDirectories(movies.resolve("C-sub"));
		tree.notifyListeners(SWT.Expand, expand);
		assertEquals(List.of("A-sub", "b-sub", "C-sub"), texts(root.getItems()));
		Files.createDirectories(movies.resolve("b-sub").resolve("[배우]"));

		h.calls.clear();
		TreeItem sub = root.getItem(1);
		tree.setSelection(sub);
		Event select = new Event();
		select.item = sub;
		tree.notifyListeners(SWT.Selection, select);

		List<?> posted = (List<?>) h.broker.payloads(AMPart.TOPIC_SELECTED_ENTITY).get(0);
		MyFileFolder chosen = (MyFileFolder) posted.get(0);
		assertEquals(movies.resolve("b-sub").toString(), chosen.getPath());
		assertEquals(1, sub.getItemCount());
		assertEquals("Movie", chosen.getType());
		assertEquals(posted, h.calls("ESelectionService.setSelection").get(0)[0]);
		assertEquals(MediaType.Movie, AMPropService.getInstance().getMediaType());
		assertEquals(List.of(MediaType.Movie), h.broker.payloads("TOPIC_BRAMETIX/CHANGED_MediaType"));
		assertEquals(List.of(PartsHelper.FILE_FAMILY + "Gallery"),
				h.calls("EPartService.showPart").stream().map(a -> ((MPart) a[0]).getElementId()).toList());
	}

	private static List<String> texts(TreeItem[] items){
		return Arrays.stream(items).map(TreeItem::getText).toList();
	}
}
