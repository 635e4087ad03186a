package com.daltevex.jdaf;

import com.daltevex.util.swing.window.SplashPanel;
import com.jidesoft.app.framework.ApplicationLifecycleAdapter;
import com.jidesoft.app.framework.ApplicationLifecycleEvent;

import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Application listener that shows the splash panel centred on the screen, above the windows, when
 * the application starts opening, and closes it after the given time.
 */
public class Splash extends ApplicationLifecycleAdapter {

    private final SplashPanel splashPanel;
    private final int duration;

    /**
     * @param duration how long the splash shows, in milliseconds
     */
    public Splash(SplashPanel splashPanel, int duration) {
        this.splashPanel = splashPanel;
        this.duration = duration;
    }

    @Override
    public void applicationOpening(ApplicationLifecycleEvent event) {
        // Deferred to the event dispatch thread, where Swing windows must be built. The opening
        // event may arrive on another thread.
        SwingUtilities.invokeLater(() -> {
            final JWindow window = new JWindow();
            window.getContentPane().add(splashPanel);
            window.pack();
            // A null component centres the window on the screen.
            window.setLocationRelativeTo(null);
            window.setAlwaysOnTop(true);
            window.setVisible(true);
            // The Swing timer fires on the event dispatch thread, so the dispose needs no
            // hand-off.
            final Timer timer = new Timer(duration, e -> window.dispose());
            // One shot: the window is disposed exactly once.
            timer.setRepeats(false);
            timer.start();
        });
    }
}
