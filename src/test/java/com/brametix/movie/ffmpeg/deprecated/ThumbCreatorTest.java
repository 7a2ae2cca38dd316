/*
 * Runs both creators on a video path that does not exist and records the listener's callbacks in
 * order. The movie creator must report one fail and no success. The image creator must throw from
 * createThumb and never call the listener.
 */
package com.brametix.movie.ffmpeg.deprecated;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.TestHome;
import com.brametix.entity.MovieFileEntity;

/** The older thumbnail creators: a run of ffmpeg that fails is told to the listener as a failure only. */
class ThumbCreatorTest {

	@TempDir
	Path home;

	@Test
	void failedFfmpegRunIsNoSuccess() throws Exception{
		TestHome.use(home);
		List<String> heard = new ArrayList<>();
		IThumbCallBackListener listener = new IThumbCallBackListener(){
			@Override
			public void success(ThumbResult result){
				heard.add("success");
			}

			@Override
			public void fail(String error){
				heard.add("fail");
			}
		};
		String missing = home.resolve("missing.mp4").toString();
		MovieThumbCreator movie = new MovieThumbCreator(missing, home.resolve("thumb.mp4").toString(), 0, 1, 0, 0);
		movie.setCallBackListener(listener);
		// The check right after expects the callback to have happened by the time
		// createThumb(false) returns.
		movie.createThumb(false);
		assertEquals(List.of("fail"), heard);

		// Cleared so that the image creator's callbacks are checked on their own.
		heard.clear();
		MovieFileEntity file = new MovieFileEntity();
		file.setFilePath(missing);
		ImageThumbCreator image = new ImageThumbCreator(file, 1);
		image.setCallBackListener(listener);
		assertThrows(Exception.class, image::createThumb);
		assertEquals(List.of(), heard);
	}
}
