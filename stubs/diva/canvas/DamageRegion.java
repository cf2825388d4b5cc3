/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas;

import java.awt.geom.Rectangle2D;

/**
 * An area of the canvas that needs repainting.
 */
public class DamageRegion {
    private Rectangle2D _bounds;

    private DamageRegion(Rectangle2D bounds) {
        _bounds = bounds;
    }

    public static DamageRegion createDamageRegion(TransformContext context,
                                                  double x, double y, double w, double h) {
        return new DamageRegion(new Rectangle2D.Double(x, y, w, h));
    }

    public Rectangle2D getBounds() {
        return _bounds;
    }
}
