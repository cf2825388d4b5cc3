/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas;

import diva.canvas.event.LayerEvent;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * A stack of layers shown on a JCanvas. _layers[0] is the top layer: it sees events first and
 * is painted last.
 */
public abstract class CanvasPane implements CanvasComponent {
    protected List _layers = new ArrayList();
    private JCanvas _canvas;

    public JCanvas getCanvas() {
        return _canvas;
    }

    void setCanvas(JCanvas canvas) {
        _canvas = canvas;
    }

    protected void _initNewLayer(CanvasLayer layer) {
        layer.setCanvasPane(this);
    }

    protected void _nullifyLayer(CanvasLayer layer) {
        layer.setCanvasPane(null);
    }

    public CanvasComponent getParent() {
        return null;
    }

    public void repaint() {
        if (_canvas != null)
            _canvas.repaint();
    }

    public void repaint(DamageRegion d) {
        if (_canvas != null)
            _canvas.repaint(d.getBounds().getBounds());
    }

    public TransformContext getTransformContext() {
        return null;
    }

    public void paint(Graphics2D g) {
        for (int i = _layers.size() - 1; i >= 0; i--)
            ((CanvasLayer) _layers.get(i)).paint(g);
    }

    /** Offers the event to the layers from the top; pointer moves go to every layer. */
    void dispatch(LayerEvent e) {
        for (int i = 0; i < _layers.size(); i++) {
            if (((CanvasLayer) _layers.get(i)).dispatch(e) && e.getID() != MouseEvent.MOUSE_MOVED)
                return;
        }
    }
}
