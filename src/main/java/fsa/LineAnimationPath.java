/*
 * Walks a straight line in steps of 5 units, then returns the exact end point once, then null.
 */
package fsa;

import java.awt.geom.Point2D;

public class LineAnimationPath extends AnimationPath {
    private Point2D _dest;
    private Point2D _location;

    private int _steps;
    private int _stepCount;
    private double _xStep;
    private double _yStep;

    public LineAnimationPath(Point2D p1, Point2D p2) {
	double distance = p1.distance(p2);

	// Unit direction times 5; for example, from (0,0) to (12,0) gives xStep 5 and 2 steps,
	// producing 5, 10, then 12.
	_xStep = ((p2.getX()-p1.getX())/distance) * 5;
	_yStep = ((p2.getY()-p1.getY())/distance) * 5;

	_stepCount = 0;
	_steps = (int)Math.floor(distance/5);

	_location = new Point2D.Double(p1.getX(),p1.getY());
	_dest = new Point2D.Double(p2.getX(),p2.getY());
    }


    public Point2D next() {
	if (_stepCount < _steps) {
	    ++_stepCount;
	    _location.setLocation(_location.getX() + _xStep,
				  _location.getY() + _yStep);
	    return new Point2D.Double(_location.getX(),_location.getY());
	} else if (_stepCount == _steps) {
	    ++_stepCount;
	    return _dest;
	} else {
	    return null;
	}
    }


    public boolean isDone() {
	return (_stepCount > _steps);
    }
}
