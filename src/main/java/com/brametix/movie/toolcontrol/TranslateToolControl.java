/*
 * Provides a switch bound to the preference service's auto-translate flag. It starts from
 * isAutoTranslate. Each toggle stores the new value and also posts it on the auto-translate topic,
 * so subscribers learn of the change without polling preferences.
 */
package com.brametix.movie.toolcontrol;

import com.brametix.model.preferences.AMPropService;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

public class TranslateToolControl {

    @Inject
    private IEventBroker eventBroker;

    @PostConstruct
    public void createGui(Composite parent) {

        // The parent gets one flush column, and the container is a local variable because nothing
        // outside this method refers to it.
        GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(parent);

        Composite toolContainer = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(toolContainer);
        toolContainer
                .setLayoutData(GridDataFactory.fillDefaults().grab(false, true).align(SWT.CENTER, SWT.FILL).hint(100, -1).create());

        SwitchButton autoTranslateBtn = new SwitchButton(toolContainer, SWT.None);
        autoTranslateBtn.setInsideMargin(3, 1);
        autoTranslateBtn.setText("자동번역");
        autoTranslateBtn
                .setLayoutData(GridDataFactory.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.CENTER).hint(100, 20).create());

        autoTranslateBtn.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // This reads the state after the click.
                boolean isAuto = autoTranslateBtn.getSelection();
                // The flag is set before posting, so a subscriber that reads the preference rather
                // than the event payload already sees the new value.
                AMPropService.getInstance().setAutoTranslate(isAuto);
                eventBroker.post("TOPIC_BRAMETIX/AUTO_TRANSLATE", isAuto);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });

        // The switch starts from the stored flag.
        boolean isAutoTranslate = AMPropService.getInstance().isAutoTranslate();
        autoTranslateBtn.setSelection(isAutoTranslate);

    }

}
