/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.event;

import diva.canvas.CanvasLayer;
import diva.canvas.Figure;

import java.awt.event.MouseEvent;

/**
 * A mouse event on a layer, with the pointer in layer coordinates and the figure it is for.
 */
public class LayerEvent extends MouseEvent {
    private double _layerX;
    private double _layerY;
    private CanvasLayer _layerSource;
    private Figure _figureSource;

    public LayerEvent(MouseEvent e) {
        super(e.getComponent(), e.getID(), e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(),
              e.getClickCount(), e.isPopupTrigger(), e.getButton());
        _layerX = e.getX();
        _layerY = e.getY();
    }

    public double getLayerX() {
        return _layerX;
    }

    public double getLayerY() {
        return _layerY;
    }

    public CanvasLayer getLayerSource() {
        return _layerSource;
    }

    public void setLayerSource(CanvasLayer layer) {
        _layerSource = layer;
    }

    public Figure getFigureSource() {
        return _figureSource;
    }

    public void setFigureSource(Figure figure) {
        _figureSource = figure;
    }
}
