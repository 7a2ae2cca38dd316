/*
 * Checks that a folder load probes each new video file and stores its length, codecs and frame
 * size on its row. A file that already has a row is not probed again on the next load. A file that
 * cannot be probed still gets a row, with empty video info.
 */
package com.brametix.movie.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.TestClip;
import com.brametix.TestHome;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.type.MediaType;
import com.brametix.util.Utils;

/** The folder load reads each new file's video info with ffprobe and stores it on the file's row. */
class VideoInfoLoadTest {

	@TempDir
	Path home;
	@TempDir
	Path media;

	@Test
	void loadStoresProbedInfoAndSkipsUnreadableFiles() throws Exception{
		TestHome.use(home);
		// TestClip.make writes a real 6-second 320x240 clip; the text file beside it has a video
		// extension but no video in it.
		Path clip = TestClip.make(media, "clip.mp4", 6, "320x240");
		Path broken = Files.writeString(media.resolve("broken.mp4"), "not a video");

		new MovieFolderLoader(new MyFileFolder(media.toString(), MediaType.Movie.name()), MediaType.Movie, true, false)
				.folderDataLoading(null, false);

		MovieFileEntity row = AMDB.getMovieFileDB().getMovieFile(clip.toFile().getCanonicalPath());
		// Length is stored in whole seconds, 6 for the 6-second clip.
		assertEquals(6L, row.getVideoLengthFile());
		assertEquals("h264", row.getMetaVideoCodec());
		assertEquals("aac", row.getMetaAudioCodec());
		assertEquals("320x240", row.getMetaScreenSize());

		// The clip is rewritten as 3 seconds at 160x120 on the same path.
		TestClip.make(media, "clip.mp4", 3, "160x120"); // the next load does not probe the file again
		new MovieFolderLoader(new MyFileFolder(media.toString(), MediaType.Movie.name()), MediaType.Movie, true, false)
				.folderDataLoading(null, false);
		// The row still says 6, so the second load kept the stored info instead of reading the
		// changed file.
		assertEquals(6L, AMDB.getMovieFileDB().getMovieFile(clip.toFile().getCanonicalPath()).getVideoLengthFile());

		MovieFileEntity bad = AMDB.getMovieFileDB().getMovieFile(broken.toFile().getCanonicalPath());
		assertNotNull(bad);
		// The unreadable file still got a row, with length 0 and no screen size.
		assertEquals(0L, bad.getVideoLengthFile());
		assertTrue(Utils.isEmpty(bad.getMetaScreenSize()));
	}
}
