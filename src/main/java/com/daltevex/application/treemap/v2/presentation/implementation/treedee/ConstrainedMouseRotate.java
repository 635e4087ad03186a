/*
 * Turns left-button mouse drags into rotations of a Java 3D transform group, about one axis at a
 * time. The horizontal and vertical size of each drag step goes into a ten-slot ring, and
 * whichever direction has the larger total decides between a turn about Y and a tilt about X. The
 * rotation is applied on top of the group's current transform. Its translation is taken out first
 * and put back afterwards, so the object turns in place. processStimulus gathers events from
 * either wakeup source, passes them to handleMouseEvent and then re-arms the behavior.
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
import javax.vecmath.Matrix4d;
import javax.vecmath.Vector3d;

public class ConstrainedMouseRotate extends MouseBehavior {
	/**
	 * Angles for the current step only, in radians, not running totals; each drag event sets them
	 * from its own delta.
	 */
	private double x_angle, y_angle;
	/**
	 * Radians per pixel of drag; initialize negates both factors when INVERT_INPUT is set.
	 */
	private double x_factor = .03;
    private double y_factor = .03;

    /**
     * The axis recent drags favour; it flips only when the other axis's total becomes strictly
     * larger, so a tie keeps the current choice.
     */
    private boolean horizontalDominant = false;
    /**
     * Number of recent drag steps weighed when picking the dominant axis.
     */
    private static int historySize = 10;
    /**
     * Ring buffers of absolute per-event deltas that start as zeros, so the early sums count fewer
     * real moves.
     */
    private int[] xHistory = new int[historySize];
    private int[] yHistory = new int[historySize];
    private int historyIndex = 0;

    private MouseBehaviorCallback callback  = null;
	
	public ConstrainedMouseRotate() {
		// Flags 0 means neither INVERT_INPUT nor MANUAL_WAKEUP is set, so a drag rotates only
		// while a button is held.
		super(0);
	}

	public void initialize() {
		super.initialize();
		x_angle = 0.0;
		y_angle = 0.0;
		// The invert flag switches the multiplication order in handleMouseEvent, and the sign
		// change reverses the drag direction.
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
                    // Only the newest AWT event in the batch is handled; earlier entries in the
                    // array are skipped.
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

                        // Events are removed under the lock, but handleMouseEvent runs after the
                        // lock is released, so the queue can be posted to in the meantime.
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
        // Without registering again, the behavior would not be woken for later mouse events.
        wakeupOn (mouseCriterion);
    }
	
	void handleMouseEvent(MouseEvent evt) {
		int id;
		int dx, dy;
		
		// Lets the base class update buttonPress and wakeUp before they are tested.
		processMouseEvent(evt);
		
		if ((buttonPress && ((flags & MANUAL_WAKEUP) == 0)) ||
			(wakeUp && ((flags & MANUAL_WAKEUP) != 0))) {
            id = evt.getID();
            // AWT reports right- and middle-button drags with the meta and alt modifiers set, so
            // only plain left-button drags rotate.
            if ((id == MouseEvent.MOUSE_DRAGGED) && (!evt.isMetaDown() && !evt.isAltDown())) {

				x = evt.getX();
				y = evt.getY();
				
				dx = x - x_last;
				dy = y - y_last;

                // Overwrites the oldest slot; e.g. after ten steps of (4,0), a step of (1,3) gives
                // xSum 37 and ySum 3, so horizontal stays dominant.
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
					// Vertical movement drives the X-axis tilt and horizontal movement the Y-axis
					// turn; e.g. dx 10 at 0.03 gives 0.3 radians.
					x_angle = dy * y_factor;
					y_angle = dx * x_factor;

                    // The non-dominant rotation is set to identity so each step turns about one
                    // axis only.
                    if (horizontalDominant) {
					    transformX.rotX(0.0);
                        transformY.rotY(y_angle);
                    } else {
                        transformX.rotX(x_angle);
                        transformY.rotY(0.0);
                    }

					transformGroup.getTransform(currXform);

                    // Saves the full matrix so its translation column (m03, m13, m23) can be
                    // restored after rotating.
                    Matrix4d oldMatrix = new Matrix4d();
                    currXform.get(oldMatrix);
                    // With the translation zeroed, multiplying by a rotation turns the object
                    // without also swinging its position around.
                    currXform.setTranslation(new Vector3d(0.0, 0.0, 0.0));

                    // Post-multiplying applies the step in the object's own frame, pre-multiplying
                    // applies it in the parent's frame.
                    if (invert) {
						currXform.mul(currXform, transformX);
						currXform.mul(currXform, transformY);
					}
					else {
						currXform.mul(transformX, currXform);
						currXform.mul(transformY, currXform);
					}

                    Vector3d translation = new Vector3d(oldMatrix.m03, oldMatrix.m13, oldMatrix.m23);
                    currXform.setTranslation(translation);

					transformGroup.setTransform(currXform);

					transformChanged(currXform);

					if (callback != null)
						callback.transformChanged(MouseBehaviorCallback.ROTATE, currXform);
				}
				else{
					// Skip the first rotate to come from mouse1
					reset = false;
				}
				
				// The next drag measures its delta from here, and a button press below resets the
				// point so a new drag starts from where it was pressed.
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
	public void setupCallback(MouseBehaviorCallback callback) {
		this.callback = callback;
	}
}
