/*
 * Shows a resizable title-area dialog where the user picks an Excel report layout and a media type
 * from two read-only table combos. Each combo's selection listener copies the chosen row's data
 * object into a field, and callers read those fields through the getters after the dialog closes.
 * Both fields end up matching the first row of their combo, so accepting without touching either
 * combo still gives consistent values.
 */
package com.brametix.movie.dialog;

import com.brametix.model.type.MediaType;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.tablecombo.TableCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;

public class ExcelReportDialog extends TitleAreaDialog {

	/**
	 * Layout choice carried as the data object of each report combo row; IncludeImage is listed
	 * first and is the default.
	 */
	public enum ReportType
	{
		OnlyText, IncludeImage
	}
	
	/**
	 * Overwritten at the end of createDialogArea with the first media row, so this default only
	 * matters before the dialog area is built.
	 */
	MediaType mediaType = MediaType.Adult;
	ReportType reportType = ReportType.IncludeImage;
	
	public ExcelReportDialog(Shell parentShell) {
		super(parentShell);
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}
	
	@Override
	public void create() {
		super.create();
		setTitle("엑셀 리포팅");
		// Shown with the information icon in the title area; super.create must run first because
		// the title area widgets exist only after it.
		setMessage("커버, 썸네일 포함양식의 경우 10,000건 이하만 지원됩니다.\n 배우별/폴더별등 출력을 원할경우 갤러리화면의 리포팅 기능을 이용하세요.", IMessageProvider.INFORMATION);  	 
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite area = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(area, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout(1, false);
		container.setLayout(layout);
				
		Group group = new Group(container, SWT.SMOOTH);
		group.setText("엑셀 출력 옵션 지정");
		GridLayoutFactory.fillDefaults().margins(0,0).spacing(0, 0).numColumns(2).applyTo(group);
		GridDataFactory.fillDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).applyTo(group);
		
		final TableCombo reportTypeTC = new TableCombo(group, SWT.READ_ONLY | SWT.BORDER);		
		GridData reportTypeLayout = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		reportTypeLayout.widthHint = 180;
		reportTypeLayout.heightHint = 20;		
		reportTypeTC.setLayoutData(reportTypeLayout);		
		// The row index is mapped back to its enum through the item's data, so the visible text
		// can change without changing the result.
		reportTypeTC.addSelectionListener( new SelectionListener() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				int i = reportTypeTC.getTable().getSelectionIndex();
				reportType = (ReportType) reportTypeTC.getTable().getItem(i).getData();
				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		
		TableItem item = new TableItem(reportTypeTC.getTable(), SWT.NONE);
		item.setText("출력 양식 : 커버,썸네일 포함 형식");
		item.setData(ReportType.IncludeImage);
		
		item = new TableItem(reportTypeTC.getTable(), SWT.NONE);
		item.setText("출력 양식 : 텍스트 형식");
		item.setData(ReportType.OnlyText);
		
		// Selects the image layout row to agree with the reportType default; a programmatic select
		// does not fire the selection listener.
		reportTypeTC.select(0);
		
		final TableCombo moduleTC = new TableCombo(group, SWT.READ_ONLY | SWT.BORDER);		
		GridData moduleLayout = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		moduleLayout.widthHint = 120;
		moduleLayout.heightHint = 20;		
		moduleTC.setLayoutData(moduleLayout);
		
		moduleTC.addSelectionListener( new SelectionListener() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				int i = moduleTC.getTable().getSelectionIndex();
				mediaType = (MediaType) moduleTC.getTable().getItem(i).getData();
				
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
				
		// Only Adult and Movie rows are added, in the enum's declaration order, so row 0 is
		// whichever of the two is declared first; the loop variable shadows the field inside this
		// loop.
		for(MediaType mediaType : MediaType.values())
		{
			if(mediaType == MediaType.Adult || mediaType == MediaType.Movie) {
				TableItem moduleItem = new TableItem(moduleTC.getTable(), SWT.NONE);
				moduleItem.setText(mediaType.toString());
				moduleItem.setData(mediaType);
			}
		}
		moduleTC.select(0);

		// Because select(0) fires no listener, the field is read back from the selected row so it
		// matches what the combo shows.
		int selectedIndex = moduleTC.getTable().getSelectionIndex();
		mediaType = (MediaType) moduleTC.getTable().getItem(selectedIndex).getData();
		
		return area;
	}

	/**
	 * Read after the dialog returns; holds the last row the user picked, or the first row.
	 */
	public MediaType getMediaType() {
		return mediaType;
	}
	
	
	
	public ReportType getReportType() {
		return reportType;
	}

	@Override
	protected void okPressed() {	
		
		super.okPressed();
	}	
	
}
