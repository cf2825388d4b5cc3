/*
 * Moves a figure along a path while also animating a stack panel, and holds the symbol stack and
 * the pending pop and push strings for one pushdown-automaton branch. step and isDone drive both
 * animations together.
 */
package pda;

import fsa.FigureMover;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Stack;

/**
 * Extends FigureMover to also move stacks.
 */
public class PDAFigureMover extends FigureMover {
	
   /** The symbols on this mover's stack. */
   Stack symbolStack = new Stack();
   StackPanel _sp = null;

   NPDAMoverStatusPanel _statusPanel;

   //the symbols to push and pop
   String toPush;
   String toPop;

  public void setStackPanel(StackPanel sp) {
    _sp = sp;
  }
	
   public void setStatusPanel(NPDAMoverStatusPanel panel) {
      _statusPanel = panel;
      this._sp = _statusPanel.getStackPanel();
   }

   /**
    * Reads through the status panel, so setStatusPanel must have been called first.
    */
   public StackPanel getStackPanel() {
      return _statusPanel.getStackPanel();
   }

   public NPDAMoverStatusPanel getStatusPanel() {
      return _statusPanel;
   }

   public void setStack(Stack stack) {
      symbolStack = stack;
   }

   public void setToPush(String push) {
      toPush = push;
   }

   public void setToPop(String pop) {
      toPop = pop;
   }

   public String getToPop() {
      return toPop;
   }

   public String getToPush() {
      return toPush;
   }

   /** Pops one symbol per character of toPop, then pushes each character of toPush. */
   public void popPush() {
      int i;

      // Pops by count only, whatever the symbols are, and an empty stack makes pop throw. Pushing
      // left to right leaves the last character on top: "ab" puts b above a.
      for (i = 0; i < toPop.length(); i++)
         symbolStack.pop();

      for (i = 0; i < toPush.length(); i++)
         symbolStack.push(new Character(toPush.charAt(i)));
   }

   public Stack getStack() {
      return symbolStack;
   }

   public boolean isDone() {
      if (_sp == null) {
         return _path.isDone();
      } else {
         // With a stack panel, the mover finishes only when both animations are done.
         return (_path.isDone() && _sp.isDone());
      }
   }

   public void step() {
      if (!_path.isDone()) {
         Rectangle2D bounds = _figure.getBounds();
         Point2D newP = _path.next();
         // Centres the figure on the path point: with width 20 and x 100, the left edge goes to
         // 90.
         double newX = newP.getX() - _width / 2.0;
         double newY = newP.getY() - _height / 2.0;
         _figure.translate(newX - bounds.getX(), newY - bounds.getY());
      }
      if (_sp != null && !_sp.isDone()) {
         _sp.step();
      }
   }

}
