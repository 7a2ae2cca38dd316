/*
 * Shows a tab folder of cover sources above a gallery of candidate cover images for one movie
 * file, and applies a chosen image as that file's cover. The current MovieFileEntity is shared
 * state: it is set through setMovieFileEntity or receiveSelectedEntity and is read by
 * selectImageFile and syncCover. loadImageList rebuilds the gallery. A single click posts the
 * selection on the event broker, and a second click asks to apply the image as the cover. The
 * active tab type is read from the app config at creation and written back on destroy.
 */
package com.brametix.movie.parts.cover;

import com.brametix.conf.ConfigManager;
import com.brametix.core.parts.AbstractGalleryPart;
import com.brametix.dbs.AMDB;
import com.brametix.entity.ImageFileEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.cover.tabitem.ACoverChangeTabItem;
import com.brametix.movie.parts.cover.tabitem.CoverLocalTabItem;
import com.brametix.movie.parts.cover.tabitem.CoverWebTabItem;
import com.brametix.resource.AMImages;
import com.brametix.core.fonts.AMFontType;
import com.brametix.core.fonts.AMFonts;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.ui.theme.ThemeUtil;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;
import com.brametix.util.FileUtil;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.CommandManager;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class CoverChangeTabPart extends AbstractGalleryPart<ImageFileEntity> implements ICoverChangeTabPart {

	@Inject
	private IEclipseContext context;
	@Inject EPartService partService;	
	@Inject UISynchronize sync;
	@Inject private EHandlerService handlerService;
	@Inject private CommandManager commandManager;
	@Inject	private ESelectionService selectionService;
	@Inject	private IEventBroker eventBroker;
	Composite mainComp;

	private CTabFolder tabFolder;

	DefaultGalleryGroupRenderer gr;

	MovieFileEntity entity;
	/**
	 * Group header text for a non-empty list; while it is empty, loadingGallery uses a fixed
	 * default label instead.
	 */
	String resultLabel = "";
	List<ImageFileEntity> galleryList = new ArrayList<ImageFileEntity>();
	/**
	 * Tab type name. createTabFolder overwrites it with the configured value, each tab switch
	 * updates it, and save() persists it.
	 */
	String activeTabName = "Local";
	//gallerySize
	int imgX = 200;
	int imgY = 200;

	
	@PostConstruct
	public void postConstruct(Composite parent) {
		
		mainComp = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(0,0).spacing(0,0).numColumns(1).applyTo(mainComp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(mainComp);

		// The tab folder is built before the gallery, and the first tab load runs only after both
		// exist. The setSelection call inside createTabFolder does not fire the selection
		// listener, so the initial loadImage has to be called explicitly here.
		createTabFolder(mainComp);
		createSearchResultArea(mainComp);
		((ACoverChangeTabItem)tabFolder.getSelection()).loadImage();
		
	}
	
	

	private void createTabFolder(Composite comp) {
		tabFolder = new CTabFolder(comp, SWT.BORDER | SWT.TOP);
		tabFolder.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		tabFolder.setSelectionForeground(GUIHelper.getColor(0, 0, 255));

		
		SelectionListener tabSelectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				// Assumes every tab in the folder is an ACoverChangeTabItem, otherwise the cast
				// throws.
				ACoverChangeTabItem item = (ACoverChangeTabItem)tabFolder.getSelection();
				activeTabName = item.getType();
				item.loadImage();
			}
		};
		
		tabFolder.addSelectionListener(tabSelectionListener);

		// The items receive this part rather than the folder, so tabFolder must already be
		// assigned for getTabFolder to return it.
		CoverLocalTabItem coverLocalTabItem = new CoverLocalTabItem(this, SWT.NONE);
		ContextInjectionFactory.inject(coverLocalTabItem, context);
		
		CoverWebTabItem coverWebTabItem  = new CoverWebTabItem(this, SWT.NONE);
		ContextInjectionFactory.inject(coverWebTabItem, context);
		
		activeTabName = ConfigManager.instance().appConfig().linkCoverChangeType;
		// Any configured value other than "Web", including null, selects the Local tab.
		if("Web".equals(activeTabName)) {
			tabFolder.setSelection(coverWebTabItem);
		}else {
			tabFolder.setSelection(coverLocalTabItem);	
		}


	}


	
	private void createSearchResultArea(Composite comp) {
		gallery = new Gallery(comp, SWT.V_SCROLL | SWT.MULTI);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(gallery);

		gr = new DefaultGalleryGroupRenderer();
		gr.setMinMargin(1);
		gr.setItemWidth(imgX);
		gr.setItemHeight(imgY);
		gr.setAutoMargin(true);
		gallery.setGroupRenderer(gr);
		DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
		ir.setSelectionBackgroundColor(AMColor.getColor(68, 106, 143));
		gallery.setItemRenderer(ir);
		
		if(ThemeUtil.isDarkTheme()) {
			gallery.setBackground(AMColor.COLOR_BLACK);
			gallery.setForeground(AMColor.COLOR_WHITE);
		}
		
		gallery.addMouseListener(new MouseListener() {
			
			@Override
			public void mouseUp(MouseEvent e) {
			
			}
			
			@Override
			public void mouseDown(MouseEvent e) {
				// Clears the workbench selection before handling the click.
				selectionService.setSelection(null);
				GalleryItem[] selection = gallery.getSelection();
				// Only the first selected item is acted on, even with SWT.MULTI.
				if (selection != null && selection.length >= 1) {
					GalleryItem item = selection[0];
					ImageFileEntity imgFile = (ImageFileEntity) item.getData();	
					
					// Double-click is detected here through the click count on the second
					// mouse-down, since mouseDoubleClick does nothing; count 1 posts the selection
					// and count 2 applies the cover.
					if (e.count == 1) {
						callSelectedEvent();
					}else if(e.count == 2) {

						//이번에 선택된 표지 이미지를 바로 적용
						syncCover(imgFile);
						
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
				// Keyboard navigation changes the gallery selection, so releasing an arrow key
				// re-posts it just like a click does.
				if (e.keyCode == SWT.ARROW_UP || //
						e.keyCode == SWT.ARROW_DOWN || //
						e.keyCode == SWT.ARROW_LEFT || //
						e.keyCode == SWT.ARROW_RIGHT) {
					callSelectedEvent();
				}
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (( e.stateMask & SWT.CTRL) == SWT.CTRL) {
					int keyCode = e.keyCode;

				}
			}

		});

	}


	
	/**
	 * Uses the base class's selected entities and posts only when at least one is selected.
	 */
	private void callSelectedEvent() {
		List<ImageFileEntity> fileList = getSelectedItem();
		if (fileList != null && !fileList.isEmpty()) {
			eventBroker.post("TOPIC_BRAMETIX/SELECTEDSUB_ENTITY_ITEM", fileList);
		}
	}

	public void refresh() {
		
	}
	
	/**
	 * Only the first element counts. A first element that is not a MovieFileEntity leaves entity
	 * unchanged, and an empty list clears it without touching the gallery.
	 */
	protected void receiveSelectedEntity(List<Object> entityList) {
		if(!entityList.isEmpty()) {
			Object obj = entityList.get(0);
			if(obj instanceof MovieFileEntity) {
				this.entity = (MovieFileEntity)obj;
				selectImageFile();
			}
		}else {
			this.entity = null;
		}
	}
	
	@Override
	public CTabFolder getTabFolder() {
		return this.tabFolder;
	}
	
	/**
	 * Rebuilds the gallery as exactly one expanded group with one item per entity. When an entity
	 * has no cover bytes, a fallback cover image is used. If an exception occurs, the rest of that
	 * entity's setup is skipped and the loop moves on, so an item may be left without image or
	 * data.
	 */
	private void loadingGallery(List<ImageFileEntity> list) {
		galleryClear();

		GalleryItem group = new GalleryItem(gallery, SWT.NONE);
		group.setBackground(AMColor.getColor(5,48,53));
		group.setForeground(AMColor.getColor(250,250,250));

		// An empty list still gets a group, titled "---".
		if(list.isEmpty()) {
			group.setText("---");	
		}else {
			if(Utils.isNotEmpty(resultLabel)) {
				group.setText(resultLabel);	
			}else {
				group.setText("이미지 파일");	
			}
		}
		
		group.setExpanded(true);

		for (ImageFileEntity entity : list) {
			String title = entity.getTitle();
			try {
				GalleryItem item = new GalleryItem(group, SWT.NONE);

				byte[] imgData = entity.getCover();
				Image itemImage = null;
				if(imgData != null) {
					itemImage = new Image(Display.getDefault(), new ByteArrayInputStream(imgData));
				}

				if(itemImage == null) {
					itemImage = AMImages.None_Image_Cover.getDescriptor().createImage();
				}

				item.setImage(itemImage);
				
				// Ties the created image's disposal to the item, so the images are freed when
				// galleryClear or disposal removes the items.
				com.brametix.ui.GUIHelper.addDisposer(item, new Resource[] {itemImage});
				item.setData(entity);
				item.setText(title);

				entity.getReleasedDate();
				String entName = entity.getEntName();
				entName = entName.replace("[]", "");
				item.setFont(AMFonts.getFont(AMFontType.Serif));

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		gallery.redraw();
	}
	


	@Override
	public MovieFileEntity getMovieFileEntity() {
		return this.entity;
	}
	
	
	/**
	 * Runs when the part is destroyed and stores the last active tab type so the next creation
	 * reopens it.
	 */
	@PreDestroy
	public void save() {
		ConfigManager.instance().appConfig().linkCoverChangeType = activeTabName;
	}

	@Override
	public void redraw() {

		mainComp.redraw();
		mainComp.layout();
		mainComp.update();
	}

	@Override
	public void setMovieFileEntity(MovieFileEntity entity) {
		this.entity = entity;
		selectImageFile();
	}
	

	/**
	 * Selects the first gallery item whose part number equals the entity's part number. It does
	 * this only for the Adult media type and only when both part numbers are non-empty. Within a
	 * group, scanning stops at the first item whose data is not an ImageFileEntity and continues
	 * with the next group.
	 */
	private void selectImageFile() {
		if(entity == null) return;
		
		MediaType mediaType = ConfigManager.instance().getMediaType();
		if( mediaType != MediaType.Adult) {
			return;
		}
		String partNo = entity.getPartNo();
		if(Utils.isEmpty(partNo)) return;
		
		
		GalleryItem[] items = gallery.getItems();
		for(GalleryItem group : items) {
			for(GalleryItem item : group.getItems()) {
				
				if(item.isDisposed()) continue;
				
				if(item.getData() instanceof ImageFileEntity) {
					ImageFileEntity itemEntity = (ImageFileEntity)item.getData();
					String imgPartNo = itemEntity.getPartNo();
					
					if(Utils.isEmpty(imgPartNo))continue;
					
					if(imgPartNo.equals(partNo)) {
						GalleryItem[] itemArray  = {item};
						gallery.setSelection(itemArray);
						return;
					}
				}else {
					break;
				}
			}
		}
	}

	@Override
	public void loadImageList(List<ImageFileEntity> list) {
		loadingGallery(list);
	}

	/**
	 * Loads the full image from a local path or URL and stores a MovieFile-type thumbnail as the
	 * entity's cover in the database. It then posts a refresh event and writes the full image as a
	 * .jpg beside the movie file. It returns silently on a null entity, an empty path or a
	 * declined confirmation.
	 */
	@Override
	public void syncCover(ImageFileEntity imgEntity) {
		
		if(imgEntity == null) return;
		String imgFilePath = imgEntity.getFilePath();
		if(Utils.isEmpty(imgFilePath)) return;
		
		boolean isOk = AMDialog.isConfirmed("커버 적용","선택된 이미지를 커버로 적용하시겠습니까? ");
		if(!isOk) return;

		boolean isFile = true;
		if(imgFilePath.toLowerCase().startsWith("http")) {
			isFile = false;
		}
		
		File imgFile = new File(imgFilePath);
		imgFile.getName();
 		try {
 			byte[] orgImgData = null;
			if(isFile) {
				orgImgData = ImageUtil.toImageByte(new File(imgFilePath), ImageUtil.ImageThumbType.NoneThumb);				
			}else {
				orgImgData = ImageUtil.getImage(imgFilePath);
			}
			if(orgImgData != null) {
				byte[] thumbImgData = ImageUtil.toImageByte(orgImgData, ImageUtil.ImageThumbType.MovieFile);
				// The movie entity is checked only after the image has been loaded, so a missing
				// selection is reported after any download.
				if(entity == null) {
					AMDialog.error("선택된 미디어 파일이 없습니다. 커버를 적용할 미디어를 선택하세요.");
					return;
				}
				
				// The database keeps only the thumbnail, while the original bytes go to the side
				// file written below.
				entity.setCover(thumbImgData);
				AMDB.getMovieFileDB().updateMovieInfoByMovieFile(entity);
				eventBroker.post("TOPIC_BRAMETIX/REFRESH_ENTITYITEM", entity);
				
				// The side file uses the movie's path without its extension plus ".jpg".
				String outputImgPath = FileUtil.getExceptExt(entity.getFilePath()) + ".jpg";
				ImageUtil.saveToImageFile(outputImgPath, orgImgData);

				AMDialog.notify("적용 완료", "커버 이미지가 적용되었습니다.(파일위치에도 커버이미지가 복사됨)");

			}else {
				AMDialog.error("적용이 실패하였습니다. 이미지 주소 및 파일의 위치를 확인해주세요.");
			}
	
 		}catch (Exception e) {
			e.printStackTrace();
			AMDialog.showException(e);
		}
	}



}
