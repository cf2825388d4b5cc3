/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.connector;

import diva.canvas.AbstractSite;
import diva.canvas.Figure;
import diva.canvas.FigureLayer;

import java.awt.geom.Point2D;

/**
 * A free point on a layer, not attached to any figure. The canvas is never zoomed, so the layer
 * adds nothing to the point.
 */
public class AutonomousSite extends AbstractSite {
    private double _x;
    private double _y;

    public AutonomousSite(FigureLayer layer, double x, double y) {
        _x = x;
        _y = y;
    }

    public Figure getFigure() {
        return null;
    }

    public int getID() {
        return 0;
    }

    public Point2D getPoint() {
        return new Point2D.Double(_x, _y);
    }

    public double getX() {
        return _x;
    }

    public double getY() {
        return _y;
    }

    public double getNormal() {
        return 0;
    }

    public void setNormal(double normal) {
    }
}
