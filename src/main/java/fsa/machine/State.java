package fsa.machine;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A state of a StateMachine. It gets its key when it joins a machine and keeps its data as
 * String properties; its position is the pair of properties "x" and "y". Start and final
 * changes, and property changes, are reported through the owning machine.
 */
public class State implements Serializable {

    protected String _key;
    protected StateMachine _owner;
    protected HashMap _properties = new HashMap();
    protected boolean _final = false;
    protected transient Object _userObject;

    public State() {
    }

    public String getKey() {
        return _key;
    }

    public StateMachine getOwner() {
        return _owner;
    }

    /**
     * A state joining a machine takes the machine's next state number as its key.
     */
    public void setOwner(StateMachine owner) {
        _owner = owner;
        if (owner != null)
            _key = String.valueOf(owner.stateNum++);
    }

    public Object getUserObject() {
        return _userObject;
    }

    public void setUserObject(Object userObject) {
        _userObject = userObject;
    }

    public String getProperty(String name) {
        return (String) _properties.get(name);
    }

    public void setProperty(String name, String value) {
        _properties.put(name, value);
        if (_owner != null)
            _owner.statePropertyChange(this, name);
    }

    public Iterator getPropertyNames() {
        return new ArrayList(_properties.keySet()).iterator();
    }

    /**
     * A state with no position yet stands at (0, 0).
     */
    public Point2D getPosition() {
        String x = getProperty("x");
        String y = getProperty("y");
        return new Point2D.Double(x == null ? 0 : Double.parseDouble(x),
                                  y == null ? 0 : Double.parseDouble(y));
    }

    public void setPosition(Point2D position) {
        setProperty("x", Double.toString(position.getX()));
        setProperty("y", Double.toString(position.getY()));
    }

    public boolean isStartState() {
        return _owner != null && _owner.getStartState() == this;
    }

    public void setStartState(boolean start) {
        if (start)
            _owner.setStartState(this);
        else if (isStartState())
            _owner.setStartState(null);
    }

    public boolean isFinalState() {
        return _final;
    }

    public void setFinalState(boolean isFinal) {
        _final = isFinal;
        if (_owner != null)
            _owner.finalStateChange(this);
    }

    /**
     * Transition keys are built from this, so it must differ between the states of one machine.
     */
    public String toString() {
        return "s" + _key;
    }
}
