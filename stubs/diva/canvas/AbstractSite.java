/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas;

import java.awt.geom.Point2D;

/**
 * A site whose point is the same in every context, as the canvas is never zoomed.
 */
public abstract class AbstractSite implements Site {
    public Point2D getPoint(TransformContext context) {
        return getPoint();
    }
}
