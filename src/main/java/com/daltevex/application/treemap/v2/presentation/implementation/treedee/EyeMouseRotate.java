/*
 * Turns left-button mouse drags into an orientation for a Java 3D transform group. The tilt about
 * X and the turn about Y are kept as running totals, and the transform is rebuilt from them on
 * each step. As in ConstrainedMouseRotate, a ten-slot ring of recent drag sizes picks which axis a
 * drag moves, and processStimulus passes AWT or posted events to handleMouseEvent. The tilt is
 * clamped between 0 and a fixed upper bound, while the turn has no limit.
 */
package com.daltevex.application.treemap.v2.presentation.implementation.treedee;

import com.sun.j3d.utils.behaviors.mouse.MouseBehavior;
import com.sun.j3d.utils.behaviors.mouse.MouseBehaviorCallback;

import java.awt.AWTEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.media.j3d.Transform3D;
import javax.media.j3d.WakeupCriterion;
import javax.media.j3d.WakeupOnAWTEvent;
import javax.media.j3d.WakeupOnBehaviorPost;

public class EyeMouseRotate extends MouseBehavior {
    /**
     * Increments for the current event only; the running totals live in x_angle and y_angle.
     */
    private double y_rotation;
	private double x_rotation;
    /**
     * Starting tilt in radians; it stays 0 with the no-argument constructor, and initialize copies
     * it into x_angle.
     */
    private double initial_x_rotation;
	/**
	 * Running totals in radians; these alone define the transform written to the group.
	 */
	private double x_angle, y_angle;
	private double x_factor = .03;
    private double y_factor = .03;

    /**
     * Dominant axis, switched only when the other axis's history sum becomes strictly larger.
     */
    private boolean horizontalDominant = false;
    private static int historySize = 10;
    private int[] xHistory = new int[historySize];
    private int[] yHistory = new int[historySize];
    private int historyIndex = 0;

    private MouseBehaviorCallback callback  = null;
	
	public EyeMouseRotate() {
		super(0);
	}

    public EyeMouseRotate(double initial_x) {
        super(0);
        initial_x_rotation = initial_x;
    }

	/**
	 * Calling this again resets the orientation to the starting tilt with no turn; a starting tilt
	 * outside the clamp range is corrected only on the next vertical drag.
	 */
	public void initialize() {
		super.initialize();
		x_rotation = 0.0;
		y_rotation = 0.0;
        x_angle = initial_x_rotation;
		y_angle = 0.0;
		// Negating both factors reverses the direction in which drags turn and tilt.
		if((flags & INVERT_INPUT) == INVERT_INPUT){
			invert = true;
			x_factor *= -1;
			y_factor *= -1;
		}
	}
	
	public double getXFactor(){
		return x_factor;
	}

	
	public double getYFactor(){
		return y_factor;
	}
	
	public void setFactor(double factor){
		y_factor = x_factor = factor;
	}
	
	
	public void setFactor(double xFactor, double yFactor){
		x_factor = xFactor;
		y_factor = yFactor;
	}

    @Override
    public void processStimulus(Enumeration criteria) {
        WakeupCriterion wakeup;
        AWTEvent[] events;
        MouseEvent evt;

        while (criteria.hasMoreElements()) {
            wakeup = (WakeupCriterion) criteria.nextElement();
            if (wakeup instanceof WakeupOnAWTEvent) {
                events = ((WakeupOnAWTEvent)wakeup).getAWTEvent();
                if (events.length > 0) {
                    // Only the newest event in the AWT batch is handled.
                    evt = (MouseEvent) events[events.length-1];
                    handleMouseEvent(evt);
                }
            } else if (wakeup instanceof WakeupOnBehaviorPost) {
                // Drains the posted queue one event per pass, merging each run of consecutive
                // drags into its last drag.
                while (true) {
                    // access to the queue must be synchronized
                    synchronized (mouseq) {
                        if (mouseq.isEmpty()) break;

                        evt = (MouseEvent) mouseq.remove(0);
                        // consolidate MOUSE_DRAG events
                        while ((evt.getID() == MouseEvent.MOUSE_DRAGGED) &&
                                !mouseq.isEmpty() &&
                                (((MouseEvent)mouseq.get(0)).getID() == MouseEvent.MOUSE_DRAGGED))  {
                            evt = (MouseEvent) mouseq.remove(0);
                        }
                    }

                    handleMouseEvent(evt);
                }  // while (true)
            }
        }  // while (criteria...
        // Registers again so that later mouse events still wake the behavior.
        wakeupOn (mouseCriterion);
    }
	
	void handleMouseEvent(MouseEvent evt) {
		int id;
		int dx, dy;
		
		processMouseEvent(evt);
		
		// Without MANUAL_WAKEUP a button must be held; with it, the wakeUp flag maintained by the
		// base class decides.
		if ((buttonPress && ((flags & MANUAL_WAKEUP) == 0)) ||
			(wakeUp && ((flags & MANUAL_WAKEUP) != 0))) {
            id = evt.getID();
            if ((id == MouseEvent.MOUSE_DRAGGED) && (!evt.isMetaDown() && !evt.isAltDown())) {

				x = evt.getX();
				y = evt.getY();
				
				dx = x - x_last;
				dy = y - y_last;

                // Overwrites the oldest slot, so the sums always cover the last ten drag events,
                // counting zeros until the ring has filled.
                xHistory[historyIndex] = Math.abs(dx);
                yHistory[historyIndex] = Math.abs(dy);
                historyIndex++;
                if (historyIndex >= historySize) {
                    historyIndex = 0;
                }

                int xSum = 0;
                int ySum = 0;
                for (int xValue : xHistory) {
                    xSum += xValue;
                }

                for (int yValue : yHistory) {
                    ySum += yValue;
                }

                if (horizontalDominant) {
                    if (ySum > xSum) {
                        horizontalDominant = false;
                    }
                } else {
                    if (xSum > ySum) {
                        horizontalDominant = true;
                    }
                }

				if (!reset) {
                    if (horizontalDominant) {
					    // Horizontal drags add to the turn; e.g. dx 20 at 0.03 adds 0.6 radians to
					    // y_angle.
					    y_rotation = dx * x_factor;
					    y_angle += y_rotation;
                    } else {
                        x_rotation = dy * y_factor;
                        // Vertical drags add to the tilt; e.g. dy -5 at 0.03 subtracts 0.15
                        // radians before clamping.
                        x_angle += x_rotation;
                        // keep the tilt just below a right angle
                        x_angle = Math.min(x_angle, 1.5550883635269477);
                        // The lower clamp holds the tilt at 0 however far the drag continues in
                        // that direction.
                        x_angle = Math.max(x_angle, 0);
                    }

					
					// Set the rotation and transform into objects
					currXform.setIdentity();
					transformX.rotX(x_angle);
					// The product is rotX·rotY, so points are turned about Y first and then tilted
					// about X, which keeps the tilt axis fixed however far the object has turned.
					currXform.mul(currXform,transformX);
					transformY.rotY(y_angle);
					currXform.mul(currXform,transformY);
					
                    // Any translation the group held before is replaced, because currXform was
                    // rebuilt from identity.
                    transformGroup.setTransform(currXform);
					transformChanged( currXform);

					if (callback != null)
						callback.transformChanged( MouseBehaviorCallback.ROTATE, currXform);
				}
				else{
					// Skip the first rotate to come from mouse1
					reset = false;
				}
				
				// The next drag measures its delta from this point, and a button press below
				// resets it so a new drag starts where it was pressed.
				x_last = x;
				y_last = y;
			}
			else if (id == MouseEvent.MOUSE_PRESSED) {
				x_last = evt.getX();
				y_last = evt.getY();
			}
		}
	}
	
	/**
	 * Override this method to handle transform changes
	 * from this behavior.
	 * @param t3d The new transform.
	 */
	public void transformChanged(Transform3D t3d){
		
	}

	
	// Setup the callback method
	public void setupCallback( MouseBehaviorCallback callback) {
		this.callback = callback;
	}
}
