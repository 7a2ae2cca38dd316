/*
 * Places one right-aligned chip button in the toolbar that opens the window-link dialog when
 * clicked. It holds no state besides the injected event broker.
 */
package com.brametix.movie.toolcontrol;

import com.brametix.movie.dialog.WindowLinkDialog;
import com.brametix.nebula.NebulaHelper;
import com.brametix.nebula.chips.Chips;
import com.brametix.resource.AMImages;
import com.brametix.ui.AMColor;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public class ViewMenuToolControl {

    @Inject
    private IEventBroker eventBroker;

    @PostConstruct
    public void createGui(Composite parent) {

        Composite container = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(container);
        // Grabbing horizontal space and aligning right pushes the chip to the right edge of the
        // toolbar.
        container.setLayoutData(GridDataFactory.swtDefaults().grab(true, false).align(SWT.RIGHT, SWT.CENTER).create());

        // A helper builds the chip with a label, the window-link image and a dark blue colour.
        Chips searchChip = NebulaHelper.createGeneralBtnChips(container, "연계창 설정", AMImages.Window_Link.getImage(),
                AMColor.getColor(31, 58, 92));
        // The chip also grabs space and aligns right inside its container, so it stays at the
        // right edge.
        searchChip.setLayoutData(GridDataFactory.swtDefaults().grab(true, true).align(SWT.RIGHT, SWT.CENTER).create());
        searchChip.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                // Each click builds a new dialog parented to the toolbar's shell.
                WindowLinkDialog dlg = new WindowLinkDialog(parent.getShell(), true);
                dlg.open();
            }
        });
    }

}
