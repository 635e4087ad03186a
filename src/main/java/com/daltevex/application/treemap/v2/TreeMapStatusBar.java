/*
 * Assembles a status bar holding, in the order they are added, a progress item, a path panel, a
 * logo view, a memory gauge and a resize grip. The constructor builds all five at once. The
 * progress item and path panel are kept in fields so callers can reach them through getters, and
 * the logo view is kept so it can be shown or hidden later.
 */
package com.daltevex.application.treemap.v2;

import com.jidesoft.status.MemoryStatusBarItem;
import com.jidesoft.status.ProgressStatusBarItem;
import com.jidesoft.status.ResizeStatusBarItem;
import com.jidesoft.status.StatusBar;
import com.daltevex.application.treemap.v2.presentation.implementation.PathPanel;
import com.daltevex.resources.ResourcesModel;
import com.daltevex.util.java2d.RenderingHintsModel;
import com.daltevex.util.swing.logo.Java2DLogoView;

import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;

public class TreeMapStatusBar extends StatusBar {
    private Java2DLogoView logoView;
    private final ProgressStatusBarItem progress = new ProgressStatusBarItem();
    private final PathPanel pathPanel;

    public TreeMapStatusBar(Action logoAction, ResourcesModel resourcesModel, RenderingHintsModel renderingHintsModel) {
        add(progress, "flexible");

        pathPanel = new PathPanel();

        add(pathPanel, "vary");

        // The logo takes its action, its rendering hints and the properties model from the
        // arguments, so resourcesModel must not be null here.
        logoView = new Java2DLogoView(logoAction, renderingHintsModel, resourcesModel.getPropertiesModel());
        logoView.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
        logoView.setPreferredSize(new Dimension(100, 100));
        add(logoView, "flexible");
        add(createMemoryItem(), "flexible");
        add(new ResizeStatusBarItem(), "flexible");
    }

    private MemoryStatusBarItem createMemoryItem() {
        MemoryStatusBarItem memoryUI = new MemoryStatusBarItem();
        memoryUI.setShowMaxMemory(true);
        memoryUI.setGcIcon(null);
        memoryUI.setPreferredWidth(100);
        // A press counted as a second or later click requests garbage collection; single presses
        // do nothing.
        memoryUI.addMouseListener(new MouseAdapter()
        {

            @Override
            public void mousePressed(MouseEvent e)
            {
                if(e.getClickCount() > 1)
                    System.gc();
            }
        });

        return memoryUI;
    }

    public PathPanel getPathPanel() {
        return pathPanel;
    }

    /**
     * Only toggles visibility, so the logo stays in the bar and can be shown again.
     */
    public void setLogoVisible(boolean visible) {
        logoView.setVisible(visible);
    }

    public ProgressStatusBarItem getProgress() {
        return progress;
    }
}
