/*
 * Position slider for the preview player. At creation it takes the player from the hosting part,
 * builds a slider from 0 to 10000 and starts a tick service that calls onTick. Moving the slider
 * turns its value into a fraction from 0 to 1 and seeks the player. On each tick while the player
 * is playing, the current position is read and pushed back to the slider on the UI thread.
 */
package com.brametix.movie.parts.player.toolbar;

import com.brametix.movie.parts.player.IPreviewPlayer;
import com.brametix.nebula.nebulaslider.NebulaSliderCustom;
import com.brametix.ui.AMColor;
import com.brametix.vlcplayer.helper.TickListener;
import com.brametix.vlcplayer.helper.TickService;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlayToolControl implements TickListener {

    private static final Logger logger = LoggerFactory.getLogger(PlayToolControl.class);

    @Inject
    private UISynchronize sync;

    IPreviewPlayer player;

    NebulaSliderCustom slider;

    TickService tickService = new TickService();

    @PostConstruct
    public void createGui(MPart mPart, Composite parent) {

        // If the part's object is not a preview player, no widgets are built and the tick service
        // is not started, so the player stays null and onTick does nothing.
        if (mPart.getObject() instanceof IPreviewPlayer) {
            player = (IPreviewPlayer) mPart.getObject();
            
            tickService.start(this);
            
            GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(parent);
            Composite c = new Composite(parent, SWT.NONE);
            GridLayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).numColumns(1).applyTo(c);
            c.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.CENTER).create());
    
            Color barColor = AMColor.getColor(200, 200, 200);
            Color barSelectionColor = AMColor.getColor(41, 128, 185);
            Color selectorColor = AMColor.getColor(22, 99, 166);
    
            slider = new NebulaSliderCustom(c, SWT.NONE, barColor, barSelectionColor, selectorColor);
            slider.setMinimum(0);
            // With 10000 steps the position has a resolution of 0.01 percent, and the same factor
            // is used in both directions.
            slider.setMaximum(10000);
            slider.setValue(0);
    
            slider.addSelectionListener(new SelectionAdapter() {
    
                @Override
                public void widgetSelected(SelectionEvent e) {
    
                    int value = slider.getValue();
                    // value is move pos rate
                    float movePos = value / 10000f;
                    // For example, a slider value of 2500 gives 0.25, which seeks to a quarter of
                    // the media.
                    player.setPosition(movePos);
                }
            });
    
            slider.setLayoutData(GridDataFactory.fillDefaults().grab(false, true).align(SWT.BEGINNING, SWT.CENTER).hint(110, -1).create());
        }
    }

    @PreDestroy
    public void preDestroy() {
        tickService.stop();
    }

    @Override
    public void onTick() {
        
        if (player != null && player.getMediaPlayer() != null&& player.getMediaPlayer().status().isPlaying()) {
            
            // The position is read on the tick's thread, and only the slider update is queued to
            // the UI thread through asyncExec.
            float pPos = player.getPosition();
    
            sync.asyncExec(() -> {
    
                int sliderVal = (int) (pPos * 10000);
    
                // For example, a position of 0.4 becomes 4000 and is shown, while a position
                // outside 0–1 such as -1 gives -10000 and is only logged.
                if (sliderVal >= 0 && sliderVal <= 10000) {
    
                    // Guards against the slider being disposed between the tick and the queued UI
                    // run.
                    if (!slider.isDisposed()) {
                        slider.setValue(sliderVal);
                    }
    
                } else {
                    logger.error("play slider value error : " + sliderVal);
                }
            });
        }
    }

}
