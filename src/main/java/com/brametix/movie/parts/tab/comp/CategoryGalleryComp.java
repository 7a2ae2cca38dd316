/*
 * Shows the categories of the owning tab's media type in a Nebula Gallery, with a search box,
 * MyTag and favourite check boxes and a sort combo above it. Each of those controls, and
 * refresh(), calls loading(), which clears the gallery and then, in a UI-thread asyncExec,
 * rebuilds the sort combo, reads categories from the category DB, filters, groups and sorts them,
 * and creates the gallery items. The fields isFav, isMyTag, sortType and the search text are the
 * shared state that loading() reads. Selecting items with the mouse or the arrow keys publishes
 * them to the selection service and opens a part for the first one through showPart.
 * createCompsite runs as the @PostConstruct step and creates every widget that loading() and
 * getSelectedItem() use.
 */
package com.brametix.movie.parts.tab.comp;

import com.brametix.core.fonts.AMFonts;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.CategoryEntity;
import com.brametix.model.auth.BRAMETIXFunction;
import com.brametix.model.auth.AuthService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.sort.type.BasicSortType;
import com.brametix.model.type.MediaType;
import com.brametix.movie.parts.tab.ITabPart;
import com.brametix.nls.AMMessages;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.gallery.DefaultGalleryGroupRenderer;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.gallery.ListItemRenderer;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class CategoryGalleryComp extends AbstractGalleryCompPart<CategoryEntity>
{
	@Inject private ESelectionService selectionService;
	@Inject IAMPartService amPartService;
	@Inject IEventBroker eventBroker;
	@Inject private EMenuService menuService;
	@Inject private UISynchronize sync;
	
	/**
	 * When true, loading() keeps only entities whose isFav() is true.
	 */
	boolean isFav = false;
	Text searchTxt;
	TableCombo sortTC;
	/**
	 * Stays null until the first loading() picks a default from the media type; after that it
	 * holds the user's combo choice.
	 */
	BasicSortType sortType;
	ITabPart tabPart;
	/**
	 * Passed as the boolean argument of getCategoryList, so toggling it changes the DB query
	 * itself, not a later filter.
	 */
	boolean isMyTag = false;
	
	/**
	 * The widget's parent is the tab folder of the given tab part, and the part is kept so its
	 * media type can be read on every reload.
	 */
	public CategoryGalleryComp(ITabPart tabPart, int style)
	{
		super(tabPart.getTabFolder(), style);
		this.tabPart = tabPart;
	}
	
	/**
	 * Builds a four-column grid: search, MyTag, favourite and sort groups in the first row, and
	 * the gallery spanning all four columns below.
	 */
	@PostConstruct
	public void createCompsite()
    {
    	GridLayoutFactory.fillDefaults().margins(0, 0).spacing(10, 3).numColumns(4).applyTo(this); 	
    	
    	Group searchGroup = new Group(this, SWT.SMOOTH);
    	searchGroup.setText(AMMessages.Search); 
    	GridLayoutFactory.fillDefaults().numColumns(1).applyTo(searchGroup);
    	GridDataFactory.fillDefaults().grab(false, false).align(SWT.BEGINNING, SWT.CENTER).applyTo(searchGroup);
    	
    	searchTxt = new Text(searchGroup, SWT.BORDER);  
    	GridDataFactory.fillDefaults().grab(false, false).hint(100, SWT.DEFAULT).align(SWT.BEGINNING, SWT.CENTER).applyTo(searchTxt); 
    	searchTxt.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				// Only Enter reloads the list; typing alone does not filter.
				if(e.keyCode==SWT.CR || e.keyCode==SWT.KEYPAD_CR)
				{ 
					loading();
				}
			} 
		});  
    	   
    	Group myTagGroup = new Group(this, SWT.SMOOTH); 
    	RowLayout myTagLayout = new RowLayout();
    	myTagLayout.center = true;
    	myTagLayout.justify = true;
    	myTagLayout.wrap = true;
    	myTagGroup.setLayout(myTagLayout);
    	myTagGroup.setText("MyTag"); 
    	GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(myTagGroup);
    	
    	Button myTagBtn = new Button(myTagGroup, SWT.CHECK);
    	myTagBtn.setImage(AMImages.MyTag.getImage()); 
    	myTagBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				widgetDefaultSelected(e);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{ 
				// The flag is stored before loading() so the deferred reload reads the new state.
				isMyTag = myTagBtn.getSelection();
				loading();
			}
		});
    	    	
    	Group favGroup = new Group(this, SWT.SMOOTH); 
    	RowLayout favLayout = new RowLayout();
    	favLayout.center = true;
    	favLayout.justify = true;
    	favLayout.wrap = true;
    	favGroup.setLayout(favLayout);
    	favGroup.setText("관심"); 
    	GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(favGroup);
    	
    	Button favBtn = new Button(favGroup, SWT.CHECK);
    	favBtn.setImage(AMImages.StarYellow_High.getImage()); 
    	favBtn.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				widgetDefaultSelected(e);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{ 
				isFav = favBtn.getSelection();
				loading();
			}
		});
    
    	Group sortGroup = new Group(this, SWT.SMOOTH);
    	sortGroup.setText(AMMessages.Sort); 
    	GridLayoutFactory.fillDefaults().numColumns(1).applyTo(sortGroup);
    	GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.CENTER).applyTo(sortGroup);		
    	
    	sortTC = new TableCombo(sortGroup, SWT.BORDER | SWT.READ_ONLY);
    	GridDataFactory.fillDefaults().grab(true, false).hint(100, SWT.DEFAULT).align(SWT.END, SWT.CENTER).applyTo(sortTC);	
    	sortTC.addSelectionListener(new SelectionListener()
		{ 
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				widgetDefaultSelected(e);
			} 
			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
				// -1 means no row is selected, in which case nothing is reloaded.
				int i = sortTC.getSelectionIndex();
				if(i != -1)
				{
					// Each combo row carries its BasicSortType as data, set when loading() fills
					// the combo.
					sortType = (BasicSortType) sortTC.getTable().getItem(i).getData();
					loading();
				}
			}
		});
    	   
    	// Assigns the gallery field that this class uses but does not declare; the base class
    	// holds it.
    	gallery = new Gallery(this, SWT.MULTI | SWT.V_SCROLL);
    	GridDataFactory.fillDefaults().span(4, 1).grab(true, true).applyTo(gallery); 
    	   
    	// Items are 150 by 45 pixels with images capped at 20 by 20, and groups are always
    	// expanded, so they cannot be collapsed.
    	DefaultGalleryGroupRenderer gr = new DefaultGalleryGroupRenderer();  
    	gr.setMinMargin(1);  
    	gr.setItemHeight(45);  
    	gr.setItemWidth(150);  
    	gr.setMaxImageHeight(20);  
    	gr.setMaxImageWidth(20); 
    	gr.setAlwaysExpanded(true);
    	
    	gr.setAutoMargin(true); // 공백 삭제용  
    	gallery.setGroupRenderer(gr); 
    	   
    	ListItemRenderer ir = new ListItemRenderer();   
    	ir.setDescriptionColor(AMColor.getColor(117, 55, 39)); 
    	gallery.setItemRenderer(ir);  
    	   
    	if(AMPropService.getInstance().isDarkTheme())
    	{
    		gallery.setBackground(AMColor.COLOR_BLACK); 
    		gallery.setForeground(AMColor.COLOR_WHITE);
    	}
    	        
    	gallery.addMouseListener(new MouseListener() 
    	{ 
			@Override
			public void mouseUp(MouseEvent e)
			{ 
			}
			
			@Override
			public void mouseDown(MouseEvent e)
			{	 
				GalleryItem[] selection = gallery.getSelection(); 
				if(selection == null || selection.length < 1) return;					
				
				// The selection is sent to the selection service before the licence check, so it
				// is published even when access is refused.
				List<CategoryEntity> cateList = getSelectedItem();
				selectionService.setSelection(cateList);
				
				if( !cateList.isEmpty())
				{
					MediaType mediaType = tabPart.getMediaType();
					//권한 검증
					String accessMsg = AuthService.getInstance().checkAccessMsg(mediaType, BRAMETIXFunction.Category);
					// A non-empty message means the media type lacks the Category function; the
					// warning is shown and no part is opened.
					if(Utils.isNotEmpty(accessMsg))
					{
						AMDialog.warning(AMMessages.Require_license, accessMsg);
						return;
					}
					
					showPart(cateList);
				}
			}
			
			@Override
			public void mouseDoubleClick(MouseEvent e)
			{
				GalleryItem[] selection = gallery.getSelection();
				if(selection.length < 1) return;				
			}
		});
    	
    	gallery.addKeyListener(new KeyListener() 
    	{ 
			@Override
			public void keyReleased(KeyEvent e)
			{
				// Ctrl+A selects only the items of the first group, not of every group.
				if((e.stateMask & SWT.CONTROL) == SWT.CONTROL && e.keyCode == 'a' && gallery.getItems().length > 0)
				{  
					gallery.setSelection(gallery.getItem(0).getItems());	 
				}
				
				// Handled on key release, when the gallery has already moved its selection, so
				// showPart receives the newly selected items.
				if(e.keyCode == SWT.ARROW_UP
						|| e.keyCode == SWT.ARROW_DOWN
						|| e.keyCode == SWT.ARROW_LEFT
						|| e.keyCode == SWT.ARROW_RIGHT)
				{			
					List<CategoryEntity> list = getSelectedItem(); 
					if(list.size() > 0) { showPart(list); }
				}
			}
			
			@Override
			public void keyPressed(KeyEvent e)
			{
				if((e.stateMask & SWT.CONTROL) == SWT.CONTROL)
				{
					int keyCode = e.keyCode;
				}
			}
		});
    	
    	// Registers the context menu with this id for the gallery.
    	menuService.registerContextMenu(gallery, "com.brametix.app.popupmenu.category"); 
	}

	/**
	 * Opens a part for the first entity only, but posts the whole list on the topic; an empty list
	 * does nothing.
	 */
	private void showPart(List<CategoryEntity> list)
	{
		if(!list.isEmpty())
		{ 
			amPartService.showPart(mPart, list.get(0), false); 
			eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", list); 
		}
	}
  
	/**
	 * Items are removed at once, while the rebuild runs later through asyncExec on the UI thread.
	 */
	private void loading()
	{
		gallery.removeAll();
		gallery.clearAll(true); 
		
		String categoryLang = AMPropService.getInstance().getString(PropType.Lang_Category);
	  
		sync.asyncExec(() -> {  
			MediaType mediaType = tabPart.getMediaType();
			
			// Example: Adult defaults to Group, Image, AdultImage and AdultImage_DB to Name, and
			// any other type to WorkCnt.
			if(sortType == null)
			{
				if(mediaType == MediaType.Adult) { sortType = BasicSortType.Group; }
				else if(mediaType == MediaType.Image || mediaType == MediaType.AdultImage || mediaType == MediaType.AdultImage_DB) { sortType = BasicSortType.Name; }
				else { sortType = BasicSortType.WorkCnt; }
			}
			
			// The combo is rebuilt on each load: Group is offered only for Adult, and the three
			// image types offer only Name.
			sortTC.getTable().removeAll();
			for(BasicSortType type : BasicSortType.values())
			{
				if(mediaType != MediaType.Adult 
						&& type == BasicSortType.Group) continue;
				if(mediaType == MediaType.Image 
						|| mediaType == MediaType.AdultImage 
						|| mediaType == MediaType.AdultImage_DB)
				{
					if(type != BasicSortType.Name) continue;
				}
				
				TableItem ti = new TableItem(sortTC.getTable(), SWT.NONE);
				ti.setText(type.toString());
				ti.setData(type);
			}
			// Only the displayed text is set; no row is selected in the table.
			sortTC.setText(sortType.toString()); 
			
			List<CategoryEntity> list = null; 
			if(isMyTag)
			{
				list = AMDB.getCategoryDB().getCategoryList(mediaType, true, IDBConnection.DBType.AMDB);
			}
			else
			{
				list = AMDB.getCategoryDB().getCategoryList(mediaType, false, IDBConnection.DBType.AMDB);
			}
			
			if(isFav)
			{
				list = list.stream().filter(c -> c.isFav()).collect(Collectors.toList());
			}
			
			String cateLang = AMPropService.getInstance().getString(PropType.Lang_Category);	  
			// The trimmed text is matched as a case-sensitive substring of each display name in
			// the category language; empty text applies no filter.
			String searchValue = searchTxt.getText().trim();
			if(Utils.isNotEmpty(searchValue))
			{ 
				//Stream use
				list = list.stream().filter(c -> c.getDisplayName(cateLang).indexOf(searchValue) != -1).collect(Collectors.toList());
			}
			
			// With nothing left the gallery stays empty and is only redrawn.
			if(list.isEmpty())
			{
				gallery.redraw();
				return;
			}
			
			//Grouping Data 	
			Hashtable<String, List<CategoryEntity>> groupHash = new Hashtable<>();
			String group;
			for(CategoryEntity entity : list)
			{ 
				 
				// Unless sorting by Group, every entity that is not MyTag-type goes into one group
				// named AMMessages.Category, and MyTag-type entities always go to "MyTag".
				// Example: sorting by Name, entity A in group "X" and MyTag entity B give the
				// groups Category [A] and MyTag [B].
				group = entity.getCategoryGroup();
				//그룹 정렬 or 카테고리  정렬
				if(sortType != BasicSortType.Group && !entity.isMyTagType())
				{
					group = AMMessages.Category;
				}
				
				if(entity.isMyTagType())
				{
					group = "MyTag";
				}
				
				if(!groupHash.containsKey(group))
				{ 
					List<CategoryEntity> cateList = new ArrayList<>();
					cateList.add(entity);
					groupHash.put(group, cateList); 
				}
				else
				{ 
					groupHash.get(group).add(entity); 
				}
			}
			
			// A Hashtable has no key order, so group names are sorted in natural String order to
			// give a stable group order.
			List<String> keyList = new ArrayList<>(groupHash.keySet());
			Collections.sort(keyList);
			
			GalleryItem groupItem;
			for (String groupName : keyList)
			{
				groupItem = new GalleryItem(gallery, SWT.NONE);  
				groupItem.setImage(AMImages.Category_Group.getImage()); 
				groupItem.setExpanded(true);
				groupItem.setBackground(GUIHelper.getColor(0, 50, 75));
				groupItem.setForeground(GUIHelper.getColor(250, 250, 250));
				// The bold font is a new native resource for each group, so it is disposed
				// together with that group item.
				Font font = AMFonts.makeBoldFont(groupItem.getFont());
				groupItem.setFont(font); 
				groupItem.setText(groupName);
				groupItem.addDisposeListener(new DisposeListener()
				{
					@Override
					public void widgetDisposed(DisposeEvent e)
					{
						font.dispose();
					}
				});
				
				List<CategoryEntity> cateList = groupHash.get(groupName);
				// WorkCnt sorts each group by work count in descending order; any other sort type,
				// Group included, sorts the group's members by getDisplayName() in ascending
				// order.
				if(sortType == BasicSortType.WorkCnt)
				{
					Collections.sort(cateList, new Comparator<CategoryEntity>()
					{
						@Override
						public int compare(CategoryEntity o1, CategoryEntity o2)
						{
							return o2.getWorkCnt().compareTo(o1.getWorkCnt());
						}
					});
				}
				else
				{
					Collections.sort(cateList, new Comparator<CategoryEntity>()
					{
						@Override
						public int compare(CategoryEntity o1, CategoryEntity o2)
						{
							return o1.getDisplayName().compareTo(o2.getDisplayName());
						}
					});
				}
				
				for(CategoryEntity entity : cateList)
				{
					GalleryItem item = new GalleryItem(groupItem, SWT.NONE); 
					item.setData(entity);
					item.setImage(AMImages.Backgroud_Board1.getImage());
					item.setText(entity.getDisplayName(categoryLang));
					// The work-count overlay is added for every media type except AdultImage, and
					// a star overlay is added when the entity has a rating above zero.
					if(mediaType != MediaType.AdultImage)
					{
						item.setData("org.eclipse.nebula.widget.gallery.bottomRightOverlay", AMImages.getWorkCntImage(entity.getWorkCnt()));
					}
					if(entity.getMyRate() > 0) { item.setData("org.eclipse.nebula.widget.gallery.topLeftOverlay", AMImages.getMyStarImg(6)); }  
				}
			} 
			
			// Layout is recomputed after all items are added so the groups are sized before the
			// redraw.
			gallery.layout();
			gallery.redraw();
		});
	}
 
	/**
	 * Reloads with the current search, MyTag, favourite and sort state.
	 */
	@Override
	public void refresh()
	{
		loading();
	}

	/**
	 * Returns a new list, empty when nothing is selected; selected items without entity data, such
	 * as group headers, are skipped.
	 */
	@Override
	public List<CategoryEntity> getSelectedItem()
	{
		List<CategoryEntity> list = new ArrayList<>(); 
		GalleryItem[] items = gallery.getSelection();
		for(GalleryItem item : items)
		{  
			CategoryEntity entity = (CategoryEntity) item.getData();
			if(entity != null) { list.add(entity); }
		}
		return list;
	}
}
