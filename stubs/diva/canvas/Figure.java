/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas;

import diva.canvas.interactor.Interactor;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * A shape on a layer that paints itself, can be hit by the pointer and hands mouse events to its
 * interactor.
 */
public interface Figure extends CanvasComponent {
    Rectangle2D getBounds();

    Shape getShape();

    boolean hit(Rectangle2D r);

    void paint(Graphics2D g);

    void translate(double x, double y);

    boolean isVisible();

    Object getUserObject();

    void setUserObject(Object o);

    Interactor getInteractor();

    void setInteractor(Interactor interactor);

    void setParent(CanvasComponent parent);
}
