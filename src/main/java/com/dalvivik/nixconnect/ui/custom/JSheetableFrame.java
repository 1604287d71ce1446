package com.dalvivik.nixconnect.ui.custom;

import javax.swing.JFrame;

/**
 * The application frame UIFactory hands out where no platform-specific frame is needed.
 */
public class JSheetableFrame extends JFrame {
}
