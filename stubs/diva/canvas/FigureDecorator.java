/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas;

import diva.canvas.interactor.Interactor;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A figure that wraps another, its child, and takes its place in the layer. Everything but the
 * decoration is passed on to the child.
 */
public abstract class FigureDecorator extends AbstractFigure {
    private Figure _child;

    public Figure getChild() {
        return _child;
    }

    public void setChild(Figure child) {
        _child = child;
        if (child != null)
            child.setParent(this);
    }

    /** A decorator like this one, with no child yet. */
    public abstract FigureDecorator newInstance(Figure f);

    public Rectangle2D getBounds() {
        return _child.getBounds();
    }

    public Shape getShape() {
        return _child.getShape();
    }

    public boolean hit(Rectangle2D r) {
        return _child.hit(r);
    }

    public void paint(Graphics2D g) {
        _child.paint(g);
    }

    public void translate(double x, double y) {
        _child.translate(x, y);
    }

    /** The figure under the pointer: the child, or null. */
    public Figure pick(Rectangle2D r) {
        return _child.hit(r) ? _child : null;
    }

    public Object getUserObject() {
        return _child.getUserObject();
    }

    public void setUserObject(Object o) {
        _child.setUserObject(o);
    }

    public Interactor getInteractor() {
        return _child.getInteractor();
    }
}
