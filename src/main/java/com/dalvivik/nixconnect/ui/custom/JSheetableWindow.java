package com.dalvivik.nixconnect.ui.custom;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

import javax.swing.JWindow;

/**
 * An undecorated window, as the splash screen uses, that can be made translucent.
 */
public class JSheetableWindow extends JWindow {

    /**
     * Sets the window's opacity where the screen supports translucent windows; elsewhere the
     * window stays opaque.
     */
    public void setWindowAlpha(Window window, float alpha) {
        GraphicsDevice device = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        // setOpacity throws where translucency is unsupported, which is why support is checked
        // first. Only the default screen is checked, and alpha must be between 0.0 and 1.0.
        if (device.isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT)) {
            window.setOpacity(alpha);
        }
    }
}
