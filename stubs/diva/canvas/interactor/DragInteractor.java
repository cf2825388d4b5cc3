/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.interactor;

import diva.canvas.Figure;
import diva.canvas.event.LayerEvent;
import diva.canvas.event.LayerListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Drags the pressed figure with the pointer and tells its layer listeners of each step.
 */
public class DragInteractor extends AbstractInteractor {
    private List _listeners = new ArrayList();
    private double _lastX;
    private double _lastY;

    public void addLayerListener(LayerListener l) {
        _listeners.add(l);
    }

    /** Moves the figure; subclasses also move what hangs on it. */
    protected void translate(Figure f, double x, double y) {
        f.translate(x, y);
    }

    public void mousePressed(LayerEvent e) {
        _lastX = e.getLayerX();
        _lastY = e.getLayerY();
        for (Iterator i = _listeners.iterator(); i.hasNext(); )
            ((LayerListener) i.next()).mousePressed(e);
    }

    public void mouseDragged(LayerEvent e) {
        translate(e.getFigureSource(), e.getLayerX() - _lastX, e.getLayerY() - _lastY);
        _lastX = e.getLayerX();
        _lastY = e.getLayerY();
        for (Iterator i = _listeners.iterator(); i.hasNext(); )
            ((LayerListener) i.next()).mouseDragged(e);
    }

    public void mouseReleased(LayerEvent e) {
        for (Iterator i = _listeners.iterator(); i.hasNext(); )
            ((LayerListener) i.next()).mouseReleased(e);
    }
}
