package pda;

import diva.canvas.Figure;
import diva.canvas.FigureLayer;
import diva.canvas.Site;
import diva.canvas.connector.AutonomousSite;
import diva.canvas.connector.Connector;
import diva.canvas.connector.ConnectorManipulator;
import diva.canvas.connector.ConnectorTarget;
import diva.canvas.event.LayerEvent;
import diva.canvas.event.MouseFilter;
import diva.canvas.interactor.AbstractInteractor;
import diva.canvas.manipulator.GrabHandle;
import diva.graph.AbstractGraphController;
import diva.graph.EdgeInteractor;
import diva.graph.EdgeRenderer;
import diva.graph.GraphPane;
import diva.graph.GraphView;
import diva.graph.model.Edge;
import diva.graph.model.GraphModel;
import diva.graph.model.Node;

import java.awt.event.InputEvent;

/** Interactor that creates a connector arc when the mouse
 * is pressed over a node.
 *
*/
public class PDATransitionCreator extends AbstractInteractor {
	/**
	 * Ctrl+button-1 on a state. The filter matches the state creator's, which sits on the
	 * background layer instead.
	 */
	public PDATransitionCreator() {
		setMouseFilter(new MouseFilter(
		    InputEvent.BUTTON1_MASK,
		    InputEvent.CTRL_MASK));
	}

	/**
	 * Starts a transition from the pressed state. The edge gets only a tail here. Its head is a
	 * free site at the press point that follows the pointer.
	 */
	public void mousePressed(LayerEvent event) {
		double x = event.getLayerX();
		double y = event.getLayerY();

		FigureLayer layer = (FigureLayer) event.getLayerSource();
		Figure source = event.getFigureSource();
		GraphPane pane = (PDAGraphPane) layer.getCanvasPane();

		Node sourceNode = (Node) source.getUserObject();
		
		GraphModel model = pane.getGraphModel();

		AbstractGraphController controller = pane.getGraphController();

		EdgeInteractor edgeInteractor = controller.getEdgeInteractor();
		ConnectorTarget connTarget = controller.getConnectorTarget();
		Site tailSite = connTarget.getTailSite(source, x, y);
		Site headSite = new AutonomousSite(layer, x, y);
		Edge edge = model.createEdge(null);// edge is created in the model with no link to the target state
		GraphView view = pane.getGraphView();
		EdgeRenderer edgeRenderer = view.getEdgeRenderer();
		Connector connector = edgeRenderer.render(edge, tailSite, headSite);
		
		connector.setInteractor(edgeInteractor);
		view.addEdgeFigureToLayer(connector);
		view.addEdgeMapping(edge, connector);// make a figure of the edge
		// in the view
		model.setEdgeTail(edge, sourceNode);// link the edge to the source
		// state node
		controller.getSelectionModel().addSelection(connector);

		ConnectorManipulator connManip =
		    (ConnectorManipulator) connector.getParent();
		
		GrabHandle grabHandle = connManip.getHeadHandle();
		//the head handle of the new connector follows the mouse
		layer.grabPointer(event, grabHandle);
	}
}
