/*
 * Callbacks a StateMachine invokes for each state event type it dispatches, plus named property
 * changes.
 */
package fsa.machine;

import java.util.EventListener;

public interface StateListener extends EventListener {
    void stateAdded(StateEvent e);
    void stateRemoved(StateEvent e);
    void startStateChange(StateEvent e);
    void finalStateChange(StateEvent e);
    void stateDescriptionChanged(StateEvent e);
    void statePropertyChanged(StatePropertyEvent e);
}
