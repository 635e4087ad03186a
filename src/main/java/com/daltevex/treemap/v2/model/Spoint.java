/*
 * A 2D point that also serves as a node of an unbalanced binary search tree ordered by x, and of a
 * doubly linked prev/next list kept in the same x order. Insert and Delete update both structures
 * together, so walking the list visits points by increasing x. findNearest scans that list
 * outward, and each point keeps its nearest neighbour and a close list of the points whose nearest
 * it is; NNDelete hands those points to new neighbours. The rest are stamped link lists and vector
 * helpers that return new points.
 */
package com.daltevex.treemap.v2.model;

import java.util.Vector;

public final class Spoint {
   public final double x;
   public final double y;
   public Spoint next;
   public Spoint prev;
   private Spoint left;
   private Spoint right;
   private Spoint parent;
   public Spoint chnext;
   public Spoint chprev;
   private Spoint nearest;
   private Vector closeList;
   private long closestStamp;
   private Vector linkList;
   private long linkStamp;

    public Spoint(double x, double y) {
        this.x = x;
        this.y = y;
        chnext = null;
        chprev = null;
        parent = null;
        right = null;
        left = null;
        prev = null;
        next = null;
        closeList = null;
        linkList = null;
        closestStamp = 0L;
        linkStamp = 0L;
        nearest = null;
    }

    /**
     * Smaller x goes left, equal or larger goes right. The new leaf is spliced into the list next
     * to its parent, which is its in-order neighbour, so the list stays sorted. Recursion depth
     * follows tree height, since nothing rebalances. Always returns true.
     */
    public boolean Insert(Spoint point) {
        if (point.x < x) {
            if (left == null) {
                left = point;
                point.parent = this;
                point.prev = prev;
                point.next = this;
                prev = point;
                if (point.prev != null)
                    point.prev.next = point;
            } else
                left.Insert(point);
        } else if (right == null) {
            right = point;
            point.parent = this;
            point.prev = this;
            point.next = next;
            next = point;
            if (point.next != null)
                point.next.prev = point;
        } else
            right.Insert(point);
        return true;
    }

    /**
     * Follows the same path Insert would and returns the node that would become the new point's
     * parent, without changing anything.
     */
    public Spoint VirtualInsert(Spoint point) {
        Spoint last = this;
        for (Spoint node = this; node != null;) {
            last = node;
            if (point.x < node.x)
                node = node.left;
            else
                node = node.right;
        }
        return last;
    }

    /**
     * Unlinks this node from tree and list and returns what now fills its slot under the parent,
     * or null for a leaf; a caller holding this node as root would take the result as the new
     * root.
     */
    public Spoint Delete() {
        Spoint spoint;
        if (left == null && right == null) {
            if (parent != null)
                if (parent.left == this)
                    parent.left = null;
                else
                    parent.right = null;
            spoint = null;
        } else
          if (left != null && right != null) {
            // With two children the replacement is the in-order predecessor or successor, picked
            // by comparing this point's own x with its y. Either exists, because both subtrees are
            // non-empty.
            spoint = x <= y ? prev : next;
            if (parent != null)
                if (parent.left == this)
                    parent.left = spoint;
                else
                    parent.right = spoint;
            // prev and next have at most one child, which takes their old place
            Spoint child = spoint.left != null ? spoint.left : spoint.right;
            if (spoint.parent.left == spoint)
                spoint.parent.left = child;
            else
                spoint.parent.right = child;
            if (child != null)
                child.parent = spoint.parent;
            // left or right is now child when spoint was one of them
            if (left != null)
                left.parent = spoint;
            if (right != null)
                right.parent = spoint;
            // The replacement takes over this node's parent and both subtrees.
            spoint.parent = parent;
            spoint.left = left;
            spoint.right = right;
        } else {
            // With a single child, that child moves up into this node's slot.
            spoint = right == null ? left : right;
            if (parent != null)
                if (parent.left == this)
                    parent.left = spoint;
                else
                    parent.right = spoint;
            spoint.parent = parent;
        }
        // Closes the gap in the x-ordered list, then clears every link so the removed node holds
        // no stale references.
        if (prev != null)
            prev.next = next;
        if (next != null)
            next.prev = prev;
        right = null;
        left = null;
        parent = null;
        next = null;
        prev = null;
        return spoint;
    }

    /**
     * A stamp that differs from the stored one discards the old close list first, so lists from an
     * earlier pass are dropped lazily.
     */
    public void AddClosest(Spoint spoint, long stamp) {
        if (closeList == null || closestStamp != stamp) {
            closeList = new Vector(6);
            closestStamp = stamp;
        }
        closeList.addElement(spoint);
    }

    /**
     * Unstamped variant: keeps whatever close list already exists.
     */
    void addClosestPoint(Spoint spoint) {
        if (closeList == null)
            closeList = new Vector(6);
        closeList.addElement(spoint);
    }

    /**
     * Moves this point from its old nearest's close list to the close list of the point
     * findNearest now returns.
     */
    void reassignNearest() {
        if (nearest != null)
            nearest.closeList.removeElement(this);
        nearest = findNearest();
        if (nearest != null)
            nearest.addClosestPoint(this);
    }

    /**
     * Removes this point from nearest-neighbour bookkeeping: it leaves its nearest's close list,
     * and every point that had it as nearest picks a new one.
     */
    public void NNDelete() {
        if (nearest != null)
            nearest.closeList.removeElement(this);
        if (closeList != null) {
            // Each reassignNearest removes the first element, so the loop ends when the list
            // empties. If this point were still reachable in the x list, a point could find it
            // again and re-add itself, so Delete must unlink it first.
            for (; closeList.size() > 0; ((Spoint)closeList.firstElement()).reassignNearest());
        }
        nearest = null;
        closeList = null;
        closestStamp = 0L;
    }

    /**
     * Same stamp rule as AddClosest; the list grows in steps of ten.
     */
    public void AddSpheresLink(Spoint spoint, long stamp) {
        if (linkList == null || linkStamp != stamp) {
            linkList = new Vector(10, 10);
            linkStamp = stamp;
        }
        linkList.addElement(spoint);
    }

    public void AddSpheresLink(Spoint spoint) {
        if (linkList == null)
            linkList = new Vector(10, 10);
        linkList.addElement(spoint);
    }

    /**
     * Starts from a list neighbour, then scans outward both ways, stopping a direction once the
     * squared x gap alone reaches the best squared distance. Example: at (0,0) with best 4, a
     * point at x=3 gives 9>=4, so that side stops. Returns null only with no neighbours.
     */
    Spoint findNearest() {
        Spoint spoint = prev == null ? next : prev;
        if (spoint == null)
            return null;
        Spoint before = prev;
        Spoint after = next;
        double d = squaredDistance(spoint);
        for (; before != null || after != null;) {
            if (before != null) {
                double d1 = squaredDistance(before);
                if (d1 < d) {
                    d = d1;
                    spoint = before;
                }
                before = (x - before.x) * (x - before.x) >= d ? null : before.prev;
            }
            if (after != null) {
                double d2 = squaredDistance(after);
                if (d2 < d) {
                    d = d2;
                    spoint = after;
                }
                after = (x - after.x) * (x - after.x) >= d ? null : after.next;
            }
        }
        return spoint;
    }

    double squaredDistance(Spoint spoint) {
        return (spoint.x - x) * (spoint.x - x) + (spoint.y - y) * (spoint.y - y);
    }

    public double distance(Spoint spoint) {
        return Math.sqrt(squaredDistance(spoint));
    }
    
    public Spoint add(Spoint v) {
    	return new Spoint(x+v.x, y+v.y);
    }
    
    public Spoint subtract(Spoint v) {
    	return new Spoint(x-v.x, y-v.y);
    }
    
    

    public String toString() 
    {
    	
    	return Double.toString(x)+ ","+ Double.toString(y);
    }
    
    double length()
    {
    	return Math.sqrt(x*x+y*y);
    }
    
    public Spoint scale(double factor)
    {
    	return new Spoint(factor*x,factor*y);
    }
    
    /**
     * Rotates 90 degrees counter-clockwise in standard axes: (1,0) becomes (0,1).
     */
    public Spoint NormalRight()
    {
    	return new Spoint(-y,x);

    }
    
    /**
     * Rotates 90 degrees clockwise: (1,0) becomes (0,-1).
     */
    public Spoint normalLeft()
    {
    	return new Spoint(y,-x);
    }
    
    /**
     * A zero vector scales by infinity, giving NaN coordinates rather than an exception.
     */
    public Spoint Normalize()
    {
       return scale(1/length());
    }

    public Spoint Average(Spoint p1)
    {
    	return new Spoint((x+p1.x)/2,(y+p1.y)/2);
    }

    
    public Spoint Negate()
    {
    	return new Spoint(-x,-y);
    }
    
    
	/* Find the intersection point of 2 INFINITE LINES, each given by a point
	 * and a direction vector
	 * p1, p2: Points on the two lines
	 * v1, v2: Direction vectors of the two lines
	 * Return: The intersection point, or null if the lines are parallel
	 */
	public static Spoint infiniteLineIntersection(Spoint p1, Spoint v1, Spoint p2, Spoint v2) {
		double m1 = 0;
		double m2 = 0;
		// Perpendicular axis-aligned pairs are answered directly. Otherwise slopes are used, and a
		// vertical direction keeps slope 0.
		if(v1.x == 0 && v2.y == 0) { return new Spoint(p1.x, p2.y); }
		if(v1.y == 0 && v2.x == 0) { return new Spoint(p2.x, p1.y); }
		
		if(v1.x != 0) { m1 = (v1.y / v1.x); }
		if(v2.x != 0) { m2 = (v2.y / v2.x); }
		
		if(m1 == m2) { return null; }
		double b1 = p1.y - (m1 * p1.x);
		double b2 = p2.y - (m2 * p2.x);
		double x = (b2-b1)/(m1-m2);
		double y = (m1*x)+b1;
		// For a vertical line, x is fixed at its point and y comes from the other line's equation.
		// General example: p1=(0,0), v1=(1,1), p2=(0,2), v2=(1,-1) gives m1=1, m2=-1, b1=0, b2=2,
		// so x=1, y=1.
		if(v1.x == 0) { return new Spoint(p1.x, (p1.x*m2)+b2); }
		if(v2.x == 0) { return new Spoint(p2.x, (p2.x*m1)+b1); }
	    return new Spoint(x,y);
	}
	 
	
	/**
	 * Angle is in degrees, with negatives shifted by 360. Components are absolute values whose
	 * signs are set by quadrant. Example: length 2, angle 120 gives x=-1, y about 1.732.
	 */
	public static Spoint Polar2Vect(double length, double angle)
	{
		if(angle<0)
			angle = angle + 360;
		double angleinrad = toRadians(angle);
		double x = Math.abs(length*Math.cos(angleinrad));
		double y = Math.abs(length*Math.sin(angleinrad));
		if (angle>=90 && angle<=270) x = -x;
		if (angle>=180) y = -y;
		return new Spoint (x,y);
	}
	
	/**
	 * Returns degrees in [0,360): atan gives (-90,90), adding 180 covers negative x, and adding
	 * 360 lifts the fourth quadrant. Example: (-1,-1) gives 45+180=225.
	 */
	private static double polarAngle(Spoint v)
	{
		double angle;
		if (v.x == 0) { 
			if (v.y > 0) 
				angle = 90;
			else if (v.y < 0)
				angle = 270;
			else
			   // v = [0,0]
				angle = 00;
		} else {
			angle = toDegrees(Math.atan(v.y/v.x));
			if (v.x < 0) {
				angle+= 180;
			} 
			if (angle < 0)
				angle += 360;
		}
		return angle;
	}
	
	/**
	 * Unsigned angle at b between rays to a and c, folded into [0,180]. Example: a=(1,0), b=(0,0),
	 * c=(0,1) gives 0-90=-90, then 270, then 90.
	 */
	public static double angleBetweenPoints(Spoint a, Spoint b, Spoint c)
	{
		Spoint v1 = a.subtract(b);
		Spoint v2 = c.subtract(b);
		double degs = polarAngle(v1)-polarAngle(v2);
		if (degs<0)
			degs += 360;
		if (degs > 180)
			degs = 360-degs;
		return degs;
	}
	
	private static  double toRadians(double angleInDegrees) {
		return (angleInDegrees * Math.PI) / 180;
    }
	private static double toDegrees(double angleInRadians) {
		return (angleInRadians * 180) / Math.PI;
	}
}
