/*
 * Provides a switch that shows or hides the media sync part and stores the choice under
 * Media_Sync_Part, starting from the stored value. It also subscribes to the media-type-change UI
 * topic. While the new type is Adult the switch is disabled, and for any other type it is
 * re-enabled. The switch is kept in a field so that both createGui and the event method can reach
 * it.
 */
package com.brametix.movie.toolcontrol;

import com.brametix.core.service.IAMPartService;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.model.type.MediaType;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

@Deprecated
public class SyncPartActiveToolControl {

    private Composite toolContainer;

    @Inject
    private IEventBroker eventBroker;

    @Inject
    private IAMPartService amPartService;

    /**
     * This field is set in createGui. getEvent dereferences it, so it relies on createGui having
     * run before an event arrives.
     */
    SwitchButton switchBtn;

    @PostConstruct
    public void createGui(MPart mPart, Composite parent) {

        GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(parent);

        toolContainer = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(toolContainer);
        toolContainer
                .setLayoutData(GridDataFactory.fillDefaults().grab(false, true).align(SWT.CENTER, SWT.FILL).hint(100, -1).create());

        switchBtn = new SwitchButton(toolContainer, SWT.None);
        switchBtn.setInsideMargin(3, 1);
        switchBtn.setText("싱크창");
        switchBtn.setLayoutData(GridDataFactory.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.CENTER).hint(100, 20).create());

        switchBtn.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // This reads the state after the click.
                boolean use = switchBtn.getSelection();

                if (!use) {
                    amPartService.hidePart("com.brametix.movie.partdescriptor.MediaSyncPart", false);
                } else {
                    amPartService.showPart("com.brametix.movie.partdescriptor.MediaSyncPart", false);
                }

                // The flag is stored for both on and off, after the part has been shown or hidden.
                AMPropService.getInstance().setProp(PropType.Media_Sync_Part, use);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });

        // This initializes the switch from the stored preference once the listener is registered.
        boolean use = AMPropService.getInstance().getBoolean(PropType.Media_Sync_Part);
        switchBtn.setSelection(use);

    }

    @Inject
    @Optional
    public void getEvent(@UIEventTopic("TOPIC_BRAMETIX/CHANGED_MediaType") MediaType newMediaType, EPartService partService) {
        // The toolbar may have been disposed while the subscription is still live, so the widget
        // is checked before use.
        if (!switchBtn.isDisposed()) {

            // Only Adult disables the switch. Every other value, including null, enables it.
            if (newMediaType == MediaType.Adult) {

                switchBtn.setEnabled(false);
            } else {

                switchBtn.setEnabled(true);
            }

        }
    }

}
