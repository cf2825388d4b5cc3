/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.graph;

import diva.canvas.Figure;
import diva.canvas.GraphicsPane;
import diva.canvas.connector.Connector;
import diva.canvas.connector.ConnectorTarget;
import diva.graph.model.Edge;
import diva.graph.model.GraphModel;
import diva.graph.model.Node;

import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps the figures of a graph's nodes and edges in step with its model: an edge connected
 * without a figure gets one from the edge renderer, a moved end re-routes its connector, and a
 * removed node or disconnected edge takes its figure off the layer.
 */
public class GraphView {
    private GraphModel _model;
    private GraphPane _pane;
    private AbstractGraphController _controller;
    private NodeRenderer _nodeRenderer;
    private EdgeRenderer _edgeRenderer;
    private HashMap _nodeFigures = new HashMap();
    private HashMap _edgeFigures = new HashMap();

    public GraphView(GraphModel model, GraphPane pane, AbstractGraphController controller) {
        _model = model;
        _pane = pane;
        _controller = controller;
        model.setGraphView(this);
    }

    public GraphModel getGraphModel() {
        return _model;
    }

    public GraphicsPane getGraphicsPane() {
        return _pane;
    }

    public AbstractGraphController getGraphController() {
        return _controller;
    }

    public NodeRenderer getNodeRenderer() {
        return _nodeRenderer;
    }

    public void setNodeRenderer(NodeRenderer renderer) {
        _nodeRenderer = renderer;
    }

    public EdgeRenderer getEdgeRenderer() {
        return _edgeRenderer;
    }

    public void setEdgeRenderer(EdgeRenderer renderer) {
        _edgeRenderer = renderer;
    }

    public Figure getNodeFigure(Node n) {
        return (Figure) _nodeFigures.get(n);
    }

    public Figure getEdgeFigure(Edge e) {
        return (Figure) _edgeFigures.get(e);
    }

    public void addNodeFigureToLayer(Figure f) {
        _pane.getForegroundLayer().add(f);
    }

    public void addEdgeFigureToLayer(Figure f) {
        _pane.getForegroundLayer().add(f);
    }

    public void addNodeMapping(Node n, Figure f) {
        f.setUserObject(n);
        _nodeFigures.put(n, f);
    }

    public void addEdgeMapping(Edge e, Figure f) {
        f.setUserObject(e);
        _edgeFigures.put(e, f);
    }

    /** Centres the figure on the point and re-routes the edges of its node. */
    public void placeNodeFigure(Figure f, double x, double y) {
        Rectangle2D b = f.getBounds();
        f.translate(x - b.getCenterX(), y - b.getCenterY());
        routeEdges(f);
    }

    /** Re-routes the connectors of the edges at the figure's node. */
    public void routeEdges(Figure f) {
        if (!(f.getUserObject() instanceof Node))
            return;
        Node n = (Node) f.getUserObject();
        for (int end = 0; end < 2; end++) {
            for (Iterator i = end == 0 ? n.inEdges() : n.outEdges(); i.hasNext(); ) {
                Connector c = (Connector) getEdgeFigure((Edge) i.next());
                if (c != null)
                    c.route();
            }
        }
    }

    public void nodeRemoved(Node n) {
        Figure f = (Figure) _nodeFigures.remove(n);
        if (f != null)
            _pane.getForegroundLayer().remove(f);
    }

    public void edgeConnected(Edge e) {
        if (getEdgeFigure(e) != null) {
            edgeMoved(e);
            return;
        }
        Figure tail = getNodeFigure(e.getTail());
        Figure head = getNodeFigure(e.getHead());
        Rectangle2D tb = tail.getBounds();
        Rectangle2D hb = head.getBounds();
        ConnectorTarget target = _controller.getConnectorTarget();
        Connector c = _edgeRenderer.render(e,
            target.getTailSite(tail, tb.getCenterX(), tb.getCenterY()),
            target.getHeadSite(head, hb.getCenterX(), hb.getCenterY()));
        c.setInteractor(_controller.getEdgeInteractor());
        addEdgeFigureToLayer(c);
        addEdgeMapping(e, c);
    }

    public void edgeDisconnected(Edge e) {
        Figure f = (Figure) _edgeFigures.remove(e);
        if (f != null)
            _pane.getForegroundLayer().remove(f);
    }

    public void edgeMoved(Edge e) {
        Connector c = (Connector) getEdgeFigure(e);
        if (c != null)
            c.route();
    }
}
