/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.connector;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A filled triangle whose tip is at the origin and whose body lies along the normal.
 */
public class Arrowhead implements ConnectorEnd {
    private double _x;
    private double _y;
    private double _normal;
    private double _length = 10;
    private double _halfWidth = 4;

    public Arrowhead(double x, double y, double normal) {
        _x = x;
        _y = y;
        _normal = normal;
    }

    public void setNormal(double normal) {
        _normal = normal;
    }

    public void setOrigin(double x, double y) {
        _x = x;
        _y = y;
    }

    public void getConnection(Point2D p) {
    }

    private Shape getShape() {
        double bx = _x + _length * Math.cos(_normal);
        double by = _y + _length * Math.sin(_normal);
        double px = -Math.sin(_normal) * _halfWidth;
        double py = Math.cos(_normal) * _halfWidth;
        GeneralPath path = new GeneralPath();
        path.moveTo((float) _x, (float) _y);
        path.lineTo((float) (bx + px), (float) (by + py));
        path.lineTo((float) (bx - px), (float) (by - py));
        path.closePath();
        return path;
    }

    public Rectangle2D getBounds() {
        return getShape().getBounds2D();
    }

    public void paint(Graphics2D g) {
        g.fill(getShape());
    }
}
