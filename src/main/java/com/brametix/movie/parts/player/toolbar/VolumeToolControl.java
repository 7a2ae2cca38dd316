/*
 * Volume slider for the preview player. It starts at the stored preview volume and spans 0 to 200.
 * On each selection it posts a VolumeEvent carrying the raw slider value on the preview-player
 * topic. The listener captures the broker, so the control acts only through events and keeps no
 * reference to the player.
 */
package com.brametix.movie.parts.player.toolbar;

import com.brametix.model.preferences.AMPropService;
import com.brametix.nebula.nebulaslider.NebulaSliderCustom;
import com.brametix.ui.AMColor;
import com.brametix.vlcplayer.events.VolumeEvent;

import javax.annotation.PostConstruct;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public class VolumeToolControl {

    @PostConstruct
    public void createGui(Composite parent, IEventBroker eventBroker) {
        
        int volume = AMPropService.getInstance().getPreviewVolume();
        
        GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(parent);

        Color barColor2 = AMColor.getColor(200, 200, 200);
        Color barSelectionColor2 = AMColor.getColor(174,237,130);
        Color selectorColor2 = AMColor.getColor(93,153,51);

        NebulaSliderCustom slider = new NebulaSliderCustom(parent, SWT.NONE, barColor2, barSelectionColor2, selectorColor2);
        slider.setMinimum(0);
        // For example, the midpoint 100 is posted as VolumeEvent(100), and the receiver decides
        // how that number maps to loudness.
        slider.setMaximum(200);
        slider.setValue(volume);

        slider.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                int value = slider.getValue();
                
                VolumeEvent volumeEvent = new VolumeEvent(value);
                
                eventBroker.post("TOPIC_BRAMETIX/Player/PreviewPlayer", volumeEvent);
            }
        });

        // The width hint of 60 keeps the slider narrow in the toolbar, while its height fills the
        // row and it is centred vertically.
        slider.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).align(SWT.BEGINNING, SWT.CENTER).hint(60, -1).create());
    }
}
