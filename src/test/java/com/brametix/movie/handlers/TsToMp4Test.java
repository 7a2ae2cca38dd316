/*
 * Tests TS-to-MP4 conversion from both popups. A gallery item array or a folder list is set as the
 * selection, and the first dialog is answered with one of two option labels. Every later
 * confirmation is answered too. run waits for all jobs and then for UI work before the produced
 * MP4 is checked with JavaCV and ffprobe. A six-second TS clip is encoded once per class and
 * copied into each test's media directory. user.home is pointed at the per-test home so the
 * trashed file can be found under it.
 */
package com.brametix.movie.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestClip;
import com.brametix.TestHome;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.javacv.service.JavaCVService;
import com.brametix.model.type.MediaType;
import com.brametix.thirdparty.core.VideoInfoEntity;

/** TS to MP4 from the file popup (gallery items) and from the folder popup (a folder and its subfolders). */
class TsToMp4Test {

	/**
	 * Option label in the handler's first dialog; the gallery test picks it and expects the TS to
	 * end up in the trash.
	 */
	private static final String TRASH_TS = "\u2192  \ubcc0\ud658 \ud6c4 \uae30\uc874 TS\ud30c\uc77c\uc740 \ud734\uc9c0\ud1b5\uc73c\ub85c \uc774\ub3d9 (\ucd94\ucc9c)";
	/**
	 * Option label that the folder test picks and then expects the TS to remain.
	 */
	private static final String KEEP_TS = "\u2192  MP4 \ud30c\uc77c\uc744 \ubcc4\ub3c4\ub85c \ucd94\uac00 \uc0dd\uc131";

	@TempDir
	static Path clips;
	static Path ts;

	@TempDir
	Path home;
	@TempDir
	Path media;
	PartHarness h;

	@BeforeAll
	static void makeClip() throws Exception{
		// A 6-second 320x240 clip, matching the duration of 6 that assertClip expects.
		ts = TestClip.make(clips, "rec.ts", 6, "320x240");
	}

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		// The trash assert looks under home/.local/share/Trash/files, so the home property must
		// point at the temp home.
		System.setProperty("user.home", home.toString());
		h = new PartHarness();
	}

	@AfterEach
	void tearDown(){
		h.close();
	}

	private void run(Object selection, String choice) throws Exception{
		h.context.set(IServiceConstants.ACTIVE_SELECTION, selection);
		// Answers queued in dialog order: the chosen option, then Yes, then OK.
		Dialogs.pressEach(choice, "Yes", "OK");
		ContextInjectionFactory.invoke(ContextInjectionFactory.make(TsToMp4Handler.class, h.context), Execute.class, h.context);
		// Waits for every conversion job; settle then runs the UI work those jobs posted.
		Job.getJobManager().join(null, null);
		h.settle();
	}

	private static MovieFileEntity file(Path path){
		MovieFileEntity file = new MovieFileEntity();
		file.setFilePath(path.toString());
		return file;
	}

	private static void assertClip(Path mp4) throws Exception{
		VideoInfoEntity info = JavaCVService.getInstance().getVideoInfo(mp4.toString());
		assertEquals(6, info.getDuration());
		assertEquals("h264", info.getVideoCodec());
		// ffprobe must be callable as "ffprobe"; this format name is the MP4 family's demuxer
		// list.
		assertEquals("mov,mp4,m4a,3gp,3g2,mj2", new net.bramp.ffmpeg.FFprobe("ffprobe").probe(mp4.toString()).getFormat().format_name);
	}

	@Test
	void galleryTsFilesBecomeMp4AndTheTsGoesToTheTrash() throws Exception{
		Path rec = Files.copy(ts, media.resolve("rec.ts"));
		// A non-TS file in the same selection must not produce other.mp4.
		Path other = TestClip.make(media, "other.mkv", 1, "160x120");
		Gallery gallery = new Gallery(h.shell, SWT.MULTI);
		GalleryItem group = new GalleryItem(gallery, SWT.NONE);
		// Two items under one group, with the MKV first, so the TS is not the first selected item.
		GalleryItem[] items = {new GalleryItem(group, SWT.NONE), new GalleryItem(group, SWT.NONE)};
		items[0].setData(file(other));
		items[1].setData(file(rec));

		run(items, TRASH_TS);

		assertClip(media.resolve("rec.mp4"));
		assertFalse(Files.exists(rec));
		assertTrue(Files.exists(home.resolve(".local/share/Trash/files/rec.ts")));
		assertFalse(Files.exists(media.resolve("other.mp4")));
		// Exactly one pre-modify broadcast is posted for the whole run, carrying this payload.
		assertEquals(List.of("ForDeleteToMP4"), h.broker.payloads("TOPIC_BRAMETIX/PRE_MODIFY_FILEITEM"));
	}

	@Test
	void folderTsFilesOfSubfoldersBecomeMp4AndTheTsIsKept() throws Exception{
		// The TS exists only in the subfolder "sub", so the folder run must descend into it and
		// write the MP4 beside it.
		Path rec = Files.copy(ts, Files.createDirectories(media.resolve("sub")).resolve("rec.ts"));

		run(List.of(new MyFileFolder(media.toString(), MediaType.Movie.name())), KEEP_TS);

		assertClip(media.resolve("sub/rec.mp4"));
		assertTrue(Files.exists(rec));
	}
}
