/*
 * Shared colour settings for the player's dark theme. One method styles a chip button with a dark
 * base, white text and gold hover, another gives action chips a brown fill, and a getter returns
 * the same background colour.
 */
package com.brametix.vlcplayer.helper;

import com.brametix.nebula.chips.Chips;
import com.brametix.ui.AMColor;

import org.eclipse.swt.graphics.Color;

public class DesignHelper {

    /**
     * Public and mutable: changing these three values alters the background used by
     * setChipButtonColor and getBackColor.
     */
    public static int BACK_R = 20;
    public static int BACK_G = 20;
    public static int BACK_B = 20;

    public static void setChipButtonColor(Chips c) {
        c.setBackground(AMColor.getColor(BACK_R, BACK_G, BACK_B));
        c.setForeground(AMColor.getColor(255, 255, 255));
        c.setChipsBackground(AMColor.getColor(40, 35, 40));
        c.setHoverBackground(AMColor.getColor(200, 150, 10));
        c.setPushedStateBackground(AMColor.getColor(40, 35, 40));
    }

    public static void setActionChipColor(Chips c) {
        c.setChipsBackground(AMColor.getColor(120, 97, 73));
        c.setPushedStateBackground(AMColor.getColor(120, 97, 73));
        c.setForeground(AMColor.getColor(220, 220, 220));
    }
    
    public static Color getBackColor() {
        return AMColor.getColor(BACK_R, BACK_G, BACK_B);
    }

}
