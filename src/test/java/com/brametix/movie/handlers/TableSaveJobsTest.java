/*
 * Drives NatTable edit parts the way a user does: select a cell, open its editor, type or paste,
 * then run SaveHandler on the active part. Each part is first opened through its handler or found
 * in the window model, then made by the harness. select() and type() issue NatTable commands, and
 * save() runs the handler and delivers the last recorded save payload back to the part. Every
 * check reads the stored rows from the database and the broker's recorded payloads. Two actors,
 * Anna Bell of Japan and Lily Rose of France, are stored before each test; the actor and
 * nation-group tests use them.
 */
package com.brametix.movie.handlers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.services.IServiceConstants;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.nattable.NatTable;
import org.eclipse.nebula.widgets.nattable.edit.command.EditCellCommand;
import org.eclipse.nebula.widgets.nattable.layer.cell.ILayerCell;
import org.eclipse.nebula.widgets.nattable.selection.command.SelectCellCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.brametix.Dialogs;
import com.brametix.PartHarness;
import com.brametix.TestHome;
import com.brametix.core.parts.AMPart;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.NationGroupEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.actor.EntPart;
import com.brametix.movie.parts.category.CategoryManageTablePart;
import com.brametix.movie.parts.nation.NationGroupTablePart;

/**
 * The edit tables and their Save command: the actor table opened from the actor popup, the category
 * management table and the nation-group table opened from the menu. The user types (or pastes) into a cell, Save stores the
 * changed rows.
 */
class TableSaveJobsTest {

	static final String ENT_PART = "com.brametix.movie.partdescriptor.EntPart";
	static final String NATION_PART = "com.brametix.movie.partdescriptor.NationGroupTablePart";
	static final String CATEGORY_PART = "com.brametix.movie.partdescriptor.CategoryManageTablePart";
	/**
	 * Topic the Save command posts to; its payload is delivered to the part by save().
	 */
	static final String SAVE = "TOPIC_BRAMETIX/save";

	@TempDir
	Path home;

	private PartHarness h;

	@BeforeEach
	void setUp(){
		TestHome.use(home);
		AMPropService.getInstance().setProp(PropType.Media_Type, MediaType.Adult.name());
		h = new PartHarness();
		// Japan and France become the nation names listed by the nation-group table.
		for(String[] actor : new String[][] {{"Anna Bell", "Japan"}, {"Lily Rose", "France"}}){
			ActorEntity a = new ActorEntity(actor[0]);
			a.setEntType(MediaType.Adult.name());
			a.setEntNation(actor[1]);
			AMDB.getActorDB().insertActor(a, DBType.AMDB);
		}
	}

	@AfterEach
	void tearDown(){
		h.close();
	}

	private void run(Class<?> handler, IEclipseContext c){
		// Makes the handler in the given context and invokes its @Execute method there.
		ContextInjectionFactory.invoke(ContextInjectionFactory.make(handler, c), Execute.class, c);
	}

	/** Selects the cell with the label in the row showing the key, as a click does; the cell. */
	private ILayerCell select(NatTable table, String key, String label){
		// One-element holder, so the waitFor lambda can hand the found cell out.
		ILayerCell[] found = new ILayerCell[1];
		// the table shows changed rows a moment later
		h.settle();
		// Assigns inside the wait, so the first non-null lookup is kept.
		h.waitFor(() -> (found[0] = find(table, key, label)) != null);
		// Plain selection: neither shift nor ctrl is held.
		table.doCommand(new SelectCellCommand(table, found[0].getColumnPosition(), found[0].getRowPosition(), false, false));
		// selecting scrolls the cell into view
		return find(table, key, label);
	}

	/**
	 * Scans every cell for one whose value equals the key. In that row it returns the first cell
	 * carrying the config label, or null if none matches.
	 */
	private static ILayerCell find(NatTable table, String key, String label){
		for(int row = 0; row < table.getRowCount(); row++){
			for(int col = 0; col < table.getColumnCount(); col++){
				ILayerCell cell = table.getCellByPosition(col, row);
				if(cell != null && key.equals(cell.getDataValue())){
					for(int c = 0; c < table.getColumnCount(); c++){
						if(table.getCellByPosition(c, row).getConfigLabels().hasLabel(label)){
							return table.getCellByPosition(c, row);
						}
					}
				}
			}
		}
		return null;
	}

	/** Types the value into the cell: a click on the selected cell opens its editor, Enter commits. */
	private void type(NatTable table, String key, String label, String value){
		// the editor closes when its window is not the active one
		table.getShell().forceActive();
		// Waits until the table's shell is really active before opening the editor.
		h.waitFor(() -> h.display.getActiveShell() == table.getShell());
		// The cell is selected first, then the edit command opens the editor on it.
		table.doCommand(new EditCellCommand(table, table.getConfigRegistry(), select(table, key, label)));
		((Text) table.getActiveCellEditor().getEditorControl()).setText(value);
		table.commitAndCloseActiveCellEditor();
	}

	/** The Save command on the part, and the save event reaching the part. */
	private void save(Object part){
		IEclipseContext c = h.context.createChild();
		// Save works on the active part, so only the part is set in this context.
		c.set(IServiceConstants.ACTIVE_PART, h.part(part));
		// Yes and OK are queued for the save confirmation and the message that follows.
		Dialogs.pressEach("Yes", "OK");
		run(SaveHandler.class, c);
		List<Object> saves = h.broker.payloads(SAVE);
		// The newest save payload is delivered, so a second save on the same part sends its own
		// payload.
		h.deliver(part, SAVE, saves.get(saves.size() - 1));
	}

	@Test
	void actorTableFromTheActorPopupSavesTypedValues(){
		Gallery gallery = new Gallery(h.shell, SWT.MULTI);
		GalleryItem group = new GalleryItem(gallery, SWT.NONE);
		GalleryItem item = new GalleryItem(group, SWT.NONE);
		// The item carries the actor as read from the database.
		item.setData(AMDB.getActorDB().getActorByName("Lily Rose", DBType.AMDB));
		IEclipseContext c = h.context.createChild();
		c.set(IServiceConstants.ACTIVE_SELECTION, new GalleryItem[] {item});
		run(ActorEditHandler.class, c);
		assertEquals(ENT_PART, ((MPart) h.calls("EPartService.showPart").get(0)[0]).getElementId());

		EntPart part = h.make(EntPart.class, ENT_PART);
		// The entity the handler posted is delivered by hand, which fills the new part's table.
		h.deliver(part, "TOPIC_BRAMETIX/SEND_ENTITY_ITEM", h.broker.payloads("TOPIC_BRAMETIX/SEND_ENTITY_ITEM").get(0));
		type(part.getNatTable(), "Lily Rose", "entNameKorEdit", "릴리 로즈");
		save(part);
		assertInstanceOf(EntEntity.class, h.broker.payloads(SAVE).get(0));

		// The store completes later, so the check waits for the Korean name on the row.
		h.waitFor(() -> "릴리 로즈".equals(AMDB.getActorDB().getActorByName("Lily Rose", DBType.AMDB).getEntNameKor()));
		h.settle();
	}

	@Test
	void categoryTableSavesTypedNames(){
		// A single Drama category gives the table one row to edit.
		AMDB.getCategoryDB().insertCategory(new CategoryEntity(MediaType.Adult.name(), "Drama", false), DBType.AMDB);
		// the management perspective holds the table (Window > Management shows it)
		MPart placed = (MPart) h.context.get(EModelService.class).find(CATEGORY_PART, h.window);
		assertEquals("com.brametix.app.partstack.management.main", placed.getParent().getElementId());
		CategoryManageTablePart part = h.make(CategoryManageTablePart.class, CATEGORY_PART);
		// Making the part reuses that model element instead of creating a new one.
		assertSame(placed, h.part(part));
		type(part.getNatTable(), "Drama", "categoryNameKorEdit", "드라마");
		save(part);
		assertInstanceOf(CategoryEntity.class, h.broker.payloads(SAVE).get(0));
		assertEquals("드라마", AMDB.getCategoryDB().getCategory("Drama", MediaType.Adult.name(), DBType.AMDB).getCategoryNameKor());
		// The refresh post names the category class.
		assertTrue(h.broker.payloads("TOPIC_BRAMETIX/REFRESH_ENTITYITEM").contains(CategoryEntity.class.getName())); // the Categories tab reloads
		// a favourite set there after the Save is not undone by the next Save
		CategoryEntity favourite = AMDB.getCategoryDB().getCategory("Drama", MediaType.Adult.name(), DBType.AMDB);
		// The rating is written to the database directly, behind the table's back, before the
		// second Save.
		favourite.setMyRate(6);
		AMDB.getCategoryDB().updateCategory(favourite, DBType.AMDB);
		save(part);
		// After the second Save the rating 6 is still stored.
		assertEquals(6, AMDB.getCategoryDB().getCategory("Drama", MediaType.Adult.name(), DBType.AMDB).getMyRate());

		// a chosen category's files are listed beside it
		h.calls.clear();
		select(part.getNatTable(), "Drama", "categoryNameKorEdit");
		MPart files = (MPart) h.calls("EPartService.showPart").get(0)[0];
		assertEquals("com.brametix.app.partstack.management.sub", files.getParent().getElementId());
		// The selected category is posted as a one-element list, and its files part opens in the
		// management sub stack.
		assertEquals("Drama", ((CategoryEntity) ((List<?>) h.broker.payloads(AMPart.TOPIC_SELECTED_ENTITY).get(0)).get(0)).getCategoryName());
	}

	private static Map<String, String> groups(){
		// Maps each nation name to its stored group for the Adult type.
		return AMDB.getActorDB().getNationGroupList(MediaType.Adult.name()).stream()
				.collect(Collectors.toMap(NationGroupEntity::getNationName, NationGroupEntity::getNationGroup));
	}

	@Test
	void nationGroupsTypedOrPastedAreSavedAndTheActorTabsAreTold(){
		// as the actor tabs store the nations of the actors
		for(NationGroupEntity group : AMDB.getActorDB().getReqInsertListToNationGroup(MediaType.Adult.name())){
			group.setNationGroup("Asia");
			AMDB.getActorDB().insertNationGroup(group);
		}
		// Runs on the harness context itself; the handler needs no selection.
		run(NationGroupingHandler.class, h.context);
		assertEquals(NATION_PART, ((MPart) h.calls("EPartService.showPart").get(0)[0]).getElementId());
		NationGroupTablePart part = h.make(NationGroupTablePart.class, NATION_PART);
		NatTable table = part.getNatTable();

		type(table, "France", "nationGroupEdit", "Europe");
		save(part);
		assertInstanceOf(NationGroupEntity.class, h.broker.payloads(SAVE).get(0));
		// Only France changed; Japan keeps Asia, and a single group-change post follows.
		assertEquals(Map.of("France", "Europe", "Japan", "Asia"), groups());
		assertEquals(1, h.broker.payloads("TOPIC_BRAMETIX/NATION_GROUP_CHANGE").size());

		// The clipboard text has spaces around it; the stored group below is "East Asia", trimmed.
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(" East Asia "), null);
		select(table, "Japan", "nationGroupEdit");
		Event ctrlV = new Event();
		ctrlV.keyCode = 'v';
		ctrlV.character = 'v';
		ctrlV.stateMask = SWT.CTRL;
		// A Ctrl+V key-down sent to the table pastes into the selected Japan cell.
		table.notifyListeners(SWT.KeyDown, ctrlV);
		save(part);
		assertEquals(Map.of("France", "Europe", "Japan", "East Asia"), groups());
	}
}
