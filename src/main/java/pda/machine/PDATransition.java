/*
 * A transition between two states that carries a set of push-down rules, each pairing tape symbols
 * with strings to pop and push. Its key is built from the source and destination. Hashing uses
 * only that key, while equality also compares symbols and the pop and push strings. The owning
 * machine supplies the symbol adapter, which the rule set reads when rules are added from text.
 */
package pda.machine;

import fsa.SymbolAdapter;
import fsa.machine.State;
import fsa.machine.Transition;

public class PDATransition extends Transition {
    
    public String _pop;
    public String _push;

    PDATransitionRuleSet rules;
    
    Object _owner;
    
    SymbolAdapter sa;
	
    public PDATransition(State source, State destination) {
        super();
        _source = source;
        _destination = destination;
        _owner = null;
        // The rule set is owned by this transition; its text-based addRule casts the owner back
        // and reads sa, so those rules get whatever adapter is set at that moment.
        rules = new PDATransitionRuleSet(this);
        _key = PDATransition.generateKey(_source, _destination);
        _pop = "";
        _push = "";
    }
    
    public void setSymbolAdapter(SymbolAdapter adapter){
        sa = adapter;
    }
    
    public SymbolAdapter getSymbolAdapter(){
        return sa;
    }
    
    public static String generateKey(State source, State destination){
        return source.toString() + "-" + destination.toString();
    }
    
    public String functionKey(Character symbol, String toPop){
        return PDATransition.generateFunctionKey(_source, symbol, toPop);
    }
    
    /**
     * The key is rebuilt so that it keeps matching generateKey for the new endpoints, which
     * hashCode and equals rely on.
     */
    protected void setDestination(State newDestination) {
        _destination = newDestination;
        _key = PDATransition.generateKey(_source, _destination);
    }
    
    protected static String generateFunctionKey(State s, Character c, String toPop){
        return s.toString() + "," + c.toString() + "," + toPop;
    }
    
    public int hashCode() {
        return _key.hashCode();
    }
    
    public boolean equals(Object obj) {
        if ((obj instanceof PDATransition) == false)
            return false;
        PDATransition t = (PDATransition) obj;
        return (_source.equals(t._source) &&
            _destination.equals(t._destination) &&
            _symbols.equals(t._symbols) &&
            _pop.equals(t._pop) &&
            _push.equals(t._push) &&
            _key.equals(t._key));
    }
    
    public Object getOwner(){
        return _owner;
    }
    
    public void setOwner(Object owner){
        _owner = owner;
    }
    
    public boolean usesChar(Character symbol){
        return rules.uses(symbol);
    }
    
    public PDATransitionRuleSet getRuleSet(){
        return rules;
    }
    
    public String getFormattedString(){
        return rules.getFormattedRuleString();
    }
}
