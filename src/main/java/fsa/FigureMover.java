/*
 * Moves a small red disc along an AnimationPath on a diva figure layer, one path point per call to
 * step, keeping the disc centered on each point. setPath must be called before isDone or step, and
 * setLayer before attach, detach or demote do anything; demote needs a layer. The State is only
 * stored and handed back.
 */
package fsa;

import diva.canvas.FigureLayer;
import diva.canvas.toolbox.BasicEllipse;
import diva.canvas.toolbox.BasicFigure;

import fsa.machine.State;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class FigureMover  {


    public AnimationPath _path;
    public double _height, _width;
    /**
     * The disc is a 20 by 20 ellipse, and the constructor caches its size so that step can center
     * it.
     */
    public BasicFigure _figure
        = new BasicEllipse(0, 0, 20, 20, Color.red);

    FigureLayer _layer;
    State _state;

    public FigureMover() {
	Rectangle2D bounds = _figure.getBounds();
	_height = bounds.getHeight();
	_width = bounds.getWidth();
	_layer = null;
	_state = null;
    }

    public void setPath(AnimationPath ap) {
	_path = ap;
    }

    public boolean isDone() {
	return _path.isDone();
    }


    /**
     * The path gives center points, so half the size is subtracted, and the figure is moved by the
     * difference from its current corner.
     */
    public void step() {
        if (!_path.isDone()) {
	    Rectangle2D bounds = _figure.getBounds();
	    Point2D newP = _path.next();
	    double newX = newP.getX() - _width/2.0;
	    double newY = newP.getY() - _height/2.0;
	    _figure.translate(newX-bounds.getX(),
			   newY - bounds.getY());
        }
    }
    
    /**
     * Centers the disc inside the state's ellipse: first back to the origin, then to the corner
     * plus margin; for example, a state at x 100 and width 40 puts the 20 wide disc at x 110.
     */
    public void setLocation(StateFigure stateFigure) {
	Rectangle2D stateBounds = stateFigure.getEllipseBounds();
	Rectangle2D figBounds = _figure.getBounds();
	double relX = (stateBounds.getWidth() - figBounds.getWidth())/2.0;
	double relY = (stateBounds.getHeight() - figBounds.getHeight())/2.0;
	_figure.translate((-figBounds.getX()),
			  (-figBounds.getY()));
	_figure.translate(stateBounds.getX() + relX,
			  stateBounds.getY() + relY);
    }

    public void setLayer(FigureLayer layer) {
	_layer = layer;
    }

    /*package protected accessor*/
    FigureLayer getLayer() {
	return _layer;
    }

    public void attach() {
	if (_layer != null) {
	    _layer.add(_figure);
	}
    }

    public void detach() {
	if (_layer != null) {
	    _layer.remove(_figure);
	}
    }

    public void setState(State state) {
	_state = state;
    }

    public State getState() {
	return _state;
    }

    public void setColor(Color color) {
	_figure.setFillPaint(color);
    }

    /**
     * Moves the disc to the last index of the layer's figure list.
     */
    public void demote() {
	_layer.setIndex(
			_layer.getFigureCount() - 1,
			_figure);
    }

}
