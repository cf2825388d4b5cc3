package fsa;

import fsa.machine.State;
import fsa.machine.StateMachine;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Iterates through the State Machine and creates labels for the unlabeled States
 * so that FSA conversion has correct and complete data.
 */
public class StateLabeler {

  public ArrayList CreateLabels(StateMachine machine) {
    ArrayList stateNames = new ArrayList();
    Iterator i;
    int ct = 0;
    State currState;
    String label;

    i = machine.getStates(); 
    while (i.hasNext()) {
      currState = (State) i.next();
      label = currState.getProperty("label");
      if (label == null) {
	// Unlabeled states are numbered 1, 2, ... in iteration order, counting only unlabeled ones;
	// the list holds every label in that order.
	ct++;
	label = Integer.toString(ct);
	currState.setProperty("label", label);
      }
      stateNames.add(label);
    }
    return stateNames;
  }
}
