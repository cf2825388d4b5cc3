package fsa.machine;

import java.util.EventObject;

public class TransitionMovedEvent extends EventObject
{

  private Transition transition;
  private State original; // Original destination of the moved transition.

  /** Construct a new event indicating a change to the FSA or NFA by moving a Transition. */
  public TransitionMovedEvent(Object source, Transition t, State orig) {
    super(source);
    transition = t;
    original = orig;
  }      // end constructor

  public Transition getTransition() { return this.transition; } 
  
  /**
   * Returns the destination given at construction, so listeners can compare it with the
   * transition's current destination.
   */
  public State getOriginalDestination() { return original; }

}
