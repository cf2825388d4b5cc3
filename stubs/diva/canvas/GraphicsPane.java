/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas;

/**
 * A pane with, from the top, a foreground event layer, an overlay layer, the foreground figure
 * layer and the background event layer.
 */
public class GraphicsPane extends CanvasPane {
    private EventLayer _foregroundEventLayer = new EventLayer();
    private FigureLayer _overlayLayer = new FigureLayer();
    private FigureLayer _foregroundLayer = new FigureLayer();
    private EventLayer _backgroundEventLayer = new EventLayer();

    public GraphicsPane() {
        CanvasLayer[] layers = { _foregroundEventLayer, _overlayLayer, _foregroundLayer,
                                 _backgroundEventLayer };
        for (int i = 0; i < layers.length; i++) {
            _initNewLayer(layers[i]);
            _layers.add(layers[i]);
        }
    }

    public FigureLayer getOverlayLayer() {
        return _overlayLayer;
    }

    public FigureLayer getForegroundLayer() {
        return _foregroundLayer;
    }

    public EventLayer getBackgroundEventLayer() {
        return _backgroundEventLayer;
    }
}
