/*
 * Checks the translate switch end to end: a file is shown in the media info part, the tool control
 * is built into the harness shell, and its switch is toggled with a space key press. toggle
 * returns the value the switch posted on the auto-translate topic, and the test passes that value
 * to the info part itself before reading back every Text and StyledText under it. While on, a file
 * chosen later must come translated too; once off, the original title must show again.
 */
package com.brametix.movie.toolcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.core.parts.AMPart;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.mediainfo.InfoMediaPart;

/**
 * The "자동번역" switch: the media info panel shows title and description in Korean while it is on,
 * the originals when it is switched off, and a file chosen while it is on comes translated.
 */
class AutoTranslateTest {

	static final String TOPIC = "TOPIC_BRAMETIX/AUTO_TRANSLATE";

	@TempDir
	Path home;
	private PartHarness h;

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Movie.name());
		h = new PartHarness();
	}

	@AfterEach
	void tearDown(){
		h.close();
	}

	private MovieFileEntity file(String name, String title, String desc){
		MovieFileEntity file = new MovieFileEntity();
		file.setMediaType(MediaType.Movie.name());
		file.setFilePath(home.resolve(name).toString());
		file.setTitle(title);
		file.setDesc(desc);
		AMDB.getMediaFileDB().insertMediaFile(file);
		return file;
	}

	/** The texts the part shows in its text fields. */
	private List<String> shown(Object part){
		Object root = h.part(part).getWidget();
		// Plain Text fields first, then StyledText, since the part uses both kinds for its texts.
		List<String> texts = new ArrayList<>(PartHarness.find(root, Text.class).stream().map(Text::getText).toList());
		texts.addAll(PartHarness.find(root, StyledText.class).stream().map(StyledText::getText).toList());
		return texts;
	}

	/** Presses space on the switch, as the user toggles it; the value it posted. */
	private boolean toggle(Composite control){
		SwitchButton button = PartHarness.find(control, SwitchButton.class).get(0);
		Event space = new Event();
		// A KeyDown carrying a space character toggles the switch as the keyboard would.
		space.character = ' ';
		button.notifyListeners(SWT.KeyDown, space);
		List<Object> posted = h.broker.payloads(TOPIC);
		return (Boolean) posted.get(posted.size() - 1);
	}

	@Test
	void infoPanelShowsKoreanWhileTheSwitchIsOn(){
		InfoMediaPart info = h.make(InfoMediaPart.class, "com.brametix.movie.partdescriptor.InfoMediaPart");
		h.deliver(info, AMPart.TOPIC_SELECTED_ENTITY, List.of(file("a.mp4", "The Glass Harbor", "Winter at the North Lighthouse")));
		h.make(TranslateToolControl.class, null);
		// The tool control is taken to be the shell's last child, the one just created.
		Composite control = (Composite) h.shell.getChildren()[h.shell.getChildren().length - 1];

		boolean on = toggle(control);
		assertTrue(on && AMPropService.getInstance().isAutoTranslate());
		// The info part is told of the change directly, with the value the switch posted.
		info.eventAutoTranslate(on);
		assertTrue(shown(info).containsAll(List.of("유리 항구", "북쪽 등대의 겨울")), shown(info).toString());

		// Empty description, so only the translated title is checked.
		h.deliver(info, AMPart.TOPIC_SELECTED_ENTITY, List.of(file("b.mp4", "The Paper Airship", "")));
		assertTrue(shown(info).contains("종이 비행선"), shown(info).toString());

		boolean off = toggle(control);
		info.eventAutoTranslate(off);
		// The stored preference follows the switch back to false.
		assertEquals(false, AMPropService.getInstance().isAutoTranslate());
		assertTrue(shown(info).contains("The Paper Airship"), shown(info).toString());
	}
}
