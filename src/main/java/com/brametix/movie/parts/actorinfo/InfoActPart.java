/*
 * Displays one actor entity in four collapsible groups and lets some of its fields be edited.
 * postConstruct builds the basic, detail, memo and photo groups in that order inside a vertically
 * scrolling container, then fills them from the current selection through dataLoading; later
 * selections arrive through receiveSelectedEntity. The three combos write to the database as soon
 * as an item is picked, whereas the text fields stay read-only until modifyMode(true) and are
 * written together by save. The actorEntity field is the shared state: it stays null until an
 * ActorEntity is loaded, and each combo listener and save checks it first.
 */
package com.brametix.movie.parts.actorinfo;

import com.brametix.core.parts.AMPart;
import com.brametix.dbs.AMDB;
import com.brametix.entity.AMEntity;
import com.brametix.entity.ActorEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.type.EntGubunType;
import com.brametix.model.type.MediaType;
import com.brametix.model.type.NationType;
import com.brametix.movie.util.MovieUtil;
import com.brametix.nls.AMMessages;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;
import com.brametix.util.ImageUtil;
import com.brametix.util.Utils;

import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.nebula.widgets.pgroup.FormGroupStrategy;
import org.eclipse.nebula.widgets.pgroup.PGroup;
import org.eclipse.nebula.widgets.pgroup.TwisteToggleRenderer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class InfoActPart extends AMPart<AMEntity>{

	@Inject
	private ESelectionService selectionService;

	Label imgLabel;
	Text actorText;
	Text actorKorText;
	Text actorJapText;
	Text birthText;
	Text ageText;
	Text heightText;
	Text bodyText;
	Text cupSizeText;
	Text refUrlText;
	Text descText;
	Combo nationCmb;
	Combo rateCmb;
	Combo entGubunCmb;

	Button refUrl_btn;
	
	/**
	 * The entity currently shown; set only by dataLoading and mutated in place by the listeners
	 * and save.
	 */
	ActorEntity actorEntity;
	ScrolledComposite scrolledComposite;
	Composite comp;
	
	PGroup photoGroup;
	PGroup basicGroup;
	PGroup detailGroup;
	PGroup memoGroup;
	/**
	 * Read by both toolbar handlers' canExecute to choose which of Modify and Save is enabled.
	 */
	boolean isModify = false;
	
	@Inject
	public InfoActPart() {
	}
	
	public boolean isModifyMode() {
		return this.isModify;
	}
	
	@PostConstruct
	public void postConstruct(Composite parent) {
		mPart.setLabel(AMMessages.Actor_info);

		parent.setLayout(new FillLayout());
		// Expanding both ways makes the content fill the viewport; the vertical minimum that
		// triggers scrolling is set by the resize listener below.
		scrolledComposite = new ScrolledComposite(parent, SWT.V_SCROLL);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);
		RowLayout rowLayout0 = new RowLayout(); 
		rowLayout0.marginBottom = 0;
		rowLayout0.marginTop = 0;
		rowLayout0.marginHeight = 0;
		rowLayout0.wrap = true;
		rowLayout0.pack = true;
		rowLayout0.justify = false;
		rowLayout0.type = SWT.HORIZONTAL;
		scrolledComposite.setLayout(rowLayout0);

		comp = new Composite(scrolledComposite, SWT.NONE);
		RowLayout rowLayout = new RowLayout(); 
		rowLayout.marginBottom = 0;
		rowLayout.marginTop = 0;
		rowLayout.marginHeight = 0;
		rowLayout.wrap = true;
		rowLayout.pack = true;
		rowLayout.justify = false;
		rowLayout.type = SWT.HORIZONTAL;
		comp.setLayout(rowLayout);
		
		// Creation order is display order: the horizontal wrapping RowLayout places the groups
		// left to right and wraps them onto new rows when the width runs out.
		createSelction_basic(comp);
		createSelction_detail(comp);
		createSelction_memo(comp);
		createSelction_photo(comp);
		
		// Runs after every widget exists, because dataLoading writes into them; a selection that
		// is not an ActorEntity leaves all fields empty.
		dataLoading(selectionService.getSelection());
		scrolledComposite.setContent(comp);
		scrolledComposite.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
			    Rectangle r = scrolledComposite.getClientArea();
			    // Height is computed for the current width, so when narrowing the view wraps the
			    // groups onto more rows, the minimum height grows and the vertical scrollbar
			    // appears.
			    scrolledComposite.setMinSize(comp.computeSize(r.width, SWT.DEFAULT));
			}
		});

		scrolledComposite.layout(true);
	}
	
	protected final void createSelction_photo(Composite comp) {
		
		
		this.photoGroup = new PGroup(comp, SWT.SMOOTH);
		this.photoGroup.setText("Photo");
		this.photoGroup.setImage(AMImages.Actor.getImage());
		this.photoGroup.setStrategy(new FormGroupStrategy(this.photoGroup));

		this.photoGroup.setToggleRenderer(new TwisteToggleRenderer());
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		this.photoGroup.setLayout(layout);

		imgLabel = new Label(this.photoGroup, SWT.BORDER);
		imgLabel.setSize(new Point(110, 110));
		
		// The 110x110 hint is what the grid layout sizes the label by; the earlier setSize is
		// replaced once the layout runs.
		GridDataFactory.fillDefaults()
			.align(SWT.CENTER, SWT.CENTER)
			.grab(true, false).hint(110,110)
			.applyTo(imgLabel);
	}
	
	protected final void createSelction_basic(Composite comp) {
		
		
		this.basicGroup = new PGroup(comp, SWT.SMOOTH);
		this.basicGroup.setText(AMMessages.Basic_info);
		this.basicGroup.setImage(AMImages.Actor.getImage());
		this.basicGroup.setStrategy(new FormGroupStrategy(this.basicGroup));

	    this.basicGroup.setToggleRenderer(new TwisteToggleRenderer());
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.marginTop = 0;
		layout.marginBottom = 0;

		this.basicGroup.setLayout(layout);
		
		Label lbl = new Label(this.basicGroup, SWT.NONE);
		lbl.setText(AMMessages.Country + "/" + "구분");
		GridDataFactory.fillDefaults()
			.grab(false, false)
			.align(SWT.END, SWT.CENTER)
			.applyTo(lbl);
		
		// Items are the NationType string forms; on a read-only combo, setText in dataLoading only
		// selects a matching item, so a stored nation outside this list shows no selection.
		nationCmb = new Combo(this.basicGroup, SWT.READ_ONLY );
		nationCmb.setBounds(50, 50, 150, 65);
		NationType[] nationEnums = NationType.values();
		String[] nationArr = new String[nationEnums.length];
		for(int i=0; i<nationEnums.length; i++)
			nationArr[i] = nationEnums[i].toString();
		nationCmb.setItems(nationArr);

		GridDataFactory.fillDefaults()
			.grab(true, false)
			.applyTo(nationCmb);

		nationCmb.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	// Before any actor is loaded the pick is ignored; otherwise the change is written
            	// at once, independent of modify mode and save.
            	if(actorEntity == null) return;
            	actorEntity.setEntNation(nationCmb.getText());
	            AMDB.getEntDB().updateEntity(actorEntity);
            }
        });

		entGubunCmb = new Combo(this.basicGroup, SWT.READ_ONLY );
		entGubunCmb.setBounds(50, 50, 150, 65);
		entGubunLoading();
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.applyTo(entGubunCmb);

		entGubunCmb.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	if(actorEntity == null) return;
            	// The combo shows labels, and the data map set up in entGubunLoading turns a label
            	// back into the enum name, which is what gets stored and later parsed by valueOf.
            	String entGubunValue = (String)entGubunCmb.getData(entGubunCmb.getText());
            	actorEntity.setEntGubun(entGubunValue);
	            AMDB.getEntDB().updateEntity(actorEntity);
            }
        });
		
		lbl = new Label(this.basicGroup, SWT.NONE);
		lbl.setText("Name");
		GridDataFactory.fillDefaults()
			.grab(false, false)
			.align(SWT.END, SWT.CENTER)
			.applyTo(lbl);
		actorText = new Text(this.basicGroup, SWT.READ_ONLY | SWT.BORDER);
		GridDataFactory.fillDefaults()
			.span(2, 1).grab(true, false)
			.applyTo(actorText);

		lbl = new Label(this.basicGroup, SWT.NONE);
		lbl.setText("Name(Kor/Jap)");
		GridDataFactory.fillDefaults()
			.grab(false, false)
			.align(SWT.END, SWT.CENTER)
			.applyTo(lbl);
		actorKorText = new Text(this.basicGroup, SWT.READ_ONLY | SWT.BORDER);
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.applyTo(actorKorText);
		

		actorJapText = new Text(this.basicGroup, SWT.READ_ONLY | SWT.BORDER);
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.applyTo(actorJapText);
		
		Label rateLbl = new Label(this.basicGroup, SWT.NONE);
		rateLbl.setText(AMMessages.Myrate);
		GridDataFactory.fillDefaults()
			.grab(false, false)
			.align(SWT.END, SWT.CENTER)
			.applyTo(rateLbl);
		
		rateCmb = new Combo(this.basicGroup, SWT.READ_ONLY );
		rateCmb.setBounds(50, 50, 150, 65);
		// The read-only combo can only hold these eleven strings, so parseInt below always gets a
		// number from 0 to 10.
		String[] rateNoArr = new String[]{"0","1","2","3","4","5","6","7","8","9","10"};
		rateCmb.setItems(rateNoArr);
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.applyTo(rateCmb);

		rateCmb.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	if(actorEntity == null) return;
            	actorEntity.setMyRate(Integer.parseInt(rateCmb.getText()));
	            // The rating goes through the actor-specific update rather than the general entity
	            // update used by the other combos.
	            AMDB.getActorDB().updateActorRate(actorEntity, true);
            }
        });
		
		lbl = new Label(this.basicGroup, SWT.NONE);
		lbl.setForeground(AMColor.COLOR_DARK_CYAN);
		lbl.setText(" ◀ " + AMMessages.Fav_regist);
		GridDataFactory.fillDefaults()
			.grab(false, false)
			.align(SWT.END, SWT.CENTER)
			.applyTo(lbl);
	}
	
	protected final void createSelction_detail(Composite comp) {
		
		
		this.detailGroup = new PGroup(comp, SWT.SMOOTH);
		this.detailGroup.setText("상세 정보");
		this.detailGroup.setImage(AMImages.Actor.getImage());
		this.detailGroup.setStrategy(new FormGroupStrategy(this.detailGroup));

		
	    this.detailGroup.setToggleRenderer(new TwisteToggleRenderer());
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.marginTop = 0;
		layout.marginBottom = 0;

		this.detailGroup.setLayout(layout);
		
		Label lbl = new Label(this.detailGroup, SWT.NONE);
		lbl.setText(AMMessages.Birthday + "/" + AMMessages.Age);
		GridDataFactory.fillDefaults()
			.grab(false, false)
			.align(SWT.END, SWT.CENTER)
			.applyTo(lbl);
		birthText = new Text(this.detailGroup, SWT.READ_ONLY | SWT.BORDER);
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.applyTo(birthText);
		ageText = new Text(this.detailGroup, SWT.READ_ONLY | SWT.BORDER);
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.applyTo(ageText);
		
		lbl = new Label(this.detailGroup, SWT.NONE);
		lbl.setText("Body");
		GridDataFactory.fillDefaults()
			.grab(false, false)
			.align(SWT.END, SWT.CENTER)
			.applyTo(lbl);
		bodyText = new Text(this.detailGroup, SWT.READ_ONLY | SWT.BORDER);
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.span(2, 1)
			.applyTo(bodyText);
	
		lbl = new Label(this.detailGroup, SWT.NONE);
		lbl.setText(AMMessages.Height + "/" + AMMessages.Breast);
		GridDataFactory.fillDefaults()
			.grab(false, false)
			.align(SWT.END, SWT.CENTER)
			.applyTo(lbl);
		heightText = new Text(this.detailGroup, SWT.READ_ONLY | SWT.BORDER);
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.applyTo(heightText);
		
		cupSizeText = new Text(this.detailGroup, SWT.READ_ONLY | SWT.BORDER);
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.applyTo(cupSizeText);
		
		refUrl_btn = new Button(this.detailGroup, SWT.NONE);
		refUrl_btn.setForeground(AMColor.COLOR_BLUE);
		GridDataFactory.fillDefaults()
			.grab(true, false)
			.applyTo(refUrl_btn);

		// Reads the text field at click time rather than the button's stored data, so a link
		// blanked in dataLoading is not opened, and a URL typed in modify mode opens at once.
		SelectionAdapter urlListener = new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
            	
            	String url = refUrlText.getText().trim();
            	if(!Utils.isEmpty(url)) {
            		Program.launch(url);
            	}
            }
        };
        
		// Attaching the listener before refUrlText exists works because the field is read only
		// when the button is clicked.
		refUrl_btn.addSelectionListener( urlListener );
		
		refUrlText = new Text(this.detailGroup, SWT.READ_ONLY | SWT.BORDER);
		GridDataFactory.fillDefaults()
			.hint(150, SWT.DEFAULT)
			.span(2, 1)
			.grab(true, false)
			.applyTo(refUrlText);
	}

	protected final void createSelction_memo(Composite comp) {
		
		
		this.memoGroup = new PGroup(comp, SWT.SMOOTH);
		this.memoGroup.setText("Memo");
		this.memoGroup.setImage(AMImages.Actor.getImage());
		this.memoGroup.setStrategy(new FormGroupStrategy(this.memoGroup));

		this.memoGroup.setToggleRenderer(new TwisteToggleRenderer());
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		this.memoGroup.setLayout(layout);
		
		descText = new Text(this.memoGroup, SWT.MULTI | SWT.READ_ONLY | 
				SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Sizes the memo box to five text lines; longer memos scroll within it.
		gridData.heightHint = 5 * descText.getLineHeight();
		gridData.horizontalSpan = 5;
		gridData.widthHint = 200;
        descText.setLayoutData(gridData);
	}
	
	/**
	 * Only these eight text fields change; the name and age fields stay read-only, and the combos
	 * need no switch because they save on selection. The enablement update for the toolbar is sent
	 * by the Modify handler, not here.
	 */
	public void modifyMode(boolean isModify) {
		this.isModify = isModify;
		this.actorKorText.setEditable(isModify);
		this.actorJapText.setEditable(isModify);
		this.birthText.setEditable(isModify);
		this.heightText.setEditable(isModify);
		this.bodyText.setEditable(isModify);
		this.cupSizeText.setEditable(isModify);
		this.descText.setEditable(isModify);
		this.refUrlText.setEditable(isModify);
	}

	public void save() {
		// With nothing loaded there is nothing to write, so only edit mode is turned off.
		if(this.actorEntity == null) {
			modifyMode(false);
			return;
		}
		this.actorEntity.setEntNameKor(this.actorKorText.getText().trim());
		this.actorEntity.setEntNameJap(this.actorJapText.getText().trim());
		this.actorEntity.setBirthDate(this.birthText.getText().trim());
		this.actorEntity.setHeight(this.heightText.getText().trim());
		this.actorEntity.setBodySize(this.bodyText.getText().trim());
		this.actorEntity.setCupSize(this.cupSizeText.getText().trim());
		this.actorEntity.setDesc(this.descText.getText().trim());
    	String url = this.refUrlText.getText().trim();
    	this.actorEntity.setRefUrl(url);
    	// The button follows the newly entered URL, so clearing the field disables it.
    	if(Utils.isEmpty(url))
    		this.refUrl_btn.setEnabled(false);
    	else
    		this.refUrl_btn.setEnabled(true);
    	
    	// All edited fields go out in one entity update, after which the fields become read-only
    	// again.
    	AMDB.getEntDB().updateEntity(this.actorEntity);
    	modifyMode(false);
           
	}
	
	private void entGubunLoading() {
		// Cleared first because dataLoading calls this again for every new actor.
		entGubunCmb.removeAll();
		
		// Stays empty for media types other than Movie, TV and Adult, leaving the combo with no
		// items.
		String[] gubunArr = new String[]{};
		MediaType mediaType = AMPropService.getInstance().getMediaType();
		if(mediaType == MediaType.Movie || mediaType == MediaType.TV)
			gubunArr = new String[]{EntGubunType.Major.toString(),EntGubunType.Minor.toString(),EntGubunType.Director.toString()};
		else if(mediaType == MediaType.Adult)
			gubunArr = new String[]{EntGubunType.Censored.name(),EntGubunType.UnCensored.name(),EntGubunType.Gravia.name()};
		
		
		// Maps every enum label to its name, whichever subset is shown, so the selection listener
		// can resolve the picked label.
		for(EntGubunType entGubun : EntGubunType.values())
			entGubunCmb.setData(entGubun.toString(), entGubun.name());

		entGubunCmb.setItems(gubunArr);
	}
	
	private void dataLoading(Object entity)  {
		// Non-actor or null selections are ignored and the previous actor stays on screen.
		if(entity==null || entity instanceof ActorEntity == false) return;

		try{

			this.actorEntity = (ActorEntity) entity;
			this.actorEntity.getEntType();
			// Falls back to Unknown when the stored value is empty or is not a valid enum name,
			// since valueOf then throws and the exception is discarded.
			EntGubunType entGubunType = EntGubunType.Unknown;
			try{
				if(Utils.isNotEmpty(this.actorEntity.getEntGubun()))
					entGubunType = EntGubunType.valueOf(actorEntity.getEntGubun());
			}catch(Exception ex){}
			
			// Reloaded on each actor so the item list matches the current media type setting.
			entGubunLoading();
			entGubunCmb.setText(entGubunType.toString());
			rateCmb.setText(actorEntity.getMyRate().toString());
			nationCmb.setText(actorEntity.getEntNation());
			actorText.setText(this.actorEntity.getEntName());
			actorKorText.setText(this.actorEntity.getEntNameKor());
			actorJapText.setText(this.actorEntity.getEntNameJap());
			birthText.setText(this.actorEntity.getBirthDate());
			// An age of 0 shows nothing; an age of 25 shows "25 살".
			ageText.setText(((this.actorEntity.getAge()==0) ? "" : this.actorEntity.getAge() + " 살"));
			heightText.setText(this.actorEntity.getHeight());
			bodyText.setText(this.actorEntity.getBodySize());
			cupSizeText.setText(Utils.isEmpty(this.actorEntity.getCupSize()) ? "" : this.actorEntity.getCupSize());
			descText.setText(this.actorEntity.getDesc());

			
			// A null URL becomes "" so the indexOf checks below cannot fail.
			String url = this.actorEntity.getRefUrl()==null ? "" : this.actorEntity.getRefUrl();
    		refUrl_btn.setEnabled(true);
			refUrl_btn.setData("url", url);
			refUrl_btn.setText("Ref Link");
			// javlib, r18 링크는 표시하지 않음
			if(url.indexOf("javlib")!=-1 || url.indexOf("r18")!=-1)
				url = "";
			
			refUrlText.setText(url);
			// A URL that is empty or hidden disables the button, so it only opens visible links.
			if(Utils.isEmpty(url))
				refUrl_btn.setEnabled(false);
			
			// The label is passed in as well, so the image can be prepared for that label before
			// it is shown.
			Image image = MovieUtil.getActorImage(this.actorEntity.getEntImage(), imgLabel);
			ImageUtil.loadingImage(imgLabel, image);
			
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void refresh() {}
	
	/**
	 * Shows only the first entity; an empty list throws IndexOutOfBoundsException.
	 */
	protected void receiveSelectedEntity(List<Object> entityList) {
		dataLoading(entityList.get(0));
	}
}
