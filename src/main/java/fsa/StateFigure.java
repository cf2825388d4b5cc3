package fsa;

import diva.canvas.AbstractFigure;
import diva.canvas.CanvasComponent;
import diva.canvas.CanvasPane;
import diva.canvas.CanvasUtilities;
import diva.canvas.JCanvas;
import diva.util.java2d.PaintedShape;

import java.awt.BasicStroke;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A StateFigure is a diva.canvas.Figure that can be painted on a Canvas
 * to graphically represent a fsa.machine.State.  StateFigures are normally
 * created by StateRenderers.
 *
 * @see StateRenderer
 */

public class StateFigure extends AbstractFigure {

    /**
     * The PaintedShape which represents the outside (or only) circle of
     *    the figure.
     *
     * @see diva.util.java2d.PaintedShape
     */
    private PaintedShape _outsideEllipse;


    /**
     * The PaintedShape which represents the inside circle of
     *    an end state.
     *
     * @see diva.util.java2d.PaintedShape
     */
    private PaintedShape _insideEllipse;

    /**
     * A double representing the spacing between end node concentric
     * circles.
     *
     */
    private double _spacing = 4.0;

    /**
     * The PaintedShape which represents the arrow of
     *    an initial state.
     *
     * @see diva.util.java2d.PaintedShape
     */
    private PaintedShape _initialTail = null;


    /**
     * A label for the state that is written in the center of the node.
     */
    private TextLayout _label;

    /**
     * These hold the position of the label, which is normally in the
     * middle of the state
     *
     */
    private double _labelx, _labely;




    /**
     * Coloring flags.  Passed to Colors to pick the stroke paint
     *    and stroke width of the state.
     */
    private int _stringPortion = Colors.UNKNOWN_PORTION;
    /**
     * Number of times a string has touched this state; raised by touch() and cleared only by
     * resetTouchCount().
     */
    private int _touchCount = 0;
    private int _loopPortion = Colors.UNTOUCHED_LOOP;
    
    /**
     * Contains a code representing if the state is a normal state, an initial state 
     * an end state, or both an initial and an end state.
     */
    private int _stateType = NORMAL_STATE;


    /**
     * The code for a normal, or non-initial, non-end state.
     */
    public static final int NORMAL_STATE = 35;

    /**
     * The code for an initial, or non-end state.
     */
    public static final int INITIAL_STATE = 36;

    /**
     * The code for an end, or non-initial, state.
     */
    public static final int FINAL_STATE = 37;

    /**
     * The code for both an initial and an end state.
     */
    public static final int INITIAL_FINAL_STATE  = 38;

    /**
     * Construct a StateFigure with the given location and size.
     */
    public StateFigure(double x, double y, double width, double height) {
	// Only the outside ellipse exists at first; the inside ellipse and the initial tail are built
	// on demand by setStateType.
	Shape s = new Ellipse2D.Double(x, y, width, height);
	_outsideEllipse = new PaintedShape(s);
        _label = null;
    }
    

    /**
     * Construct a StateFigure with the given location, size and
     * fill paint.
     */
    public StateFigure (double x, double y, double width,
            double height, Paint fill) {
        Shape s = new Ellipse2D.Double(x, y, width, height);
        _outsideEllipse = new PaintedShape(s, fill);
        _label = null;
    }

    /**
     * Get the bounding rectangle of this state.  This will be the union
     *   of the _outsideEllipse and the _initialTail (when applicable).
     *
     * @see getEllipseBounds
     */
    public Rectangle2D getBounds() {
        // The tail reaches 5 units left of the ellipse, so for an ellipse at x=0 the union starts
        // at x=-5. setStateType never drops a tail once built, so it stays in the bounds even if
        // the type later changes.
        if (_initialTail != null)
	    return _outsideEllipse.getBounds().createUnion(_initialTail.getBounds());
	else
	    return _outsideEllipse.getBounds();
    }

    /**
     * Get the bounding rectangle of the _outsideEllipse
     *
     * @see getBounds
     */
    public Rectangle2D getEllipseBounds () {
        return _outsideEllipse.getBounds();
    }

    /**
     * Return the shape of the figure.
     */
    public Shape getShape() {
        return _outsideEllipse.shape;
    }

    /**
     * Return the state type
     * @see setStateType
     *
     * @return an int representing the type of the state:
     *            NORMAL_STATE,
     *            INITIAL_STATE,
     *            FINAL_STATE, or
     *            INITIAL_FINAL_STATE
     */
    public int getStateType () {
        return _stateType;
    }

    /**
     * Return the stroke of the figure.
     *
     * @see diva.util.java2d.PaintedShape
     *
     */
    public Stroke getStroke() {
        return _outsideEllipse.getStroke();
    }


    /**
     * Return the stroke paint of the figure.
     *
     */
    public Paint getStrokePaint () {
        return _outsideEllipse.strokePaint;
    }


     /**
     * Does the figure hit the given region?
     *    Only the outside ellipse is tested.
     * @param r The rectangle to test.
     * @return True, if this figure hits the rectangle.
     * @see diva.util.java2d.PaintedShape
     *
     */
    public boolean hit(Rectangle2D r) {
	// Only the outside ellipse is tested, so pressing on the initial tail does not hit the figure.
	if (!isVisible()) return false;

	return _outsideEllipse.hit(r);
    }



     /**
     * Paint the state.   If the figure is not visible,
     * then return without doing anything.  Otherwise, call the
     * paint methods for _outsideEllipse, _insideEllipse (when
     * applicable) and _initialTail (when applicable).  Also,
     * draw the label on the center of the graphic representation
     * of the state.
     *
     * @param g The paint context.
     *
     * @see diva.util.java2d.PaintedShape
     *
     */
    public void paint(Graphics2D g) {
	if (!isVisible()) return;

        // The outside ellipse goes first so the inside ellipse, tail and label are drawn over it.
        _outsideEllipse.paint(g);

        // Relies on setStateType having built the shapes each type paints; any unknown code paints
        // like NORMAL_STATE.
        switch (_stateType) {
	case INITIAL_STATE:
	    _initialTail.paint(g);
	    break;
	case FINAL_STATE: 
	    _insideEllipse.paint(g);
	    break;
	case INITIAL_FINAL_STATE:
	    _initialTail.paint(g);
	    _insideEllipse.paint(g);
	    break;
	default:
	    break;
	}

	// _labely is the text baseline, as computed in setLabelString.
	if (_label != null)
	    _label.draw (g, (float) _labelx, (float) _labely);
    }

    /**
    * Set the fillPaint of _outsideEllipse, _insideEllipse
    *   (when applicable) and _initialTail (when applicable).
    * Repaints the state.
    *
    * @param p The new fill paint.
    * @see diva.util.java2d.PaintedShape
    */
    public void setFillPaint(Paint p) {
       
        // Only shapes that already exist receive p; shapes that setStateType builds later start
        // with PaintedShape's own defaults.
        _outsideEllipse.fillPaint = p;
        if (_insideEllipse != null) _insideEllipse.fillPaint = p;
        if (_initialTail != null) _initialTail.fillPaint = p;
	repaint();
    }

    /**
     * Repaints the state, and set the stroke of _outsideEllipse.
     * If applicable, set the stroke of _insideEllipse and _initialTail.
     * Then repaint the state.
     *
     * @param s The new stroke.
     */
    public void setStroke(BasicStroke s) {
	// new settings require new bounds: a repaint request should
	// be made both before and after changing properties.
	repaint();
        _outsideEllipse.stroke = s;
        if (_insideEllipse != null)
	    _insideEllipse.stroke = s;
        if (_initialTail != null) {
	    _initialTail.stroke = s;
	}
	repaint();
    }

    /**
     * Set the type of the state--either a normal state, an initial state, 
     * an end state, or an end state that is also an initial state.  For an 
     * initial state, initialize _initialTail PaintedShape.  For an end 
     * state, create the _insideEllipse by shrinking _outsideEllipse.
     *
     * @param type The state's new type: NORMAL_STATE, INITIAL_STATE,
     *             FINAL_STATE, or INITIAL_FINAL_STATE.
     *
     * @see getStateType
     *
     */
    public void setStateType(int type) {
	// Repaint first: adding a tail grows the bounds, so both the old and the new area need repair.
	repaint();

	_stateType = type;
        switch ( type ) {
	case INITIAL_STATE:
	    if (_initialTail == null) {
		// The tail is a chevron whose tip touches the left edge at mid-height, with arms 5 units
		// left and 5 up and down. For bounds (0,0,35,35) the points are (-5,12.5), (0,17.5),
		// (-5,22.5).
		Rectangle2D bounds = _outsideEllipse.getBounds();
		GeneralPath tailPath = new GeneralPath();

		tailPath.moveTo ((float) (bounds.getX()) - 5.0f,
				 (float) (bounds.getY() + bounds.getHeight()/2.0 - 5.0));
		tailPath.lineTo ((float) (bounds.getX()),
				 (float) (bounds.getY() + bounds.getHeight()/2.0));
		tailPath.lineTo ((float) (bounds.getX()) - 5.0f,
				 (float) (bounds.getY() + bounds.getHeight()/2.0 + 5.0));
		_initialTail = new PaintedShape (tailPath);
	    }
	    break;
	case FINAL_STATE:
	    // The inside ellipse is inset by _spacing on every side: bounds (0,0,35,35) give
	    // (4,4,27,27). Shapes are built once from the current bounds; later translate and
	    // transform calls move them with the outside ellipse.
	    if (_insideEllipse == null) {
		Rectangle2D bounds = _outsideEllipse.getBounds();

		Shape s = new Ellipse2D.Double(bounds.getX() + _spacing, 
					       bounds.getY() + _spacing,
					       bounds.getWidth() - 2.0 * _spacing,
					       bounds.getHeight() - 2.0 * _spacing);
		_insideEllipse = new PaintedShape(s);
	    }
	    break;
	case INITIAL_FINAL_STATE:
	    Rectangle2D bounds = _outsideEllipse.getBounds();
	    if (_insideEllipse == null) {
		Shape s = new Ellipse2D.Double(bounds.getX() + _spacing, 
					       bounds.getY() + _spacing,
					       bounds.getWidth() - 2.0 * _spacing,
					       bounds.getHeight() - 2.0 * _spacing);
		_insideEllipse = new PaintedShape(s);
	    }

	    if (_initialTail == null) {
		GeneralPath tailPath = new GeneralPath();
		tailPath.moveTo ((float) (bounds.getX()) - 5.0f,
				 (float) (bounds.getY() + bounds.getHeight()/2.0 - 5.0));
		tailPath.lineTo ((float) (bounds.getX()),
				 (float) (bounds.getY() + bounds.getHeight()/2.0));
		tailPath.lineTo ((float) (bounds.getX()) - 5.0f,
				 (float) (bounds.getY() + bounds.getHeight()/2.0 + 5.0));
		_initialTail = new PaintedShape (tailPath);
	    }
	    break;
	default:
	    break;
	}
	repaint();
    }

    /**
     * Set the label of the state.  If the label is non-null and
     * non-empty, a text layout is created that is later used
     * (as part of the state) to draw the label string.
     * The bounds of the text layout are found and then the
     * position for the string is set to be in the center of
     * the state.  This call to setLabelString changes
     * this._label, the position of the label (this._labelx
     * and this._labely) and repaint() is called.
     *
     * @param labelText The label of the state; if null or empty,
     *        _label is set to null
     * @see paint()
     */
    public void setLabelString (String labelText) {
        // Null or empty text clears the label.
        if ( (labelText != null) && (labelText.length() != 0) ) {

	    // The figure must already sit under a CanvasPane; the walk needs it to reach a canvas for
	    // font metrics.
	    CanvasComponent parent = this.getParent();
	    while (! (parent instanceof CanvasPane) ) {
                parent = parent.getParent();
	    }
	    JCanvas canvas = ((CanvasPane) parent).getCanvas();
	    Graphics2D g = (Graphics2D) canvas.getGraphics();

            // The label uses the canvas font at 10 points.
            Font font = canvas.getFont().deriveFont(10f);
            FontRenderContext frc = g.getFontRenderContext();
            g.dispose();
	
            _label = new TextLayout (labelText, font, frc);
	
            Rectangle2D bounds = _outsideEllipse.getBounds ();
	    Rectangle2D labelBounds = _label.getBounds();

	    // Centre the text: x moves left by half its width, and the baseline y moves down by half
	    // its height. Bounds (0,0,35,35) and a 10 by 8 label give (12.5, 21.5). The position is
	    // fixed here; translate shifts it, transform does not.
	    _labelx = bounds.getX() + bounds.getWidth()/2.0 - labelBounds.getWidth()/2.0;
	    _labely = bounds.getY() + bounds.getHeight()/2.0 + labelBounds.getHeight()/2.0;
        } else {
            _label = null;
	}
        repaint();
    }

    /**
     * Given the current values of all three coloring flags,
     *  set the stroke paint and stroke width of the state
     *  accordingly and then repaint the state.
     *
     * @see repaint
     *
     */
    protected void updateColors() {
        // Both stroke paint and stroke width come from the three flags, replacing any paint set
        // through setStrokePaint.
        setStrokePaint (Colors.getClassificationColor(_stringPortion,
                                                _touchCount,
                                                _loopPortion));
        setStroke (new BasicStroke(Colors.getClassificationWidth(_stringPortion,
                                                          _touchCount,
                                                          _loopPortion)));
        repaint();


    }

    /**
     * Set the touch count to zero.  Then update the strokePaint
     *
     */
    public void resetTouchCount () {
        _touchCount = 0;
        updateColors();
    }

    /**
     * The state was touched by a string so increment the touch count
     *   then update the color to reflect the new color.
     */
    public void touch () {
        // Every touch counts; the count only returns to zero through resetTouchCount.
        _touchCount++;
        updateColors();
    }

    /**
     * Set the string portion flag.    Before setting though
     *   check to make sure the flag can legally be updated.
     * @param stringPortion The new value of the string portion
     *      coloring flag.
     */
    public void setStringPortion (int stringPortion) {
        // Colors decides whether the new flag may replace the current one; when it refuses,
        // nothing changes or repaints.
        if (Colors.canOverwrite(stringPortion, _stringPortion) ){
            _stringPortion = stringPortion;
            updateColors();
        }
    }

    /**
     * Set the loop portion flag.    Before setting though
     *   check to make sure the flag can legally be updated.
     * @param loopPortion The new value of the loop portion
     *      coloring flag.
     */
    public void setLoopPortion (int loopPortion) {
        // this overwrite rule is different than the string rule.
	if (Colors.canOverwriteLoop(loopPortion, _loopPortion) ) {
            _loopPortion = loopPortion;
            updateColors();
	}
    }

    /**
     * Set strokePaint of _outsideEllipse.
     * If applicable, set strokePaint of _insideEllipse and _initialTail.
     * Then repaint.
     *
     * @param p The paint with which to paint the stroke.
     */
    public void setStrokePaint(Paint p) {
        _outsideEllipse.strokePaint = p;
        if (_insideEllipse != null) _insideEllipse.strokePaint = p;
        if (_initialTail != null) _initialTail.strokePaint = p;
	repaint();
    }

     /**
     * Transform the _outsideEllipse, _insideEllipse, and _initialTail.
     * Only need to transform _insideEllipse and _initialTail if
     * applicable.
     *
     * Call to repaint() makes the canvas mark the area where the figure
     * was before the transform, and where it is after as in need of
     * repair.
     *
     * @param at The transform to apply to the shapes.
     */
    public void transform(AffineTransform at) {

	// Repaint before and after so both the old and the new area are repaired.
	repaint();

	// Only the shapes are transformed; the label position stays where it was.
	_outsideEllipse.shape = CanvasUtilities.transform(_outsideEllipse.shape, at);
	if (_insideEllipse != null)
	    _insideEllipse.shape = CanvasUtilities.transform(_insideEllipse.shape, at);
	if (_initialTail != null)
	    _initialTail.shape = CanvasUtilities.transform(_initialTail.shape, at);
	repaint();
    }


    /**
     * Translate _outsideEllipse, _insideEllipse
     * (when applicable), _initialTail (when applicable) and the label.
     * Repaints the state.
     *
     * @param x The number of units to move state right.
     * @param y The number of units to move state down.
     */
    public void translate(double x, double y) {

	// Repaint before and after so both the old and the new area are repaired.
	repaint();

	_outsideEllipse.shape = CanvasUtilities.translate(_outsideEllipse.shape,x, y);
	if (_insideEllipse != null) 
	    _insideEllipse.shape = CanvasUtilities.translate(_insideEllipse.shape, x, y);
	if (_initialTail != null) 
	    _initialTail.shape = CanvasUtilities.translate(_initialTail.shape, x, y);

	// The label moves with the shapes so it stays centred.
	_labelx += x;
	_labely += y;

	repaint();
    }

}
