/*
 * Tests the two thumbnail jobs and the handlers that start them, using copies of one clip made
 * once for the class. MovieThumbSyncJob writes a preview movie per file, and ImageThumbSyncJob
 * stores a still picture on the file's row. Both outputs are checked as the 640x480 source fitted
 * to 450 by 338. Each test gets a fresh home, a media folder with its own copy of the clip, and
 * the Movie media type. Its tearDown waits for all jobs, so nothing a test scheduled runs on after
 * it.
 */
package com.brametix.movie.job.sync;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.di.annotations.Execute;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestClip;
import com.brametix.TestHome;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.javacv.entity.FaceDetectType;
import com.brametix.javacv.service.JavaCVService;
import com.brametix.model.app.AppDirDescriptor;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.model.sort.type.SortType;
import com.brametix.movie.handlers.sync.ImageThumbSyncHandler;
import com.brametix.movie.handlers.sync.MovieThumbSyncHandler;
import com.brametix.movie.helper.MovieFolderLoader;
import com.brametix.thirdparty.core.VideoInfoEntity;

/**
 * Movie previews and image thumbnails of a folder's files: the jobs write real pictures fitted in the
 * 450x340 box and store them; the folder-popup handlers that start them need a licence.
 */
class ThumbSyncJobsTest {

	@TempDir
	static Path clips;
	static Path clip;

	@TempDir
	Path home;
	@TempDir
	Path media;
	MyFileFolder folder;

	/** A clip of the test pattern with a drawn face in the middle (the gallery button looks for faces). */
	@BeforeAll
	static void makeClip() throws Exception{
		// The whole picture is in grays: a light oval head on a darker ground, with dark eyes,
		// brows and mouth and a mid-gray nose.
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(90, 90, 90));
		g.fillRect(0, 0, 320, 240);
		g.setColor(new Color(200, 200, 200));
		g.fillOval(105, 55, 110, 140);
		g.setColor(new Color(20, 20, 20));
		g.fillOval(122, 104, 20, 12);
		g.fillOval(178, 104, 20, 12);
		g.setStroke(new BasicStroke(5));
		g.drawLine(115, 92, 148, 90);
		g.drawLine(172, 90, 205, 92);
		g.setColor(new Color(150, 150, 150));
		g.fillOval(150, 140, 20, 10);
		g.setColor(new Color(60, 60, 60));
		g.fillOval(136, 163, 48, 12);
		g.dispose();
		Path face = clips.resolve("face.png");
		ImageIO.write(img, "png", face.toFile());
		// Six seconds at 640x480 with the face picture as content. Fitting 640x480 into 450x340
		// scales by 450/640, so the height 480 becomes 337.5, checked below as 338.
		clip = TestClip.make(clips, "clip.mp4", 6, "640x480", face);
	}

	@BeforeEach
	void setUp() throws Exception{
		TestHome.use(home);
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Movie.name());
		Files.copy(clip, media.resolve("clip.mp4"));
		folder = new MyFileFolder(media.toString(), MediaType.Movie.name());
	}

	@AfterEach
	void tearDown() throws Exception{
		// A null family makes join wait for every job, so jobs scheduled by a test finish before
		// its temporary folders go away.
		Job.getJobManager().join(null, null);
	}

	private MovieFileEntity row() throws Exception{
		return AMDB.getMovieFileDB().getMovieFile(media.resolve("clip.mp4").toFile().getCanonicalPath());
	}

	@Test
	void movieThumbJobWritesAPreviewOfEachFileOnce() throws Exception{
		// The job runs directly on the test thread rather than being scheduled, so its returned
		// status can be checked.
		assertTrue(new MovieThumbSyncJob(List.of(folder)).run(new NullProgressMonitor()).isOK());

		File preview = new File(AppDirDescriptor.getInstance().getMovieThumbFilePath(row()));
		// The preview is probed with the same JavaCVService, so duration, size and codec come from
		// the written file itself.
		VideoInfoEntity info = JavaCVService.getInstance().getVideoInfo(preview.getPath());
		assertEquals(6, info.getDuration());
		assertEquals("450x338", info.getScreenSize());
		assertEquals("h264", info.getVideoCodec());

		long written = preview.lastModified();
		// The pause of over a second lets a rewrite show in lastModified even where file times
		// have one-second steps. An equal time after the second run means the existing preview was
		// left alone.
		Thread.sleep(1100);
		new MovieThumbSyncJob(List.of(folder)).run(new NullProgressMonitor());
		assertEquals(written, preview.lastModified());
	}

	@Test
	void imageThumbJobAsTheGalleryButtonRunsIt() throws Exception{
		new MovieFolderLoader(folder, MediaType.Movie, true, false).folderDataLoading(null, false);
		// This query returns the one loaded row now and none after the job has stored a thumbnail,
		// so it yields rows still without one.
		List<MovieFileEntity> missing = AMDB.getMovieFileDB().getMovieFileList(MediaType.Movie.name(), folder, -1, -1, SortType.FileName, false, true).getList();
		assertEquals(1, missing.size());

		assertTrue(new ImageThumbSyncJob(MediaType.Movie, FaceDetectType.Female, missing).run(new NullProgressMonitor()).isOK());

		// The stored thumbnail is decoded from the row's bytes and must have the same 450x338 size
		// as the preview.
		BufferedImage thumb = ImageIO.read(new ByteArrayInputStream(row().getThumb()));
		assertEquals(450, thumb.getWidth());
		assertEquals(338, thumb.getHeight());
		assertTrue(AMDB.getMovieFileDB().getMovieFileList(MediaType.Movie.name(), folder, -1, -1, SortType.FileName, false, true).getList().isEmpty());
	}

	@Test
	void folderPopupHandlersRefuseWithoutLicence() throws Exception{
		PartHarness h = new PartHarness();
		try{
			// The folder is placed in the context as the current selection, as the folder popup
			// would place it.
			h.context.set("org.eclipse.ui.selection", List.of(folder));
			// Queued answers for the dialogs the handlers open: OK and the random-frame choice.
			Dialogs.pressEach("OK", "\u2192  Random frame");
			for(Class<?> type : List.of(MovieThumbSyncHandler.class, ImageThumbSyncHandler.class)){
				ContextInjectionFactory.invoke(ContextInjectionFactory.make(type, h.context), Execute.class, h.context);
			}
			// Events are processed, all jobs joined, and events processed again, so anything a job
			// sends back reaches the display before the checks.
			h.settle();
			Job.getJobManager().join(null, null);
			h.settle();
		}finally{
			h.close();
		}
		// Nothing was posted on the broker and the folder was never loaded, so the clip has no
		// row.
		assertTrue(h.broker.posted.isEmpty());
		assertNull(row());
	}
}
