/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Shape helpers.
 */
public final class CanvasUtilities {
    private CanvasUtilities() {
    }

    public static Shape transform(Shape s, AffineTransform at) {
        return at.createTransformedShape(s);
    }

    public static Shape translate(Shape s, double x, double y) {
        return transform(s, AffineTransform.getTranslateInstance(x, y));
    }

    public static Point2D getCenterPoint(Figure f) {
        Rectangle2D b = f.getBounds();
        return new Point2D.Double(b.getCenterX(), b.getCenterY());
    }
}
