/*
 * Modal dialog that lists the subtitles stored in the media database for one part number and lets
 * the user pick one to sync. Each row's entity is kept in the list's data map under the row index,
 * and a click or double-click copies it into subTitleEntity. OK warns when nothing is picked and
 * then asks for confirmation before closing; getSubTitle returns the picked entity.
 */
package com.brametix.movie.dialog;

import com.brametix.dbs.AMDB;
import com.brametix.entity.SubTitleEntity;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class SubTitleListDialog extends Dialog {

	List dataList;
	/**
	 * Part number whose subtitles are listed; it is passed to the database query as given.
	 */
	String partNo = "";
	/**
	 * Set on selection and not cleared on cancel, so callers should check the dialog's return code
	 * rather than test for null.
	 */
	SubTitleEntity subTitleEntity;

	public SubTitleListDialog(Shell parentShell, String partNo) {
		super(parentShell);
		setShellStyle(SWT.PRIMARY_MODAL | SWT.CLOSE | SWT.TITLE);
		this.partNo = partNo;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("자막  싱크");
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed initial size, whatever the number of rows.
		return new Point(400, 200);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.marginWidth = 20;
		gl_container.verticalSpacing = 10;
		container.setLayout(gl_container);

		Composite comp = new Composite(container, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(1).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);

		dataList = new List(comp, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(dataList);
		// A double-click records the row's entity and then goes through the same warning and
		// confirmation as OK.
		dataList.addListener(SWT.MouseDoubleClick, new Listener() {
			public void handleEvent(Event event) {
				int index = dataList.getSelectionIndex();
				if (index != -1) {
					// The entity is found through the list's data map, using the row's index
					// as the key.
					subTitleEntity = (SubTitleEntity) dataList.getData(String.valueOf(index));
					okPressed();
				}
			}
		});
		dataList.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				widgetDefaultSelected(e);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// A click or default selection only records the entity; nothing closes.
				int index = dataList.getSelectionIndex();
				if (index != -1) {
					subTitleEntity = (SubTitleEntity) dataList.getData(String.valueOf(index));
				}
			}
		});

		loadingList();
		return container;
	}

	private void loadingList() {
		dataList.removeAll();

		// Queried once, when the dialog area is built; the list is not refreshed afterwards.
		java.util.List<SubTitleEntity> list = AMDB.getMediaDB().getSubTitleListByPartNo(partNo);
		for (SubTitleEntity entity : list) {
			// Example: file name "movie", extension "srt" and size 1024 give the row "movie.srt
			// (파일크기: 1024 byte)".
			String display = entity.getFileName() + "." + entity.getFileExt() + " (파일크기: " + entity.getFileSize() + " byte)";

			dataList.add(display);
			// Each row is keyed by its index, so rows with identical display text keep their
			// own entity.
			dataList.setData(String.valueOf(dataList.getItemCount() - 1), entity);
		}
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, "싱크", false);
		createButton(parent, IDialogConstants.CANCEL_ID, "취소", false);
	}

	public SubTitleEntity getSubTitle() {
		return subTitleEntity;
	}

	@Override
	protected void okPressed() {
		// With no entity picked, a warning shows and the dialog stays open.
		if (subTitleEntity == null) {
			MessageDialog.openWarning(getShell(), "Warning", "자막이 선택되지 않았습니다. 자막을 선택하세요.");
			return;
		}
		
		// If the user declines the confirmation, the dialog also stays open and the selection is
		// kept.
		if(!MessageDialog.openQuestion(getShell(), "확인", "선택하신 자막을 적용하시겠습니까?")) {
			return;
		}
		
		super.okPressed();
	}
}
