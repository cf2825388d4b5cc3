/*
 * Carries the state whose named property changed; fireStatePropertyEvent sends it, with the
 * machine as source, to statePropertyChanged.
 */
package fsa.machine;

import java.util.EventObject;

public class StatePropertyEvent extends EventObject {
    private String propertyName;
    private State state;

    public StatePropertyEvent(Object source, State state, String propertyName) {
	super(source);
	this.state = state;
	this.propertyName = propertyName;
    }

    public State getState() {
	return state;
    }

    public String getPropertyName() {
	return propertyName;
    }
}
