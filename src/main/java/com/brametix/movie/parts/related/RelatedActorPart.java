/*
 * Builds an e4 part that looks up related titles for a selected media file and lists them in a
 * Nebula gallery. When a list of file entities arrives, receiveSelectedEntity derives a keyword
 * from the file's title or file name, puts it in the search field and calls search. search queries
 * the TV or movie web service for the configured media type, then rebuilds the gallery on the UI
 * thread through loadingGallery. Enter or the button reruns search with the field's trimmed text.
 * Clicking or arrow-keying through the gallery publishes the selected entities to the active
 * part's selection service, and a double click opens the entry's reference URL.
 */
package com.brametix.movie.parts.related;

import com.brametix.resource.AMImages;
import com.brametix.core.fonts.AMFontType;
import com.brametix.core.fonts.AMFonts;
import com.brametix.core.parts.AbstractGalleryPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.entity.AMEntity;
import com.brametix.entity.MovieEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.images.ModelImages;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.rule.PartNoCleaner;
import com.brametix.model.rule.PartNoManager;
import com.brametix.model.type.MediaType;
import com.brametix.movie.MovieImages;
import com.brametix.nebula.gallery.AMListItemRenderer;
import com.brametix.nebula.textassist.TextAssist;
import com.brametix.ui.AMColor;
import com.brametix.ui.GUIHelper;
import com.brametix.util.ImageUtil;
import com.brametix.util.PatternUtil;
import com.brametix.util.Utils;
import com.brametix.ws.daum.DaumTVService;
import com.brametix.ws.imdb.IMDBAutoComplete;
import com.brametix.ws.naver.movie.NaverMovieAutoComplete;
import com.brametix.ws.util.KeywordGenerator;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class RelatedActorPart extends AbstractGalleryPart<MovieEntity> {

	@Inject IEventBroker eventBroker;
	@Inject IAMPartService amPartService;
	@Inject EPartService partService;
	@Inject UISynchronize sync;
	
	DefaultGalleryGroupRenderer gr;
	
	/**
	 * Fixed item cell size in pixels handed to the group renderer: 270 wide by 100 high.
	 */
	int imgX = 270;
	int imgY = 100;
	
	Composite comp;
	
	/**
	 * Holds the entity list last received whose first element was a file entity;
	 * getSyncTargetFileList returns it unchanged, and it stays null until such a list arrives.
	 */
	List<Object> movieFileList;
	
	TextAssist txtKeyword;

	/**
	 * Result of the latest search, replaced on each search; for movies the IMDB hits are appended
	 * to it.
	 */
	List<MovieEntity> galleryList = new ArrayList<>();
	
	RelatedAutoCompleteProvider autoProvider;
	
	@PostConstruct
	public void createComposite(Composite parent) {

		comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(comp);
		
		// search composite build
		Composite compSearch = new Composite(comp, SWT.NONE);
		
		GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(3).applyTo(compSearch);
		GridDataFactory.fillDefaults().grab(true, false).span(2,1).applyTo(compSearch);
		
		Label descLbl = new Label(compSearch, SWT.NONE);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER)
			.span(3, 1)
			.applyTo(descLbl);
		
		Label lbl = new Label(compSearch, SWT.NONE);
		lbl.setText("검색 : ");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
		
		// Enter on either the main or the keypad return key runs a search with the trimmed field
		// text when the key is released.
		KeyAdapter keyAdapter = new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) {
					String keyword = txtKeyword.getText().trim();
					search(keyword);
				}
			}
		};

		// Media type is read once here to set the autocomplete provider's mode and is passed to
		// setMediaType at the end; search rereads it on every call.
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		autoProvider = new RelatedAutoCompleteProvider(mediaType);
		
		// get autocomplete
		txtKeyword = new TextAssist(compSearch, SWT.BORDER | SWT.SINGLE, autoProvider);
		txtKeyword.addKeyListener(keyAdapter);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(txtKeyword);
		txtKeyword.addKeyListener(new KeyAdapter() { 
			@Override
			public void keyPressed(KeyEvent e) {
				
				String keyword = txtKeyword.getText().trim();
				if (e.keyCode == SWT.CR) {
					search(keyword);
				} else if (mediaType == MediaType.Movie) {
					sync.asyncExec(() -> {
					});
				}
			};
		});
		
		Button searchBtn = new Button(compSearch, SWT.NONE);
		searchBtn.setText("검색");
		searchBtn.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(searchBtn);
		searchBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String keyword = txtKeyword.getText().trim();
				search(keyword);
			}
		});

		// 작은 리스트 보기 적용
		gallery = new Gallery(this.comp, SWT.V_SCROLL | SWT.MULTI);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);

		// The group renderer lays items out in the fixed imgX by imgY cells with automatic
		// margins, so column count follows the gallery width.
		gr = new DefaultGalleryGroupRenderer();
		
		gr.setMinMargin(1);
		gr.setItemWidth(imgX);
		gr.setItemHeight(imgY);
		gr.setAutoMargin(true);
		gallery.setGroupRenderer(gr);

		// 컨텐츠 크기 변경 대응편
		AMListItemRenderer ir = new AMListItemRenderer();
		gallery.setItemRenderer(ir);
		
		// Dark theme only changes the gallery colors; the group header colors set in
		// loadingGallery are the same either way.
		if (AMPropService.getInstance().isDarkTheme()) {
			gallery.setBackground(AMColor.COLOR_BLACK);
			gallery.setForeground(AMColor.COLOR_WHITE);
		}
		
		gallery.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {			
			}

			@Override
			public void mouseDown(MouseEvent e) {
				
				// Clicking empty space leaves no selection, which ends handling here.
				GalleryItem[] selection = gallery.getSelection();
				if (selection == null || selection.length < 1) {
					return;
				}
				
				GalleryItem item = selection[0];
				MovieEntity movie = (MovieEntity) item.getData();
				
				List<MovieEntity> list = getSelectedItem();
				// The selection is published through the context of whichever part is active at
				// that moment.
				ESelectionService selectionService = (ESelectionService) partService.getActivePart().getContext().get(ESelectionService.class);
				selectionService.setSelection(list);				
				
				// e.count tells single from double clicks inside mouseDown: 1 shows the item, 2
				// opens its reference URL with the system's default program when the URL is not
				// empty.
				if (e.count == 1) {
					showPart(movie);
				} // double click
				else if (e.count == 2) {
					String url = movie.getRefUrl();
					if (Utils.isNotEmpty(url)) {
						Program.launch(url);
					}
				}
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				
			}
		});

		gallery.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
				// Arrow keys move the gallery selection, so on release the new selection is
				// republished and its first entity is shown, the same as a single click.
				if (e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_LEFT
						|| e.keyCode == SWT.ARROW_RIGHT) {
					gallery.getSelection();
					List<MovieEntity> list = getSelectedItem();
					
					ESelectionService selectionService = (ESelectionService) partService.getActivePart().getContext().get(ESelectionService.class);
					selectionService.setSelection(list);
					
					if (list.size() > 0) {
						MovieEntity frame = list.get(0);
						showPart(frame);
					}
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if ((e.stateMask & SWT.CTRL) == SWT.CTRL) {
					int keyCode = e.keyCode;
				}
			}
		});
		
		mPart.setLabel("관련 영상 보기");
		setMediaType(mediaType);
		
	}
	
	private void showPart(AMEntity entity) {
	}
	
	/**
	 * Clears the gallery and rebuilds it as one expanded group holding an item per entity, with
	 * title, date and extra text columns plus season and IMDB overlays.
	 */
	private void loadingGallery(List<MovieEntity> list) {

		galleryClear();
		// Sorts a copy by season number, highest first, so seasons 1, 3, 2 become 3, 2, 1; the
		// caller's list keeps its order.
		if (list.size() > 1) {
			// sort by season number, descending
			list = list.stream().sorted(Comparator.comparing(MovieEntity::getSeasonNo).reversed()).collect(Collectors.toList());
		}
		
		// 갤러리 그룹
		
		GalleryItem group = new GalleryItem(gallery, SWT.NONE);
		group.setBackground(AMColor.getColor(5, 48, 53));
		group.setForeground(AMColor.getColor(250, 250, 250));
		// An empty result still creates the group, so its header text tells the user that nothing
		// was found.
		if (list.isEmpty()) {
			group.setText("검색 결과가 없습니다...");
		}
		else {
			group.setText("싱크 가능한 미디어 리스트");
		}
		
		group.setExpanded(true);

		for (MovieEntity entity : list) {
			String title = entity.getTitle();
			try {
				GalleryItem item = new GalleryItem(group, SWT.NONE);
				
				byte[] imgData = entity.getCover();
				Image itemImage = null;
				// Cover bytes are decoded straight into an SWT image; without bytes, the
				// placeholder descriptor creates a fresh image, so each item owns its image and
				// the disposer frees it along with the item.
				if (imgData != null) {
					itemImage = new Image(Display.getDefault(), new ByteArrayInputStream(imgData));
				}
				if (itemImage == null) {
					itemImage = ModelImages.None_Image_Cover.getDescriptor().createImage();
				}
				
				item.setImage(itemImage);
				GUIHelper.addDisposer(item, new Resource[] { itemImage });
				
				item.setData(entity);

				String displayName = title;
				item.setText(0, displayName);

				String releasedDate = entity.getReleasedDate();
				// The episode count is appended to the date column, so a date "2019" with 16
				// episodes becomes "2019 [16부작]".
				if (entity.getEpisodeNo() > 0) {
					releasedDate = releasedDate + " [" + entity.getEpisodeNo() + "부작]";
				}
				item.setText(1, releasedDate.trim());
				
				// For movies the third text column shows entName with every literal "[]" removed;
				// other media types show the description.
				if (mediaType == MediaType.Movie) {
					String entName = entity.getEntName();
					entName = entName.replace("[]", "");
					item.setText(2, entName);
				}
				else {
					item.setText(2, entity.getDesc());
				}
				
				// 시즌 표현
				int sesaonNo = entity.getSeasonNo();
				// A positive season number gets a top-right overlay image for that season; zero or
				// a negative number gets none.
				if (sesaonNo > 0) {
					item.setData("org.eclipse.nebula.widget.gallery.topRightOverlay", AMImages.getCDImg(sesaonNo));
				}
				
				// Entries whose part number the manager classifies as IMDB get the IMDB badge at
				// the bottom right, which marks the appended IMDB hits.
				if (PartNoManager.getInstance().isIMDBPartNoMovie(entity.getPartNo())) {
					item.setData("org.eclipse.nebula.widget.gallery.bottomRightOverlay", MovieImages.IMDB.getImage());
				}
				
				item.setFont(AMFonts.getFont(AMFontType.Serif));

			} catch (Exception e) {
				// A failure on one entity is printed and skipped, so the remaining items are still
				// built.
				e.printStackTrace();
			}
		}

		// Lays out and repaints the container and gallery so the new group and items show at once.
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
		
		// Only a non-empty list whose first element is a file entity starts a lookup; other
		// selections are ignored and leave the previous results and file list in place.
		if (entityList.isEmpty()) {
			return;
		}
		
		Object obj = entityList.get(0);
		if (obj instanceof MovieFileEntity) {
			movieFileList = entityList;
			
			MovieFileEntity movieFile = (MovieFileEntity) obj;
			String keyword = "";
			MediaType mediaType = AMPropService.getInstance().getMediaType();
			if (mediaType == MediaType.Movie) {
				// The stored title is preferred, and the file name is used when the title is
				// empty; both are cleaned with the movie or TV keyword rules. Any other media type
				// leaves the keyword empty, and search then returns at once.
				if (Utils.isEmpty(movieFile.getTitle())) {
					keyword = PartNoCleaner.cleanTitleForMovie(movieFile.getFileName());
				}
				else {
					keyword = PartNoCleaner.cleanTitleForMovie(movieFile.getTitle());
				}
			}
			else if (mediaType == MediaType.TV) {
				if (Utils.isEmpty(movieFile.getTitle())) {
					keyword = KeywordGenerator.getKeywordForTV(movieFile.getFileName());
				}
				else {
					keyword = KeywordGenerator.getKeywordForTV(movieFile.getTitle());
				}
			}
			
			txtKeyword.setText(keyword);
			
			search(keyword);
		}
	}

	/**
	 * Runs the web lookup on the calling thread and then renders through syncExec, so a call made
	 * on the UI thread waits there until the services answer.
	 */
	private void search(String keyword) {
		// An empty keyword or a disposed gallery ends the call before any network request.
		if (Utils.isEmpty(keyword)) {
			return;
		}
		
		if (gallery.isDisposed()) {
			return;
		}
		
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		if (mediaType == MediaType.TV ) {
			galleryList = DaumTVService.searchTV(keyword);
		}
		else if (mediaType == MediaType.Movie) {
				galleryList = NaverMovieAutoComplete.getAutoComplete(keyword);
				// thumb processing
				for (MovieEntity m : galleryList) {
					String coverUrl = m.getCoverUrl();
					if (Utils.isNotEmpty(coverUrl)) {
						// Each cover URL gets the type=f125 query appended before its bytes are
						// fetched; a failed fetch leaves that entity without a cover, so
						// loadingGallery uses the placeholder.
						coverUrl += "?type=f125";
						try {
							m.setCover(ImageUtil.getImage(coverUrl));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				// get combination list with IMDB for only Movie
				if (PatternUtil.isIncludeHangul(keyword) == false) {
					// IMDB is queried only when the keyword contains no Hangul, and its results
					// come after the other movie results.
					List<MovieEntity> imdbList = IMDBAutoComplete.getAutoComplete(keyword);
					if (imdbList.isEmpty() == false) {
						galleryList.addAll(imdbList);
					}
				}
				
		}
		
		sync.syncExec(() -> {
			loadingGallery(galleryList);			
		});
	}

	@Override
	public List<Object> getSyncTargetFileList() {
		// Returns the file list captured by receiveSelectedEntity, or null if none has arrived
		// yet.
		return movieFileList;
	}
	
}
