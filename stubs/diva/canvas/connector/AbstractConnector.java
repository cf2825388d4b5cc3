/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.connector;

import diva.canvas.AbstractFigure;
import diva.canvas.Site;
import diva.canvas.toolbox.LabelFigure;
import diva.util.java2d.PaintedShape;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * A connector drawn as a stroked path, with optional ends and a label. Subclasses lay the path
 * out in route, which runs again whenever a site is replaced.
 */
public abstract class AbstractConnector extends AbstractFigure implements Connector {
    private Site _tailSite;
    private Site _headSite;
    private PaintedShape _path = new PaintedShape(new Line2D.Double());
    private ConnectorEnd _headEnd;
    private ConnectorEnd _tailEnd;
    private LabelFigure _label;

    public AbstractConnector(Site tail, Site head) {
        _tailSite = tail;
        _headSite = head;
    }

    public abstract void route();

    /** The path, which is only ever stroked. */
    public PaintedShape getPaintedPath() {
        return _path;
    }

    public Shape getShape() {
        return _path.shape;
    }

    public void setStroke(Stroke s) {
        repaint();
        _path.stroke = s;
        repaint();
    }

    public void setStrokePaint(Paint p) {
        _path.strokePaint = p;
        repaint();
    }

    public ConnectorEnd getHeadEnd() {
        return _headEnd;
    }

    public void setHeadEnd(ConnectorEnd end) {
        _headEnd = end;
    }

    public ConnectorEnd getTailEnd() {
        return _tailEnd;
    }

    public Site getHeadSite() {
        return _headSite;
    }

    public Site getTailSite() {
        return _tailSite;
    }

    public void setHeadSite(Site site) {
        _headSite = site;
        route();
        repaint();
    }

    public void setTailSite(Site site) {
        _tailSite = site;
        route();
        repaint();
    }

    public LabelFigure getLabelFigure() {
        return _label;
    }

    public void setLabel(String s) {
        repaint();
        if (_label == null) {
            _label = new LabelFigure(s);
            _label.setParent(this);
        } else {
            _label.setString(s);
        }
        repaint();
    }

    private Shape getOutline(double extra) {
        float width = _path.stroke instanceof BasicStroke
            ? ((BasicStroke) _path.stroke).getLineWidth() : 1;
        return new BasicStroke((float) (width + extra)).createStrokedShape(_path.shape);
    }

    public Rectangle2D getBounds() {
        Rectangle2D b = getOutline(0).getBounds2D();
        if (_headEnd != null)
            b.add(_headEnd.getBounds());
        if (_tailEnd != null)
            b.add(_tailEnd.getBounds());
        if (_label != null)
            b.add(_label.getBounds());
        return b;
    }

    /** Hits the outline, widened to be easy to point at, or the label. */
    public boolean hit(Rectangle2D r) {
        return getOutline(6).intersects(r) || (_label != null && _label.hit(r));
    }

    public void paint(Graphics2D g) {
        _path.paint(g);
        g.setPaint(_path.strokePaint);
        if (_headEnd != null)
            _headEnd.paint(g);
        if (_tailEnd != null)
            _tailEnd.paint(g);
        if (_label != null)
            _label.paint(g);
    }
}
