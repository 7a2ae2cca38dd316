/*
 * Shows actors in a tabbed set of galleries: one favourites tab, followed by one tab per nation
 * group of the current media type. Building the tabs first writes nation rows that still need a
 * group into the actor database, then reads the groups back to decide tab order and members. Each
 * tab keeps an ActorGalleryTabItem in its data, which is loaded when the tab is shown. A refresh
 * rebuilds every tab and relabels it with its summed actor count. Event handlers update or remove
 * single gallery items, rebuild on nation-group changes, and rebuild when the part comes to the
 * top with a changed media type.
 */
package com.brametix.movie.parts.actor;

import com.brametix.core.parts.AMPart;
import com.brametix.core.service.IAMPartService;
import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.EntEntity;
import com.brametix.entity.NationGroupEntity;
import com.brametix.indexer.service.AMIndexService;
import com.brametix.logger.Log;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.NationType;
import com.brametix.movie.MovieImages;
import com.brametix.movie.parts.actor.internal.ActorGalleryTabItem;
import com.brametix.movie.parts.actor.internal.IActorTabFolder;
import com.brametix.movie.util.MovieUtil;
import com.brametix.resource.AMImages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.services.EMenuService;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.osgi.service.event.Event;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * <pre>
 * [설명]
 *  배우 정보 보여주는 곳
 * </pre>
 */
public class ActorGalleryTabPart extends AMPart<AMEntity> implements IActorTabFolder {
	private static final Logger logger = LoggerFactory.getLogger(ActorGalleryTabPart.class);
	@Inject IEclipseContext context;
	@Inject ESelectionService selectionService;
	@Inject IAMPartService amPartService;
	@Inject IEventBroker eventBroker;
	@Inject private EMenuService menuService;
	
	private CTabFolder tabFolder;
	/**
	 * Holds the group names in the order their tabs are created. Both this list and the map below
	 * are replaced on every call to generateNationGroupHashMap.
	 */
	List<String> sortedGroupList = new ArrayList<>();
	
	/**
	 * Maps each nation group name to its database rows; the tab labels sum the actor counts of
	 * these rows.
	 */
	Map<String,List<NationGroupEntity>> nationTypeMap = new HashMap<>();


	//탭을 다시 만드는 동안 탭 선택 이벤트를 무시하기 위한 플래그
	boolean eventDisable=false;
	
    @PostConstruct
    public void postConstruct(final Composite parent) {
    	parent.setLayout(new FillLayout());
    
    	tabFolder = new CTabFolder(parent, SWT.BORDER | SWT.TOP);
    	tabFolder.setUnselectedImageVisible(true);
    	GridLayoutFactory.fillDefaults().numColumns(1).applyTo(tabFolder);
    	GridDataFactory.fillDefaults().grab(true, true).applyTo(tabFolder);
    	tabFolder.setSelectionForeground(GUIHelper.getColor(0, 0, 255));

    	// Tabs are built before the listener is added, so the first Fav load comes only from the
    	// direct load call inside reCreateTabItem.
    	reCreateTabItem();
    	
    	tabFolder.addSelectionListener(new SelectionAdapter() {
    		@Override
    		public void widgetSelected(SelectionEvent e) {
    			CTabItem item =tabFolder.getSelection();
    			showTabItem(item);
    			
    		}
    	});
    }
    

	private void reCreateTabItem(){
		// Disposing the selected tab can shift the selection and fire the listener. While the old
		// tabs are disposed, the flag makes showTabItem ignore those events.
		eventDisable = true;
		
		CTabItem[] tabItems =  tabFolder.getItems();
		for(CTabItem tabItem:tabItems){
			System.out.println("dispose : " + tabItem.getText());
			// Disposing a CTabItem does not dispose its control, so each tab's gallery composite
			// is disposed explicitly first.
			if(tabItem.getControl() != null && !tabItem.getControl().isDisposed()){
				tabItem.getControl().dispose();
			}
			tabItem.dispose();
		}
		eventDisable = false;

		//즐겨찾기는 무조건 맨 처음 만들어야한다.
		NationGroupEntity fav = new NationGroupEntity();
		// A placeholder group named Fav gives the favourites tab a one-element list. It is created
		// before the nation tabs, so it is always the first tab.
		fav.setNationGroup("Fav");
		List<NationGroupEntity> virtualForFav = new ArrayList<>();
		virtualForFav.add(fav);
		CTabItem favItem = createTabItem(virtualForFav,AMImages.Fav.getImage());
		
		generateNationGroupHashMap();
		
		for(String nationGroup: sortedGroupList){
			List<NationGroupEntity> nationList = nationTypeMap.get(nationGroup);
			createTabItem(nationList, MovieImages.NationGroup.getImage());
		}
		// A programmatic setSelection does not fire the selection listener, so the Fav viewer is
		// loaded here directly. Other tabs load when the user picks them.
		tabFolder.setSelection(favItem);
		ActorGalleryTabItem viewer = (ActorGalleryTabItem) favItem.getData(); 
		viewer.load();
	}
	
	//CTabItem이 Show될 경우에 무조건 Load시켜준다.
	private void showTabItem(CTabItem tabItem){
		if(!eventDisable){
			ActorGalleryTabItem viewer = (ActorGalleryTabItem) tabItem.getData();
			System.out.println("showTabItem:" + tabItem.getText());
			if(viewer != null){
				viewer.load();
			}
		}
	}

	private CTabItem createTabItem(List<NationGroupEntity> nationList, Image image){
		CTabItem tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setImage(image);

		ActorGalleryTabItem actorTabItem = new ActorGalleryTabItem(this, nationList);
		// Reads the inherited mediaType field, so callers must set it before rebuilding the tabs.
		actorTabItem.setMediaType(mediaType);
		Gallery gallery = actorTabItem.getGallery();
		Menu contextMenu = new Menu(gallery);
    	gallery.setMenu(contextMenu);
    	// Each gallery gets its own SWT menu, registered under the actor popup menu id, so the
    	// contributed commands appear on every tab.
    	menuService.registerContextMenu(gallery, "com.brametix.movie.popupmenu.actor"); //$NON-NLS-1$

		tabItem.setControl(actorTabItem.getComposite());
		tabItem.setData(actorTabItem);

		return tabItem;
	}
	
	private void generateNationGroupHashMap(){
		nationTypeMap.clear();

		MediaType mediaType = AMPropService.getInstance().getMediaType();
		// The rows returned are nation entries that still need a nation-group row. Each is
		// inserted from its matching indexed entry if one exists. Otherwise it gets a default
		// group derived from its nation name and sort number 1, and the insert is logged for
		// manual checking.
		List<NationGroupEntity> list = AMDB.getActorDB().getReqInsertListToNationGroup(mediaType.name());
		System.out.println(mediaType.name() + ":" + list.size());
		if(!list.isEmpty()){
			for(NationGroupEntity nationGroup : list){
				//연관된 국가가 있는지 확인한다.
				NationGroupEntity indexedNationGroup = AMIndexService.getInstance().searchNationGroupEntity(nationGroup);
				if(indexedNationGroup != null){
					AMDB.getActorDB().insertNationGroup(indexedNationGroup);
				}else{
					nationGroup.setMediaType(mediaType.name());
					nationGroup.setNationGroup(NationType.getNationDefaultGroup(nationGroup.getNationName()));
					nationGroup.setSortNo(1);
					AMDB.getActorDB().insertNationGroup(nationGroup);
					Log.sendInfo(">> 국가 그룹 지정이 필요한 새로운 국가명 추가 (국가 그룹을 확인 해주세요): " + nationGroup.getNationName());
				}
			}
		}
		
		list.clear();
		list = AMDB.getActorDB().getNationGroupList(mediaType.name());
		// Group names keep the order of their first appearance in the database list, and
		// groupingBy collects each group's rows. For example, rows (Asia, A), (Asia, B), (Europe,
		// C) give the tabs Asia then Europe, with Asia mapped to two rows.
		sortedGroupList = list.stream().map(s -> s.getNationGroup()).distinct().collect(Collectors.toList());
		nationTypeMap = list.stream().collect(Collectors.groupingBy(NationGroupEntity::getNationGroup));
	}
	
	//각종 정보를 다시 로딩한다.
	private void refreshAllTabItemInfo(MediaType _mediaType){
		if(_mediaType == null){
			return;
		}
		// Set before reCreateTabItem, because createTabItem passes this field to every new viewer.
		mediaType = _mediaType;
		//다시 만들어준다..
		reCreateTabItem();
		
		CTabItem[] tabItems =  tabFolder.getItems();
		for(CTabItem tabItem:tabItems){
			ActorGalleryTabItem viewer = (ActorGalleryTabItem) tabItem.getData();
			if(viewer != null){
				viewer.setMediaType(_mediaType);
				
				String nationGroupName = viewer.getTabName();
				List<NationGroupEntity> nationList = nationTypeMap.get(nationGroupName);

				// A label is the group name plus the summed countNo of its rows. For example,
				// counts 3 and 5 under Asia give Asia(8). The Fav tab shows its name alone, and a
				// name with no entry in the map counts 0.
				String text = nationGroupName;
				long entCountOfGroup = 0l;
				if(nationList != null){
					//국가의 배우수를 모두 포함한다.
					entCountOfGroup = nationList.stream().mapToInt(i -> i.getCountNo()).sum();
				}
				if(!"Fav".equals(nationGroupName)) {
					text += "(" + entCountOfGroup + ")";
				}
				tabItem.setText(text);
			}
		}
	}


    @Override
    public void refresh() {
    	logger.debug("Actor Refresh");
        // 미디어 타입별로 cleanup and new input
		refreshAllTabItemInfo(mediaType);
    }
    
    @Inject @Optional
    protected void handleBringToTop(@UIEventTopic(UIEvents.UILifeCycle.BRINGTOTOP) Event event) {
    	// Only bring-to-top events for this part's own model element count. Tabs are rebuilt only
    	// when the preferred media type differs from the one the tabs were built with.
    	if(mPart == event.getProperty(UIEvents.EventTags.ELEMENT)){
    		MediaType newMediaType =  AMPropService.getInstance().getMediaType();
        	if(mediaType != newMediaType){
        		refreshAllTabItemInfo(newMediaType);
        		mediaType = newMediaType;
        	}
    	}
    }
    
    @Inject @Optional
    public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/CHANGED_MediaType") MediaType newMediaType) {
    }

    /** 
     * 
     * 배우 정보가 수정되었을 경우 해당 값을 수정해 준다.<p>
     * 단지 해당 탭 안에 있는 항목만 수정한다고 가정한다.
     * <p>
     * 수정가능
     * <pre>
     * 1. 좋아요를 누른 경우 : 추가(star), 삭제 
     * 2. 배우 이미지가 변경되었을 경우
     * </pre>
     * 생성되어 있지 않은 탭에 대해서는 고려하지 않는다.
     * @param entity
     */
    @Inject @Optional
    public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/REFRESH_ENTITYITEM") EntEntity entity){
    	//현재 보이는 탭 아이템에서만 수정해준다.
    	CTabItem tabItem =  tabFolder.getSelection();
		// Only the selected tab is searched: groups form the first gallery level and actors lie
		// below them. The first actor equal to the event entity is updated, and the search stops
		// there.
		ActorGalleryTabItem viewer = (ActorGalleryTabItem) tabItem.getData(); 
    	
		if(viewer == null){
			return;
		}
		Gallery gallery = viewer.getGallery();
		for (GalleryItem group : gallery.getItems()) {//국가별
			for (GalleryItem item : group.getItems()) {//배우별
				EntEntity itemEntity = (EntEntity)item.getData();
		
				if(itemEntity == null){
					continue;
				}
				//국가그룹은 항상 그대로이다.
				if(itemEntity.equals(entity)){
					//이미지를 바꾼 경우이곳을 변경해야 한다.
					Image image = MovieUtil.getActorImage(entity.getEntImage(), item);
					// A null image keeps the current picture. The star overlay is always set again
					// from myRate, so a removed rating clears it.
					if(image != null){
						item.setImage(image);
					}
					
					//myrate 값이 있으면 보여준다.
					if(entity.getMyRate() > 0){
						item.setData("org.eclipse.nebula.widget.gallery.bottomLeftOverlay",  AMImages.getMyStarImg(6));
					}else{
						item.setData("org.eclipse.nebula.widget.gallery.bottomLeftOverlay",  null);
					}
					gallery.redraw(item);
					return;
				}
			}
		}
    }
    
    /**
     * Gallery에서 아이템을 선택해서 지울 경우 아이템을 지워 주기 위해서 필요한다.
     * <p> 호출부분에서 Gallery가 Refresh 되어 있어야한다. 각 Gallery마다 호출해야 하기 때문에 
     * 각 Gallery의 전체 Item을 Refresh 시키지 않아도된다.
     * @param item
     */
    @Inject @Optional
    public void removeGalleryItem(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") GalleryItem item){
    	CTabItem tabItem =  tabFolder.getSelection();
		ActorGalleryTabItem viewer = (ActorGalleryTabItem) tabItem.getData();

		if(viewer == null){
			return;
		}
		Gallery gallery = viewer.getGallery();
		// A nested item is removed from its parent group and a top-level item from the gallery
		// itself. An item not found, giving index -1, is ignored.
		GalleryItem parent = item.getParentItem();
		if(parent != null){
			//아이템 or 국가
			int index = parent.indexOf(item);
			if(index != -1){
				parent.remove(index);
			}
		}else{
			//국가
			int index = gallery.indexOf(item);
			if(index != -1){
				gallery.remove(index);
			}
			
			
		}
	}

	/** DeleteHandler posts the deleted actor itself: its tile leaves every tab. */
	@Inject @Optional
	public void removeActorItem(@UIEventTopic("TOPIC_BRAMETIX/DELETED_ENTITYITEM") EntEntity entity){
		// This handler walks all tabs and leaves the actual removal to each ActorGalleryTabItem,
		// whereas removeGalleryItem only touches the selected tab.
		for(CTabItem tabItem : tabFolder.getItems()){
			((ActorGalleryTabItem) tabItem.getData()).removeGalleryItem(entity);
		}
	}

	protected void receiveSelectedEntity(List<Object> entityList) {
	}

	//국가분류에 변경사항이 생겼을 경우 다시 로딩해준다.
	@Inject @Optional
	public void nationGroupChanged(@UIEventTopic("TOPIC_BRAMETIX/NATION_GROUP_CHANGE") NationGroupEntity virtual){
		// Rebuilds all tabs for the current media type, so group membership and counts are read
		// from the database again.
		refresh();
	}


	/**
	 * These accessors expose the injected services, the media type and the tab folder through the
	 * part's interfaces.
	 */
	@Override
	public ESelectionService getSelectionService() {
		return selectionService;
	}


	@Override
	public IAMPartService getAMPartService() {
		return amPartService;
	}

	@Override
	public IEventBroker getEventBroker() {
		return eventBroker;
	}
	@Override
	public MediaType getMediaType() {
		return mediaType;
	}

	@Override
	public CTabFolder getCTabFolder() {
		return tabFolder;
	}


	

}
