/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas;

import java.awt.geom.Point2D;

/**
 * Where one end of a connector attaches: a point on a figure, or a free point when getFigure is
 * null. The normal is the direction in which the connector leaves.
 */
public interface Site {
    double getX();

    double getY();

    double getNormal();

    void setNormal(double normal);

    Point2D getPoint();

    Point2D getPoint(TransformContext context);

    Figure getFigure();

    int getID();
}
