/*
 * Runs VideoCutExecuteHandler.cutExecute directly on a copy of a ten-second clip made once for the
 * class, with a test broker and queued dialog answers in place of the workbench. ranges supplies
 * two named ranges built from Start and End points, one given end first, so pairing must go by
 * type rather than order. Each test measures the produced files' durations through JavaCVService
 * and checks which files exist, where, and what the broker received.
 */
package com.brametix.videocut.parts.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Broker;
import com.brametix.Dialogs;
import com.brametix.TestClip;
import com.brametix.TestHome;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.TimelineEntity;
import com.brametix.javacv.service.JavaCVService;
import com.brametix.model.type.MediaType;

/**
 * The VideoCut part's run button: each marked range of the file becomes name~Cnn, and with merging
 * the ranges are joined into name~C00 (the merge work that needs no licence here).
 */
class VideoCutExecuteTest {

	@TempDir
	static Path clips;
	static Path clip;

	@TempDir
	Path home;
	@TempDir
	Path media;
	final Broker broker = new Broker();
	Shell shell;
	MovieFileEntity file;

	@BeforeAll
	static void makeClip() throws Exception{
		clip = TestClip.make(clips, "clip.mp4", 10, "320x240");
	}

	@BeforeEach
	void setUp() throws Exception{
		TestHome.use(home);
		// user.home points at the temporary home, so the Trash folder the merge test checks lies
		// inside it.
		System.setProperty("user.home", home.toString());
		shell = new Shell(Display.getDefault());
		file = new MovieFileEntity();
		file.setMediaType(MediaType.Movie.name());
		// The stored path is the canonical one, and the merge test looks the record up by it.
		file.setFilePath(Files.copy(clip, media.resolve("clip.mp4")).toFile().getCanonicalPath());
		AMDB.getMediaFileDB().insertMediaFile(file);
	}

	@AfterEach
	void tearDown(){
		shell.dispose();
	}

	/**
	 * Only media id, type and second are set; marking a cut needs no image.
	 */
	private TimelineEntity point(String type, long sec){
		TimelineEntity point = new TimelineEntity();
		point.setMediaId(file.getDocId());
		point.setTimelineType(type);
		point.setThumbTime(sec);
		return point;
	}

	/** Ranges 1-3 s and 5-9 s, the second marked end first. */
	private Map<String, List<TimelineEntity>> ranges(){
		Map<String, List<TimelineEntity>> map = new LinkedHashMap<>();
		map.put("C01", new ArrayList<>(List.of(point("Start", 1), point("End", 3))));
		// C01 spans 3 - 1 = 2 s and C02 spans 9 - 5 = 4 s, the durations the tests expect.
		map.put("C02", new ArrayList<>(List.of(point("End", 9), point("Start", 5))));
		return map;
	}

	private static long seconds(Path video) throws Exception{
		return JavaCVService.getInstance().getVideoInfo(video.toString()).getDuration();
	}

	@Test
	void eachRangeBecomesItsOwnFileNextToTheOriginal() throws Exception{
		// Answers queued for the dialogs the cut opens.
		Dialogs.pressEach("Yes", "OK");
		VideoCutExecuteHandler.cutExecute(file, ranges(), "", false, false, broker);

		// 2 and 4 s match the ranges, no merged C00 is made without merging, and the original
		// keeps its 10 s.
		assertEquals(2, seconds(media.resolve("clip~C01.mp4")));
		assertEquals(4, seconds(media.resolve("clip~C02.mp4")));
		assertFalse(Files.exists(media.resolve("clip~C00.mp4")));
		assertEquals(10, seconds(media.resolve("clip.mp4")));
		assertEquals(List.of("Video cut"), broker.payloads("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM"));
	}

	@Test
	void mergedRangesGoToTheSaveFolderAndTheOriginalToTheTrash() throws Exception{
		Path out = Files.createDirectories(media.resolve("out"));
		Dialogs.pressEach("Yes", "OK");
		// Per the checks below, this call merges into the save folder and moves the original to
		// the trash.
		VideoCutExecuteHandler.cutExecute(file, ranges(), out.toString(), true, true, broker);

		// 2 + 4 = 6 s, with 1 s tolerance for the key-frame starts.
		assertEquals(6, seconds(out.resolve("clip~C00.mp4")), 1, "stream copy starts each part at its key frame");
		assertFalse(Files.exists(out.resolve("clip~C01.mp4")));
		assertFalse(Files.exists(out.resolve("clip~C02.mp4")));
		assertFalse(Files.exists(media.resolve("clip.mp4")));
		assertTrue(Files.exists(home.resolve(".local/share/Trash/files/clip.mp4")));
		// The original's record is gone and its entity posted as deleted.
		assertNull(AMDB.getMovieFileDB().getMovieFile(file.getFilePath()));
		assertEquals(List.of(file), broker.payloads("TOPIC_BRAMETIX/DELETED_ENTITYITEM"));
	}

	@Test
	void aPercentSignInTheFileNameStaysInTheCutsName() throws Exception{
		file.setFilePath(Files.move(media.resolve("clip.mp4"), media.resolve("100% clip.mp4")).toFile().getCanonicalPath());
		// The renamed file is stored again under its new path.
		AMDB.getMediaFileDB().insertMediaFile(file);
		Dialogs.pressEach("Yes", "OK");
		// Only C01 is cut, so a single 2 s file with the % kept in its name is expected.
		VideoCutExecuteHandler.cutExecute(file, Map.of("C01", ranges().get("C01")), "", false, false, broker);

		assertEquals(2, seconds(media.resolve("100% clip~C01.mp4")));
	}

	@Test
	void aRangeWithoutItsEndStopsBeforeAnythingIsCut() throws Exception{
		Map<String, List<TimelineEntity>> map = ranges();
		// Removing the first point of C02, the End at 9 s, leaves it with only a Start.
		map.get("C02").remove(0);
		Dialogs.pressEach("OK", "No");
		VideoCutExecuteHandler.cutExecute(file, map, "", false, false, broker);

		// Nothing was posted and even the complete C01 was not cut, so every range is checked
		// before any cutting starts.
		assertTrue(broker.posted.isEmpty());
		assertFalse(Files.exists(media.resolve("clip~C01.mp4")));
	}
}
