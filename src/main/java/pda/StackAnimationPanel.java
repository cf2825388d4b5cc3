/*
 * Animates one stack symbol as text moving 3 pixels per frame between y = 15 and y = 40 at the
 * panel's horizontal centre: downward for a push and upward for a pop. push and pop set the symbol
 * and direction and call startAnimation; each step call then advances one frame until isDone is
 * true. run performs the same motion on a thread, waiting on the stepping semaphore before each
 * frame.
 */
package pda;

import EDU.oswego.cs.dl.util.concurrent.Semaphore;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JButton;
import javax.swing.JPanel;

public class StackAnimationPanel extends JPanel implements Runnable {
	
	Thread animator;
	JButton toMove;
	boolean first;
	boolean pushing;
	/**
	 * Starts true, so paint draws no symbol until an animation begins.
	 */
	boolean done = true; 
	char toActOn;		
	int ypos;
	int xpos;
	StackPanel parent;
	/**
	 * Starts with one permit, so run's first frame proceeds at once and each later frame waits for
	 * a release.
	 */
	Semaphore stepping = new Semaphore(1);
	
	public StackAnimationPanel(StackPanel par) {
		super();
		parent = par;	
		first = true;
		toMove = new JButton("init");
		setBackground(Color.WHITE);
		toMove.setBackground(Color.WHITE);
		toMove.setBorderPainted(false);
	}
		

	public void run() {
		if (pushing) {
			ypos = 15;
			// The loop also ends once this thread is no longer the animator.
			while ((ypos <= 40) && (Thread.currentThread() == animator)) {
				repaint();
				try {
					stepping.acquire();
				} 
				catch (InterruptedException ie) {
					System.out.println("Interrupted Exception!");
					ie.printStackTrace();
				}
				ypos += 3;
			}
			parent.synchStacks();
		} // end if pushing
		else { // popping
			ypos = 40;
			while ((ypos >= 15) &&  (Thread.currentThread() == animator)) {
				repaint();
				try {
					stepping.acquire();
				} 
				catch (InterruptedException ie) {
					System.out.println("Interrupted Exception!");
					ie.printStackTrace();
				}
				ypos -= 3;
			}
		}
		animator = null; 
		repaint();
	}

	public void push(char toPush) {
		toActOn = toPush;
		pushing = true;
		startAnimation();
	}

	public void pop(char toPop) {
		toActOn = toPop;
		pushing = false;
		startAnimation();
	}

	public void startAnimation() {                          
		xpos = getWidth()/2;
		done = false;
		if (pushing) {
			ypos = 15;
		}
		else {
			// A pop synchronises the stacks before moving, whereas a push does so only on reaching
			// the bottom.
			parent.synchStacks();
			ypos = 40;
		}
	}

	/**
	 * A push from 15 takes nine steps to reach 42, and the tenth call synchronises the stacks and
	 * sets done; a pop goes from 40 to 13 in nine steps, and the tenth call sets done.
	 */
	public void step() {
		if( pushing ) {
			if( ypos >= 40 ) { 
				parent.synchStacks();
				done = true; 
			}
			else ypos +=3;
		}
		else {
			if( ypos <= 15 ) done = true; 
			else ypos -=3;
		}		
		repaint();
	}

	public boolean isDone() { return done; }

	public void paint(Graphics g) {
		g.setColor(Color.WHITE);
		// Clears only the clip area, then draws the symbol only while an animation is running.
		g.clearRect(g.getClipBounds().x,g.getClipBounds().y,g.getClipBounds().width,g.getClipBounds().height);
		if( !done ) { 
			g.setColor(Color.BLACK);
			g.drawString("" + toActOn, xpos, ypos); 
		}
	}

}
