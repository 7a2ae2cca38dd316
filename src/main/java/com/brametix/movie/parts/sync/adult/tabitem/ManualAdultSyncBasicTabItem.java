/*
 * Builds the "Basic" tab, which has two areas: a rename row for the selected movie file and a
 * search form for part number, maker, actor and title. Typing a new file name derives a part
 * number into the search form. The rename button passes the typed name to the tab part.
 * changedMovieFile refreshes both areas from the tab part's movie file list. A search starts from
 * the button or from Enter in any search field; it is checked for at least one key value and then
 * handed to tabPart.search(this), and getWhereCond turns the current field values into a SQL
 * condition. The fields are created only in createTabItemControl, so that must run before any
 * other method touches them.
 */
package com.brametix.movie.parts.sync.adult.tabitem;

import com.brametix.dbs.IDBConnection;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.rule.PartNoManager;
import com.brametix.model.type.MediaType;
import com.brametix.movie.autocomplete.LocalAutoCompleteProvider;
import com.brametix.movie.parts.sync.adult.IManualAdultSyncTabPart;
import com.brametix.nebula.NebulaHelper;
import com.brametix.nebula.chips.Chips;
import com.brametix.nebula.textassist.TextAssist;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ManualAdultSyncBasicTabItem extends AManualSyncAdultTabItem{

	/**
	 * Width hint in pixels for every right-aligned field label, so the labels in both areas line
	 * up in one column.
	 */
	int nameLabelWidth = 50;
	Composite composite;
	Text currentNameText;
	Text newNameText;
	TextAssist partNoText;
	TextAssist makerText;
	TextAssist actorText;
	Text titleText;
	Chips renameBtn;
	
	public ManualAdultSyncBasicTabItem(IManualAdultSyncTabPart tabPart, int style) {
		super(tabPart, style);
		setText("Basic");
		setImage(AMImages.PartNo.getImage());
	}

	@Override
	protected void createTabItemControl(CTabFolder tabFolder) {
		// SWT throws if the widget is disposed or the call is not on the UI thread.
		checkWidget();
		composite = new Composite(tabFolder, SWT.NONE);
		// Four columns; the rename area, separator and search area each span all four.
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(3, 2).numColumns(4).applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.CENTER, SWT.CENTER).applyTo(composite);

		createRenameComp(composite);

		Label separator = new Label(composite, SWT.NONE | SWT.SEPARATOR | SWT.HORIZONTAL);
		GridDataFactory.fillDefaults().grab(true, false).span(4, 1).align(SWT.FILL, SWT.CENTER).applyTo(separator);

		searchComp(composite);

		Chips searchBtn = NebulaHelper.createGeneralBtnChips(composite, "검색", AMImages.DB_Search.getImage(), AMColor.getColor(56, 98, 128));
		GridDataFactory.fillDefaults().grab(true, false).span(3, 1).hint(100, -1).align(SWT.CENTER, SWT.CENTER).applyTo(searchBtn);
		
		Listener listener = e -> { search(); };
		searchBtn.addListener(SWT.Selection, listener);
		
		// setControl makes the composite the tab's visible content.
		setControl(composite);
		setData(composite);
	}
	
	private void createRenameComp(Composite parent) {
		Composite renameComp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(2,2).numColumns(4).applyTo(renameComp);
		GridDataFactory.fillDefaults().grab(true, false).span(4, 1).align(SWT.FILL, SWT.CENTER).applyTo(renameComp);

		Label lbl0 = new Label(renameComp,SWT.RIGHT);
		lbl0.setText("파일명 ");
		GridDataFactory.fillDefaults().grab(false, false).hint(nameLabelWidth, -1).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl0);

		currentNameText = new Text(renameComp, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).align(SWT.FILL, SWT.CENTER).applyTo(currentNameText);
		currentNameText.setText("");
		// Shows the current name only; it is never edited by hand.
		currentNameText.setEnabled(false);

		lbl0 = new Label(renameComp,SWT.NONE);
		lbl0.setText("");

		lbl0 = new Label(renameComp,SWT.RIGHT);
		lbl0.setText("New ");
		GridDataFactory.fillDefaults().grab(false, false).hint(nameLabelWidth, -1).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl0);

		newNameText = new Text(renameComp, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).align(SWT.FILL, SWT.CENTER).applyTo(newNameText);
		newNameText.setText("");
		// Fires on every change, including the setText calls in changedMovieFile, and overwrites
		// partNoText each time. It relies on partNoText, which searchComp creates later.
		newNameText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String partNo = PartNoManager.getInstance().getAdultPartNo(newNameText.getText());
				partNoText.setText(partNo);
			}
		});
		
		renameBtn = NebulaHelper.createGeneralBtnChips(renameComp, "변경", null, AMColor.getColor(56, 98, 128));
		// Spans two rows in the fourth column, beside the new-name field.
		GridDataFactory.fillDefaults().grab(false, false).span(1, 2).hint(50, -1).align(SWT.RIGHT, SWT.CENTER).applyTo(renameBtn);
		
		Listener listener = e -> {
			String newName = newNameText.getText();
			// The raw text is passed on unchecked, so empty or unchanged names reach the tab part
			// as typed.
			tabPart.renameFile(newName);
		};
		renameBtn.addListener(SWT.Selection, listener);
	}
	
	private void searchComp(Composite parent) {
		// One adapter is shared by all four search fields. Enter or keypad Enter starts a search
		// when the key is released.
		KeyAdapter keyAdapter = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if(e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					search();
				}
			}
		};
		
		Composite searchComp = new Composite(parent, SWT.NONE);
		// Six columns: the Part No row is label, 2-column field and 3-column filler; Maker and
		// Actor share the next row (1+2+1+2); Title's field spans 5.
		GridLayoutFactory.fillDefaults().margins(0, 1).spacing(2,3).numColumns(6).applyTo(searchComp);
		GridDataFactory.fillDefaults().grab(true, false).span(4, 1).align(SWT.FILL, SWT.CENTER).applyTo(searchComp);

		Label lbl;

		lbl = new Label(searchComp, SWT.RIGHT);
		lbl.setText("Part No ");
		GridDataFactory.fillDefaults().grab(false, false).hint(nameLabelWidth, -1).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
		
		// Each TextAssist draws suggestions from the MediaDB column named by the third argument,
		// and the same name is stored under the "type" key.
		partNoText = new TextAssist(searchComp, SWT.SINGLE | SWT.BORDER, new LocalAutoCompleteProvider(MediaType.Adult, IDBConnection.DBType.MediaDB, "partNo"));
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).align(SWT.FILL, SWT.CENTER).applyTo(partNoText);
		partNoText.setData("type", "partNo");
		partNoText.addKeyListener(keyAdapter);
		partNoText.setBackground(AMColor.getColor(245, 158, 218));
		partNoText.setText("");


		lbl = new Label(searchComp, SWT.NONE);
		GridDataFactory.fillDefaults().grab(false, false).span(3, 1).align(SWT.FILL, SWT.CENTER).applyTo(lbl);

		lbl = new Label(searchComp, SWT.RIGHT);
		lbl.setText("Maker ");
		GridDataFactory.fillDefaults().grab(false, false).hint(nameLabelWidth, -1).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
		
		makerText = new TextAssist(searchComp, SWT.SINGLE | SWT.BORDER, new LocalAutoCompleteProvider(MediaType.Adult, IDBConnection.DBType.MediaDB, "maker"));
		makerText.setData("type", "maker");
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).align(SWT.FILL, SWT.CENTER).applyTo(makerText);
		makerText.addKeyListener(keyAdapter);
		makerText.setText("");

		lbl = new Label(searchComp, SWT.RIGHT);
		lbl.setText("Actor ");
		GridDataFactory.fillDefaults().grab(false, false).hint(nameLabelWidth, -1).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
		
		actorText = new TextAssist(searchComp, SWT.SINGLE | SWT.BORDER, new LocalAutoCompleteProvider(MediaType.Adult, IDBConnection.DBType.MediaDB, "entName"));
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).align(SWT.FILL, SWT.CENTER).applyTo(actorText);
		actorText.setData("type", "entName");
		actorText.addKeyListener(keyAdapter);
		actorText.setText("");

		lbl = new Label(searchComp, SWT.RIGHT);
		lbl.setText("Title ");
		GridDataFactory.fillDefaults().grab(false, false).hint(nameLabelWidth, -1).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
		
		titleText = new Text(searchComp, SWT.SINGLE | SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).span(5, 1).align(SWT.FILL, SWT.CENTER).applyTo(titleText);
		titleText.setData("type", "title");
		titleText.addKeyListener(keyAdapter);
		titleText.setText("");
	}
	
	/**
	 * The result depends on how many files the tab part has selected: one file fills both names
	 * and the part number, several show only the first file's name and lock renaming, and none
	 * clears both names.
	 */
	public void changedMovieFile() {
		// Re-enabled first, because an earlier multi-file selection may have disabled it.
		newNameText.setEnabled(true);
		
		List<Object> movieFileList = tabPart.getMovieFileList();
		int size = movieFileList.size();
		if(size == 1) {
			MovieFileEntity entity = (MovieFileEntity)movieFileList.get(0); 
			currentNameText.setText(entity.getFileName());
			newNameText.setText(entity.getFileName());
			
		    // This runs after newNameText.setText, so the search-form part number replaces the one
		    // the modify listener just derived from the file name.
		    String searchPartNo = PartNoManager.getInstance().getAdultPartNoForSearch(entity.getPartNo());
			partNoText.setText(searchPartNo);
			
		} else if(size > 1) {
			MovieFileEntity entity = (MovieFileEntity)movieFileList.get(0); 
			currentNameText.setText(entity.getFileName());
			newNameText.setText("한개의 파일에 대해서만 파일명 변경을 지원합니다.");
			newNameText.setEnabled(false);
			
		} else {
			currentNameText.setText("");
			newNameText.setText("");
		}
	}
	
	/**
	 * Part number, actor or maker must be filled in; if all three are empty, a notice is shown and
	 * tabPart.search is not called.
	 */
	private void search() {
		String partNo = partNoText.getText();
		String entName = actorText.getText();
		String maker = makerText.getText();
		
		// Title is not checked here, so a title-only search is rejected even though getWhereCond
		// would use it.
		if(Utils.isEmpty(partNo)
		&& Utils.isEmpty(entName)
		&& Utils.isEmpty(maker)) {
			AMDialog.inform("검색을 위한 값이 지정되지 않았습니다.");
			return;
		}
		
		tabPart.search(this);
	}

	@Override
	public String getWhereCond() {
		String partNo = partNoText.getText();
		String entName = actorText.getText();
		String maker = makerText.getText();
		String title = titleText.getText();
		
		System.out.println("partNo:" + partNo);
		
		String whereCond = "";
		if(Utils.isNotEmpty(partNo)) {
			// Part number is a prefix match, actor and title are substring matches, and maker must
			// match exactly.
			whereCond = "partNo like '"+escapeQuote(partNo)+"%'";
		}
		
		if(Utils.isNotEmpty(entName)) {
			// The joiner is added only when an earlier clause exists, so the condition never
			// starts with "and".
			if(Utils.isNotEmpty(whereCond)) {
				whereCond += " and ";
			}
			whereCond += " entName like '%"+escapeQuote(entName)+"%'";
		}
		
		if(Utils.isNotEmpty(maker)) {
			if(Utils.isNotEmpty(whereCond)) {
				whereCond += " and ";
			}
			whereCond += " maker = '"+escapeQuote(maker)+"'";
		}
		
		if(Utils.isNotEmpty(title)) {
			if(Utils.isNotEmpty(whereCond)) {
				whereCond += " and ";
			}
			whereCond += " title like '%"+escapeQuote(title)+"%'";
		}
		
		return whereCond;
	}

	// Doubles single quotes so user input stays inside the SQL string literal
	private static String escapeQuote(String value) {
		// For example, O'Neil becomes O''Neil.
		return value.replace("'", "''");
	}

	@Override
	public String getOrderCond() {
		return "partNo desc";
	}

	@Override
	public String getResultLabel() {
		return "";
	}

}
