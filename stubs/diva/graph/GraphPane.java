/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.graph;

import diva.canvas.GraphicsPane;
import diva.graph.model.GraphModel;

/**
 * A pane showing a graph model through a view, with a controller for the interaction.
 */
public class GraphPane extends GraphicsPane {
    private GraphView _graphView;
    private AbstractGraphController _controller;

    public GraphPane(GraphModel model, AbstractGraphController controller) {
        _controller = controller;
        _graphView = new GraphView(model, this, controller);
        controller.setGraphView(_graphView);
        controller.initializeInteraction();
    }

    /** A pane whose controller adds no interaction. */
    public GraphPane(GraphModel model) {
        this(model, new AbstractGraphController() {
            public void initializeInteraction() {
            }
        });
    }

    public GraphView getGraphView() {
        return _graphView;
    }

    public AbstractGraphController getGraphController() {
        return _controller;
    }

    public GraphModel getGraphModel() {
        return _graphView.getGraphModel();
    }
}
