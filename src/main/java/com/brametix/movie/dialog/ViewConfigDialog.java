/*
 * Shows a single switch backed by the Use_MediaInfo preference, next to a description label. The
 * switch starts from the stored value and writes the preference through setProp on every toggle,
 * so the change happens while the dialog is open, not when Apply is pressed. Apply and Cancel both
 * only close the dialog, and Cancel does not restore the earlier value. A bold font for the switch
 * is registered with GUIHelper.addDisposer against the dialog's container.
 */
package com.brametix.movie.dialog;

import com.brametix.core.fonts.AMFonts;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.resource.AMImages;
import com.brametix.ui.GUIHelper;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.nebula.widgets.opal.titledseparator.TitledSeparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class ViewConfigDialog extends Dialog{
	/**
	 * Width hint for the switch. The description label uses its own hint of 400.
	 */
	int switchBtnWidth = 300;
	int labelWidth = 410;
	
	Font boldFont;
	
	public ViewConfigDialog(final Shell parentShell, boolean isMyFile) {
		super(parentShell);
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.PRIMARY_MODAL);
	}
	
	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("해당 뷰의 설정");
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(GridLayoutFactory.fillDefaults().margins(10, 0).numColumns(1).create());

		
		// Registered against the container so the font's lifetime follows the dialog's widgets.
		boldFont = AMFonts.makeBoldFont(container);
		GUIHelper.addDisposer(container, boldFont);

		
		final TitledSeparator sep1 = new TitledSeparator(container, SWT.NONE);
		sep1.setLayoutData(GridDataFactory.fillDefaults()
			.grab(true, false)
			.create()); 
		sep1.setText("설정 항목");
		sep1.setImage(AMImages.Window_Link.getImage());
		
		sep1.setAlignment(SWT.LEFT);
		
		// group : Movie Info
		final Group group1 =  new Group(container, SWT.SMOOTH);
		group1.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false)
				.align(SWT.FILL, SWT.CENTER)
				.create());
		
		// Three columns are declared but only the switch and its label are added, so the third
		// column stays empty.
		group1.setLayout(GridLayoutFactory.fillDefaults().margins(10, 3).numColumns(3).create());
		
		group1.setText("");
		
		final SwitchButton mediaInfoBtn = new SwitchButton(group1, SWT.NONE);
		mediaInfoBtn.setInsideMargin(6, 3);
		// Fully qualified because the imported GUIHelper is the application's own class; this one
		// is NatTable's colour helper.
		mediaInfoBtn.setForeground(org.eclipse.nebula.widgets.nattable.util.GUIHelper.getColor(50,65,143));
		mediaInfoBtn.setFont(boldFont);
		
		mediaInfoBtn.setText("미디어 정보");
		mediaInfoBtn.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false)
				.align(SWT.LEFT, SWT.CENTER)
				.hint(switchBtnWidth, 25) 
				.create());
		
		mediaInfoBtn.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Each toggle writes the preference at once, whether or not the user later presses
				// Apply or Cancel.
				final boolean useMediaInfo = mediaInfoBtn.getSelection();
				AMPropService.getInstance().setProp(PropType.Use_MediaInfo, useMediaInfo);
			}
			@Override
			public void widgetDefaultSelected(final SelectionEvent e) {
			}
		});
		
		// The initial switch state comes from the stored preference.
		final boolean useMediaInfo = AMPropService.getInstance().getBoolean(PropType.Use_MediaInfo);
		mediaInfoBtn.setSelection(useMediaInfo);
		
		final CLabel lbl = new CLabel(group1, 2);
		lbl.setLayoutData(GridDataFactory.fillDefaults()
				.grab(true, false)
				.hint(400, 25) 
				.align(SWT.FILL, SWT.CENTER).create());
		lbl.setText("미디어에 대한 정보창을 연계 시킵니다.(기본 권장)");
		
		
		
		return container;
	}
	
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		createButton(parent, OK, "적용", true);
		createButton(parent, CANCEL, "취소", false);
	}

	/**
	 * Apply does no extra work, because the switch listener has already written the preference.
	 */
	@Override
	protected void okPressed() {
		super.okPressed();
	}
	@Override
	public boolean close() {
		// Adds nothing to the default close, so closing by either button leaves the preference as
		// last toggled.
		return super.close();
	}
}
