/*
 * Modal picker that lists items and returns the chosen item's text through getSelectValue. A
 * single click records the selected text, and a double-click or OK confirms it; OK will not close
 * without a selection. The Movie passed in is only stored, and loadingList clears the list before
 * the dialog is shown.
 */
package com.brametix.movie.dialog;

import com.brametix.nls.AMMessages;
import com.brametix.ui.AMDialog;
import com.brametix.ws.entity.tmdb.Movie;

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

public class SeasonSelectDialog extends Dialog {
    List dataList;

    Movie movie;

    /**
     * Starts empty, so a dialog closed with no selection returns an empty string; a clicked item
     * is kept even if the dialog is then cancelled.
     */
    String selectValue = "";

    public SeasonSelectDialog(Shell parentShell, Movie movie) {
        super(parentShell);
        setShellStyle(SWT.PRIMARY_MODAL | SWT.CLOSE | SWT.TITLE);
        this.movie = movie;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("시즌 선택");
    }

    @Override
    protected Point getInitialSize() {
        // Fixed initial size; the content does not affect it.
        return new Point(350, 300);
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

        Label lbl = new Label(comp, SWT.NONE);
        // The empty label acts as a spacer above the list.
        lbl.setText("");
        GridDataFactory.fillDefaults().grab(true, false).applyTo(lbl);

        // MULTI lets several rows be selected, but only the one index from getSelectionIndex is
        // ever used.
        dataList = new List(comp, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
        GridDataFactory.fillDefaults().grab(true, true).applyTo(dataList);
        // A double-click goes through okPressed, which reads the selection again.
        dataList.addListener(SWT.MouseDoubleClick, new Listener() {
            @Override
            public void handleEvent(Event event) {
                okPressed();
            }
        });
        dataList.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Both plain and default selection only record the selected text; neither closes
                // the dialog.
                widgetDefaultSelected(e);
            }

            @Override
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

    private void loadingList() {
        dataList.removeAll();

        new ArrayList<>();
    }

    public String getSelectValue() {
        return selectValue;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, "확인", false);
        createButton(parent, IDialogConstants.CANCEL_ID, "취소", false);
    }

    @Override
    protected void okPressed() {
        // The selection is read again here, so OK uses the row that is selected now; with none, an
        // info message shows and the dialog stays open.
        int index = dataList.getSelectionIndex();
        if (index != -1) {
            selectValue = dataList.getItem(index);
            super.okPressed();
        } else {
            AMDialog.inform(AMMessages.Please_select_item);
        }
    }
}
