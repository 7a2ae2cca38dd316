/*
 * Checks three things about preferences. Values written under one temporary home must be read back
 * after a simulated restart. The config manager and the preference service must see the same
 * setting. A malformed preferences file must yield the defaults. Each test picks its home through
 * TestHome before it fetches the singleton.
 */
package com.brametix.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.TestHome;
import com.brametix.conf.ConfigManager;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.MovieGroupingType;

class PreferencesTest {

	@TempDir
	Path home;

	@Test
	void settingsSurviveRestart(){
		TestHome.use(home);
		AMPropService prefs = AMPropService.getInstance();
		// Flips the current value rather than setting a fixed one, so the check after restart
		// cannot pass on the default alone.
		boolean preview = prefs.getBoolean(PropType.Movie_Preview);
		prefs.setProp(PropType.Movie_Preview, !preview);
		prefs.save();
		// Thumb size and grouping are set after save() with no second save, and the restart check
		// still expects them, so these setters must persist on their own.
		prefs.setThumbSize(MediaType.Adult, "240x160");
		prefs.setGroupingType(MediaType.Adult, MovieGroupingType.None);

		TestHome.restart();
		prefs = AMPropService.getInstance();
		assertEquals(!preview, prefs.getBoolean(PropType.Movie_Preview));
		assertArrayEquals(new int[] {240, 160}, prefs.getThumbSize(MediaType.Adult));
		assertEquals(MovieGroupingType.None, prefs.getGroupingType(MediaType.Adult));
		// Grouping None means the type is not grouped.
		assertFalse(prefs.isGroupingMedia(MediaType.Adult));
	}

	@Test
	void configManagerSharesThePreferences(){
		TestHome.use(home);
		ConfigManager.instance().appConfig().useAutoTranslate = true;
		ConfigManager.instance().save();
		TestHome.restart();
		assertTrue(AMPropService.getInstance().isAutoTranslate());
		assertTrue(ConfigManager.instance().appConfig().useAutoTranslate);
	}

	@Test
	void unreadableFileFallsBackToDefaults() throws Exception{
		// Written before TestHome.use so that it is there when the service starts. The value is an
		// incomplete unicode escape, which the properties loader rejects.
		Files.writeString(home.resolve("preferences.properties"), "Page_Size=\\u12");
		TestHome.use(home);
		assertEquals(PropType.Page_Size.getDefault(), AMPropService.getInstance().getString(PropType.Page_Size));
	}
}
