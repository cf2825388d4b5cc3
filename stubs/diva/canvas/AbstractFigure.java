/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas;

import diva.canvas.interactor.Interactor;

import java.awt.geom.Rectangle2D;

/**
 * The parent, user object and interactor of a figure, and its repaint requests. A figure with no
 * parent repaints nothing.
 */
public abstract class AbstractFigure implements Figure {
    private CanvasComponent _parent;
    private Object _userObject;
    private Interactor _interactor;

    public CanvasComponent getParent() {
        return _parent;
    }

    public void setParent(CanvasComponent parent) {
        _parent = parent;
    }

    public Object getUserObject() {
        return _userObject;
    }

    public void setUserObject(Object o) {
        _userObject = o;
    }

    public Interactor getInteractor() {
        return _interactor;
    }

    public void setInteractor(Interactor interactor) {
        _interactor = interactor;
    }

    public boolean isVisible() {
        return true;
    }

    public Rectangle2D getBounds() {
        return getShape().getBounds2D();
    }

    public boolean hit(Rectangle2D r) {
        return isVisible() && getShape().intersects(r);
    }

    public TransformContext getTransformContext() {
        return null;
    }

    /** Repaints the bounds, grown to cover a wide outline. */
    public void repaint() {
        if (getParent() != null) {
            Rectangle2D b = getBounds();
            getParent().repaint(DamageRegion.createDamageRegion(getTransformContext(),
                b.getX() - 8, b.getY() - 8, b.getWidth() + 16, b.getHeight() + 16));
        }
    }

    public void repaint(DamageRegion d) {
        if (getParent() != null)
            getParent().repaint(d);
    }
}
