package com.brametix.movie.dialog;

import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.EntEntity;
import com.brametix.model.type.MediaType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits a list of names (the actors, categories or MyTags of a media file) with two lists: on
 * the left every known name of the media type that is not chosen, on the right the chosen names
 * in their order. Buttons and double-clicks move names across; the filter field narrows the
 * left list, and "추가" with no left selection takes the typed text as a new name.
 * After OK, {@link #getWorkedList()} returns the chosen names.
 */
public class MovieDualListDialog extends Dialog {

	/** Which names the dialog edits; it picks the title and where the left list comes from. */
	public enum DataType {
		Actor("배우"),
		Category("카테고리"),
		MyTag("MyTag");

		private final String label;

		DataType(String label) {
			this.label = label;
		}

		public String getLabel() {
			return label;
		}
	}

	private final DataType dataType;
	private final MediaType mediaType;
	private final List<String> chosen = new ArrayList<>();
	private final List<String> available = new ArrayList<>();
	private List<String> workedList = new ArrayList<>();

	private Text filterText;
	private org.eclipse.swt.widgets.List leftList;
	private org.eclipse.swt.widgets.List rightList;
	/** The names shown in the left list, in display order (the filter applied). */
	private final List<String> shownLeft = new ArrayList<>();

	/**
	 * @param list the names chosen so far; the dialog works on a copy
	 */
	public MovieDualListDialog(Shell parentShell, DataType dataType, List<String> list, MediaType mediaType) {
		super(parentShell);
		setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.RESIZE | SWT.PRIMARY_MODAL);
		this.dataType = dataType;
		this.mediaType = mediaType;
		if(list != null){
			for(String s : list) {
				if(s != null && !s.isBlank() && !chosen.contains(s.trim())) chosen.add(s.trim());
			}
		}
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(dataType.getLabel() + " 편집");
	}

	@Override
	protected Point getInitialSize() {
		return new Point(560, 480);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().numColumns(3).margins(10, 10).spacing(8, 6).applyTo(container);

		Label filterLbl = new Label(container, SWT.NONE);
		filterLbl.setText("검색 / 새 " + dataType.getLabel() + ":");
		GridDataFactory.fillDefaults().span(3, 1).applyTo(filterLbl);

		filterText = new Text(container, SWT.BORDER | SWT.SINGLE | SWT.SEARCH | SWT.ICON_CANCEL);
		GridDataFactory.fillDefaults().span(3, 1).grab(true, false).applyTo(filterText);
		filterText.addListener(SWT.Modify, e -> refreshLeft());
		// Enter in the field adds (instead of closing the dialog through the OK button).
		filterText.addListener(SWT.Traverse, e -> {
			if(e.detail == SWT.TRAVERSE_RETURN) e.doit = false;
		});
		filterText.addListener(SWT.DefaultSelection, e -> addSelected());

		Label leftLbl = new Label(container, SWT.NONE);
		leftLbl.setText("전체 " + dataType.getLabel());
		new Label(container, SWT.NONE);
		Label rightLbl = new Label(container, SWT.NONE);
		rightLbl.setText("선택된 " + dataType.getLabel());

		leftList = new org.eclipse.swt.widgets.List(container, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).hint(200, 300).applyTo(leftList);
		leftList.addListener(SWT.DefaultSelection, e -> addSelected());

		Composite buttons = new Composite(container, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).spacing(0, 6).applyTo(buttons);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.CENTER).applyTo(buttons);
		createMoveButton(buttons, "추가 >", this::addSelected);
		createMoveButton(buttons, "< 제거", this::removeSelected);

		rightList = new org.eclipse.swt.widgets.List(container, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).hint(200, 300).applyTo(rightList);
		rightList.addListener(SWT.DefaultSelection, e -> removeSelected());

		loadAvailable();
		refreshLeft();
		refreshRight();
		filterText.setFocus();
		return container;
	}

	private void createMoveButton(Composite parent, String text, Runnable action) {
		Button btn = new Button(parent, SWT.PUSH);
		btn.setText(text);
		GridDataFactory.fillDefaults().grab(true, false).hint(80, SWT.DEFAULT).applyTo(btn);
		btn.addListener(SWT.Selection, e -> action.run());
	}

	/** Reads every known name of the data type for the media type from the library database. */
	private void loadAvailable() {
		available.clear();
		switch(dataType) {
			case Actor:
				List<EntEntity> actors = AMDB.getActorDB().getActorList(mediaType, IDBConnection.DBType.AMDB);
				if(actors != null){
					for(EntEntity ent : actors) addAvailable(ent.getEntName());
				}
				break;
			case Category:
			case MyTag:
				// The flag selects MyTags (true) or ordinary categories (false).
				List<CategoryEntity> cates = AMDB.getCategoryDB().getCategoryList(mediaType, dataType == DataType.MyTag, IDBConnection.DBType.AMDB);
				if(cates != null){
					for(CategoryEntity cate : cates) addAvailable(cate.getCategoryName());
				}
				break;
			default:
				break;
		}
		Collections.sort(available, String.CASE_INSENSITIVE_ORDER);
	}

	private void addAvailable(String name) {
		if(name == null || name.isBlank()) return;
		String n = name.trim();
		if(!available.contains(n)) available.add(n);
	}

	/** Shows the known names that are not chosen and contain the filter text (any case). */
	private void refreshLeft() {
		String filter = filterText.getText().trim().toLowerCase(Locale.ROOT);
		shownLeft.clear();
		for(String name : available) {
			if(chosen.contains(name)) continue;
			if(!filter.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(filter)) continue;
			shownLeft.add(name);
		}
		leftList.setItems(shownLeft.toArray(new String[0]));
	}

	private void refreshRight() {
		rightList.setItems(chosen.toArray(new String[0]));
	}

	/**
	 * Moves the selected left names to the chosen list; with nothing selected, the filter text
	 * itself is chosen (a name that is not in the database yet).
	 */
	private void addSelected() {
		int[] indices = leftList.getSelectionIndices();
		if(indices.length == 0){
			String typed = filterText.getText().trim();
			if(typed.isEmpty()) return;
			if(shownLeft.size() == 1 && shownLeft.get(0).equalsIgnoreCase(typed)){
				typed = shownLeft.get(0);
			}
			if(!chosen.contains(typed)) chosen.add(typed);
		} else {
			for(int i : indices) {
				String name = shownLeft.get(i);
				if(!chosen.contains(name)) chosen.add(name);
			}
		}
		filterText.setText("");
		refreshLeft();
		refreshRight();
	}

	/** Takes the selected names off the chosen list; known names go back to the left. */
	private void removeSelected() {
		int[] indices = rightList.getSelectionIndices();
		if(indices.length == 0) return;
		List<String> remove = new ArrayList<>();
		for(int i : indices) remove.add(chosen.get(i));
		chosen.removeAll(remove);
		refreshLeft();
		refreshRight();
	}

	@Override
	protected void okPressed() {
		workedList = new ArrayList<>(chosen);
		super.okPressed();
	}

	/** The chosen names after OK, in their order; an empty list before. */
	public List<String> getWorkedList() {
		return workedList;
	}
}
