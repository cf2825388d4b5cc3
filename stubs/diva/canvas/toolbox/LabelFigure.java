/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.toolbox;

import diva.canvas.AbstractFigure;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A line of text centred on its anchor point.
 */
public class LabelFigure extends AbstractFigure {
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);
    private String _string;
    private Font _font = new Font("Dialog", Font.PLAIN, 12);
    private Point2D _anchor = new Point2D.Double();

    public LabelFigure(String s) {
        _string = s;
    }

    public void setString(String s) {
        repaint();
        _string = s;
        repaint();
    }

    public void setStyle(int style) {
        repaint();
        _font = _font.deriveFont(style);
        repaint();
    }

    public void setSize(int size) {
        repaint();
        _font = _font.deriveFont((float) size);
        repaint();
    }

    /** Centres the text on the point. */
    public void translateForce(Point2D p) {
        repaint();
        _anchor = (Point2D) p.clone();
        repaint();
    }

    /** Moves the text just above, below, left or right of its anchor, the first side clear of the shape. */
    public void autoAnchor(Shape s) {
        Rectangle2D b = getBounds();
        double[][] offsets = { { 0, -b.getHeight() / 2 }, { 0, b.getHeight() / 2 },
                               { -b.getWidth() / 2, 0 }, { b.getWidth() / 2, 0 } };
        for (int i = 0; i < offsets.length; i++) {
            if (!s.intersects(b.getX() + offsets[i][0], b.getY() + offsets[i][1],
                              b.getWidth(), b.getHeight())) {
                translate(offsets[i][0], offsets[i][1]);
                return;
            }
        }
    }

    public Rectangle2D getBounds() {
        Rectangle2D b = _font.getStringBounds(_string, FRC);
        return new Rectangle2D.Double(_anchor.getX() - b.getWidth() / 2,
                                      _anchor.getY() - b.getHeight() / 2, b.getWidth(), b.getHeight());
    }

    public Shape getShape() {
        return getBounds();
    }

    public void paint(Graphics2D g) {
        Rectangle2D b = getBounds();
        g.setFont(_font);
        g.setPaint(Color.black);
        g.drawString(_string, (float) b.getX(),
                     (float) (b.getY() + _font.getLineMetrics(_string, FRC).getAscent()));
    }

    public void translate(double x, double y) {
        translateForce(new Point2D.Double(_anchor.getX() + x, _anchor.getY() + y));
    }
}
