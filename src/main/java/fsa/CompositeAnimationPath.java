package fsa;

import java.awt.geom.Point2D;

/**
 * An AnimationPath object formed as a composite of one
 * or more animation path objects.
 */
public class CompositeAnimationPath extends AnimationPath
{
	/** Array of animation path objects, to be executed in order. */
	private AnimationPath[] _paths;
		
	/** Index of the path that should be used to compute
	  *	the next location of the mobile object. */
	private int _currentPath;
	
	public CompositeAnimationPath(AnimationPath[] paths)
	{
		// Copying the array means later changes to the caller's array do not alter the sequence.
		_paths = new AnimationPath[paths.length];
		System.arraycopy(paths, 0, _paths, 0, paths.length);
		// An empty array, or paths that are all finished, makes the composite done at once.
		_currentPath = 0;
		
		// Advance to the first path that is not finished.
		while (_currentPath < _paths.length && _paths[_currentPath].isDone())
			_currentPath++;
	}
	
	/**
	  * Return the next point along this path.  If this method
	  * is called after the path is completed, then it will
	  * return null.
	  */
	public Point2D next()
	{
		// Get the next point in the current path.
		Point2D nextPoint = null;
		
		// The guard keeps the index in range.
		if (!isDone())
			nextPoint = _paths[_currentPath].next();
		
		// Advance to the next path that is not finished.
		while (_currentPath < _paths.length && _paths[_currentPath].isDone())
			_currentPath++;
		
		return nextPoint;
	}
	
	/**
	  * Return true if this path is done, i.e. further calls
	  * to next() would not result in any movement.
	  */
	public boolean isDone()
	{
		// Becomes true as soon as the last path finishes, because next advances past it right
		// after the step.
		return (_currentPath >= _paths.length);
	}
}
