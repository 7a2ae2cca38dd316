/*
 * Provides a switch that opens or closes the timeline part and keeps the choice under
 * Gallery_UseTimeline. The switch starts from the stored value. Switching off hides the timeline
 * part. Switching on collects the selected movie files from the hosting gallery or table part, and
 * only when that list is non-empty does it show the timeline part and post the list on the
 * selected-entity topic. The flag is stored after either branch.
 */
package com.brametix.movie.toolcontrol;

import com.brametix.core.service.IAMPartService;
import com.brametix.entity.MovieFileEntity;
import com.brametix.model.preferences.AMPropService;
import com.brametix.model.preferences.PropType;
import com.brametix.movie.parts.moviefile.MovieFileGalleryPart;
import com.brametix.movie.parts.moviefile.MovieFileTablePart;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.nebula.widgets.opal.switchbutton.SwitchButton;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;

@Deprecated
public class TimelineEnableToolControl {

    private Composite toolContainer;

    @Inject
    private IEventBroker eventBroker;

    @Inject
    private IAMPartService amPartService;

    /**
     * The hosting MPart is captured by the listener, and its object is inspected on every click
     * rather than once here.
     */
    @PostConstruct
    public void createGui(MPart mPart, Composite parent) {

        GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(parent);

        toolContainer = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(toolContainer);
        toolContainer
                .setLayoutData(GridDataFactory.fillDefaults().grab(false, true).align(SWT.CENTER, SWT.FILL).hint(100, -1).create());

        SwitchButton useTimelineBtn = new SwitchButton(toolContainer, SWT.None);
        useTimelineBtn.setInsideMargin(3, 1);
        useTimelineBtn.setText("타임라인");
        useTimelineBtn
                .setLayoutData(GridDataFactory.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.CENTER).hint(100, 20).create());

        useTimelineBtn.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // This is the switch state after the click has toggled it.
                boolean useTimeline = useTimelineBtn.getSelection();

                if (!useTimeline) {
                    amPartService.hidePart("com.brametix.movie.partdescriptor.timelinePart", false);

                } else {

                    // An empty default covers a host object of any other type, which makes the
                    // isEmpty guard skip showing the part.
                    List<MovieFileEntity> movieFileList = new ArrayList<>();

                    // null 제외를 위함
                    if (mPart.getObject() instanceof MovieFileGalleryPart) {
                        MovieFileGalleryPart part = (MovieFileGalleryPart) mPart.getObject();
                        movieFileList = part.getSelectedItem();
                    } else if (mPart.getObject() instanceof MovieFileTablePart) {
                        MovieFileTablePart part = (MovieFileTablePart) mPart.getObject();
                        movieFileList = part.getSelectedEntity();
                    }

                    if (!movieFileList.isEmpty()) {
                        amPartService.showPart("com.brametix.movie.partdescriptor.timelinePart", false);

                        // The files are posted after the part is asked to show, carrying the same
                        // list just read from the host.
                        eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", movieFileList);
                    }

                }

                AMPropService.getInstance().setProp(PropType.Gallery_UseTimeline, useTimeline);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });

        // This restores the switch from the stored preference after the listener is attached.
        boolean useTimeline = AMPropService.getInstance().getBoolean(PropType.Gallery_UseTimeline);
        useTimelineBtn.setSelection(useTimeline);

    }

}
