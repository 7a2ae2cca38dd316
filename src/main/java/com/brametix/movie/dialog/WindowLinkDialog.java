/*
 * Modal dialog that lets the user turn six linked-window features on or off, arranged as two
 * titled groups of switch-and-description rows. Each switch starts from a boolean read through the
 * AMPropService singleton. Each toggle writes its new value back at once through setPropAndSave.
 * So nothing is committed when the dialog closes, and the single close button, okPressed and close
 * only hand over to the JFace Dialog base. One bold font is built per dialog area and handed to
 * GUIHelper.addDisposer together with the container.
 */
package com.brametix.movie.dialog;

import com.brametix.core.fonts.AMFonts;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.resource.AMImages;
import com.brametix.ui.GUIHelper;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.greip.separator.LineStyle;
import org.greip.separator.Separator;

/**
 * Holds no state beyond layout hints and the shared bold font; the preferences themselves live in
 * AMPropService.
 */
public class WindowLinkDialog extends Dialog {
	/**
	 * Width hint in pixels for the switch column, used by all six switches.
	 */
	int switchBtnWidth = 300;
	/**
	 * Width hint in pixels for the description labels of every row except the first, which passes
	 * its own literal.
	 */
	int labelWidth = 410;
	/**
	 * Null until createDialogArea runs; after that all six switches share it, so it must exist
	 * before the first switch is built.
	 */
	Font boldFont;
	/**
	 * SWT.PRIMARY_MODAL blocks input only to the parent shell, not to the whole application; with
	 * CLOSE and TITLE the window has a title bar and close box but no resize or minimize.
	 */
	public WindowLinkDialog(Shell parentShell, boolean isMyFile) {
		super(parentShell);
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.PRIMARY_MODAL);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("미디어에 대한 연계창 설정");		
	}
	

	@Override
	protected Control createDialogArea(Composite parent) {
		// The base class supplies the container, and its layout is then replaced with a single
		// column that has a 10 pixel side margin and no top or bottom margin, so separators and
		// groups stack vertically.
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(GridLayoutFactory.fillDefaults().margins(10,0).numColumns(1).create());
		// Made before any switch because each switch's setFont uses it; registering it with
		// addDisposer ties its cleanup to the container rather than to this dialog object.
		boldFont = AMFonts.makeBoldFont(container);	
		
		//기본 연계창 영역
		GUIHelper.addDisposer(container, new Resource[]{boldFont});
		// Dotted separator with a title and icon that heads the basic group; it spans the full
		// width because it grabs horizontal space.
		Separator separator = new Separator(container, SWT.HORIZONTAL);
		separator.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		separator.setText("기본 연계창");
		separator.setMarginHeight(5);
		separator.setMarginWidth(5);
		separator.setLineStyle(LineStyle.Dot);
        separator.setImage(AMImages.Window_Link.getImage());
        
        // Two-column grid, so controls pair up in creation order: each switch lands in the left
        // cell and the label made right after it in the right cell. Adding or removing a control
        // without its partner shifts every later pair.
        Composite group = new Composite(container, SWT.SMOOTH);
        group.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
        group.setLayout(GridLayoutFactory.fillDefaults().margins(10,3).numColumns(2).create());
        
        SwitchButton mediaInfoBtn = new SwitchButton(group, SWT.NONE);
        mediaInfoBtn.setInsideMargin(6,3);
        mediaInfoBtn.setForeground(org.eclipse.nebula.widgets.nattable.util.GUIHelper.getColor(50,65,143));
		mediaInfoBtn.setFont(boldFont);	
		mediaInfoBtn.setText("미디어 정보");	
		mediaInfoBtn.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).hint(switchBtnWidth, 25).create());
		//add listener
		mediaInfoBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Inside the handler getSelection already reflects the toggled state, so the
				// stored value always matches what the user now sees; there is no undo if the
				// dialog is dismissed.
				boolean useMediaInfo = mediaInfoBtn.getSelection();
				AMPropService.getInstance().setPropAndSave(PropType.Use_MediaInfo, useMediaInfo);
			}				
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
        });
		
		// The switch is seeded from the stored preference after its listener is attached, so it
		// opens showing the saved state.
		boolean useMediaInfo = AMPropService.getInstance().getBoolean(PropType.Use_MediaInfo);
		mediaInfoBtn.setSelection(useMediaInfo);
		
		CLabel mediaInfoLabel = new CLabel(group, 2);
		mediaInfoLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(400, 25).align(SWT.FILL, SWT.CENTER).create());
		mediaInfoLabel.setText("미디어에 대한 정보창을 연계 시킵니다.(기본 권장)");
		
		SwitchButton previewPlayerBtn =  new SwitchButton(group, SWT.NONE);
		previewPlayerBtn.setInsideMargin(6,3);
		previewPlayerBtn.setForeground(org.eclipse.nebula.widgets.nattable.util.GUIHelper.getColor(50,65,143));
		previewPlayerBtn.setFont(boldFont);	
		previewPlayerBtn.setText("영상 미리보기");	
		previewPlayerBtn.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).hint(switchBtnWidth, 25).create());
		previewPlayerBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean usePreview = previewPlayerBtn.getSelection();
				//store prop
				AMPropService.getInstance().setPropAndSave(PropType.Movie_Preview, usePreview);
			}	
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
        });
		
		// Same pattern as the media info row: read the Movie_Preview key and show it on the
		// switch.
		boolean moviePreview = AMPropService.getInstance().getBoolean(PropType.Movie_Preview);
		previewPlayerBtn.setSelection(moviePreview);
		
		CLabel previewLabel = new CLabel(group, 2);
		previewLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(labelWidth, 25).align(SWT.FILL, SWT.CENTER).create());
		previewLabel.setText("영상에 대한 미리보기 창을 연계 시킵니다.");
		
		SwitchButton coverViewBtn =  new SwitchButton(group, SWT.NONE);
		coverViewBtn.setInsideMargin(6,3);
		coverViewBtn.setForeground(org.eclipse.nebula.widgets.nattable.util.GUIHelper.getColor(50,65,143));
		coverViewBtn.setFont(boldFont);	
		coverViewBtn.setText("커버 보기");	
		coverViewBtn.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).hint(switchBtnWidth, 25).create());
		coverViewBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean useCoverView = coverViewBtn.getSelection();
				//store prop
				AMPropService.getInstance().setPropAndSave(PropType.Use_CoverView, useCoverView);
			}	
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
        });
		
		// Seeds the cover view switch from Use_CoverView, the same key its handler writes.
		boolean useCoverView = AMPropService.getInstance().getBoolean(PropType.Use_CoverView);
		coverViewBtn.setSelection(useCoverView);
		
		CLabel coverLabel = new CLabel(group, 2);
		coverLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(labelWidth, 25).align(SWT.FILL, SWT.CENTER).create());
		coverLabel.setText("미디어에 대한 커버 원본을 볼수 있는 창을 연계 시킵니다.");
		
		//타임라인
		SwitchButton timelineBtn =  new SwitchButton(group, SWT.NONE);
		timelineBtn.setInsideMargin(6,3);
		timelineBtn.setForeground(org.eclipse.nebula.widgets.nattable.util.GUIHelper.getColor(50,65,143));
		timelineBtn.setFont(boldFont);	
		timelineBtn.setText("타임라인 보기");	
		timelineBtn.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).hint(switchBtnWidth, 25).create());
		timelineBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean useTimeline = timelineBtn.getSelection();
				//store prop
				AMPropService.getInstance().setPropAndSave(PropType.Gallery_UseTimeline, useTimeline);
			}	
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
        });
		
		// The read and the write in the handler above use the same key, so the switch round-trips
		// across dialog openings.
		boolean useTimeline = AMPropService.getInstance().getBoolean(PropType.Gallery_UseTimeline);
		timelineBtn.setSelection(useTimeline);
		
		CLabel timelineLabel = new CLabel(group, 2);
		timelineLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(labelWidth, 25).align(SWT.FILL, SWT.CENTER).create());
		timelineLabel.setText("타임라인을 구성하고 탐색 (미리보기및 플레이어와 연동될수 있음)");
		
		
		//EXT 연계창
		Separator extSeparator = new Separator(container, SWT.HORIZONTAL);
		extSeparator.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).create());
		extSeparator.setText("확장 연계창");
		extSeparator.setMarginHeight(5);
		extSeparator.setMarginWidth(5);
		extSeparator.setLineStyle(LineStyle.Dot);
        extSeparator.setImage(AMImages.Window_Link.getImage());
        
        // Same two-column switch/label pairing as the basic group, but a separate composite, so
        // column widths here are computed independently of the first group.
        Composite expGroup = new Composite(container, SWT.SMOOTH);
        expGroup.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.FILL, SWT.CENTER).create());
        expGroup.setLayout(GridLayoutFactory.fillDefaults().margins(10,3).numColumns(2).create());
        
        SwitchButton relatePartNoFileBtn =  new SwitchButton(expGroup, SWT.NONE);
        relatePartNoFileBtn.setInsideMargin(6,3);
        relatePartNoFileBtn.setForeground(org.eclipse.nebula.widgets.nattable.util.GUIHelper.getColor(50,65,143));
        relatePartNoFileBtn.setFont(boldFont);	
        relatePartNoFileBtn.setText("관련 파일 조회");	
        relatePartNoFileBtn.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).hint(switchBtnWidth, 25).create());
        relatePartNoFileBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean use = relatePartNoFileBtn.getSelection();
				// Stored under Use_Related_File; the local field name refers to a part number, but
				// the key is the only link to the feature.
				AMPropService.getInstance().setPropAndSave(PropType.Use_Related_File, use);
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {				
			}
        });
        
        // Seeds the related-file switch from the key its handler writes.
        boolean useRelatedPartNo = AMPropService.getInstance().getBoolean(PropType.Use_Related_File);
        relatePartNoFileBtn.setSelection(useRelatedPartNo);
        
        
        CLabel relatedFileLabel = new CLabel(expGroup, 2);
        relatedFileLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(labelWidth, 25).align(SWT.FILL, SWT.CENTER).create());
        relatedFileLabel.setText("품번/배우/메이커/카테고리등 관련 파일을 보여줍니다.");
        
        //유사영상 조회        
        SwitchButton imageCompareBtn =  new SwitchButton(expGroup, SWT.NONE);
        imageCompareBtn.setInsideMargin(6,3);
        imageCompareBtn.setForeground(org.eclipse.nebula.widgets.nattable.util.GUIHelper.getColor(50,65,143));
        imageCompareBtn.setFont(boldFont);	
        imageCompareBtn.setText("유사영상 조회");	
        imageCompareBtn.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).align(SWT.LEFT, SWT.CENTER).hint(switchBtnWidth, 25).create());
        imageCompareBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same immediate-save pattern, under Use_Image_Compare.
				boolean use = imageCompareBtn.getSelection();
				AMPropService.getInstance().setPropAndSave(PropType.Use_Image_Compare, use);
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {				
			}
        });
        
        // Read after the listener is attached, matching the order of every other row.
        boolean useImageCompare = AMPropService.getInstance().getBoolean(PropType.Use_Image_Compare);
        imageCompareBtn.setSelection(useImageCompare);
        
        
        CLabel imageCompareLabel = new CLabel(expGroup, 2);
        imageCompareLabel.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).hint(labelWidth, 25).align(SWT.FILL, SWT.CENTER).create());
        imageCompareLabel.setText("유사한 영상을 조회합니다 (현재 보완중에 있는 기능)");
        
				
		// Returning the container lets the base Dialog lay out the area above the button bar.
		return container;
	}
	
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {		
		// Only one button is created; it carries OK_ID so pressing it goes through okPressed, and
		// false keeps it from being the default button, so Enter does not trigger it.
		this.createButton(parent, IDialogConstants.OK_ID,"닫기", false);		
	}

	@Override
	protected void okPressed() {
		
		
        // Sets the return code to OK and closes; no preference work is needed here because each
        // switch already saved its value when toggled.
        super.okPressed();
	}
	@Override
	public boolean close() {	   
		// Adds nothing to the base close; the bold font is not released here but through the
		// disposer registered on the container.
		return super.close();
	}	
}
