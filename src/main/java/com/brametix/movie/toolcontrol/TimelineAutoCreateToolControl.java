/*
 * Provides a switch that mirrors the preference service's timeline auto-create flag. It is
 * initialized from isTimelineAutoCreate, and each toggle is written through setTimelineAutoCreate.
 * Nothing is broadcast, so the change is visible only through the preference service.
 */
package com.brametix.movie.toolcontrol;

import com.brametix.model.preferences.AMPropService;

import javax.annotation.PostConstruct;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

public class TimelineAutoCreateToolControl {

    private Composite toolContainer;

    @PostConstruct
    public void createGui(MPart mPart, Composite parent) {

        // The parent is given a single flush column so the container below fills the slot.
        GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(parent);

        toolContainer = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(toolContainer);
        // The container is centred horizontally with a width hint of 100 and stretches vertically.
        toolContainer
                .setLayoutData(GridDataFactory.fillDefaults().grab(false, true).align(SWT.CENTER, SWT.FILL).hint(100, -1).create());

        SwitchButton autoCreateBtn = new SwitchButton(toolContainer, SWT.None);
        autoCreateBtn.setInsideMargin(3, 1);
        autoCreateBtn.setText("자동생성");
        autoCreateBtn
                .setLayoutData(GridDataFactory.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.CENTER).hint(100, 20).create());

        autoCreateBtn.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // This reads the post-click state and writes it straight through, with no other
                // side effect.
                boolean isAuto = autoCreateBtn.getSelection();
                AMPropService.getInstance().setTimelineAutoCreate(isAuto);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });

        // The initial state comes from the same flag the listener writes.
        boolean isAutoCreate = AMPropService.getInstance().isTimelineAutoCreate();
        autoCreateBtn.setSelection(isAutoCreate);

    }

}
