package fsa;

import diva.canvas.AbstractSite;
import diva.canvas.Figure;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A site on the perimeter of a circular figure.  Given a
 * Figure and an angle, this site always returns the point on the
 * figure that is found by extending a ray from the figure's
 * center at the given angle and finding the point at
 * which this ray intersects the perimeter of the figure.
 * The figure must return a bounding box when its getBounds()
 * method is called, and the radius is assumed to be half the height of
 * the bounding box.  The normal is the current angle of the site.
 */
public class StatePerimeterSite extends AbstractSite  {


    /**
     * The angle of the site on the parent figure.
     */
    private double _angle;

    /**
     * An id for the site.  Sites with the same id on the
     * same parent must be equivalent.
     */
    private int _id;

    /**
     * The figure that owns this site.
     */
    private Figure _parentFigure;

    /**
     * Construct a perimeter site on the given figure, with the angle
     * computed from the point given by (x,y) and the center of the
     * bounding box of the given figure.
     */
    public StatePerimeterSite(Figure f, int id, double x, double y) {
	_parentFigure = f;
	_id = id;

	Rectangle2D bounds = f.getBounds();

	double cx = bounds.getCenterX();
	double cy = bounds.getCenterY();

	// atan2 returns radians in -PI..PI, the same range setNormal keeps.
	_angle = Math.atan2(y - cy, x - cx);
    }


    /**
     * Get the figure that this site is attached to.
     */
    public Figure getFigure() {
	return _parentFigure;
    }


     /**
     * Get the id of this site.
     */
    public int getID() {
	return _id;
    }


    /**
     * Get the point in the parent figure at which this site is located.
     */
    public Point2D getPoint() {
        // Bounds are read on every call, so the point follows the figure when it moves or resizes.
        Rectangle2D bounds = _parentFigure.getBounds();

        double cx = bounds.getCenterX();
        double cy = bounds.getCenterY();

	// Assuming that heightRadius is the same as widthRadius,
	// which is OK as _parentFigure is always a State and
	// States are circles (and so radius spaces in x and y and equal)
        double heightRadius = bounds.getHeight()/2;

        // Example: centre (17.5,17.5), radius 17.5 and angle 0 give (35,17.5).
        double x = cx + heightRadius * Math.cos(_angle);
        double y = cy + heightRadius * Math.sin(_angle);

        return new Point2D.Double(x, y);
    }




    /**
     * Get the x-coordinate of the point in the parent figure at which this site is located.
     */
    public double getX() {
	// Each coordinate call recomputes the whole point.
	return getPoint().getX();
    }


    /**
     * Get the y-coordinate of the point in the parent figure at which this site is located.
     */
    public double getY() {
	return getPoint().getY();
    }

    /**
     * Set the preferred normal of the link that is connecting to this site.
     * The normal is brought into the range -PI..PI and becomes the new
     * angle of the site.
     */
    public void setNormal(double normal) {
	// An unchanged normal returns early; _angle is always within -PI..PI already.
	if (normal == _angle) return;


	// Shift by whole turns into -PI..PI; for example 3*PI/2 becomes -PI/2.
	while (normal > Math.PI) {
	    normal -= 2*Math.PI;
	}

	while (normal < -Math.PI) {
	    normal += 2*Math.PI;
	}

	_angle = normal;

    }

    /**
     * Get the normal of this site, from the circle center toward the point.
     */
    public double getNormal() {
	return _angle;
    }

}
