/*
 * Exercises MovieFolderLoader.folderDataLoading on a temporary media folder. A first load inserts
 * a row per video file and fills fields parsed from the names. A later load drops rows of vanished
 * files, adds new ones (subfolders included), and keeps the row of an untouched file. Each test
 * points TestHome at its own temporary home, and rows are fetched by the file's canonical path.
 */
package com.brametix.movie.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.TestHome;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.model.type.MediaType;
import com.brametix.movie.autocomplete.LocalAutoCompleteProvider;

/**
 * Loading a registered folder: the files on disk are merged with the stored rows, and the names of
 * the files give part numbers, episodes and scene information.
 */
class MovieFolderLoaderTest {

	@TempDir
	Path home;
	@TempDir
	Path media;

	@BeforeEach
	void setUp(){
		TestHome.use(home);
	}

	/**
	 * Runs one load with the third constructor argument true and the given freezing flag; the
	 * returned map holds one entry per file the load keeps.
	 */
	private Map<String, MovieFileEntity> load(MyFileFolder folder, MediaType type, boolean freezing){
		return new MovieFolderLoader(folder, type, true, freezing).folderDataLoading(null, false);
	}

	/**
	 * Yields null when no row exists for the path, which the checks on removed files rely on.
	 */
	private MovieFileEntity row(Path file) throws Exception{
		return AMDB.getMovieFileDB().getMovieFile(file.toFile().getCanonicalPath());
	}

	@Test
	void firstLoadInsertsAndNextLoadFollowsTheDisk() throws Exception{
		Path coded = Files.writeString(media.resolve("abp-123 First Title.mp4"), "video");
		// The .srt beside the video gets no row of its own (the load returns 2 for three files)
		// but marks the video's subtitle field as Has.
		Files.writeString(media.resolve("abp-123 First Title.srt"), "subtitle");
		// From this name the load takes the maker from the first token and the date from 21.03.15,
		// giving 2021-03-15. It takes the two performers from the names around And.
		Path scene = Files.writeString(media.resolve("Site.21.03.15.Anna.Bell.And.Lily.Rose.Hot.Day.XXX.1080p.mp4"), "video");
		MyFileFolder folder = new MyFileFolder(media.toString(), MediaType.Adult.name());

		assertEquals(2, load(folder, MediaType.Adult, false).size());
		MovieFileEntity first = row(coded);
		assertEquals("ABP-123", first.getPartNo());
		assertEquals("Has", first.getSubTitle());
		MovieFileEntity west = row(scene);
		assertEquals("Site", west.getMaker());
		assertEquals("2021-03-15", west.getReleasedDate());
		assertEquals(List.of("Anna Bell", "Lily Rose"), west.getEntNameList());
		// A performer found in a file name is also inserted as an actor row.
		assertNotNull(AMDB.getActorDB().getActorByName("Lily Rose", DBType.AMDB));

		Path renamed = media.resolve("xyz-777 Renamed.mp4");
		// Renaming the coded file and adding one in a subfolder change the disk under the rows
		// stored by the first load.
		Files.move(coded, renamed);
		Files.createDirectories(media.resolve("sub"));
		Path added = Files.writeString(media.resolve("sub/def-045.mkv"), "video");

		Map<String, MovieFileEntity> second = load(folder, MediaType.Adult, false);
		// Three entries: the renamed file, the new file in sub, and the scene file; the old path
		// no longer has a row.
		assertEquals(3, second.size());
		assertNull(row(coded));
		assertEquals("XYZ-777", row(renamed).getPartNo());
		assertEquals("DEF-045", row(added).getPartNo());
		// The untouched scene file keeps the very same row, shown by its unchanged doc id.
		assertEquals(west.getDocId(), row(scene).getDocId());

		// Part numbers are stored upper-cased, and the partNo autocomplete for xyz offers only
		// XYZ-777.
		assertEquals(List.of("XYZ-777"), new LocalAutoCompleteProvider(MediaType.Adult, DBType.AMDB, "partNo").getContent("xyz"));
	}

	@Test
	void episodesAndCdPartsAreMarked() throws Exception{
		Path episode = Files.writeString(media.resolve("Some Show S02E07 720p.mkv"), "video");
		Path cd = Files.writeString(media.resolve("Long Film cd2.avi"), "video");
		load(new MyFileFolder(media.toString(), MediaType.TV.name()), MediaType.TV, false);
		// An episode mark and a CD mark both land in partGubun, the lowercase cd2 upper-cased to
		// CD2.
		assertEquals("S02E07", row(episode).getPartGubun());
		assertEquals("CD2", row(cd).getPartGubun());
	}

	@Test
	void freezingModeKeepsRowsOfMissingFiles() throws Exception{
		Path file = Files.writeString(media.resolve("abp-200.mp4"), "video");
		MyFileFolder folder = new MyFileFolder(media.toString(), MediaType.Adult.name());
		load(folder, MediaType.Adult, false);
		Files.delete(file);
		// With freezing on, the row of the deleted file is kept and still returned; the normal
		// load after it drops the row and returns an empty map.
		assertEquals(1, load(folder, MediaType.Adult, true).size());
		assertNotNull(row(file));
		assertTrue(load(folder, MediaType.Adult, false).isEmpty());
	}
}
