package com.dalvivik.nixconnect.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class SplashScreenTest {

    @Test
    void stopHidesASplashThatHasNoRamp() throws InterruptedException {
        SplashScreen splash = new SplashScreen("", 14, 0.7f, 15.0f, 0);
        splash.setSize(270, 270);
        splash.start();
        Thread.sleep(100);
        splash.stop();

        long deadline = System.currentTimeMillis() + 3000;
        while (splash.isVisible() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertFalse(splash.isVisible());
    }
}
