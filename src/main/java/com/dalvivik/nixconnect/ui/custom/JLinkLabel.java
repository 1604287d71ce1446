package com.dalvivik.nixconnect.ui.custom;

import com.dalvivik.nixconnect.util.Util;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * A label shown as a link that opens its URL in the browser when clicked.
 */
public class JLinkLabel extends JLabel {

    public JLinkLabel(String text, String url) {
        // Escaping & and < makes the text show literally in the HTML label. The anchor's href is
        // empty; the mouse listener is what opens url.
        super("<html><a href=\"\">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</a></html>");
        setToolTipText(url);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                Util.displayInBrowser(url);
            }
        });
    }
}
