package fsa;

import java.awt.geom.Point2D;

/**
 * Abstract class that defines a path along which
 * nodes and edges can be moved.
 */
public abstract class AnimationPath
{
	/**
	 * Returns the next position. Callers check isDone to know when to stop.
	 */
	public abstract Point2D next();
	public abstract boolean isDone();
}
