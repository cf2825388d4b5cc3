package fsa.machine;

import java.util.EventObject;

public class TransitionEvent extends EventObject
{

  /**
   * Values returned by getType. The constructor does not check that type is one of these three.
   */
  public static final int ADDED = 0;
  public static final int REMOVED = 1;
  public static final int SYMBOLCHANGE = 2;
  private int type;
  private Transition transition;

  /**
   * Construct a new event indicating a change to the FSA or NFA.
   *
   * @param source   The object under adjustment.
   * @param type     One of ADDED, REMOVED, or SYMBOLCHANGE.
   * @param t        The transition involved.
   */
  public TransitionEvent(Object source, int type, Transition t) {
    super(source);
    this.type = type;
    transition = t;
  }      // end constructor

  public Transition getTransition() { return this.transition; }

  public int getType() { return type; }

}
