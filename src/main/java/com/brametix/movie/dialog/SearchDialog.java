/*
 * Modal search dialog that collects either one free-text term or per-field terms and turns them
 * into a SearchEntity of LIKE-style patterns, which the caller reads with getSearchEntity after
 * the dialog closes with OK. The isMyFile flag, fixed at construction, picks the window title, the
 * database the autocomplete providers query (AMDB or MediaDB), and whether the file-name field is
 * shown and read. Typing in the total field disables the detail fields. Enter in any field takes
 * the same path as the Search button: search calls okPressed, which builds the entity and closes
 * only if the entity does not report itself empty.
 */
package com.brametix.movie.dialog;

import com.brametix.dbs.IDBConnection.DBType;
import com.brametix.entity.SearchEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.movie.autocomplete.LocalAutoCompleteProvider;
import com.brametix.nebula.NebulaHelper;
import com.brametix.nebula.chips.Chips;
import com.brametix.nebula.textassist.TextAssist;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.opal.titledseparator.TitledSeparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SearchDialog extends Dialog {

	/**
	 * True when searching the user's own files; false switches the providers to MediaDB, hides the
	 * file-name field and leaves it out of per-field searches.
	 */
	boolean isMyFile = true;

	/**
	 * Of these fields, only totalText carries the "type" = "total" data that the key handler
	 * checks.
	 */
	TextAssist totalText;
	TextAssist partNoText;
	TextAssist actorText;
	TextAssist categoryText;
	TextAssist studioText;
	TextAssist regionText;
	TextAssist releasedDateText;
	TextAssist titleText;
	TextAssist labelText;
	TextAssist fileNameText;

	/**
	 * Built anew on every okPressed call and null until the first one; after an attempt rejected
	 * as empty it still holds that empty entity.
	 */
	SearchEntity sEntity;

	public SearchDialog(Shell parentShell, boolean isMyFile) {
		super(parentShell);
		setShellStyle(SWT.PRIMARY_MODAL | SWT.CLOSE | SWT.TITLE);
		this.isMyFile = isMyFile;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		// The media type is read from preferences on each call; when isMyFile is true and the type
		// is none of those listed, the shell gets no title.
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		if (isMyFile) {
			if (mediaType == MediaType.Movie || mediaType == MediaType.TV) {
				newShell.setText("나의 일반 영상에서 검색");
			} else if (mediaType == MediaType.Adult) {
				newShell.setText("나의 성인 영상에서 검색");
			} else if (mediaType == MediaType.AdultImage || mediaType == MediaType.Image) {
				newShell.setText("나의 이미지에서 검색");
			}
		} else {
			// The library search uses one fixed title whatever the media type.
			newShell.setText("성인 라이브러리에서 검색");
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// One column stacks the separator, the total group, the second separator, the detail group
		// and the closing separator vertically.
		container.setLayout(GridLayoutFactory.fillDefaults().margins(10, 0).numColumns(1).create());

		TitledSeparator sep = new TitledSeparator(container, SWT.NONE);
		sep.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		sep.setText(MovieMessages.Total_search);
		sep.setImage(AMImages.All_Search_Media.getImage());
		sep.setAlignment(SWT.LEFT);

		Group totalGroup = new Group(container, SWT.SMOOTH);
		totalGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		totalGroup.setLayout(GridLayoutFactory.swtDefaults().margins(0, 10).numColumns(1).create());
		totalGroup.setText("");

		// Read once here and captured by the key handler, so the fields re-enabled later follow
		// the media type in effect when the dialog was built.
		MediaType mediaType = AMPropService.getInstance().getMediaType();

		// Text in the total search field disables the per-field inputs; Enter starts the search.
		KeyAdapter keyAdapter = new KeyAdapter() {
			// Runs on key release, after the text has changed, so the check sees the total field
			// including the key just typed. The casts assume the event widget is a Text whose
			// parent is the TextAssist carrying the type data. The detail fields have no such
			// data, so only the total field toggles the others.
			public void keyReleased(KeyEvent e) {

				Text text = (Text) e.widget;
				TextAssist assist = (TextAssist) text.getParent();
				Object typeObj = assist.getData("type");

				if (typeObj != null && "total".equalsIgnoreCase((String) typeObj)) {
					String value = text.getText();
					if (Utils.isEmpty(value)) {
						// When fields are re-enabled, part number stays disabled for movies, where
						// it is also read-only; the disabling branch below applies to it for every
						// media type.
						if (mediaType != MediaType.Movie) {
							partNoText.setEnabled(true);
						}
						actorText.setEnabled(true);
						categoryText.setEnabled(true);
						studioText.setEnabled(true);
						regionText.setEnabled(true);
						releasedDateText.setEnabled(true);
						titleText.setEnabled(true);
						labelText.setEnabled(true);
						// The file-name field is toggled only when it is in use; for library
						// searches it stays hidden and its state is left alone.
						if (isMyFile)
							fileNameText.setEnabled(true);
					} else {
						partNoText.setEnabled(false);
						actorText.setEnabled(false);
						categoryText.setEnabled(false);
						studioText.setEnabled(false);
						regionText.setEnabled(false);
						releasedDateText.setEnabled(false);
						titleText.setEnabled(false);
						labelText.setEnabled(false);
						if (isMyFile)
							fileNameText.setEnabled(false);
					}
				}

				// Both the main and the keypad Enter start the search, from the total field or
				// from any detail field.
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					search();
				}
			}
		};

		// My files are looked up in AMDB and the library in MediaDB; every provider except the
		// file-name one follows this choice.
		DBType dbType = DBType.AMDB;
		if (!isMyFile) {
			dbType = DBType.MediaDB;
		}

		// The total provider gets an empty field key, while each detail provider gets a named key
		// such as partNo or entName.
		totalText = new TextAssist(totalGroup, SWT.SINGLE | SWT.BORDER, new LocalAutoCompleteProvider(mediaType, dbType, ""));
		totalText.setData("type", "total");
		totalText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).hint(300, -1).create());
		totalText.addKeyListener(keyAdapter);

		TitledSeparator sep2 = new TitledSeparator(container, SWT.NONE);
		sep2.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		sep2.setText(MovieMessages.Search_each_field);
		sep2.setImage(AMImages.All_Search_Media.getImage());
		sep2.setAlignment(SWT.LEFT);

		Group detailGroup = new Group(container, SWT.SMOOTH);
		detailGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		// Four columns hold two label-and-field pairs per row.
		detailGroup.setLayout(GridLayoutFactory.fillDefaults().margins(0, 10).numColumns(4).create());
		detailGroup.setText("");

		Chips partNolabel = NebulaHelper.createLabelChips(detailGroup, MovieMessages.Part_no, null, AMColor.getColor(55, 44, 55));
		partNolabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).hint(100, -1).create());
		partNoText = new TextAssist(detailGroup, SWT.SINGLE | SWT.BORDER, new LocalAutoCompleteProvider(mediaType, dbType, "partNo"));
		partNoText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).hint(300, -1).create());
		partNoText.addKeyListener(keyAdapter);
		// For movies the part-number field is read-only, but it still has the key listener and its
		// text is still read in okPressed.
		if (mediaType == MediaType.Movie) {
			partNoText.setEditable(false);
		} else {
			partNoText.setEditable(true);
		}

		Chips actorLabel = NebulaHelper.createLabelChips(detailGroup, MovieMessages.Actor, null, AMColor.getColor(55, 44, 55));
		actorLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).hint(100, -1).create());
		actorText = new TextAssist(detailGroup, SWT.SINGLE | SWT.BORDER, new LocalAutoCompleteProvider(mediaType, dbType, "entName"));
		actorText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).hint(300, -1).create());
		actorText.addKeyListener(keyAdapter);

		Chips categoryLabel = NebulaHelper.createLabelChips(detailGroup, MovieMessages.Category, null, AMColor.getColor(55, 44, 55));
		categoryLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).hint(100, -1).create());
		categoryText = new TextAssist(detailGroup, SWT.SINGLE | SWT.BORDER, new LocalAutoCompleteProvider(mediaType, dbType, "category"));
		categoryText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).hint(300, -1).create());
		categoryText.addKeyListener(keyAdapter);

		// The maker field is labeled Director for movies and Studio otherwise; both feed the same
		// maker condition.
		String studioLabelStr = MovieMessages.Studio;
		if (mediaType == MediaType.Movie) {
			studioLabelStr = MovieMessages.Director;
		}
		Chips studioLabel = NebulaHelper.createLabelChips(detailGroup, studioLabelStr, null, AMColor.getColor(55, 44, 55));
		studioLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).hint(100, -1).create());
		studioText = new TextAssist(detailGroup, SWT.SINGLE | SWT.BORDER, new LocalAutoCompleteProvider(mediaType, dbType, "maker"));
		studioText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).hint(300, -1).create());
		studioText.addKeyListener(keyAdapter);

		Chips regionLabel = NebulaHelper.createLabelChips(detailGroup, MovieMessages.Country, null, AMColor.getColor(55, 44, 55));
		regionLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).hint(100, -1).create());
		regionText = new TextAssist(detailGroup, SWT.SINGLE | SWT.BORDER, new LocalAutoCompleteProvider(mediaType, dbType, "region"));
		regionText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).hint(300, -1).create());
		regionText.addKeyListener(keyAdapter);

		Chips releasedDateLabel = NebulaHelper.createLabelChips(detailGroup, MovieMessages.Released_year, null, AMColor.getColor(55, 44, 55));
		releasedDateLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).hint(100, -1).create());
		releasedDateText = new TextAssist(detailGroup, SWT.SINGLE | SWT.BORDER, new LocalAutoCompleteProvider(mediaType, dbType, "releasedDate"));
		releasedDateText.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).hint(300, -1).create());
		releasedDateText.addKeyListener(keyAdapter);

		Chips titleLabel = NebulaHelper.createLabelChips(detailGroup, MovieMessages.Title, null, AMColor.getColor(55, 44, 55));
		titleLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).hint(100, -1).create());
		titleText = new TextAssist(detailGroup, SWT.SINGLE | SWT.BORDER, new LocalAutoCompleteProvider(mediaType, dbType, "title"));
		titleText.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).hint(300, -1).align(SWT.BEGINNING, SWT.CENTER).create());
		titleText.addKeyListener(keyAdapter);

		Chips labelLbl = NebulaHelper.createLabelChips(detailGroup, "라벨(시리즈)", null, AMColor.getColor(55, 44, 55));
		labelLbl.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).hint(100, -1).create());
		labelText = new TextAssist(detailGroup, SWT.SINGLE | SWT.BORDER, new LocalAutoCompleteProvider(mediaType, dbType, "label"));
		labelText.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).hint(300, -1).align(SWT.BEGINNING, SWT.CENTER).create());
		labelText.addKeyListener(keyAdapter);

		Chips fileNameLabel = NebulaHelper.createLabelChips(detailGroup, MovieMessages.File_name, null, AMColor.getColor(125, 44, 55));
		fileNameLabel.setLayoutData(GridDataFactory.swtDefaults().align(SWT.CENTER, SWT.CENTER).hint(100, -1).create());
		// The file-name provider always uses AMDB, even when dbType is MediaDB; the field is shown
		// only for my files.
		fileNameText = new TextAssist(detailGroup, SWT.SINGLE | SWT.BORDER, new LocalAutoCompleteProvider(mediaType, DBType.AMDB, "fileName"));
		// Spanning three columns, the file-name field fills the rest of its row after its label.
		fileNameText.setLayoutData(GridDataFactory.swtDefaults().span(3, 1).grab(true, false).hint(500, -1).align(SWT.BEGINNING, SWT.CENTER).create());
		fileNameText.addKeyListener(keyAdapter);

		TitledSeparator sep3 = new TitledSeparator(container, SWT.NONE);
		sep3.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());

		// This only makes the widgets invisible; GridLayout still reserves their row.
		if (!isMyFile) {
			fileNameLabel.setVisible(false);
			fileNameText.setVisible(false);
		}
		return container;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Neither button is the default, so Enter in a field is handled by the key handler, not by
		// the button bar.
		createButton(parent, IDialogConstants.OK_ID, MovieMessages.Search, false);
		createButton(parent, IDialogConstants.CANCEL_ID, MovieMessages.Cancel, false);
	}

	/**
	 * Shares the OK path, so Enter and the Search button build the entity the same way.
	 */
	private void search() {
		okPressed();
	}

	@Override
	protected void okPressed() {
		{
			String partNo = "";
			String entName = "";
			String category = "";
			String maker = "";
			String region = "";
			String year = "";
			String title = "";
			String fileName = "";
			String label = "";

			String total = totalText.getText();

			sEntity = new SearchEntity();
			sEntity.setMyFile(isMyFile);

			if (Utils.isNotEmpty(total)) {
				sEntity.setOr(true);
				total = total.trim();
				partNo = total;
				entName = total;
				category = total;
				maker = total;
				region = total;
				year = total;
				title = total;
				fileName = total;
				label = total;
			} else {
				partNo = partNoText.getText();
				entName = actorText.getText();
				category = categoryText.getText();
				maker = studioText.getText();
				region = regionText.getText();
				year = releasedDateText.getText();
				title = titleText.getText();
				label = labelText.getText();

				if (isMyFile) {
					fileName = fileNameText.getText();
				}
			}

			// Actor and category match anywhere in the value ("%x%"), and every other field
			// matches as a prefix ("x%"). Example: total "abc" gives partNo "abc%", entName
			// "%abc%" and category "%abc%", joined by OR.
			if (Utils.isNotEmpty(partNo)) {
				sEntity.addSearch("partNo", partNo + "%");
			}
			if (Utils.isNotEmpty(entName)) {
				sEntity.addSearch("entName", "%" + entName + "%");
			}
			if (Utils.isNotEmpty(maker)) {
				sEntity.addSearch("maker", maker + "%");
			}
			if (Utils.isNotEmpty(title)) {
				sEntity.addSearch("title", title + "%");
			}
			if (Utils.isNotEmpty(year)) {
				sEntity.addSearch("year", year + "%");
			}
			if (Utils.isNotEmpty(category)) {
				sEntity.addSearch("category", "%" + category + "%");
			}
			if (Utils.isNotEmpty(region)) {
				sEntity.addSearch("region", region + "%");
			}
			if (Utils.isNotEmpty(fileName)) {
				sEntity.addSearch("fileName", fileName + "%");
			}
			if (Utils.isNotEmpty(label)) {
				sEntity.addSearch("label", label + "%");
			}

		}
		// An empty entity shows a notice and returns without calling super, so the dialog stays
		// open for more input.
		if (sEntity.isEmpty()) {
			AMDialog.inform(getParentShell(), "Infom", MovieMessages.Total_search_not_input);
			return;
		} else {
			super.okPressed();
		}
	}

	/**
	 * Returns null if OK was never pressed; after a rejected attempt followed by cancel it returns
	 * the empty entity, so callers should check the dialog's return code.
	 */
	public SearchEntity getSearchEntity() {
		return sEntity;
	}

	@Override
	public boolean close() {
		return super.close();
	}

}
