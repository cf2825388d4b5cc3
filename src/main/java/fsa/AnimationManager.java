/*
 * Steps FigureMover animations on a 50 ms Swing timer until every one reports done. The start
 * method takes a one-permit semaphore, starts the timer, then blocks on a second acquire. The
 * timer callback releases that permit once the list is empty, which lets start return. Adding or
 * removing animations also needs the permit, so those calls wait while a run is in progress.
 */
package fsa;

import EDU.oswego.cs.dl.util.concurrent.Semaphore;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Timer;

/**
 * Class that handles running animations.
 */
public class AnimationManager implements ActionListener
{
	Semaphore _lock;
		
	Timer _timer;

	Vector _animations = new Vector();

	public AnimationManager()
	{
		_lock = new Semaphore(1);		
		_timer = new Timer(50, this);
	}

	public void start()
	{
		try
		{
			_lock.acquire();
		}
		catch (InterruptedException ie)
		{
			System.out.println("Interrupted Exception!");
			ie.printStackTrace();
		}

		_timer.start();
		
		// Blocks until actionPerformed releases the lock once all animations are done.
		try
		{
			_lock.acquire();
		}
		catch (InterruptedException ie)
		{
			System.out.println("Interrupted Exception!");
			ie.printStackTrace();
		}

		// Gives the permit back so that later add, remove or start calls can proceed.
		_lock.release();
	}

	public void actionPerformed(ActionEvent ae)
	{
		Iterator animations = _animations.iterator();
		
		while (animations.hasNext())
		{
			FigureMover animation = (FigureMover)animations.next();
			animation.step();
			
			if (animation.isDone())
			{
				// Removing through the iterator avoids a ConcurrentModificationException while
				// walking the Vector.
				animations.remove();
			}
		}

		if (_animations.isEmpty())
		{
			_timer.stop();
			_lock.release();
		}
	}

	public void addAnimationObject(FigureMover fm)
	{
		try
		{
			_lock.acquire();
		}
		catch (InterruptedException ie)
		{
			System.out.println("Interrupted Exception!");
			ie.printStackTrace();
		}
		
		_animations.addElement(fm);
		_lock.release();
	}

	public void removeAnimationObject(FigureMover fm)
	{
		try
		{
			_lock.acquire();
		}
		catch (InterruptedException ie)
		{
			System.out.println("Interrupted Exception!");
			ie.printStackTrace();
		}
		
		_animations.removeElement(fm);
		_lock.release();
	}
}
