package fsa;

import diva.canvas.Figure;
import diva.graph.NodeRenderer;
import diva.graph.model.Node;

import java.awt.Color;
import java.awt.Paint;

/**
 * Renders a state in the graph as a circular StateFigure.
 */
public class StateRenderer implements NodeRenderer {
    /**
     * Defaults used by the no-argument constructor.
     */
    private Paint _fillPaint = Color.white;
    private Paint _strokePaint = Color.black;
    private double _size = 35.0;

    /**
     * Constructs a default StateRenderer.
     * The default fill paint is white, and the default stroke paint is black.
     * The default size is 35.0 units.
     */
    public StateRenderer() {
    }

    /**
     * Constructs a StateRenderer with the given
     * fill and stroke paints and size.
     *
     * @param fillPaint The fill paint.
     * @param strokePaint The stroke paint.
     * @param size The width and height of rendered states.
     */
    public StateRenderer(Paint fillPaint, Paint strokePaint, double size) {
	// Paints are kept as given and read on each render call.
	_fillPaint = fillPaint;
	_strokePaint = strokePaint;
	_size = size;
    }

    /**
     * Returns the fill paint that is filled in to states
     * when they are rendered.
     */
    public Paint getFillPaint() {
	return _fillPaint;
    }

    /**
     * Return the stroke paint that is filled in to states
     * when they are rendered.
     */
    public Paint getStrokePaint() {
	return _strokePaint;
    }

    /**
     * Returns the state's Figure.
     *
     * @param n the node being rendered.  The figure is created at the
     * origin and does not depend on the node.
     */
    public Figure render(Node n) {
        // Every figure starts at the origin with width and height _size. Paints are applied before
        // any inside ellipse or tail exists, so only the outside ellipse receives them.
        StateFigure e = new StateFigure(0, 0, _size, _size);
        e.setFillPaint(_fillPaint);
        e.setStrokePaint(_strokePaint);
        return e;
    }

    /**
     * Set the fill paint to the given paint.
     * This will not affect the fill of existing nodes drawn by this renderer.
     */
    public void setFillPaint(Paint p) {
	_fillPaint = p;
    }

    /**
     * Set the stroke paint to the given paint.
     * This will not affect the stroke of existing nodes drawn by this renderer.
     */
    public void setStrokePaint(Paint p) {
	_strokePaint = p;
    }

}
