/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.event;

/**
 * Told of the presses, drags and releases of a gesture on a layer.
 */
public interface LayerListener {
    void mouseDragged(LayerEvent e);

    void mousePressed(LayerEvent e);

    void mouseReleased(LayerEvent e);
}
