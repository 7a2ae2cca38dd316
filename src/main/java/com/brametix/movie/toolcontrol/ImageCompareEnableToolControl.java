/*
 * Provides an on/off switch that opens or closes the image-compare part and keeps the choice under
 * Use_Image_Compare in the shared preference service. On startup the switch takes the stored
 * value. Each toggle either hides the part or, when switched on, reads the current selection from
 * the hosting part, which may be the gallery or the table. If that selection is non-empty, it
 * shows the compare part and posts the selected files on the selected-entity topic. The new switch
 * state is stored whichever branch ran.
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
public class ImageCompareEnableToolControl {

    private Composite toolContainer;

    @Inject
    private IEventBroker eventBroker;
    @Inject
    private IAMPartService amPartService;

    /**
     * The e4 framework injects the hosting MPart and the toolbar Composite. The listener captures
     * mPart and asks it for its object on each click, so the selection is read at click time, not
     * at build time.
     */
    @PostConstruct
    public void createGui(MPart mPart, Composite parent) {

        // Zero margins and spacing in a single column let the container sit flush in the toolbar
        // slot.
        GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(parent);

        toolContainer = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(toolContainer);
        // The container grabs vertical space only and is centred horizontally, with a width hint
        // of 100. A height hint of -1 leaves the height to the layout.
        toolContainer
                .setLayoutData(GridDataFactory.fillDefaults().grab(false, true).align(SWT.CENTER, SWT.FILL).hint(100, -1).create());

        SwitchButton useImageCompareBtn = new SwitchButton(toolContainer, SWT.None);
        useImageCompareBtn.setInsideMargin(3, 1);
        useImageCompareBtn.setText("영상비교");
        useImageCompareBtn
                .setLayoutData(GridDataFactory.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.CENTER).hint(100, 20).create());

        useImageCompareBtn.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // This reads the switch state after the click has changed it.
                boolean use = useImageCompareBtn.getSelection();

                if (!use) {

                    amPartService.hidePart("com.brametix.movie.partdescriptor.ImageComparePart", false);

                } else {

                    // The list starts empty, so if the host object is neither a gallery nor a
                    // table part, the isEmpty check below fails and nothing is shown or posted.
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
                        amPartService.showPart("com.brametix.movie.partdescriptor.ImageComparePart", false);
                        // The list is posted after showPart, so the part has already been asked to
                        // show before the selection is broadcast.
                        eventBroker.post("TOPIC_BRAMETIX/SELECTED_ENTITY_ITEM", movieFileList);
                    }
                }

                AMPropService.getInstance().setProp(PropType.Use_Image_Compare, use);
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {

            }
        });

        // This syncs the switch with the stored flag after the listener is attached.
        boolean use = AMPropService.getInstance().getBoolean(PropType.Use_Image_Compare);
        useImageCompareBtn.setSelection(use);

    }

}
