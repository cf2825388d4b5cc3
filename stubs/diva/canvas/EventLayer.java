/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas;

import diva.canvas.event.LayerEvent;
import diva.canvas.interactor.Interactor;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A layer with no figures that hands events to its interactors: each press to every interactor
 * that accepts it, the rest of that gesture to the same ones, and pointer moves to those that
 * take moves.
 */
public class EventLayer extends CanvasLayer {
    private List _interactors = new ArrayList();
    private List _grabbed = new ArrayList();

    public void addInteractor(Interactor interactor) {
        _interactors.add(interactor);
    }

    protected boolean dispatch(LayerEvent e) {
        e.setLayerSource(this);
        switch (e.getID()) {
        case MouseEvent.MOUSE_PRESSED:
            _grabbed.clear();
            for (Iterator i = new ArrayList(_interactors).iterator(); i.hasNext(); ) {
                Interactor interactor = (Interactor) i.next();
                if (interactor.accept(e)) {
                    _grabbed.add(interactor);
                    interactor.mousePressed(e);
                }
            }
            return !_grabbed.isEmpty();
        case MouseEvent.MOUSE_MOVED:
            for (Iterator i = new ArrayList(_interactors).iterator(); i.hasNext(); ) {
                Interactor interactor = (Interactor) i.next();
                if (interactor.accept(e))
                    interactor.mouseMoved(e);
            }
            return false;
        default:
            boolean taken = !_grabbed.isEmpty();
            for (Iterator i = new ArrayList(_grabbed).iterator(); i.hasNext(); ) {
                Interactor interactor = (Interactor) i.next();
                if (e.getID() == MouseEvent.MOUSE_DRAGGED)
                    interactor.mouseDragged(e);
                else
                    interactor.mouseReleased(e);
            }
            if (e.getID() == MouseEvent.MOUSE_RELEASED)
                _grabbed.clear();
            return taken;
        }
    }
}
