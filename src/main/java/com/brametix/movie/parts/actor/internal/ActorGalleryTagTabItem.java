/*
 * Builds one tab page that lists actors by tag in a Nebula gallery, with combos for sort order and
 * page. load() calls refresh(), which reads the configured image size and media type and then
 * calls loading(). loading() asks the actor database for one page, rebuilds the page combo through
 * setTotalCnt, and hands the rows to loadingGallery() on the UI thread. loadingGallery() puts the
 * rows under bold header items, one per tag. Clicking an actor or moving to it with an arrow key
 * sends the selection to the folder's selection service, opens a part and posts the entity on the
 * event broker.
 */
package com.brametix.movie.parts.actor.internal;

import com.brametix.conf.ConfigManager;
import com.brametix.movie.util.MovieUtil;
import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.NationGroupEntity;
import com.brametix.model.sort.type.ActorSortType;
import com.brametix.model.type.LanguageType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.type.ActorGroupingType;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.GUIHelper;
import com.brametix.ui.theme.ThemeUtil;
import com.brametix.util.Utils;
import com.github.pagehelper.PageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryItemRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TableItem;

public class ActorGalleryTagTabItem extends AbstractActorGalleryPart<EntEntity> implements IActorTabItem {

	/**
	 * Sorted in place by the constructor, largest count first, so its first entry names the tab.
	 */
	List<NationGroupEntity> nationList;
	
	TableCombo sortTC;
	private TableCombo pageTC;
	DefaultGalleryGroupRenderer gr;
	/**
	 * Default item width and height, replaced whenever the configured actor image size is set.
	 */
	int imgX = 110;
	int imgY = 100;

	/**
	 * Rows per database page; with 2500 matching actors the combo offers pages 1 to 3.
	 */
	private int pageSize = 1000;
	/**
	 * One-based page number that survives refreshes; setTotalCnt resets it to 1 when it is out of
	 * range.
	 */
	int pageNo = 1;
	
	private long totalCnt = 0;
	Composite comp;
	ActorGroupingType groupingType = ActorGroupingType.Nation;
	String tabName;
	/**
	 * Set after the first load so that load(false) does nothing later.
	 */
	boolean isLoaded = false;
	
	IActorTabFolder actorTabFolder;
	
	public ActorGalleryTagTabItem(IActorTabFolder actorTabFolder, List<NationGroupEntity> nationList) {
		this.actorTabFolder = actorTabFolder;
		this.nationList = nationList;
		// Sorts the caller's list itself, not a copy; an empty list leaves tabName null.
		nationList.sort(Comparator.comparing(NationGroupEntity::getCountNo).reversed());
		if(Utils.isNotEmpty(nationList))
			this.tabName = nationList.get(0).getNationGroup();
		createComposite();
	}
	
	public void createComposite() {
		comp = new Composite(actorTabFolder.getCTabFolder(), 0);
		GridLayoutFactory.fillDefaults()
		.numColumns(1)
		.applyTo(comp);
		
		GridDataFactory.fillDefaults()
		.grab(true, false)
		.applyTo(comp);

		Composite topComp = new Composite(comp, SWT.NONE);
		RowLayout rowLayout = new RowLayout();
		rowLayout.marginBottom = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginHeight = 0;
		rowLayout.wrap = true;
		rowLayout.pack = true;
		rowLayout.justify = false;
		rowLayout.type = SWT.HORIZONTAL;
		topComp.setLayout(rowLayout);
		
		GridDataFactory.fillDefaults()
		.grab(true, false)
		.applyTo(topComp);

		//add sort
		Point sizeXY = ConfigManager.instance().videoConfig().actorImageSize;
		// A null setting keeps the 110 by 100 defaults.
		if(sizeXY != null) {
			imgX = sizeXY.x;
			imgY = sizeXY.y;		
		}
		
		Group sortGroup = new Group(topComp, SWT.SMOOTH);
		sortGroup.setText(MovieMessages.Sort);
		GridLayoutFactory.fillDefaults()
		.numColumns(1)
		.applyTo(sortGroup);
		
		sortTC = new TableCombo(sortGroup, SWT.BORDER | SWT.READ_ONLY);
		
		GridDataFactory.fillDefaults()
		.grab(false, false)
		.align(SWT.CENTER, SWT.CENTER)
		.applyTo(sortTC);

		sortTC.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				int i = sortTC.getTable().getSelectionIndex();
				ActorSortType sortType = (ActorSortType) sortTC.getTable().getItem(i).getData();
				// Only a tab named "Fav" stores its sort choice in the favourite setting; every
				// other name stores it in the tag actor setting.
				if("Fav".equals(tabName)) {
					ConfigManager.instance().videoConfig().favActorSortType = sortType;
				} else {
					ConfigManager.instance().videoConfig().tagActorSortType = sortType;
				}
				if(sortType != null) {
					 // The job returns to the UI thread with syncExec because loading reads the
					 // sort combo and updates the page combo.
					 Job job = Job.create("Sorting", (ICoreRunnable) monitor->{
							GUIHelper.syncExec(new Runnable() {
								@Override
								public void run() {
									loading(pageNo);
								}
							});
					});
					job.schedule();
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// Each row keeps its enum value as data, which both selection handlers and loading read
		// back.
		for(ActorSortType sort : ActorSortType.values()) {
			TableItem ti = new TableItem(sortTC.getTable(), SWT.NONE);
			ti.setText(sort.toString());
			ti.setData(sort);
		}
		
		// If no tag sort is saved, the combo shows EntName.
		ActorSortType actSortType = ConfigManager.instance().videoConfig().tagActorSortType;
		if(actSortType == null) 
			actSortType = ActorSortType.EntName;
		sortTC.setText(actSortType.toString());
		
		//add page
		Group pageGroup = new Group(topComp, SWT.SMOOTH);
		pageGroup.setText("Page");
		GridLayoutFactory.fillDefaults()
		.numColumns(1)
		.applyTo(pageGroup);

		pageTC = new TableCombo(pageGroup, SWT.BORDER | SWT.READ_ONLY);
		
		GridDataFactory.fillDefaults()
		.grab(false, false)
		.align(SWT.CENTER, SWT.CENTER)
		.applyTo(pageTC);

		pageTC.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				int i = pageTC.getTable().getSelectionIndex();
				// The data is the Integer page number that setTotalCnt stored on the row.
				pageNo = (Integer) pageTC.getTable().getItem(i).getData();
				loading(pageNo);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		gallery = new Gallery(comp, SWT.V_SCROLL | SWT.MULTI);
		GridDataFactory.fillDefaults()
		.grab(true, true)
		.applyTo(gallery);

		gr = new DefaultGalleryGroupRenderer();
	    gr.setMinMargin(3);
	    gr.setItemWidth(imgX);
	    gr.setItemHeight(imgY);

	    gr.setAutoMargin(true);
	    // The icon on each group header is drawn at no more than 17 by 17 pixels.
	    gr.setMaxImageHeight(17);
	    gr.setMaxImageWidth(17);

	    gallery.setGroupRenderer(gr);

	    // Items are drawn at low quality while the user scrolls and redrawn at full quality 500 ms
	    // later.
	    gallery.setLowQualityOnUserAction(true);
	    gallery.setHigherQualityDelay(500);

	    DefaultGalleryItemRenderer ir = new DefaultGalleryItemRenderer();
	    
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
				GalleryItem[] selection = gallery.getSelection();
				// The whole selection goes to the selection service, but only the first item is
				// opened.
				if (selection != null && selection.length >= 1) {
					final GalleryItem item = selection[0];
					EntEntity actor = (EntEntity) item.getData();
					actorTabFolder.getSelectionService().setSelection(selection);
					showPart(actor);
				}
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
	    });
	    
	    
	    gallery.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
				// This runs on key release, so the gallery has already moved its selection when it
				// is read here.
				if(e.keyCode == SWT.ARROW_LEFT || 
						e.keyCode == SWT.ARROW_UP ||
						e.keyCode == SWT.ARROW_RIGHT ||
						e.keyCode == SWT.ARROW_DOWN) {
					GalleryItem[] selection = gallery.getSelection();
					actorTabFolder.getSelectionService().setSelection(selection);
					List<EntEntity> list = getSelectedItem();
					if(list.size() > 0) {
						showPart(list.get(0));
					}
				}
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				if((e.stateMask & SWT.CTRL) == SWT.CTRL) {
					int keyCode = e.keyCode;
				}
			}
		});
	}

	private void showPart(AMEntity entity) {
		actorTabFolder.getAMPartService().showPart(null, entity, false);
		actorTabFolder.getEventBroker().post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", entity);
	}
	
	final void loading(int pageNo) {
		// If no sort row is selected, the page is sorted by MovieNo.
		int i = sortTC.getTable().getSelectionIndex();
		ActorSortType sortType = ActorSortType.MovieNo;
		if(i != -1)
			sortType = (ActorSortType) sortTC.getTable().getItem(i).getData();
		PageInfo<ActorEntity> pageInfo = null;

		LanguageType entLanguage = ConfigManager.instance().videoConfig().entNameLang;
		MediaType mediaType = ConfigManager.instance().getMediaType();
		pageInfo = AMDB.getActorDB().getActorListByTag(mediaType.name(), sortType, pageNo, pageSize, "", entLanguage.getCode());
		if(pageInfo != null) {
			// The page combo is rebuilt on the calling thread before the gallery is filled; a null
			// result leaves both unchanged.
			this.setTotalCnt(pageInfo.getTotal(), pageInfo.getPages());
			List<?> actList = pageInfo.getList();
			// Filling is queued on the UI thread and skipped once the gallery is disposed, for
			// example after the tab is closed.
			GUIHelper.asyncExec(()-> { if(!gallery.isDisposed()) loadingGallery(actList); });
		}
	}
	
	private void loadingGallery(List<?> actList) {
		// The gallery is cleared before the null check, so a null list leaves it empty.
		galleryClear();
		if(actList == null)
			return;
		
		// Rows are grouped by getTagEach, so an actor returned under two tags appears in both
		// groups.
		Hashtable<String, List<EntEntity>> hash = new Hashtable<>();
		for (int i = 0; i < actList.size(); i++) {
			EntEntity ent = (EntEntity)actList.get(i);
			String group = ent.getTagEach();
			List<EntEntity> list = hash.get(group);
			if(list==null) {
				list = new ArrayList<>();
				list.add(ent);
				hash.put(group, list);
			} else {
				list.add(ent);
			}
		}
		LanguageType lang = ConfigManager.instance().videoConfig().entNameLang;
		List<String> groupList = new ArrayList<String>(hash.keySet());
		// Groups are shown in natural String order, and each keeps the database order of its
		// actors.
		Collections.sort(groupList);
		for(String group : groupList) {
			List<EntEntity> entList = hash.get(group);
			if(entList == null)
				continue;
			GalleryItem groupItem = new GalleryItem(gallery, SWT.NONE);
			groupItem.setImage(AMImages.Woman.getImage());
			groupItem.setExpanded(true);
			groupItem.setBackground(AMColor.getColor(0, 50, 75));
			groupItem.setForeground(AMColor.getColor(255, 255, 255));
			FontDescriptor boldDescriptor = FontDescriptor.createFrom(groupItem.getFont()).setStyle(SWT.BOLD);
			// Each header gets its own bold Font, which the dispose listener frees together with
			// the header.
			Font boldFont = boldDescriptor.createFont(groupItem.getDisplay());
			groupItem.setFont(boldFont);
			groupItem.setText(group);
			
			groupItem.addDisposeListener(new DisposeListener() {
				
				@Override
				public void widgetDisposed(DisposeEvent e) {
					if(!boldFont.isDisposed())
						boldFont.dispose();
				}
			});
			
			for(Object obj : entList) {
				// A failure on one actor is printed and that actor is skipped, while the rest of
				// the group is still built.
				try {
					EntEntity entity = (EntEntity)obj;
					GalleryItem item = new GalleryItem(groupItem, SWT.NONE);
					item.setData(entity);				
					
					final Image image = MovieUtil.getActorImage(entity.getEntImage(), item);
					if (image != null) {
						item.setImage(image);
					}
					
					String entName = entity.getEntName();
					// The Korean name is used only when the language is Korean and that name is
					// not empty; otherwise getEntName is shown.
					if(LanguageType.Korean==lang && Utils.isNotEmpty(entity.getEntNameKor()))
						entName = entity.getEntNameKor();
					
					item.setText(entName);
					
					int workCnt = entity.getWorkCnt();
					// The Nebula renderer reads these keys: the work count badge goes bottom right
					// and the star image for the rating, cut to an int, goes bottom left.
					item.setData("org.eclipse.nebula.widget.gallery.bottomRightOverlay", AMImages.getWorkCntImage(workCnt));
					item.setData("org.eclipse.nebula.widget.gallery.bottomLeftOverlay", AMImages.getMyStarImg(entity.getMyRate().intValue()));
				}catch(Exception e) {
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
	public void refresh() {
		Point sizeXY = ConfigManager.instance().videoConfig().actorImageSize;
		if(sizeXY != null) {
			imgX = sizeXY.x;
			imgY = sizeXY.y;		
		}
		gr.setItemWidth(imgX);
		gr.setItemHeight(imgY);
		MediaType mediaType = ConfigManager.instance().getMediaType();
		setMediaType(mediaType);
		// Only the Adult, Movie and TV media types load data; any other type empties the gallery.
		if(mediaType == MediaType.Adult || mediaType == MediaType.Movie || mediaType == MediaType.TV) {
			loading(this.pageNo);
		} else {
			galleryClear();
		}
	}
	
	@Override
	public void load(boolean refresh) {
		// Passing true forces a reload even after the first one.
		if(!isLoaded || refresh) {
			refresh();
			isLoaded = true;
		}
	}
	
	@Override
	public Composite getComposite() {
		return this.comp;
	}
	
	/**
	 * Keeps the current page if it still exists, else page 1, and lists pages 1..pages, e.g.
	 * pages = 3 gives rows "1", "2", "3".
	 */
	public void setTotalCnt(long totalCnt, long pages) {
		if(pageNo < 1 || pageNo > pages)
			pageNo = 1;
		pageTC.setEnabled(true);
		// Old page rows are removed before new ones are added, so pages never repeat; with pages =
		// 0 no rows are added.
		pageTC.getTable().clearAll();
		pageTC.getTable().removeAll();
		this.totalCnt = totalCnt;
		for (int i = 1; i <= pages; i++) {
			TableItem ti = new TableItem(pageTC.getTable(), SWT.NONE);
			ti.setText(i + "");
			ti.setData(i);
		}
		// The combo index is pageNo - 1, for example page 2 selects row 1.
		pageTC.select(pageNo - 1);
	}

	@Override
	protected void receiveSelectedEntity(List<Object> entityList) {}
	
	@Override
	public String getTabName() {
		return this.tabName;
	}
	
	public static CTabItem getTabItem(CTabFolder tabFolder, Object data) {
		for(CTabItem item : tabFolder.getItems()) {
			// Items are matched by identity (==), not equals; the method returns null if no item
			// matches.
			if(item.getData() == data)
				return item;
		}
		return null;
	}
}
