/*
 * Shows a state's "description" property as the canvas tooltip while the pointer hovers over a
 * state figure. Only mouse-moved events are accepted; each one picks the figure under the pointer,
 * and the tooltip changes only when the hovered figure differs from the one stored in _previous.
 */
package fsa;

import diva.canvas.Figure;
import diva.canvas.FigureLayer;
import diva.canvas.JCanvas;
import diva.canvas.event.LayerEvent;
import diva.canvas.interactor.AbstractInteractor;
import diva.graph.model.Node;

import fsa.machine.State;

import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

public class ToolTipInteractor  extends AbstractInteractor {

    private StateFigure _previous;
    private FigureLayer _layer;
    private JCanvas _canvas;

    public ToolTipInteractor (FigureLayer fl) {
        setMotionEnabled(true);
        _layer = fl;
        _previous = null;
        _canvas = _layer.getCanvasPane().getCanvas();
    }

    public boolean accept(LayerEvent event) {
    // Only mouse motion events are handled.
        return (event.getID() == MouseEvent.MOUSE_MOVED);
    }

    public void mouseMoved(LayerEvent event) {
    StateFigure sf = null;
    double xOffset = -0.5;
    double yOffset = -0.5;
    // The offsets center a one-unit square on the pointer, so the pick tests just the point under
    // the cursor.
    Rectangle2D region = new Rectangle2D.Double
                (event.getLayerX() + xOffset,
                event.getLayerY() + yOffset, 1.0, 1.0);
        Figure f = _layer.pick(region);
        if (f instanceof StateFigure)
            sf = (StateFigure)f;
        // Moving within the same figure changes nothing. Leaving all state figures sets the
        // tooltip to null, which clears it.
        if (sf != _previous) {
            if (sf != null) {
                Node node = (Node) sf.getUserObject();
                State state = (State) node.getSemanticObject();
        _canvas.setToolTipText(state.getProperty("description"));
            } else
                _canvas.setToolTipText(null);
            _previous = sf;
        }
    }

}
