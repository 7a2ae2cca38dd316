package com.brametix.movie.parts.moviefile;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.edit.command.EditCellCommand;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.core.parts.AMPart;
import com.brametix.core.util.ClipboardUtil;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.entity.MyFileFolder;
import com.brametix.movie.handlers.SaveHandler;

/**
 * The file table of a chosen folder: the user types a new title into a cell and Save stores it.
 */
class MovieFileTablePartTest {

	@TempDir
	Path home;
	@TempDir
	Path media;
	private PartHarness h;

	@AfterEach
	void tearDown(){
		Dialogs.pressEach();
		h.close();
	}

	/** The cell with the label in the first row of the table, or null. */
	private static ILayerCell cell(NatTable table, String label){
		for(int row = 0; row < table.getRowCount(); row++){
			for(int col = 0; col < table.getColumnCount(); col++){
				if(table.getCellByPosition(col, row).getConfigLabels().hasLabel(label)){
					return table.getCellByPosition(col, row);
				}
			}
		}
		return null;
	}

	/**
	 * The file table with the folder chosen, once its files are listed and the table has taken the
	 * list's change (NatTable's GlazedLists layer hands it on with a delay; were the test over by
	 * then, it would reach the disposed table during the next test).
	 */
	private MovieFileTablePart open(Path folder, int files){
		h = new PartHarness();
		MovieFileTablePart part = h.make(MovieFileTablePart.class, "com.brametix.movie.partdescriptor.moviefile.Table");
		h.deliver(part, AMPart.TOPIC_SELECTED_ENTITY, List.of(new MyFileFolder(folder.toString(), "Movie")));
		h.waitFor(() -> part.getList().size() == files);
		h.settle();
		return part;
	}

	/** Save as the toolbar gives it: the handler asks, then the part stores what it hands on. */
	private void save(MovieFileTablePart part){
		IEclipseContext c = h.context.createChild();
		c.set(IServiceConstants.ACTIVE_PART, h.part(part));
		Dialogs.pressEach("Yes", "OK");
		ContextInjectionFactory.invoke(ContextInjectionFactory.make(SaveHandler.class, c), Execute.class, c);
		h.deliver(part, "TOPIC_BRAMETIX/save", h.broker.payloads("TOPIC_BRAMETIX/save").get(0));
	}

	@Test
	void titleTypedIntoTheTableIsStoredOnSave() throws Exception{
		TestHome.use(home);
		Path folder = Files.createDirectories(media.resolve("My Movies"));
		Files.write(folder.resolve("a.mp4"), new byte[10]);
		Files.write(folder.resolve("b.mp4"), new byte[20]);
		MovieFileTablePart part = open(folder, 2);
		NatTable table = PartHarness.find(h.part(part).getWidget(), NatTable.class).get(0);

		// a click on the cell, a click on the selected cell opens its editor, Enter commits
		table.getShell().forceActive();
		h.waitFor(() -> h.display.getActiveShell() == table.getShell());
		h.settle();
		ILayerCell title = cell(table, "title");
		table.doCommand(new SelectCellCommand(table, title.getColumnPosition(), title.getRowPosition(), false, false));
		String edited = part.getSelectedEntity().get(0).getFilePath();
		table.doCommand(new EditCellCommand(table, table.getConfigRegistry(), cell(table, "title")));
		((Text) table.getActiveCellEditor().getEditorControl()).setText("Second Film");
		table.commitAndCloseActiveCellEditor();

		save(part);

		for(String name : List.of("a.mp4", "b.mp4")){
			String path = folder.resolve(name).toString();
			String stored = AMDB.getMovieFileDB().getMovieFile(path).getTitle();
			assertEquals(path.equals(edited) ? "Second Film" : "", stored == null ? "" : stored, name);
		}
	}

	@Test
	void dateCopiedIntoTheReleaseDateColumnIsStoredThereOnSave() throws Exception{
		TestHome.use(home);
		Files.write(media.resolve("a.mp4"), new byte[10]);
		MovieFileTablePart part = open(media, 1);
		NatTable table = PartHarness.find(h.part(part).getWidget(), NatTable.class).get(0);
		table.getShell().setSize(4000, 600);
		table.getShell().layout(true, true);

		ILayerCell date = cell(table, "releasedDate");
		table.doCommand(new SelectCellCommand(table, date.getColumnPosition(), date.getRowPosition(), false, false));
		ClipboardUtil.setClipboard("2020-01-01");
		Event ctrlV = new Event();
		ctrlV.keyCode = 'v';
		ctrlV.stateMask = SWT.CTRL;
		table.notifyListeners(SWT.KeyDown, ctrlV);
		save(part);

		MovieFileEntity stored = AMDB.getMovieFileDB().getMovieFile(media.resolve("a.mp4").toString());
		assertEquals("2020-01-01", stored.getReleasedDate());
		assertEquals("", stored.getLabel() == null ? "" : stored.getLabel());
	}
}
