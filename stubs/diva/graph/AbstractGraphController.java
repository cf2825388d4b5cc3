/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.graph;

import diva.canvas.connector.ConnectorTarget;
import diva.canvas.selection.BasicSelectionModel;
import diva.canvas.selection.SelectionModel;
import diva.graph.model.GraphModel;

/**
 * Holds the selection, the interactors and the connector target of a graph. Subclasses set up
 * their interaction in initializeInteraction, which the pane calls once the view exists.
 */
public abstract class AbstractGraphController {
    private SelectionModel _selectionModel = new BasicSelectionModel();
    private NodeInteractor _nodeInteractor;
    private EdgeInteractor _edgeInteractor;
    private ConnectorTarget _connectorTarget;
    private GraphView _graphView;

    public abstract void initializeInteraction();

    public SelectionModel getSelectionModel() {
        return _selectionModel;
    }

    public NodeInteractor getNodeInteractor() {
        return _nodeInteractor;
    }

    public void setNodeInteractor(NodeInteractor interactor) {
        _nodeInteractor = interactor;
    }

    public EdgeInteractor getEdgeInteractor() {
        return _edgeInteractor;
    }

    public void setEdgeInteractor(EdgeInteractor interactor) {
        _edgeInteractor = interactor;
    }

    public ConnectorTarget getConnectorTarget() {
        return _connectorTarget;
    }

    public void setConnectorTarget(ConnectorTarget target) {
        _connectorTarget = target;
    }

    public GraphView getGraphView() {
        return _graphView;
    }

    void setGraphView(GraphView view) {
        _graphView = view;
    }

    public GraphModel getGraphModel() {
        return _graphView.getGraphModel();
    }
}
