package fsa.machine;

import java.util.EventListener;

/**
 * Moves arrive as a TransitionMovedEvent carrying the old destination. Other changes arrive as
 * plain TransitionEvents.
 */
public interface TransitionListener extends EventListener
{
  public void transitionAdded(TransitionEvent e);

  public void transitionRemoved(TransitionEvent e);
  
  /** In response to movement of a FigureState. The object of this particular event is the Transition involved. */
  public void transitionMoved(TransitionMovedEvent e);

  public void transitionSymbolsChanged(TransitionEvent e);
}
