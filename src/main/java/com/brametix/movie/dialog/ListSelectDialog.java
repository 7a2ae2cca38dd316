/*
 * A modal dialog that lists distinct strings and returns the one the user picks. The type string
 * chooses the title, the label, the OK button text, and whether a confirmation is asked. A click
 * records the row. OK or a double-click then validates the choice and closes the dialog. After it
 * closes, getSelectValue gives the chosen string.
 */
package com.brametix.movie.dialog;

import com.brametix.nls.AMMessages;
import com.brametix.ui.AMDialog;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class ListSelectDialog extends Dialog {
	List dataList;
	java.util.List<String> list;
	/**
	 * Recognised values are "Actor", "Category", "Studio" and "ActorImage". Any other value leaves
	 * the title unset and uses the move wording.
	 */
	String type = "";
	public ListSelectDialog(Shell parentShell, java.util.List<String> list, String type) {
		super(parentShell);
		setShellStyle(SWT.TITLE | SWT.CLOSE | SWT.PRIMARY_MODAL);
		this.list = list;
		this.type = type;
	}
	
	@Override
	protected void configureShell(Shell newShell) {		
		super.configureShell(newShell);
		if ("Actor".equals(type)) {
			newShell.setText(AMMessages.Move_to_actor_folder);
		} else if ("Category".equals(type)) {
			newShell.setText(AMMessages.Move_to_actor_category);
		} else if ("Studio".equals(type)) {
			newShell.setText(AMMessages.Move_to_actor_studio);
		} else if ("ActorImage".equals(type)) {
			newShell.setText(AMMessages.Select_actor_to_change_image);
		}
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(350, 300);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite container = (Composite) super.createDialogArea(parent);
		
		GridLayout gl_container = new GridLayout(1, false);
		gl_container.marginWidth = 20;
		gl_container.verticalSpacing = 10;
		container.setLayout(gl_container);
		Composite comp = new Composite(container, SWT.NONE);
		GridLayoutFactory.fillDefaults().margins(5, 5).numColumns(1).applyTo(comp);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(comp);

		Label lbl = new Label(comp, SWT.NONE);
		if ("ActorImage".equals(type)) {
			lbl.setText(AMMessages.Select_actor_to_change_image);
		} else {
			lbl.setText(AMMessages.Only_files_target_moved);
		}
		GridDataFactory.fillDefaults().grab(true, false).applyTo(lbl);

		// Multiple rows can be selected, but both handlers read a single selection index.
		dataList = new org.eclipse.swt.widgets.List(comp, SWT.V_SCROLL | SWT.BORDER | SWT.MULTI);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(dataList);
		// A double-click runs the same checks and confirmation as the OK button.
		dataList.addListener(SWT.MouseDoubleClick, new Listener() {
			public void handleEvent(Event event) {
				okPressed();
			}
		});
		
		dataList.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				// A single click and a default selection both just record the selected row.
				widgetDefaultSelected(e);
			}

			public void widgetDefaultSelected(SelectionEvent e) {

				int index = dataList.getSelectionIndex();
				if (index != -1) {
					selectValue = dataList.getItem(index);
				}
			}
		});
		loadingList();
		return container;
	}

	/**
	 * Cancel does not reset this, so after a cancelled dialog it may still hold the last clicked
	 * row. Check the dialog's return code before using it.
	 */
	String selectValue = "";
	/**
	 * Duplicates are dropped, keeping the first occurrence and its order. For example, [A, B, A]
	 * shows A, B. Each contains check scans the kept list.
	 */
	private void loadingList() {
		dataList.removeAll();
		java.util.List<String> dupList = new ArrayList<>();
		for (String str : list) {
			if (!dupList.contains(str)) {
				dupList.add(str);
				dataList.add(str);
			}
		}
	}
	public String getSelectValue() {return this.selectValue;}

	protected void createButtonsForButtonBar(Composite parent) {

		String okmsg = AMMessages.Move;
		if ("ActorImage".equals(type)) {
			okmsg = AMMessages.Select;
		}
		createButton(parent, IDialogConstants.OK_ID, okmsg, false);
		createButton(parent, IDialogConstants.CANCEL_ID, AMMessages.Cancel, false);
	}

	@Override
	protected void okPressed() {
		// With nothing selected, the user is told to pick an item and the dialog stays open.
		int index = dataList.getSelectionIndex();
		if (index != -1) {
			selectValue = dataList.getItem(index);
			
			// ActorImage skips the confirmation. For other types, declining the move question
			// leaves the dialog open, with selectValue already set.
			if ("ActorImage".equals(type) || AMDialog.isConfirmed(AMMessages.Do_you_move_to_folder)) {
				super.okPressed();
			}
			
		} else {
			AMDialog.inform(AMMessages.Please_select_item);
		}
	}

}
