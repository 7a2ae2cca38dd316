/*
 * Asks for the interval in seconds between generated timeline entries and whether to force
 * regeneration, and exposes both through isForce and getTimelineSec after the dialog closes. The
 * text field is prefilled from the stored TIMELINE_GEN_SEC preference. On OK the text is parsed,
 * values below 10 are raised to 10, and the result is saved back to that preference. On cancel,
 * isForce stays false and timelineSec holds the preference value read when the area was built.
 */
package com.brametix.movie.dialog;

import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class TimeLineCreateDialog extends Dialog{

	Text secText;
	Button forceBtn;
	boolean isForce = false;
	/**
	 * Holds 0 before the area is built, the stored preference after createDialogArea, and the
	 * parsed, clamped value after OK.
	 */
	long timelineSec;
	
	
	public TimeLineCreateDialog(final Shell parentShell) {
		super(parentShell);
		// Modal to the parent shell with only a title and close box; no RESIZE flag is given.
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.PRIMARY_MODAL);
	}
	
	public boolean isForce() {
		return isForce;
	}
	
	public long getTimelineSec() {
		return this.timelineSec;
	}
	
	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("타임라인 생성");
	}

	
	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite area = (Composite) super.createDialogArea(parent);
		
		final Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		final GridLayout layout = new GridLayout(1, false);
		container.setLayout(layout);
		
		final Label lbl = new Label(container, SWT.NONE);
		GridDataFactory.fillDefaults()
		.grab(true, false)
		.align(SWT.CENTER, SWT.CENTER)
		.applyTo(lbl);
	
		final StringBuffer sb = new StringBuffer();
		sb.append("선택한 폴더의 모든 영상에 대해서, 타임라인을 생성합니다.\n\n");
		sb.append("이미 구성된 경우, Skip되어지며, 새로운 주기로 갱신을 원할 경우 강제갱신을 선택헤주세요\n\n");
		sb.append("타임라인 구성 시간을 단축하려면, 300(5분)으로 입력하는 등, 시간을 길게 설정하면 됩니다.\n\n");
		sb.append("플레이어에서, 시청중 자유롭게 사용자 타임라인을 추가할수 있습니다.\n");
		sb.append("- 책갈피 형태로 사용 가능\n\n");
		lbl.setText(sb.toString());
		
		final Group group = new Group(container, SWT.SMOOTH);
		group.setText("타임라인 생성 간격 (초) - 10이하는 적용되지 않습니다.");
		GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(1).applyTo(group);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).applyTo(group);
		
		secText = new Text(group, SWT.BORDER|SWT.RIGHT );
		GridDataFactory.fillDefaults()
		.hint(70, -1)
		.grab(true, true)
		.align(SWT.CENTER, SWT.CENTER).applyTo(secText);
		
		// Loaded here rather than in the constructor, so the field only carries the preference
		// once the dialog area exists.
		timelineSec = AMPropService.getInstance().getLong(PropType.TIMELINE_GEN_SEC);
		secText.setText(String.valueOf(timelineSec));
		
		final Group group2 = new Group(container, SWT.NONE);
		group2.setText("");
		GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(1).applyTo(group2);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.RIGHT, SWT.CENTER).applyTo(group2);
		
		forceBtn =  new Button(group2, SWT.CHECK);
		forceBtn.setText("강제 갱신 - 사용자가 직접 추가한 타임라인은 유지됨");
		
		GridDataFactory.fillDefaults()
		.grab(true, true)
		.align(SWT.CENTER, SWT.CENTER).applyTo(forceBtn);
		
		return container;
	}
	
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// Neither button is marked as default, so Enter in the text field does not trigger the
		// proceed button.
		createButton(parent, OK, "진행", false);
		createButton(parent, CANCEL, "취소", false);
	}
	

	@Override
	protected void okPressed() {
		// The checkbox is read first, so the force flag is recorded even when the number fails to
		// parse.
		isForce = forceBtn.getSelection();
		
		final String secStr = secText.getText().trim();
		
		try {
			// The input is trimmed first, so " 300 " parses as 300. An input of "5" becomes 10 and
			// 10 is saved.
			timelineSec = Long.parseLong(secStr);
			
			if(timelineSec<10)
				timelineSec = 10;
			
			AMPropService.getInstance().setPropAndSave(PropType.TIMELINE_GEN_SEC, timelineSec);
			
		}catch(Exception e) {
			// Empty or non-numeric input throws NumberFormatException and falls back to the stored
			// value without saving. The dialog still closes with OK.
			timelineSec = AMPropService.getInstance().getLong(PropType.TIMELINE_GEN_SEC);
		}
		super.okPressed();
	}
}
