package fsa;

import diva.canvas.Figure;
import diva.canvas.event.LayerEvent;
import diva.canvas.event.LayerListener;
import diva.graph.model.Node;

import fsa.machine.State;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * This is the Listener that resets the "position" of a State
 * when it is moved.  Empty methods to satisfy the interface's needs.
 */
public class StatePositionListener implements LayerListener {

    /**
     * Set by any drag and cleared on release, so a plain click leaves the position unchanged.
     */
    private boolean _wasDragged;

        /**
         * Method that is called when a State is dragged; remembers
         * that the State has been moved.
         * @arg e the LayerEvent generated from the drag.
         */
        public void mouseDragged (LayerEvent e) {
	    _wasDragged = true;
	}

    public void mousePressed(LayerEvent e) {
    }

    public void mouseClicked(LayerEvent e) {
    }

        /**
         * Method that is called when the mouse is released on a State.
         * If the State was dragged, its position is set to the center
         * of its figure.
         * @arg e the LayerEvent generated from the release.
         */
    public void mouseReleased(LayerEvent e) {
	if (_wasDragged) {
            Figure figure = e.getFigureSource();
            Rectangle2D bounds = figure.getBounds();
            Node node = (Node) figure.getUserObject();
            State state = (State) node.getSemanticObject();

            // The stored position is the centre of the figure's bounds, which include the initial
            // tail when there is one.
            state.setPosition(new Point2D.Double(bounds.getCenterX(),
                                           bounds.getCenterY()));

	    _wasDragged = false;
	}
    }

  
}
