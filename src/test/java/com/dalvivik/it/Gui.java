/*
 * Test helpers that find Swing components in the running client's windows and act on them. onEdt
 * runs a query on the event dispatch thread and hands back its value or exception. waitUntil and
 * window poll through it, all searches the component tree, and click finds a button that way and
 * then clicks it later on the event thread.
 */
package com.dalvivik.it;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/** Finds and drives the real Swing components of the running client, on the event thread. */
public final class Gui {
    private Gui() {}

    public static <T> T onEdt(Callable<T> task) throws Exception {
        // invokeAndWait cannot be called from the event thread itself, so there the task runs
        // directly.
        if (SwingUtilities.isEventDispatchThread()) {
            return task.call();
        }
        // The task's value and exception are carried out of the Runnable through these references,
        // then the exception is rethrown on the caller's thread.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (Exception ex) {
                error.set(ex);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    public static void waitUntil(String what, int seconds, Callable<Boolean> condition) throws Exception {
        // Polls every 200 ms, each check running on the event thread; a condition that throws ends
        // the wait with that exception instead of a timeout.
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < deadline) {
            if (onEdt(condition)) {
                return;
            }
            Thread.sleep(200);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Depth-first with parents before children; a matching container is both added and searched,
     * so nested matches are all returned.
     */
    public static <T extends Component> List<T> all(Container root, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                found.add(type.cast(c));
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type, test));
            }
        }
        return found;
    }

    /** The showing window whose title is title, once it appears. */
    public static Window window(String title, int seconds) throws Exception {
        AtomicReference<Window> found = new AtomicReference<>();
        waitUntil("window " + title, seconds, () -> {
            for (Window w : Window.getWindows()) {
                // Only dialogs and frames carry titles here; other windows get null and never
                // match.
                String t = w instanceof java.awt.Dialog ? ((java.awt.Dialog) w).getTitle()
                        : w instanceof java.awt.Frame ? ((java.awt.Frame) w).getTitle() : null;
                if (w.isShowing() && title.equals(t)) {
                    found.set(w);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    /** Clicks the showing button with this text (or tooltip) inside root. */
    public static void click(Container root, String text) throws Exception {
        // If several showing buttons qualify, the first in tree order is taken.
        AbstractButton button = onEdt(() -> all(root, AbstractButton.class,
                b -> b.isShowing() && (text.equals(b.getText()) || text.equals(b.getToolTipText())))
                .stream().findFirst().orElse(null));
        if (button == null) {
            fail("no button '" + text + "' showing");
        }
        // invokeLater rather than invokeAndWait, so a click that opens a modal dialog does not
        // block the test thread; callers must wait for any effect themselves.
        SwingUtilities.invokeLater(button::doClick);
    }
}
