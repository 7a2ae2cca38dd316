/*
 * Provides a bulk-edit form for the media files selected elsewhere. receiveSelectedEntity passes
 * the selection to itemChanged, which stores the movie entries in list and calls loading to fill
 * every widget from their combined values. When the selected files disagree on a field, the widget
 * shows the keep-value marker, and save leaves any field untouched while it still holds that
 * marker or while its keep box is checked. save runs on the UI thread: it reads the widgets, looks
 * up each actor and category in the database and inserts missing ones, then writes the chosen
 * values to a copy of list in a background Job. It reports the outcome back on the UI thread
 * through UISynchronize.
 */
package com.brametix.movie.parts;

import com.brametix.conf.ConfigManager;
import com.brametix.core.parts.AMPart;
import com.brametix.dbs.AMDB;
import com.brametix.dbs.IDBConnection;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ActorEntity;
import com.brametix.entity.CategoryEntity;
import com.brametix.entity.ImageFileEntity;
import com.brametix.entity.MediaFileEntity;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.json.AMJsonHelper;
import com.brametix.model.type.MediaGroupType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.NationType;
import com.brametix.movie.dialog.MovieDualListDialog;
import com.brametix.nls.movie.MovieMessages;
import com.brametix.ui.AMColor;
import com.brametix.ui.AMDialog;
import com.brametix.util.DateUtils;
import com.brametix.util.Utils;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.inject.Inject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.nattable.util.GUIHelper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MovieTagModifyPart extends AMPart<MediaFileEntity>{
	/**
	 * itemChanged only ever sets Movie or Adult, based on the first selected entity; the value
	 * picks the maker label text and gates the actor step inside save's job.
	 */
	public enum TagModifyType{
		Movie,TV,Adult
	} 
	private static final Logger logger = LoggerFactory.getLogger(MovieTagModifyPart.class);
	TagModifyType tagModifyType = TagModifyType.Movie;
	@Inject
	UISynchronize sync;
	/**
	 * getSelectValue and the description check in save use indexOf, so any text that merely
	 * contains this marker counts as "keep", not only an exact match.
	 */
	static String KEEP_DATA = MovieMessages.Keep_value;  
	/**
	 * Offered in mgCmb so the user can clear the media group: getSelectValue returns "" rather
	 * than null for it, and save then writes the empty string.
	 */
	static String BLANK_DATA = "";
	
	Combo regionCmb;
	Combo mgCmb;
	Combo titleCmb;
	Combo linkCmb;
	Combo relDateCmb;
	Combo makerCmb;
	Combo labelCmb;
	Text descTxt;
	/**
	 * Holds the deduplicated actor names currently shown; actorRefresh rebuilds it, the edit
	 * dialog receives it, and save reads it.
	 */
	List<String> actorList = new ArrayList<>();
	Text actorTxt;
	List<String> categoryList = new ArrayList<>();
	Text categoryTxt;
	Button actorKeepBtn;
	Button cateKeepBtn;
	
	ScrolledComposite scrolledComposite;
    Composite comp;
    
	@Inject
	MApplication app;
	@Inject
	EModelService modelService;
	@Inject
	EPartService partService;
	 
	/**
	 * The current selection; itemChanged clears and refills it, and save copies it before starting
	 * the job.
	 */
	List<MediaFileEntity> list = new ArrayList<>();
	List<CategoryEntity> cateList;
	
	Button syncBtn;
	Label syncDesc;
	Button saveBtn;
	Group actorGroup;
	Group syncGroup;
	Label mediaGroupLbl;
	Label makerLbl;
	
	@Inject
	public MovieTagModifyPart() { 
	}
	@PostConstruct
	public void postConstruct(Composite parent) {
		parent.setLayout(new FillLayout());
		 
		// Only vertical scrolling is requested; the resize listener at the end of postConstruct
		// supplies the minimum size that makes the scrollbar appear.
		scrolledComposite  = new ScrolledComposite(parent, SWT.V_SCROLL);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(scrolledComposite);

         
        comp = new Composite(scrolledComposite, SWT.NULL);
    
		GridLayoutFactory.fillDefaults().margins(5, 5)
			.numColumns(4).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, true)
			.applyTo(comp);
		
		Label lbl = new Label(comp, SWT.NONE);
		lbl.setText(MovieMessages.Country);
		GridDataFactory.fillDefaults().grab(false, false)
			.align(SWT.END, SWT.CENTER)
			.applyTo(lbl); 
		// The combo is editable, so free text is possible, and loading also appends region values
		// found on entities that are not already listed.
		regionCmb = new Combo(comp, SWT.NONE );
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.applyTo(regionCmb);
		regionCmb.add(KEEP_DATA);
		for(NationType type : NationType.values()) {
			String key = type.toString() ;
			regionCmb.add(key);
		}
		    
		mediaGroupLbl = new Label(comp, SWT.NONE);
		mediaGroupLbl.setText(MovieMessages.Gubun);
		GridDataFactory.fillDefaults().grab(false, false)
			.align(SWT.END, SWT.CENTER)
			.applyTo(mediaGroupLbl); 
		// Read-only, so only the listed items can be chosen: the keep marker, the blank entry and
		// each MediaGroupType's display text, which is also stored as widget data under that text,
		// holding the constant's name.
		mgCmb = new Combo(comp, SWT.READ_ONLY );
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.applyTo(mgCmb);
		mgCmb.add(KEEP_DATA);
		mgCmb.add(BLANK_DATA);
		for(MediaGroupType nation : MediaGroupType.values()) {
			mgCmb.add(nation.toString()  );
			mgCmb.setData(nation.toString(), nation.name());
		}
		 
		
		 
		makerLbl = new Label(comp, SWT.NONE);
		makerLbl.setText(MovieMessages.Studio);
		GridDataFactory.fillDefaults().grab(false, false)
			.align(SWT.END, SWT.CENTER)
			.applyTo(makerLbl); 
		makerCmb = new Combo(comp, SWT.NONE );
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.applyTo(makerCmb);
		
		lbl = new Label(comp, SWT.NONE);
		lbl.setText(MovieMessages.Label);
		GridDataFactory.fillDefaults().grab(false, false)
			.align(SWT.END, SWT.CENTER)
			.applyTo(lbl); 
		labelCmb = new Combo(comp, SWT.NONE );
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.applyTo(labelCmb);
		
		lbl = new Label(comp, SWT.NONE);
		lbl.setText(MovieMessages.Released_date);
		GridDataFactory.fillDefaults().grab(false, false)
			.align(SWT.END, SWT.CENTER)
			.applyTo(lbl); 
		// The combo spans the three columns left in the four-column row, so it sits alone beside
		// its label.
		relDateCmb = new Combo(comp, SWT.NONE );
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.span(3, 1)
			.applyTo(relDateCmb);
		
		lbl = new Label(comp, SWT.NONE);
		lbl.setText(MovieMessages.Title);
		GridDataFactory.fillDefaults().grab(false, false)
			.align(SWT.END, SWT.CENTER)
			.applyTo(lbl); 
		titleCmb = new Combo(comp, SWT.NONE );
		GridDataFactory.fillDefaults()
			.span(3, 1)
			.grab(true, false)
			.applyTo(titleCmb);
		titleCmb.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) { 
			}
		});
		
		lbl = new Label(comp, SWT.NONE);
		lbl.setText(MovieMessages.Desc);
		GridDataFactory.fillDefaults().grab(false, false)
			.align(SWT.END, SWT.CENTER)
			.applyTo(lbl); 
		descTxt= new Text(comp, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP );
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Sets the description box to three text lines tall.
		gridData.heightHint = descTxt.getLineHeight() *3;
		gridData.horizontalSpan = 3;
		descTxt.setLayoutData(gridData); 
		
		lbl = new Label(comp, SWT.NONE);
		lbl.setText(MovieMessages.Link);
		GridDataFactory.fillDefaults().grab(false, false)
			.align(SWT.END, SWT.CENTER)
			.applyTo(lbl); 
		linkCmb = new Combo(comp, SWT.NONE );
		GridDataFactory.fillDefaults()
			.span(3, 1)
			.grab(true, false)
			.applyTo(linkCmb); 
		linkCmb.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) { 
			}
		});
		actorGroup = new Group(comp, SWT.SMOOTH );
		actorGroup.setText(MovieMessages.Actor);
		GridLayoutFactory.fillDefaults().margins(3, 3)
			.numColumns(3).applyTo(actorGroup);
		GridDataFactory.fillDefaults()
			.span(6, 1) 
			.grab(true, false)
			.applyTo(actorGroup);
		// When checked, save writes no actor value; editing through the dialog unchecks it so the
		// edited list is saved.
		actorKeepBtn = new Button(actorGroup, SWT.CHECK);
		GridDataFactory.fillDefaults().grab(false, false)
			.align(SWT.END, SWT.TOP)
			.applyTo(actorKeepBtn);
		actorKeepBtn.setText(MovieMessages.Keep_value);
		actorKeepBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter((e)->{
		}));
		
		actorTxt = new Text(actorGroup, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY  
				| SWT.V_SCROLL | SWT.WRAP);
		actorTxt.setForeground(AMColor.COLOR_DARK_MAGENTA);
		GridDataFactory.fillDefaults()
			.hint(30, 30)
			.grab(true, false)
			.applyTo(actorTxt);
		
		Button actChangeBtn = new Button(actorGroup, SWT.NONE);
		actChangeBtn.setText(MovieMessages.Edit);
		actChangeBtn.setForeground(AMColor.COLOR_BLUE); 
		GridDataFactory.fillDefaults()
			.hint(30, -1)
			.grab(false, false)
			.applyTo(actChangeBtn);

		// Read once while the form is built; both edit dialogs are created with this media type.
		MediaType mediaType = ConfigManager.instance().getMediaType();
		// On OK, the dialog's result replaces actorList through actorRefresh, which drops
		// duplicates.
		actChangeBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter((e)->{
				MovieDualListDialog dlg = new MovieDualListDialog(parent.getShell() 
						, MovieDualListDialog.DataType.Actor, actorList, mediaType);
				if(dlg.open() == Window.OK) { 
					List<String> workedList = dlg.getWorkedList();
					AMJsonHelper.toJson(workedList);
					actorRefresh(workedList);
					actorKeepBtn.setSelection(false); 
				}
		})); 
		Group cateGroup = new Group(comp, SWT.SMOOTH );
		cateGroup.setText(MovieMessages.Category);
		GridLayoutFactory.fillDefaults().margins(3, 3)
			.numColumns(3).applyTo(cateGroup);
		GridDataFactory.fillDefaults()
			.span(6, 1) 
			.grab(true, false)
			.applyTo(cateGroup);
		cateKeepBtn = new Button(cateGroup, SWT.CHECK);
		GridDataFactory.fillDefaults().grab(false, false)
			.align(SWT.END, SWT.TOP)
			.applyTo(cateKeepBtn);
		cateKeepBtn.setText(MovieMessages.Keep_value);
		
		categoryTxt = new Text(cateGroup, SWT.BORDER | SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.WRAP);
		categoryTxt.setForeground(AMColor.COLOR_DARK_MAGENTA);
		GridDataFactory.fillDefaults()
			.hint(30, 30)
			.grab(true, false)
			.applyTo(categoryTxt);
		Button cateChangeBtn = new Button(cateGroup, SWT.NONE);
		cateChangeBtn.setText(MovieMessages.Edit);
		cateChangeBtn.setForeground(AMColor.COLOR_BLUE); 
		GridDataFactory.fillDefaults()
			.hint(30, -1)
			.grab(false, false)
			.applyTo(cateChangeBtn);
		// Same flow as the actor editor: the category list is replaced, and the keep box is
		// cleared so save writes it.
		cateChangeBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter((e)->{
				MovieDualListDialog dlg = new MovieDualListDialog(parent.getShell() 
						, MovieDualListDialog.DataType.Category, categoryList, mediaType);
				if(dlg.open() == Window.OK) {
					List<String> workedList = dlg.getWorkedList();
					categoryRefresh(workedList);
					cateKeepBtn.setSelection(false);
				}
		     }));
		syncGroup = new Group(comp, SWT.SMOOTH );
		syncGroup.setText(MovieMessages.Sync_force);
		GridLayoutFactory.fillDefaults().margins(3, 3)
			.numColumns(2).applyTo(syncGroup);
		GridDataFactory.fillDefaults()
			.span(6, 1) 
			.grab(true, false)
			.applyTo(syncGroup);
		// save reads this box only while it is enabled: checked writes FORCE_SYNC to the director
		// field, and unchecked writes an empty string.
		syncBtn = new Button(syncGroup, SWT.CHECK); 
		syncBtn.setForeground(GUIHelper.getColor(0, 0, 200));
		GridDataFactory.fillDefaults().grab(false, false)
			.align(SWT.LEFT, SWT.TOP)
			.applyTo(syncBtn);
		syncBtn.setText(MovieMessages.Sync);
		syncBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter((e)->{
			}));
		syncDesc = new Label(syncGroup, SWT.WRAP); 
		syncDesc.setForeground(GUIHelper.getColor(99, 99, 255));
		syncDesc.setText(" "  );
		GridDataFactory.fillDefaults().grab(true, false)
			.hint(60, -1)
			.applyTo(syncDesc);
		Label lblx = new Label(syncGroup, SWT.WRAP); 
		lblx.setForeground(GUIHelper.getColor(150, 0, 0));
		lblx.setText(MovieMessages.Check_only_cant_sync  );
		GridDataFactory.fillDefaults().grab(true, false) 
			.span(2, 1)
			.applyTo(lblx);
		
		Label exLabel = new Label(comp, SWT.NONE);
		exLabel.setForeground(GUIHelper.getColor(99, 99, 255));
		GridDataFactory.fillDefaults()
			.span(6, 1)
			.grab(true, false)
			.applyTo(exLabel);
		exLabel.setText(MovieMessages.Can_multi_change_if_same_info );
		exLabel = new Label(comp, SWT.NONE);
		GridDataFactory.fillDefaults()
			.span(6, 1)
			.grab(true, false)
			.applyTo(exLabel);
		exLabel.setText(MovieMessages.Not_change_if_keep_value );
		
		saveBtn = new Button(comp, SWT.NONE);
		saveBtn.setText(MovieMessages.Save);
		GridDataFactory.fillDefaults()
			.span(6, 1)
			.hint(150, -1)
			.align(SWT.CENTER, SWT.CENTER)
			.grab(false, false)
			.applyTo(saveBtn);
		// Saving starts only after the user confirms.
		saveBtn.addSelectionListener(SelectionListener.widgetSelectedAdapter((e)->{
				if(AMDialog.isConfirmed(MovieMessages.Do_you_save))
					save();
			}));
		
		
		scrolledComposite.setContent(comp);
        // Recomputes the content height at the current client width, so wrapped labels get their
        // full height and the vertical scrollbar matches the content.
        scrolledComposite.addControlListener( new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                Rectangle r = scrolledComposite.getClientArea();
                scrolledComposite.setMinSize(comp.
                        computeSize(r.width, SWT.DEFAULT));
            }
        });
	}
	
	
	/**
	 * Gathers the distinct values of each field across list and shows a single value directly or
	 * the keep marker for several. For example, two files with makers "B" and "A" give the items
	 * [marker, A, B] with the marker selected, so saving without touching that combo keeps both
	 * makers.
	 */
	private void loading() {
		// The free-text combos are emptied here; relDateCmb is replaced through setItems, and the
		// fixed items of regionCmb and mgCmb stay.
		titleCmb.removeAll();
		linkCmb.removeAll();
		makerCmb.removeAll();
		labelCmb.removeAll();
		
		List<String> regionList = new ArrayList<>(); 
		List<String> mgList = new ArrayList<>(); 
		List<String> relDateList = new ArrayList<>(); 
		List<String> titleList = new ArrayList<>(); 
		List<String> makerList = new ArrayList<>(); 
		List<String> labelList = new ArrayList<>(); 
		List<String> entList = new ArrayList<>(); 
		List<String> genreList = new ArrayList<>(); 
		List<String> tagList = new ArrayList<>(); 
		List<String> descList = new ArrayList<>(); 
		List<String> linkList = new ArrayList<>(); 
		List<Boolean> syncList = new ArrayList<>(); 
		boolean allForceSync = true;
		for(Iterator<MediaFileEntity> iter = list.iterator();iter.hasNext();) {
			MediaFileEntity entity = iter.next();
			// A null region is still counted as a distinct value, so a null region and "X" give
			// size 2 and show the keep marker; the null itself is skipped when items are added.
			if(!regionList.contains(entity.getRegion()))
				regionList.add(entity.getRegion());
			// Null media groups are not counted, so a mix of null and "X" shows "X" alone, and
			// saving unchanged writes "X" to every file.
			if(!mgList.contains(entity.getMediaGroup()) && entity.getMediaGroup() != null)
				mgList.add(entity.getMediaGroup());
			// A null released date becomes an empty string here, so it is sorted and shown like
			// any other date.
			String relDateStr = entity.getReleasedDate() == null ? "" : "" + entity.getReleasedDate();
			if(!relDateList.contains(relDateStr))
				relDateList.add(relDateStr);
			if(!titleList.contains(entity.getTitle()) && entity.getTitle() != null)
				titleList.add(entity.getTitle());
			
			// A null link becomes "", and a link containing the fixed substring is also shown as
			// empty.
			String url = entity.getRefUrl() == null ? "" : entity.getRefUrl();
			if(url.indexOf("javlibrary") != -1) { 
				url = ""; 
			}
			if(!linkList.contains(url))
				linkList.add(url);

			if(!makerList.contains(entity.getMaker()) && entity.getMaker() != null)
				makerList.add(entity.getMaker());
			if(!labelList.contains(entity.getLabel()) && entity.getLabel() != null)
				labelList.add(entity.getLabel());
			// A null description is counted as its own value, so null plus any text shows the keep
			// marker.
			if(!descList.contains(entity.getDesc()) )
				descList.add(entity.getDesc());
			
			// An empty director marks the file as not synced and any other director as synced;
			// allForceSync stays true only while every non-empty director equals FORCE_SYNC.
			Boolean sync = true;
			if(Utils.isEmpty(entity.getDirector())) { 
				sync = false;
			}else if(!MovieFileEntity.FORCE_SYNC.equals(entity.getDirector())){
				if(allForceSync) allForceSync = false;
			} 
			if(! syncList.contains(sync)) { 
				syncList.add(sync);
			}
			
			// Names from all selected files are pooled with duplicates here; the refresh methods
			// drop the duplicates after sorting.
			entList.addAll(entity.getEntNameList());
			genreList.addAll(entity.getCategoryList());
			tagList.addAll(entity.getMyTagList());
		}
		 
		// Adds region values found on entities that the combo does not already list.
		List<String> cRegionList = Arrays.asList(regionCmb.getItems());
		if(cRegionList == null) cRegionList = new ArrayList<>();
		for(String region : regionList) {
			if(Utils.isNotEmpty(region)) {
				if(cRegionList.contains(region))
					continue;
				regionCmb.add(region);
				try {
					cRegionList.add(region);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
		if(regionList.size() > 1)
			regionCmb.setText(KEEP_DATA); 
		else if(regionList.size() == 1)
			regionCmb.setText(regionList.get(0) == null ? "" : regionList.get(0));
		
		comboValueArrage(titleCmb, titleList);
		comboValueArrage(makerCmb, makerList);
		comboValueArrage(labelCmb, labelList);
		comboValueArrage(linkCmb, linkList);
 		
		if(mgList.size() == 0){ 
			mgCmb.setText("");
		}else
		if(mgList.size() == 1){
			mgCmb.setText(mgList.get(0));
		}
		else
			mgCmb.setText(KEEP_DATA); 
		
		comboValueArrage(relDateCmb, relDateList); 
		
		if(descList.size() == 0){ 
			descTxt.setText("");
		}else
		if(descList.size() == 1){
			descTxt.setText(descList.get(0) == null ? "" : descList.get(0));
		}
		else
			descTxt.setText(KEEP_DATA);
		
		// With one sync state, the box shows it and is disabled only when every file has a
		// director and at least one of them is not FORCE_SYNC, so save will not overwrite those
		// directors. With mixed states, the box shows the first file's state, and a non-force
		// director again disables it.
		if(syncList.size() == 1) {
			syncBtn.setSelection(syncList.get(0));
			if(syncList.get(0) == Boolean.TRUE && ! allForceSync) {
				syncBtn.setEnabled(false);
			}else {
				syncBtn.setEnabled(true);
			}
			syncDesc.setText("");
		}
		else {
			if(! syncList.isEmpty()) 
				syncBtn.setSelection(syncList.get(0));
			if(! allForceSync) {
				syncDesc.setText(MovieMessages.Already_auto_sync );
				syncBtn.setEnabled(false);
			}else {
				syncBtn.setEnabled(true);
				syncDesc.setText(MovieMessages.Exists_force_sync );
			}
		}
		 
		Collections.sort(entList);
		Collections.sort(genreList); 
		Collections.sort(tagList); 
		actorRefresh(entList);
		categoryRefresh(genreList);
		// The keep boxes start checked whenever any actor or category exists, so an unedited save
		// leaves them alone; with none, the box is unchecked and save writes an empty JSON list.
		actorKeepBtn.setSelection(entList.size() > 0);
		cateKeepBtn.setSelection(genreList.size() > 0);
	}
	/**
	 * Rebuilds actorList in the given order without duplicates and shows it joined by ", ". For
	 * example, [B, A, B] gives actorList [B, A] and the text "B, A". An empty leading name adds no
	 * leading comma, because the first non-empty value replaces the empty string.
	 */
	private void actorRefresh(List<String> newList) {
		actorList.clear();
		String tagValue = "";
		String value;
		for(Iterator<String> iter1 = newList.iterator();iter1.hasNext();) {
			value = iter1.next();
			if(actorList.contains(value)) continue;
			actorList.add(value);
			if(Utils.isEmpty(tagValue)) {
				tagValue = value;
			} else {
				tagValue += ", " + value;
			}
		}
		actorTxt.setText(tagValue);
	}
 
	/**
	 * Same rebuild and join as actorRefresh, applied to categoryList and categoryTxt.
	 */
	private void categoryRefresh(List<String> newList) { 
		categoryList.clear();
		String cateValue = "";
		String value;
		for(Iterator<String> iter1 = newList.iterator();iter1.hasNext();) {
			value = iter1.next();
			if(categoryList.contains(value)) continue;
			categoryList.add(value);
			if(Utils.isEmpty(cateValue)) {
				cateValue = value;
			} else {
				cateValue += ", " + value;
			}
		}
		categoryTxt.setText(cateValue);
	}
	 
	//saving
	public void save() {
		if(list == null) {
			return;
		}
		MediaType mediaType = ConfigManager.instance().getMediaType();
		String region = getSelectValue(regionCmb);
		String mg = getSelectValue(mgCmb);
		String title = getSelectValue(titleCmb);
		String link = getSelectValue(linkCmb);
		String relDate = getSelectValue(relDateCmb);
		String maker = getSelectValue(makerCmb); 
		String label = getSelectValue(labelCmb);
		// The description is null, which keeps it, when its text contains the marker; otherwise it
		// is the trimmed text, possibly "".
		String desc = descTxt.getText().indexOf(KEEP_DATA) == -1 ? descTxt.getText().trim() : null ;
		
		List<String> entList = new ArrayList<>();
		ActorEntity actorEntity;
		// Empty names are skipped. Each other name is looked up and inserted as a new actor when
		// absent, and it is kept in the saved list even if the insert throws.
		for(Iterator<String> iter1 = actorList.iterator();iter1.hasNext();) {
			String str = iter1.next(); 
			if(Utils.isEmpty(str))
				continue;
			actorEntity = AMDB.getActorDB().getActorByName(str, IDBConnection.DBType.AMDB);
			if(actorEntity == null) {
				actorEntity = new ActorEntity();
				actorEntity.setEntId(str);
				actorEntity.setEntName(str);
				actorEntity.setEntType(mediaType.name());
				actorEntity.setFlag("BRAMETIX");
				try {
					AMDB.getEntDB().insertEntity(actorEntity, IDBConnection.DBType.AMDB);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			entList.add(str);
		} 
		
		// The JSON is built and then dropped to null when the keep box is checked, so the job
		// leaves actor names untouched.
		String actorJson = AMJsonHelper.toJson(entList);
		if(actorKeepBtn.getSelection()) 
			actorJson = null;
		final String actorStr = actorJson; 
		List<String> tempList = new ArrayList<>();
		for(Iterator<String> iter = categoryList.iterator() ; iter.hasNext();) {
			String str = iter.next(); 
			try {
				if(Utils.isEmpty(str)) continue;
				CategoryEntity cateEntity = AMDB.getCategoryDB().getCategory(str, mediaType.name(), IDBConnection.DBType.AMDB);
				if(cateEntity == null) { 
					cateEntity = new CategoryEntity(str);
					cateEntity.setMyTagType(false);
					cateEntity.setCategoryType(mediaType.name());
					cateEntity.setCategoryGroup("Category");
					cateEntity.setFlag(DateUtils.getCurrentDate());
					AMDB.getCategoryDB().insertCategory(cateEntity, IDBConnection.DBType.AMDB);
				} 
			} catch (Exception e) {
				// A lookup or insert failure is reported, and the name is still kept in the
				// category JSON that is saved.
				AMDialog.error("최신 DB가 설치되지 않은 문제로 오류가 발생할수 있습니다. 최신 DB로 업그레이드 하세요." );
			}
			tempList.add(str);
		}
		// The same keep rule applies to categories; the JSON string is already built, so the
		// temporary list is no longer needed.
		String cateJson = AMJsonHelper.toJson(tempList);
		if(cateKeepBtn.getSelection()) 
			cateJson = null;
		final String cateStr = cateJson;
		tempList.clear();
		
		// The sync box state is captured now, so later clicks do not change what this save writes.
		final boolean syncBtnEnabled = syncBtn.isEnabled();
		final boolean syncBtnChecked = syncBtn.getSelection();
		// A copy, so a new selection that clears list while the job runs does not change which
		// files are saved.
		final List<MediaFileEntity> saveList = new ArrayList<>(list);
		Job job = Job.create("MovieFile Save", (ICoreRunnable) monitor -> {
							// Two progress units: one after all entities are written and one after
							// the actor step.
							monitor.beginTask(MovieMessages.Saving, 2);
							List<String> failedFiles = new ArrayList<>();
							for(MediaFileEntity entity : saveList) {
								monitor.setTaskName(entity.getFileName());
								if(title != null) entity.setTitle(title); 
								if(link != null) entity.setRefUrl(link);  
								if(region != null) entity.setRegion(region);
								if(mg != null) {
									entity.setMediaGroup(mg); 
								}


								if(relDate != null) entity.setReleasedDate(relDate);  
								if(maker != null) entity.setMaker(maker);
								if(label != null) entity.setLabel(label);
								if(desc != null) entity.setDesc(desc);
								if(actorStr != null) entity.setEntName(actorStr);
								if(cateStr != null) entity.setCategory(cateStr);
								
								if(syncBtnEnabled) {
									if(syncBtnChecked)
										entity.setDirector(MovieFileEntity.FORCE_SYNC);
									else
										entity.setDirector("");
								}

								// Failed movie updates are collected by file name for the final
								// message; ImageFileEntity entries go to the image table instead.
								if(entity instanceof MovieFileEntity) {
									try {
										AMDB.getMovieFileDB().updateMovieInfoByMovieFile((MovieFileEntity)entity);
									} catch(Exception e) {
										e.printStackTrace();
										failedFiles.add(entity.getFileName());
									}
								} else if(entity instanceof ImageFileEntity) {
									AMDB.getImageFileDB().updateImageFile((ImageFileEntity)entity);
								}
							} 
							monitor.worked(1);
							if(tagModifyType == TagModifyType.Movie) {
								monitor.setTaskName(MovieMessages.Updating_actor_workcount);
								for(String actor : entList) {
								}
							}
							monitor.worked(1);
							monitor.done();

							// syncExec shows the dialog on the UI thread: Saved when nothing
							// failed, otherwise the failed file names, one per line.
							sync.syncExec(new Runnable() {
								@Override
								public void run() {
									if(failedFiles.isEmpty())
										AMDialog.inform(MovieMessages.Saved);
									else
										AMDialog.error(String.join("\n", failedFiles));
								}
							});
						});
		job.schedule();
	}
	/**
	 * Returns the trimmed text, for example "  A " gives "A", or null when the text contains the
	 * keep marker; an empty text returns "", which clears the field on save.
	 */
	private String getSelectValue(Combo combo) {
		String val = combo.getText().trim();
		if(val.indexOf(KEEP_DATA) != -1) val = null;
		return val;
	}
	/**
	 * Sorts the caller's list in place; the callers drop nulls or map them to "" first, because
	 * natural-order sorting fails on null. With more than one value, the keep marker is inserted
	 * first and selected; with one value, that value is selected; with none, nothing is selected.
	 */
	private void comboValueArrage(Combo combo, List<String> list) {
		int size = list.size();
		Collections.sort(list);
		String[] arr = list.toArray(new String[] {  });
		combo.setItems(arr);
		
		if(size > 1)  {
			combo.add(KEEP_DATA, 0);
			combo.select(0);
		}
		else if(size == 1) 
			combo.select(0);
	}

	/**
	 * The list is cleared first, so an empty selection or one whose first item is not a movie
	 * leaves the form's data empty without reloading the widgets.
	 */
	private void itemChanged(List<AMEntity> selectedList) {
		list.clear();
		if(selectedList.isEmpty()) return; 
		
		if(!(selectedList.get(0) instanceof MovieFileEntity))
			return;
		MediaFileEntity entity = (MovieFileEntity)selectedList.get(0);
		if(MediaType.Adult.name().equals(((MovieFileEntity)entity).getMediaType()))
			tagModifyType = TagModifyType.Adult;
		else 
			tagModifyType = TagModifyType.Movie;
		
		for(Object obj : selectedList) {
			MovieFileEntity entityObj = (MovieFileEntity) obj;  
			list.add(entityObj);
		}
		mediaGroupLbl.setText(MovieMessages.Gubun );
		// The maker combo is labelled Studio for adult media and Director otherwise.
		if(tagModifyType == TagModifyType.Adult)
			makerLbl.setText(MovieMessages.Studio);
		else
			makerLbl.setText(MovieMessages.Director );
		syncGroup.setVisible(true);
		descTxt.setEnabled(true);
		actorGroup.setVisible(true);
		loading();
	}
	@PreDestroy
	public void dispose() {
		 
	}

	@Override
	public void refresh() {
		
	}
	/**
	 * Passes the selection on to itemChanged through an unchecked cast to an entity list.
	 */
	protected void receiveSelectedEntity(List<Object> entityList) {
		List<? extends Object> b = entityList; 
		itemChanged((List<AMEntity>)b);
		
	}

	/**
	 * Returns the live list, not a copy.
	 */
	@Override
	public List<MediaFileEntity> getList() {
		return list;
	}
}
