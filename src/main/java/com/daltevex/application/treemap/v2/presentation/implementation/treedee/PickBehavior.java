/*
 * Java 3D behavior that, when woken by a mouse move or press, picks the closest shape under the
 * pointer and makes the node stored as user data on its transform group the probed node of the
 * tree map model. initialize registers the wakeup condition, and processStimulus registers it
 * again after each event, because a behavior wakes once per wakeupOn call. Only moves select a
 * node; presses wake the behavior without selecting anything.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treedee;

import com.sun.j3d.utils.picking.PickCanvas;
import com.sun.j3d.utils.picking.PickResult;
import com.sun.j3d.utils.picking.PickTool;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Behavior;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.media.j3d.WakeupOr;

public class PickBehavior<N> extends Behavior {
    private WakeupOr wakeupCriterion;
    private PickCanvas pickCanvas;
    private TreeDeeModel<N> model;

    public PickBehavior(Canvas3D canvas, BranchGroup root, TreeDeeModel<N> model) {
        this.model = model;

        pickCanvas = new PickCanvas(canvas, root);
        // A tolerance of 0 picks along a ray through the pointer rather than a cone, so only
        // shapes directly under it count.
        pickCanvas.setTolerance(0);
    }

    @Override
    public void initialize() {
        WakeupCriterion[] criterionArray = new WakeupCriterion[2];
        criterionArray[0] = new WakeupOnAWTEvent(MouseEvent.MOUSE_MOVED);
        criterionArray[1] = new WakeupOnAWTEvent(MouseEvent.MOUSE_PRESSED);

        wakeupCriterion = new WakeupOr(criterionArray);
        wakeupOn(wakeupCriterion);
    }

    @Override
    public void processStimulus(Enumeration aEnumeration) {
        AWTEvent[] aEventArray = null;

        while (aEnumeration.hasMoreElements()) {
            WakeupCriterion lCriterion = (WakeupCriterion) aEnumeration.nextElement();

            if (lCriterion instanceof WakeupOnAWTEvent) {
                WakeupOnAWTEvent lAwtCriterion = (WakeupOnAWTEvent) lCriterion;

                // Keeps the events of the last AWT criterion in the enumeration; only the first of
                // those events is handled.
                aEventArray = lAwtCriterion.getAWTEvent();
            }
        }

        if (aEventArray[0] instanceof MouseEvent) {
            MouseEvent lMouseEvent = (MouseEvent) aEventArray[0];

            selectPickedNode(lMouseEvent);
        }

        wakeupOn(wakeupCriterion);
    }

    private void selectPickedNode(MouseEvent e) {
        if (e.getID() == MouseEvent.MOUSE_MOVED) {
            pickCanvas.setShapeLocation(e.getX(), e.getY());
            // Geometry mode tests the shapes' actual geometry instead of their bounds.
            pickCanvas.setMode(PickTool.GEOMETRY);

            PickResult pickResult = pickCanvas.pickClosest();

            if (pickResult != null) {
                // Takes the transform group from the picked path; the tree map node is read from
                // its user data.
                TransformGroup pickedTransformGroup = (TransformGroup) pickResult.getNode(PickResult.TRANSFORM_GROUP);

                if (pickedTransformGroup != null) {
                    N node = (N) pickedTransformGroup.getUserData();
                    if (node != null) {
                        model.getTreeMapModel().getProbingSelection().setSelected(node);
                    }
                }
            }
        }
    }
}
