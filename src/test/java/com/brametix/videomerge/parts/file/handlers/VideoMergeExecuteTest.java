/*
 * Checks that merging two parts of one show with the merge handler changes nothing on disk: both
 * clip files stay in the media folder, the list keeps both entries and no Trash folder appears
 * under the temporary home.
 */
package com.brametix.videomerge.parts.file.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.TestClip;
import com.brametix.TestHome;
import com.brametix.entity.MovieFileEntity;

/** The merge run button of the VideoMerge part needs a licence: unlicensed, it merges and trashes nothing. */
class VideoMergeExecuteTest {

	@TempDir
	Path home;
	@TempDir
	Path media;

	@Test
	void mergeIsRefusedWithoutLicence() throws Exception{
		TestHome.use(home);
		// Pointing user.home at the temporary home keeps anything written under the user's home
		// inside the folder that the last assertion inspects.
		System.setProperty("user.home", home.toString());
		Path first = TestClip.make(media, "show cd1.mp4", 2, "160x120");
		// The second part is a byte copy, so both parts share format and size.
		Path second = Files.copy(first, media.resolve("show cd2.mp4"));
		List<MovieFileEntity> list = new ArrayList<>();
		for(Path part : List.of(first, second)){
			MovieFileEntity file = new MovieFileEntity();
			file.setFilePath(part.toString());
			file.setNewFileName("show.mp4");
			list.add(file);
		}

		Dialogs.pressEach("Yes", "OK");
		VideoMergeExecuteHandler.mergeExecute(list, true, "");

		// Sorting makes the check independent of the order in which files are listed.
		assertEquals(List.of("show cd1.mp4", "show cd2.mp4"), Files.list(media).map(p -> p.getFileName().toString()).sorted().toList());
		assertEquals(2, list.size());
		assertTrue(Files.notExists(home.resolve(".local/share/Trash/files")));
	}
}
