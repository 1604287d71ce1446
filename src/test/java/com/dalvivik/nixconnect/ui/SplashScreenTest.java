/*
 * Starts a splash screen, stops it after a short pause, and waits until it reports itself not
 * visible.
 */
package com.dalvivik.nixconnect.ui;

import com.dalvivik.it.Gui;

import org.junit.jupiter.api.Test;

class SplashScreenTest {

    @Test
    void stopHidesASplashThatHasNoRamp() throws Exception {
        SplashScreen splash = new SplashScreen("", 14, 0.7f, 15.0f, 0);
        splash.setSize(270, 270);
        splash.start();
        // Pauses so that stop acts on a splash that has already started running.
        Thread.sleep(100);
        splash.stop();

        Gui.waitUntil("the splash to hide", 3, () -> !splash.isVisible());
    }
}
