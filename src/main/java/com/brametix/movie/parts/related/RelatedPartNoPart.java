/*
 * Shows movie files whose part number starts with a keyword, taken either from the text field when
 * Enter is pressed or from the first selected MovieFileEntity received from elsewhere. search
 * builds a LIKE prefix condition and fetches up to 100 rows in descending part-number order.
 * loadingGallery then rebuilds a single gallery group on the UI thread. Clicking an item
 * republishes the selection and runs the play command. galleryList holds the current results, and
 * movieFileList holds the last received selection for getSyncTargetFileList.
 */
package com.brametix.movie.parts.related;

import com.brametix.resource.AMImages;
import com.brametix.core.fonts.AMFontType;
import com.brametix.core.fonts.AMFonts;
import com.brametix.core.parts.AbstractGalleryPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.MovieFileEntity;
import com.brametix.images.ModelImages;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.rule.PartNoManager;
import com.brametix.model.type.MediaType;
import com.brametix.movie.MovieImages;
import com.brametix.nebula.gallery.AMListItemRenderer2;
import com.brametix.nebula.textassist.TextAssist;
import com.brametix.ui.AMColor;
import com.brametix.ui.GUIHelper;
import com.brametix.util.Utils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.core.commands.CommandManager;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class RelatedPartNoPart extends AbstractGalleryPart<MovieFileEntity> {

	@Inject
	IEventBroker eventBroker;

	@Inject
	IAMPartService amPartService;

	@Inject
	EPartService partService;

	@Inject
	UISynchronize sync;

	DefaultGalleryGroupRenderer gr;

	/**
	 * Pixel size of each gallery item, passed to the group renderer as item width (350) and height
	 * (170).
	 */
	int imgX = 350;
	int imgY = 170;
	Composite comp;
	/**
	 * Last entity list received through receiveSelectedEntity; stays null until a MovieFileEntity
	 * selection arrives.
	 */
	List<Object> movieFileList;

	TextAssist txtKeyword;
	/**
	 * Starts as an empty list so that clear() in search works before any query has replaced it.
	 */
	List<MovieFileEntity> galleryList = new ArrayList<>();
	RelatedAutoCompleteProvider autoProvider;

	@Inject
	private EHandlerService handlerService;
	@Inject
	private CommandManager commandManager;

	@PostConstruct
	public void createComposite(Composite parent) {
		comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(comp);

		Composite compSearch = new Composite(comp, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(2).applyTo(compSearch);
		GridDataFactory.fillDefaults().grab(false, false).span(2, 1).align(SWT.CENTER, SWT.CENTER).applyTo(compSearch);

		Label descLbl = new Label(compSearch, SWT.NONE);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).span(3, 1).applyTo(descLbl);

		Label lbl = new Label(compSearch, SWT.NONE);
		lbl.setText("Part No : ");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(lbl);

		// Reacts on key release to both the main Enter key and the keypad Enter key.
		KeyAdapter keyAdapter = new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					String keyword = txtKeyword.getText().trim();
					search(keyword);
				}
			}
		};

		MediaType mediaType = AMPropService.getInstance().getMediaType();
		autoProvider = new RelatedAutoCompleteProvider(mediaType);
		txtKeyword = new TextAssist(compSearch, SWT.SINGLE | SWT.BORDER, autoProvider);
		txtKeyword.addKeyListener(keyAdapter);
		GridDataFactory.fillDefaults().grab(false, false).hint(150, -1).align(SWT.FILL, SWT.CENTER).applyTo(txtKeyword);

		// Reacts on key press, while the listener above reacts on release; the main Enter key
		// matches both, so search runs once for each.
		txtKeyword.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				String keyword = txtKeyword.getText().trim();
				if (e.keyCode == SWT.CR) {
					search(keyword);
				} else {
					if (MediaType.Movie == mediaType) {
						sync.asyncExec(() -> {
						});
					}
				}
			}
		});

		// gallery is inherited from AbstractGalleryPart and is assigned here; SWT.MULTI lets
		// getSelectedItem return several entities.
		gallery = new Gallery(comp, SWT.V_SCROLL | SWT.MULTI);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);

		gr = new DefaultGalleryGroupRenderer();
		gr.setMinMargin(1);
		gr.setItemWidth(imgX);
		gr.setItemHeight(imgY);
		// Auto margin spreads the leftover row width between the fixed-size items.
		gr.setAutoMargin(true);
		gallery.setGroupRenderer(gr);

		AMListItemRenderer2 ir = new AMListItemRenderer2();
		ir.setSelectionBackgroundColor(AMColor.getColor(161, 191, 173));
		gallery.setItemRenderer(ir);

		if (AMPropService.getInstance().isDarkTheme()) {
			gallery.setBackground(AMColor.COLOR_BLACK);
			gallery.setForeground(AMColor.COLOR_WHITE);
		}

		gallery.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent e) {}

			@Override
			public void mouseDown(MouseEvent e) {
				GalleryItem[] selection = gallery.getSelection();
				// A press that leaves nothing selected ends here before any cast or publish.
				if (selection == null || selection.length < 1) return;

				GalleryItem item = selection[0];
				MovieFileEntity myFile = ((MovieFileEntity) item.getData());

				// 갤러리에서 선택된 아이템 정보를 다시 퍼블리쉬
				List<MovieFileEntity> list = (getSelectedItem());
				// Publishes the entity list through the active part's context, while play uses the
				// injected selectionService.
				ESelectionService selectionService = (ESelectionService) partService.getActivePart().getContext().get(ESelectionService.class);
				selectionService.setSelection(list);

				// mouseDown delivers count 1 on the first press even of a double click, so a
				// single press already plays the file.
				if (e.count == 1) {
					play(myFile);
				} else {
					if (e.count >= 2) {}
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {}
		});

		gallery.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT) {
					callSelectedEvent();
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if ((e.stateMask & SWT.CTRL) == SWT.CTRL) {
					int keyCode = e.keyCode;
					switch (keyCode) {
						case 65: {} {}
					}
				}
			}
		});

		mPart.setLabel("파트번호 관련 - Test기능");
		setMediaType(mediaType);
	}

	@Inject
	private ESelectionService selectionService;

	/**
	 * Publishes the raw GalleryItem array rather than entities, then runs the play command by its
	 * id with no parameters; the handler relies on that selection.
	 */
	private void play(MovieFileEntity myFile) {
		GalleryItem[] selection = gallery.getSelection();
		selectionService.setSelection(selection);

		handlerService.executeHandler(new ParameterizedCommand(commandManager.getCommand("com.brametix.movie.command.play_movie"), null));
	}

	/**
	 * Runs after arrow-key navigation so the selection service follows the keyboard-moved
	 * selection.
	 */
	private void callSelectedEvent() {
		selectionService.setSelection(gallery.getSelection());

		List<MovieFileEntity> movieFileList = getSelectedItem();
		if (movieFileList != null) {
			if (movieFileList.isEmpty()) {
			} else {
			}
		}
	}

	/**
	 * Touches widgets, so it must run on the UI thread; galleryClear drops the previous group
	 * before a new one is built.
	 */
	private void loadingGallery(List<MovieFileEntity> list) {
		galleryClear();

		GalleryItem group = new GalleryItem(gallery, SWT.NONE);
		group.setBackground(AMColor.getColor(5, 48, 53));
		group.setForeground(AMColor.getColor(250, 250, 250));
		// An empty list still produces the group, whose text then signals that no related videos
		// were found.
		if (list.isEmpty()) {
			group.setText("관련 영상이 없습니다...");
		} else {
			group.setText("관련 영상");
		}

		group.setExpanded(true);

		for (MovieFileEntity entity : list) {
			String partNo = entity.getPartNo();

			try {
				GalleryItem item = new GalleryItem(group, SWT.NONE);

				// 커버 이미지
				byte[] imgData = entity.getCover();

				Image itemImage = null;
				if (imgData != null) {
					// Cover bytes are decoded into an image; when there are no bytes, the
					// placeholder cover is used instead.
					itemImage = new Image(Display.getDefault(), new ByteArrayInputStream(imgData));
				}
				if (null == itemImage) {
					itemImage = ModelImages.None_Image_Cover.getDescriptor().createImage();
				}

				item.setImage(itemImage);
				// The disposer ties the image's lifetime to the item, so clearing the gallery
				// frees each created image.
				GUIHelper.addDisposer(item, new Resource[] { itemImage });
				item.setData(entity);

				// Column 0 holds the part number, column 1 the trimmed release date, and column 2
				// the entity name with every "[]" removed.
				item.setText(0, partNo);
				String releasedDate = entity.getReleasedDate();
				item.setText(1, releasedDate.trim());
				String entName = entity.getEntName();
				entName = entName.replace("[]", "");
				item.setText(2, entName);

				int sesaonNo = entity.getSeasonNo();
				// Only a positive season number adds a top-right overlay image.
				if (sesaonNo > 0) {
					item.setData("org.eclipse.nebula.widget.gallery.topRightOverlay", AMImages.getCDImg(sesaonNo));
				}

				if (PartNoManager.getInstance().isIMDBPartNoMovie(entity.getPartNo())) {
					item.setData("org.eclipse.nebula.widget.gallery.bottomRightOverlay", MovieImages.IMDB.getImage());
				}
				item.setFont(AMFonts.getFont(AMFontType.Serif));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Relayout and redraw so the rebuilt group becomes visible at once.
		comp.redraw();
		comp.layout();
		comp.update();

		gallery.redraw();
	}

	@Override
	public void refresh() {
	}

	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		// An empty list is ignored; only the first element's type is checked, yet the whole list
		// is stored.
		if (entityList.isEmpty()) return;
		Object obj = entityList.get(0);
		if (obj instanceof MovieFileEntity) {
			movieFileList = entityList;
			MovieFileEntity movieFile = (MovieFileEntity) obj;
			String keyword = movieFile.getPartNo();

			// Only the text before the first "-" is searched, so a part number such as ABC-123
			// becomes the prefix ABC and matches every ABC-… entry.
			List<String> partSplitList = Utils.splitToList(keyword, "-");

			if (!partSplitList.isEmpty()) {
				keyword = partSplitList.get(0);
				txtKeyword.setText(keyword);
				search(keyword);
			} else {
				txtKeyword.setText("");
				search("");
			}
		}
	}

	private void search(String keyword) {
		// The part may already be disposed when a selection event arrives, so the search stops
		// here.
		if (gallery.isDisposed()) return;
		if (Utils.isNotEmpty(keyword)) {
			// 작은따옴표를 이스케이프하여 SQL 문자열 리터럴 밖으로 나가지 않게 함
			String safeKeyword = keyword.replace("'", "''");
			// For the keyword O'Neil the condition becomes partNo like 'O''Neil%'.
			String whereCond = new StringBuilder("partNo like '").append(safeKeyword).append("%' ").toString();
			String orderCond = "partNo desc";
			galleryList = AMDB.getMovieFileDB().getMovieFileByCond(whereCond, orderCond, 100);
		} else {
			// A blank keyword skips the database and shows the empty group.
			galleryList.clear();
		}
		// syncExec blocks until the gallery is rebuilt, so callers on other threads return only
		// after the display is updated.
		sync.syncExec(() -> loadingGallery(galleryList));


	}

	/**
	 * Returns the list last passed to receiveSelectedEntity, or null if none has arrived yet.
	 */
	public List<Object> getSyncTargetFileList() {
		return movieFileList;
	}
}
