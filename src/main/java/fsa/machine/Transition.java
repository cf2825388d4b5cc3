package fsa.machine;

import fsa.SymbolSet;

import java.io.Serializable;

/**
 * A transition from a source state to a destination state on the symbols of its own SymbolSet.
 * Its key is built from the two states, so a machine holds at most one transition per ordered
 * pair of states.
 */
public class Transition implements Serializable {

    protected State _source;
    protected State _destination;
    protected String _key;
    protected SymbolSet _symbols;
    protected Object _owner;
    protected transient Object _userObject;

    public Transition() {
        _symbols = new SymbolSet(this);
    }

    public Transition(State source, State destination) {
        this();
        _source = source;
        _destination = destination;
        _key = generateKey(source, destination);
    }

    /**
     * For example, states printing as "s0" and "s1" give "s0-s1", as PDATransition.generateKey.
     */
    public static String generateKey(State source, State destination) {
        return source.toString() + "-" + destination.toString();
    }

    /**
     * The key under which StateMachine.transitionFunction finds the transitions taking symbol out
     * of state; state "s0" and symbol 'a' give "s0,a".
     */
    public static String generateFunctionKey(State state, Character symbol) {
        return state.toString() + "," + symbol;
    }

    public String functionKey(Character symbol) {
        return generateFunctionKey(_source, symbol);
    }

    public State getSource() {
        return _source;
    }

    public State getDestination() {
        return _destination;
    }

    public String getKey() {
        return _key;
    }

    public SymbolSet getSymbolSet() {
        return _symbols;
    }

    public void setSymbolSet(SymbolSet symbols) {
        _symbols = symbols;
    }

    public Object getOwner() {
        return _owner;
    }

    public void setOwner(Object owner) {
        _owner = owner;
    }

    public Object getUserObject() {
        return _userObject;
    }

    public void setUserObject(Object userObject) {
        _userObject = userObject;
    }
}
