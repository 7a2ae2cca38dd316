package com.brametix.movie.toolcontrol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.core.service.AMPartService;
import com.brametix.core.service.IAMPartService;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.nebula.chips.Chips;

/**
 * The "연계창 설정" chip: the window-link dialog's switches are stored as they are toggled (kept over a
 * restart), and a file chosen afterwards opens the detail parts the switches leave on.
 */
class ViewMenuToolControlTest {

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
		Dialogs.pressEach(); // answers no more dialogs
		h.close();
	}

	/**
	 * Toggles switches of the open link dialog with the space key, as the user does; by their place
	 * in the dialog (media info, preview, cover, timeline, related files, similar videos).
	 */
	private void toggle(int... places){
		for(Shell shell : h.display.getShells()){
			List<SwitchButton> buttons = PartHarness.find(shell, SwitchButton.class);
			for(int place : places){
				if(place < buttons.size()){
					Event space = new Event();
					space.character = ' ';
					buttons.get(place).notifyListeners(SWT.KeyDown, space);
				}
			}
		}
	}

	@Test
	void switchesAreStoredAndDecideTheDetailPartsAFileOpens(){
		h.make(ViewMenuToolControl.class, null);
		Chips chip = PartHarness.find(h.shell, Chips.class).get(0);
		h.display.timerExec(500, () -> {
			toggle(0, 3); // media info off, timeline on
			Dialogs.pressEach("닫기");
		});
		chip.notifyListeners(SWT.Selection, new Event());

		TestHome.restart();
		AMPropService prefs = AMPropService.getInstance();
		assertEquals(List.of(false, true, true), List.of(prefs.getBoolean(PropType.Use_MediaInfo),
				prefs.getBoolean(PropType.Gallery_UseTimeline), prefs.getBoolean(PropType.Movie_Preview)));

		MovieFileEntity file = new MovieFileEntity();
		file.setFilePath(home.resolve("a.mp4").toString());
		h.context.get(IAMPartService.class).showPart(null, file, false);
		List<String> shown = h.calls("EPartService.showPart").stream().map(a -> ((MPart) a[0]).getElementId()).toList();
		assertEquals(List.of(AMPartService.IMAGE_VIEW_PART, AMPartService.RELATED_FILE_PART, AMPartService.TIMELINE_PART,
				AMPartService.PREVIEW_PART), shown);
	}
}
