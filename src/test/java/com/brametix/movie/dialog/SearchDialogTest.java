/*
 * Drives the real search dialog on an open shell. The setup stores three adult files, each with a
 * part number and one actor. search() opens the dialog modally while a display timer waits for it
 * to show, hands the dialog's assist text fields to the test step, and returns the dialog's search
 * on OK. That search is then run against the file table and the sorted file names are compared.
 * Failures thrown inside the timer are carried out of the modal loop and rethrown.
 */
package com.brametix.movie.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.jface.window.Window;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.TestHome;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.SearchEntity;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.nebula.textassist.TextAssist;

/**
 * Searching the own library from the gallery's search chip: the fields offer the stored values as
 * the user types, and the search the dialog returns finds the files (the gallery lists the files of
 * the returned search).
 */
class SearchDialogTest {

	@TempDir
	Path home;

	private Shell shell;

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		// Set before any dialog opens; the files below are stored under the same type.
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Adult.name());
		shell = new Shell(Display.getDefault());
		shell.open();
		file("ABP-123 First", "ABP-123", "Lily Rose");
		file("ABP-456 Second", "ABP-456", "Anna Bell");
		file("XYZ-001 Rose Garden", "XYZ-001", "Mia Moon");
	}

	@AfterEach
	void tearDown(){
		shell.dispose();
	}

	private void file(String name, String partNo, String actor){
		MovieFileEntity file = new MovieFileEntity();
		file.setMediaType(MediaType.Adult.name());
		file.setFilePath(home.resolve(name + ".mp4").toString());
		file.setPartNo(partNo);
		// The title is the name after the part number and its space: "ABP-123 First" with
		// "ABP-123" (length 7) gives substring(8), which is "First".
		file.setTitle(name.substring(partNo.length() + 1));
		// Actors are stored as a JSON list, here a list of one name.
		file.setEntName(AMJsonHelper.toJson(List.of(actor)));
		AMDB.getMediaFileDB().insertMediaFile(file);
	}

	/** The dialog as the gallery opens it, worked by the user; its search, or null when cancelled. */
	private SearchEntity search(Consumer<List<Text>> user){
		SearchDialog dialog = new SearchDialog(shell, true);
		// An array so the anonymous timer can write to it. dialog.open() blocks in its own event
		// loop, so an assertion thrown in the timer would otherwise never reach the test.
		Throwable[] failure = new Throwable[1];
		shell.getDisplay().timerExec(100, new Runnable(){
			@Override
			public void run(){
				// The timer fires while open() runs. Until the dialog's shell exists and is
				// visible, it re-arms itself every 100 ms.
				if(dialog.getShell() == null || !dialog.getShell().isVisible()){
					shell.getDisplay().timerExec(100, this);
					return;
				}
				List<Text> fields = new ArrayList<>();
				// Fields are collected in widget order; the tests rely on index 0 being the total
				// search and index 1 the part number.
				collect(dialog.getShell(), fields);
				try{
					user.accept(fields);
				}catch(RuntimeException | AssertionError e){
					failure[0] = e;
					// Closing the dialog ends open(), so the failure can be rethrown.
					dialog.close();
				}
			}
		});
		int code = dialog.open();
		if(failure[0] != null){
			throw new AssertionError(failure[0]);
		}
		// Any code other than OK, a plain close included, yields null.
		return code == Window.OK ? dialog.getSearchEntity() : null;
	}

	private static void collect(Composite parent, List<Text> fields){
		for(Control child : parent.getChildren()){
			// Only Text widgets whose parent is a TextAssist count. Other Text widgets are
			// skipped, and composites are searched recursively.
			if(child instanceof Text text && text.getParent() instanceof TextAssist){
				fields.add(text);
			} else if(child instanceof Composite composite){
				collect(composite, fields);
			}
		}
	}

	private static void key(Text field, int type, int keyCode){
		Event e = new Event();
		e.keyCode = keyCode;
		// Fires the listeners directly with only keyCode set; no real key passes through the
		// window system.
		field.notifyListeners(type, e);
	}

	private static List<String> fileNames(SearchEntity search){
		return AMDB.getMovieFileDB().getMovieFileList(MediaType.Adult.name(), search).getList().stream()
				.map(MovieFileEntity::getFileName).sorted().toList();
	}

	@Test
	void typedPrefixOffersStoredPartNumbersAndThePickedOneIsSearched(){
		List<String> offered = new ArrayList<>();
		SearchEntity search = search(fields -> {
			Text partNo = fields.get(1);
			partNo.setFocus();
			// Drains pending events so that focus arrives before any text is typed.
			while(partNo.getDisplay().readAndDispatch()){
				// the focus events of the window system
			}
			partNo.setText("abp");
			// The offers appear in the first visible child shell, whose first child is the table
			// of proposals.
			Shell popup = Arrays.stream(partNo.getShell().getShells()).filter(Shell::isVisible).findFirst().orElseThrow();
			Table list = (Table) popup.getChildren()[0];
			Arrays.stream(list.getItems()).map(TableItem::getText).forEach(offered::add);
			// Arrow down picks the first offer. Enter down and then up must accept it and end the
			// dialog with that part number searched.
			key(partNo, SWT.KeyDown, SWT.ARROW_DOWN);
			key(partNo, SWT.KeyDown, SWT.CR);
			key(partNo, SWT.KeyUp, SWT.CR);
		});

		// Lower-case "abp" must match both stored part numbers, so case is ignored; XYZ-001 must
		// not be offered.
		assertEquals(List.of("ABP-123", "ABP-456"), offered);
		assertEquals(List.of("ABP-123 First"), fileNames(search));
	}

	@Test
	void totalSearchLooksInEveryFieldAndLocksTheOthers(){
		boolean[] fieldsEnabled = new boolean[1];
		SearchEntity search = search(fields -> {
			Text total = fields.get(0);
			total.setText("rose");
			// The key release is what must disable the other fields; setting the text alone is not
			// relied on.
			key(total, SWT.KeyUp, 'e');
			fieldsEnabled[0] = fields.get(1).isEnabled() || fields.get(2).isEnabled();
			key(total, SWT.KeyUp, SWT.CR);
		});

		assertFalse(fieldsEnabled[0]);
		assertTrue(search.isOr());
		// the actor of one file, the title of another
		assertEquals(List.of("ABP-123 First", "XYZ-001 Rose Garden"), fileNames(search));
	}

	@Test
	void searchWithEveryFieldEmptyKeepsTheDialogOpen(){
		boolean[] open = new boolean[1];
		// Answers with OK the message box that the empty search brings up, so it does not block
		// the test.
		Dialogs.pressEach("OK");
		SearchEntity search = search(fields -> {
			key(fields.get(0), SWT.KeyUp, SWT.CR);
			open[0] = !fields.get(0).isDisposed();
			// Closing the shell by hand ends open() with a code other than OK, hence null.
			fields.get(0).getShell().close();
		});

		assertTrue(open[0]);
		assertNull(search);
	}
}
