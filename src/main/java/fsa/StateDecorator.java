package fsa;

import diva.canvas.DamageRegion;
import diva.canvas.Figure;
import diva.canvas.FigureDecorator;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

/**
 * Class StateDecorator.
 */
public class StateDecorator extends FigureDecorator { 


    /** the decorator composite */
    private Composite _composite = null;

    /** the decorator paint. */
    private Paint _paint;

    /**
     * Construct a decorator with the default red paint.
     */
    public StateDecorator() { 
	_paint = Color.red;
    }   

    /**
     * Construct a decorator with the given paint.
     */
    public StateDecorator(Paint paint) { 
	_paint = paint;
    }

    /**
     * Get the bounds of the underlying figure.
     */
    public Rectangle2D getBounds() { 
	return getChild().getBounds();
    }   

    /**
     * Get the paint of the decoration.
     */
    public Paint getPaint()  { 
	return _paint;
    }   

    /**
     * Return false.
     */
    public boolean hit(Rectangle2D r) { 
	// Hits go to the child figure, never to the decoration.
	return false;
    }   

    /**
     * Return a new instance of a figure.
     */
    public FigureDecorator newInstance(Figure f) { 
	// The new decorator keeps this paint but not the child; the figure is not attached here.
	return new StateDecorator(_paint);
    }   

    /**
     * Paint the underlying figure, then a filled ellipse inside it.
     */
    public void paint(Graphics2D g) { 
	
	// paint main figure
	getChild().paint(g);

	// paint the inner ellipse
	g.setPaint(_paint);

	// The filled ellipse sits 4 units inside the child's bounds on each side.
	Rectangle2D bounds = getChild().getBounds();
	
	// initial states get an extra left offset
	int stateType = ((StateFigure)getChild()).getStateType();
	int initOffset = 0;
	if (stateType == StateFigure.INITIAL_STATE || stateType == StateFigure.INITIAL_FINAL_STATE) {
	    initOffset = 5;
	}

	// For example, bounds at x 10, width 40 and INITIAL_STATE give x 19.5 and width 27.
	double x = bounds.getX() + 4.0 + initOffset + 0.5;
	double y = bounds.getY() + 4.0 + 0.5;
	double width = bounds.getWidth() - 8.0 - initOffset;
	double height = bounds.getHeight() - 8.0;

	g.fill(new Ellipse2D.Double(x,y,width,height));
    }   

    /**
     * Calls {@link #repaint()}.
     */
    public void repaint(DamageRegion d) { 
	repaint();
    }   

    /**
     * Repaints the whole area covered by the underlying figure.
     */
    public void repaint() { 

	// recompute bounds
	Rectangle2D bounds = getChild().getBounds();
	double x = bounds.getX();
	double y = bounds.getY();
	double w = bounds.getWidth();
	double h = bounds.getHeight();

        // Any damage repaints the child's whole bounds, so the inner ellipse is always redrawn in
        // full.
        getParent().repaint(
            		    DamageRegion.createDamageRegion(
          		    getTransformContext(), x, y, w, h));
    }   
}
