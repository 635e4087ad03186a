/*
 * Shows the path from the tree-map root to the currently probed node as a row of bordered labels
 * separated by arrow icons. Each probing change restarts a short single-shot Swing timer, so a
 * burst of changes rebuilds the labels once, 30 ms after the last change. Each rebuild removes all
 * children, collects the probed node's ancestor chain, keeps the prefix that all collected paths
 * share, leaves out the root, and adds one label per remaining node. The preferred height comes
 * from a dummy label measured in the constructor.
 */
package com.daltevex.application.treemap.v2.presentation.implementation;

import com.jidesoft.icons.JideIconsFactory;
import com.jidesoft.swing.PartialLineBorder;
import com.daltevex.selection.SingleSelection;
import com.daltevex.selection.SingleSelectionListener;
import com.daltevex.selection.implementation.SingleSelectionEvent;
import com.daltevex.treemap.v2.model.AbstractMTreeMapNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class PathPanel extends JPanel {
  private final Timer repaintTimer;
  private SingleSelection<AbstractMTreeMapNode> probingModel;
  private static final ImageIcon separatorIcon = JideIconsFactory.getImageIcon("jide/direction_right.gif");
  private final Dimension basePreferredSize;
  private final SingleSelectionListener<AbstractMTreeMapNode> probingListener = new SingleSelectionListener<AbstractMTreeMapNode>() {
    public void selectionChanged(SingleSelectionEvent<AbstractMTreeMapNode> event) {
      restartTimer();
    }
  };

  public PathPanel() {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    // The timer action runs on the event dispatch thread, where the child components are rebuilt.
    repaintTimer = new Timer(30, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        rebuildPath();
      }
    });
    repaintTimer.setRepeats(false);
    repaintTimer.setCoalesce(true);

    // The dummy label exists only to measure the height of a one-line label; rebuildPath below
    // removes it.
    addLabel("Dummy");
    basePreferredSize = super.getPreferredSize();

    setOpaque(false);

    rebuildPath();
  }

  private void restartTimer() {
    repaintTimer.restart();
  }

  public void setProbingModel(SingleSelection<AbstractMTreeMapNode> model) {
    // The listener moves from the previous model to the given one.
    if (probingModel != null) {
      probingModel.removeSingleSelectionListener(probingListener);
    }
    this.probingModel = model;
    // Requires a non-null model.
    probingModel.addSingleSelectionListener(probingListener);
  }

  private void rebuildPath() {
    removeAll();
    List<Object[]> paths = new ArrayList<Object[]>();


    // Only an active probe contributes a path, so a missing or inactive model leaves the panel
    // empty.
    if (probingModel != null && probingModel.isActive()) {
      List<Object> path = new ArrayList<Object>();
      AbstractMTreeMapNode node = probingModel.getSelected();
      // Walks the parent links up to the root, inserting each node at the front so the list runs
      // from the root to the probed node; the selected node must be non-null while the model is
      // active.
      do {
        path.add(0, node);
        node = node.getParent();
      } while (node != null);
      paths.add(path.toArray());
    }

    // Find common ancestors
    List<AbstractMTreeMapNode> commonElements = new ArrayList<AbstractMTreeMapNode>();
    AbstractMTreeMapNode commonElement;
    int commonIndex = 0;
    if (paths.size() > 0) {
      boolean commonElementFound = true;
      // Advances one index at a time while every path has an element at that index and all of
      // those elements are the same object. For example, paths root,a,b and root,a,c share root
      // and a, and only a is kept because index 0 is skipped.
      do {
        commonElement = null;
        for (Object[] path : paths) {
          commonElementFound &= path.length > commonIndex;
          if (commonElementFound) {
            if (commonElement == null) {
              commonElement = (AbstractMTreeMapNode) path[commonIndex];
            } else if (commonElement != path[commonIndex]) {
              commonElementFound = false;
            }
          }
        }
        if (commonElementFound && commonIndex > 0) { //the root node does not count
          commonElements.add(commonElement);
        }
        commonIndex++;
      } while (commonElementFound);
    }

    // Separators are placed only between labels, never after the last one.
    for (int i = 0; i < commonElements.size(); i++) {
      AbstractMTreeMapNode node = commonElements.get(i);
      addLabel(node.getLabelName());
      if (i < commonElements.size() - 1) {
        add(new JLabel(separatorIcon));
      }
    }

    validate();
    repaint();
  }

  private void addLabel(String text) {
    JLabel label = new JLabel(text) {
      @Override
      public Dimension getMinimumSize() {
        Dimension d = getPreferredSize();
        return new Dimension(0, d.height);
      }
    };
    label.setBorder(BorderFactory.createCompoundBorder(new PartialLineBorder(Color.gray, 1, true), BorderFactory.createEmptyBorder(2, 2, 2, 2)));

    add(label);
  }

  @Override
  public Dimension getPreferredSize() {
    // Minimal width; height taken from the initial dummy label
    return new Dimension(1, basePreferredSize.height);
  }

}
