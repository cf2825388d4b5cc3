/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.manipulator;

import diva.canvas.AbstractFigure;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A small square the user drags to move a point of another figure; it stands where that point
 * is now.
 */
public abstract class GrabHandle extends AbstractFigure {
    private double _size = 4;

    /** The point the handle stands on. */
    protected abstract Point2D getLocation();

    public Shape getShape() {
        Point2D p = getLocation();
        return new Rectangle2D.Double(p.getX() - _size, p.getY() - _size, 2 * _size, 2 * _size);
    }

    public void paint(Graphics2D g) {
        g.setPaint(Color.blue);
        g.fill(getShape());
    }

    public void translate(double x, double y) {
    }
}
