package fsa;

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

//////////////////////////////////////////////////////////////////////////
//// TransitionCreator
/**
 * This class is used to create edges between State nodes that in turn represent
 * transitions between States in a machine. It is bound to the left mouse button
 * with the control key held, and should be called when the user control-clicks
 * and drags from one State node to another, thereby creating a transition that
 * represents the drag action. The transition is initially an empty one, with no
 * input symbols. 
 */
public class TransitionCreator extends AbstractInteractor {
    /** 
     * Construct a new TransitionCreator listening for control-clicks
     * with the left mouse button.
     */
    public TransitionCreator () {
        // Only a left-button press with control held reaches mousePressed.
        setMouseFilter(new MouseFilter (InputEvent.BUTTON1_MASK, 
                InputEvent.CTRL_MASK));
    }
    
    /** 
     * Create a new connector using the edge renderer, and initiate its
     * connection to the tail node. The head of the connector starts at the
     * point the mouse was pressed. The head position does have to move with
     * the user's mouse, so a grab handle is set to the mouse and used to drag
     * the connector to where it needs to be.
     */           
	public void mousePressed(LayerEvent event) {
		// Layer coordinates are used both for the tail site lookup and for the floating head.
		double x = event.getLayerX();
        double y = event.getLayerY();

		FigureLayer layer = (FigureLayer)event.getLayerSource();
        Figure source = event.getFigureSource();
        
        //Extract the node from the figure that we clicked on
        GraphPane pane = (FSAGraphPane)layer.getCanvasPane();
        // The pressed figure must carry a Node; the cast fails otherwise.
        Node sourceNode = (Node)source.getUserObject();
        
        // Get the graph model and graph controller.
        GraphModel model = pane.getGraphModel();
        AbstractGraphController controller = pane.getGraphController();
        EdgeInteractor edgeInteractor = controller.getEdgeInteractor();
      	
      	//Set the tail site based on the well defined area of a state figure
        ConnectorTarget connTarget = controller.getConnectorTarget();
        // The connector target picks the tail site on the state figure for the click point.
        Site tailSite = connTarget.getTailSite(source, x, y);

      	//Create the floating head site at the point the mouse
        //was clicked in the event that one doesn't snap in
        Site headSite = new AutonomousSite(layer, x, y);

        //Add the edge to the model with no semantic object
        //and a connector edge renderer
        Edge edge = model.createEdge(null);
        GraphView view = pane.getGraphView();
        EdgeRenderer edgeRenderer = view.getEdgeRenderer();
        // The edge starts with a null semantic object. TransitionProxy builds the Transition when
        // the head is dropped on a state and removes the edge when it is dropped on empty space.
        Connector connector = edgeRenderer.render(edge, tailSite, headSite);
        
        //Connect it to the correct interactor
        connector.setInteractor(edgeInteractor);

        //Add the figure for the connector to the view and record the mapping
        view.addEdgeFigureToLayer(connector);
        view.addEdgeMapping(edge, connector);
        
        // Connect the tail node to this edge.
        model.setEdgeTail(edge, sourceNode);

        // Add the connector to the selection
        controller.getSelectionModel().addSelection(connector);
        
       	//Set up the head grab handle and place the pointer on it so 
        // we can drag the head of the connector to the head
        ConnectorManipulator connManip = (ConnectorManipulator)connector.getParent();
        // The parent is a ConnectorManipulator only because adding the connector to the selection
        // wrapped it, so the selection step must come first.
        GrabHandle grabHandle = connManip.getHeadHandle();
        // Grabbing the pointer sends the rest of the drag to the head handle, so the floating head
        // follows the mouse.
        layer.grabPointer(event, grabHandle);
    }
}
