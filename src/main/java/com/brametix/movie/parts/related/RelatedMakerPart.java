/*
 * Shows a searchable gallery of online media entries related to a selected media file, for the
 * media type set in preferences. When a selection arrives whose first element is a
 * MovieFileEntity, receiveSelectedEntity keeps the whole list, derives a keyword from the file's
 * title or file name, and calls search. search queries the web services on a background thread and
 * hands the result to the UI thread, where loadingGallery rebuilds the gallery, sorted by season.
 * Clicking or arrow-keying through items publishes the selected entities to the active part's
 * selection service, and getSyncTargetFileList returns the kept file list.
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

public class RelatedMakerPart extends AbstractGalleryPart<MovieEntity>
{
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
	 * Item size in pixels for the group renderer: each cover cell is 270 wide and 100 high.
	 */
	int imgX = 270;
	int imgY = 100;
	
	Composite comp;
	
	/**
	 * Selection list from the last receiveSelectedEntity call whose first element was a
	 * MovieFileEntity; null until then, and returned unchanged by getSyncTargetFileList.
	 */
	List<Object> movieFileList;
	
	
	TextAssist txtKeyword;
	/**
	 * Results of the last completed search; it is replaced only on the UI thread, and it is reused
	 * as the result when the media type is neither TV nor Movie.
	 */
	List<MovieEntity> galleryList = new ArrayList<>();
	
	/**
	 * Built once with the media type read at creation, so the suggestions follow that type even if
	 * the preference changes later.
	 */
	RelatedAutoCompleteProvider autoProvider;
	
	@PostConstruct
	public void createComposite(Composite parent)
	{
		comp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(comp);

		Composite compSearch= new Composite(comp, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0,0).spacing(0,0).numColumns(3).applyTo(compSearch);
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(compSearch);
		
		
		Label descLbl = new Label(compSearch, SWT.NONE);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).span(3, 1).applyTo(descLbl);
		
		
		
		Label lbl = new Label(compSearch, SWT.NONE);
		lbl.setText("검색 : ");
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.RIGHT, SWT.CENTER).applyTo(lbl);
		
		
		KeyAdapter keyAdapter = new KeyAdapter() 
		{
			@Override
			public void keyReleased(KeyEvent e) {
				// Both the main Enter key and the keypad Enter key trigger a search of the trimmed
				// text.
				if(e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR )
				{
					String keyword = txtKeyword.getText().trim();
					search(keyword);
				}
			}
		};
		
		
		
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		autoProvider = new RelatedAutoCompleteProvider(mediaType);
		// The listener is added after the widget exists because it reads txtKeyword when it fires.
		txtKeyword = new TextAssist(compSearch, (SWT.BORDER | SWT.SINGLE),autoProvider);
		txtKeyword.addKeyListener(keyAdapter);
		
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).applyTo(txtKeyword);
		
		txtKeyword.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyPressed(KeyEvent e) {
				String keyword = txtKeyword.getText().trim();
				if(e.keyCode == SWT.CR )
				{
					search(keyword);
				} else {
					
					if(mediaType == MediaType.Movie) {
						sync.asyncExec( ()-> {
							
						});
					}
				}
			}
		});

		
		Button searchBtn = new Button(compSearch, SWT.NONE);
		searchBtn.setText("검색");
		searchBtn.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults().grab(false,  false).applyTo(searchBtn);
		SelectionAdapter listener = new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e) {
				String keyword = txtKeyword.getText().trim();
				search(keyword);
			}
		};
		searchBtn.addSelectionListener(listener);
		
		// The gallery scrolls vertically and allows multi-selection, so the selection service can
		// receive several entities at once.
		gallery = new Gallery(comp, SWT.V_SCROLL | SWT.MULTI);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);
		
		gr = new DefaultGalleryGroupRenderer();
		gr.setMinMargin(1);
		gr.setItemWidth(imgX);
		gr.setItemHeight(imgY);
		gr.setAutoMargin(true);
		
		gallery.setGroupRenderer(gr);
		
		AMListItemRenderer ir = new AMListItemRenderer();
		gallery.setItemRenderer(ir);
		
		if (AMPropService.getInstance().isDarkTheme())
		{
			gallery.setBackground(AMColor.COLOR_BLACK);
			gallery.setForeground(AMColor.COLOR_WHITE);
		}
		
		gallery.addMouseListener(new MouseListener()
		{
			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
			}
			
			@Override
			public void mouseDown(MouseEvent e)
			{
				// Only the first selected item drives showPart and the URL launch; the full
				// selection is still published below.
				GalleryItem[] selection = gallery.getSelection();
				if(selection == null || selection.length < 1) {
					return;
				} 
				GalleryItem item = selection[0];
				MovieEntity movie = (MovieEntity) item.getData();
				
				List<MovieEntity> list = getSelectedItem();
				// change view
				ESelectionService selectionService = (ESelectionService) partService.getActivePart().getContext().get(ESelectionService.class);
				selectionService.setSelection(list);
				
				// SWT reports the click count on mouse down, so a double click arrives here with
				// count 2 and opens the entry's reference URL in the system browser, if it has
				// one.
				if(e.count == 1) {
					showPart(movie);
				} else 
				if(e.count == 2) {
					String url = movie.getRefUrl();
					if(Utils.isNotEmpty(url)) {
						Program.launch(url);
					}
					
				}
				
				
				
			}
			
			@Override
			public void mouseUp(MouseEvent e)
			{
			}
		});
		
		gallery.addKeyListener(new KeyListener()
		{
			@Override
			public void keyReleased(KeyEvent e)
			{
				// Runs on release so the gallery has already moved its selection, and the new
				// selection is published and its first entity shown.
				if(e.keyCode == SWT.ARROW_DOWN || e.keyCode == SWT.ARROW_UP ||e.keyCode == SWT.ARROW_LEFT ||e.keyCode == SWT.ARROW_RIGHT) {
					
					GalleryItem[] selection = RelatedMakerPart.this.gallery.getSelection();
					List<MovieEntity> list = getSelectedItem();
					// change view
					ESelectionService selectionService = (ESelectionService) partService.getActivePart().getContext().get(ESelectionService.class);
					selectionService.setSelection(list);
					if(list.size() > 0) {
						showPart(list.get(0));	
					}
				}
			}
			
			@Override
			public void keyPressed(KeyEvent e)
			{
				if ((e.stateMask & SWT.CTRL) == SWT.CTRL)
				{
					switch (e.keyCode)
					{
					case 'a':
						
						break;
					}
					
				}
				
			}
		});
		
		
		
		mPart.setLabel("관련 영상 보기");
		
		// Passes the media type read at construction to the part.
		setMediaType(mediaType);
	}
	
	private void showPart(AMEntity movie) {
	}

	private void loadingGallery(List<MovieEntity> list) 
	{	
		// Old items are cleared before each rebuild, so the gallery only ever holds one group for
		// the latest results.
		galleryClear();
		
		//정렬..
		if(list.size() > 1) {
			// Sorts by season number, highest first; the stream sort is stable, so seasons 1, 3, 0
			// become 3, 1, 0 and equal seasons keep the service order.
			list = list.stream().sorted(Comparator.comparing( (MovieEntity m) -> m.getSeasonNo()).reversed()).collect(Collectors.toList());
		}
		
 		{
			// create gallery group
			GalleryItem group = new GalleryItem(gallery, SWT.NONE);
			group.setBackground(AMColor.getColor(5, 48, 53));
			group.setForeground(AMColor.getColor(250, 250, 250));
			// An empty result still creates the group, so its header text tells the user that
			// nothing was found.
			if(list.isEmpty()) {
				group.setText("검색 결과가 없습니다...");	
			} else {
				group.setText("싱크 가능한 미디어 리스트");
			}
			
			group.setExpanded(true);
			
			for (MovieEntity entity : list)
			{
				String title = entity.getTitle();
				try
				{
					final Image itemImage ;
					// Cover bytes come from the search step; without them the shared no-cover
					// image is used.
					byte[] imgData = entity.getCover();
					Image img = null;
					if(imgData != null) {
						img = new Image(Display.getDefault(), new ByteArrayInputStream(imgData));
					}
					
					
					itemImage = (img != null) ? img : ModelImages.None_Image_Cover.getDescriptor().createImage();
					GalleryItem item = new GalleryItem(group, SWT.NONE);
					item.setImage(itemImage);
					// Ties the image's lifetime to the item, so clearing the gallery also frees
					// each cover.
					GUIHelper.addDisposer(item, new Resource[]{itemImage});
					
					
					item.setData(entity);
					String displayName = title;
					item.setText(0, displayName);
					String releasedDate = entity.getReleasedDate();
					
					// An episode count above zero is appended to the date, e.g. a date with 16
					// episodes gets the suffix " [16부작]"; trim removes edge spaces.
					if(entity.getEpisodeNo() > 0) {
						releasedDate += " [" + entity.getEpisodeNo()+"부작]";
					}
					item.setText(1, releasedDate.trim());
					
					// mediaType here is not the local from createComposite but a member of the
					// part; Movie entries show the cleaned production name, others their
					// description.
					if(mediaType == MediaType.Movie) {
						String entName = entity.getEntName();
						// Removes an empty bracket pair, e.g. "Studio[]" becomes "Studio".
						entName = entName.replace("[]", "");
						item.setText(2, entName);	
					} else {
						item.setText(2, entity.getDesc());
					}
					
					
					
					int sesaonNo = entity.getSeasonNo();
					// A season above zero puts a numbered badge in the top-right corner; season 0
					// gets none.
					if(sesaonNo > 0) {
						item.setData("org.eclipse.nebula.widget.gallery.topRightOverlay", AMImages.getCDImg(sesaonNo));	
					}
					
					// Entries whose part number is recognised as an IMDB one get an IMDB badge in
					// the bottom-right corner.
					if(PartNoManager.getInstance().isIMDBPartNoMovie(entity.getPartNo())) {
						item.setData("org.eclipse.nebula.widget.gallery.bottomRightOverlay", MovieImages.IMDB.getImage());
					}
					
					
					
					
					item.setFont(AMFonts.getFont(AMFontType.Serif));
					
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
 		comp.redraw();
		comp.layout();
		comp.update();
		
		gallery.redraw();
	}
	
	@Override
	public void refresh()
	{
		
	}
	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {
		// Only the first element's type is checked; a list whose first element is not a
		// MovieFileEntity leaves the current state untouched.
		if(entityList.isEmpty()) return;
		
		Object obj = entityList.get(0);
		if(obj instanceof MovieFileEntity) {
			this.movieFileList = entityList;
			
			MovieFileEntity movieFile = (MovieFileEntity) obj;
			String keyword = "";
			MediaType mediaType = AMPropService.getInstance().getMediaType();
			// The stored title is preferred and the file name used when it is empty; a media type
			// other than Movie or TV leaves the keyword empty, so search returns without querying.
			if( mediaType == MediaType.Movie) {
				if(Utils.isEmpty(movieFile.getTitle())) {
					keyword = PartNoCleaner.cleanTitleForMovie(movieFile.getFileName());
				} else {
					keyword = PartNoCleaner.cleanTitleForMovie(movieFile.getTitle());
				}
				
			} else
			if( mediaType == MediaType.TV) {
				if(Utils.isEmpty(movieFile.getTitle())) {
					keyword = KeywordGenerator.getKeywordForTV(movieFile.getFileName());
				} else {
					keyword = KeywordGenerator.getKeywordForTV(movieFile.getTitle());
				}
			}
			
			// Showing the keyword lets the user edit it and search again by hand.
			txtKeyword.setText(keyword);
			search(keyword);
		}
	}

	private void search(String keyword) {
		// Empty keywords and a disposed gallery end the call before any thread is started.
		if(Utils.isEmpty(keyword)) return;
		if(gallery.isDisposed()) return;
		
		// The media type is read once here, so the background thread uses the value from the
		// moment the search began.
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		
		new Thread(() -> {
		List<MovieEntity> list = galleryList;
		if( mediaType == MediaType.TV) {
			list = DaumTVService.searchTV(keyword);
		} else
		if( mediaType == MediaType.Movie) {
			// Movie results come from the autocomplete service, and each cover is downloaded right
			// away so that loadingGallery only has to decode bytes.
			list = NaverMovieAutoComplete.getAutoComplete(keyword);
			
			for(MovieEntity m : list) {
				String coverUrl = m.getCoverUrl();
				if(Utils.isNotEmpty(coverUrl)) {
					// The service's cover URL gets a fixed query parameter appended before
					// download; a failed download leaves that entry without a cover.
					coverUrl = coverUrl + "?type=f125";
					try
					{
						m.setCover(ImageUtil.getImage(coverUrl));
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			
			// IMDB is only queried for keywords without Hangul, and its entries are appended after
			// the Naver ones before the season sort reorders them.
			if(! PatternUtil.isIncludeHangul(keyword)) {
				List<MovieEntity> imdbList = IMDBAutoComplete.getAutoComplete(keyword);
				if(! imdbList.isEmpty()) {
					list.addAll(imdbList);
				}	
			}
		}
		
		// The searches above run on a background thread; only the gallery rebuild is handed to the
		// UI thread.
		final List<MovieEntity> result = list;
		// Disposal is checked again because the part may close while the request is running; the
		// field and the widgets are only touched on the UI thread.
		sync.asyncExec( ()-> { if(!gallery.isDisposed()) { galleryList = result; loadingGallery(result); } } );
		}).start();
	}
	@Override
	public List<Object> getSyncTargetFileList() {
		return movieFileList;
	}
}
