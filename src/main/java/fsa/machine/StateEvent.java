package fsa.machine;

import java.util.EventObject;

/**
 * These type codes are passed as type. fireStateEvent sends ADDED, REMOVED, START, FINAL and
 * DESCRIPTION to the matching StateListener callback. No callback takes POSITION: a position
 * reaches listeners as changes of the properties "x" and "y".
 */
public class StateEvent extends EventObject {
    public static final int ADDED = 0;
    public static final int REMOVED = 1;
    public static final int DESCRIPTION = 2;
    public static final int START = 3;
    public static final int FINAL = 4;
    public static final int POSITION = 5;
    private int type;
    private State state;

    public StateEvent(Object source, int type, State state) {
        super(source);
        this.type = type;
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public int getType() {
        return type;
    }
}
