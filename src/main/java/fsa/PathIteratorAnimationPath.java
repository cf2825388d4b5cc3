/*
 * Turns a Java2D path into points by flattening its curves (flatness 1.0, limit 10) and returning
 * each segment's first coordinate pair, then null once done.
 */
package fsa;

import java.awt.geom.FlatteningPathIterator;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

public class PathIteratorAnimationPath extends AnimationPath{

    private PathIterator _path;
    private double [] _coords;

    public PathIteratorAnimationPath(PathIterator pi) {
	_path = new FlatteningPathIterator(pi,1.0,10);
	_coords = new double [6];
    }

    public Point2D next() {
	if (!_path.isDone()) {
	    _path.currentSegment(_coords);
	    _path.next();
	    return new Point2D.Double(_coords[0],_coords[1]);
	} else {
	    return null;
	}
    }

    public boolean isDone() {
	return _path.isDone();
    }
}
