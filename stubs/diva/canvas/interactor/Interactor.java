/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.interactor;

import diva.canvas.event.LayerEvent;

/**
 * Handles the mouse events a layer gives it.
 */
public interface Interactor {
    /** Whether this interactor takes the event: a press starts a gesture, a move stands alone. */
    boolean accept(LayerEvent e);

    void mousePressed(LayerEvent e);

    void mouseDragged(LayerEvent e);

    void mouseReleased(LayerEvent e);

    void mouseMoved(LayerEvent e);
}
