/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.util.java2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

/**
 * A shape with a fill and an outline. It starts with no fill and a black outline of width 1.
 */
public class PaintedShape {
    public Shape shape;
    public Paint fillPaint;
    public Paint strokePaint = Color.black;
    public Stroke stroke = new BasicStroke(1);

    public PaintedShape(Shape shape) {
        this.shape = shape;
    }

    public PaintedShape(Shape shape, Paint fillPaint) {
        this.shape = shape;
        this.fillPaint = fillPaint;
    }

    /** The geometric bounds, without the width of the outline. */
    public Rectangle2D getBounds() {
        return shape.getBounds2D();
    }

    public Stroke getStroke() {
        return stroke;
    }

    public boolean hit(Rectangle2D r) {
        return shape.intersects(r);
    }

    public void paint(Graphics2D g) {
        if (fillPaint != null) {
            g.setPaint(fillPaint);
            g.fill(shape);
        }
        if (strokePaint != null) {
            g.setPaint(strokePaint);
            g.setStroke(stroke);
            g.draw(shape);
        }
    }
}
