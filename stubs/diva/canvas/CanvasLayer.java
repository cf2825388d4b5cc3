/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas;

import diva.canvas.event.LayerEvent;

import java.awt.Graphics2D;

/**
 * One layer of a pane. It paints itself and takes its share of the mouse events.
 */
public abstract class CanvasLayer implements CanvasComponent {
    private CanvasPane _pane;

    public CanvasPane getCanvasPane() {
        return _pane;
    }

    void setCanvasPane(CanvasPane pane) {
        _pane = pane;
    }

    public CanvasComponent getParent() {
        return _pane;
    }

    public void repaint() {
        if (_pane != null)
            _pane.repaint();
    }

    public void repaint(DamageRegion d) {
        if (_pane != null)
            _pane.repaint(d);
    }

    public TransformContext getTransformContext() {
        return null;
    }

    public void paint(Graphics2D g) {
    }

    /**
     * Handles the event if it is meant for this layer, and says so; the layers below see a press
     * only if none above took it, and the rest of a gesture goes where its press went.
     */
    protected abstract boolean dispatch(LayerEvent e);
}
