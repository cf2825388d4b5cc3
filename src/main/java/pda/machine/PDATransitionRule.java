/*
 * One push-down rule: a set of tape symbols, a string to pop and a string to push. The rule
 * applies when the tape symbol is in its set and the top of the stack spells the pop string.
 */
package pda.machine;

import fsa.SymbolSet;
import fsa.machine.StateMachine;

import java.util.Stack;

public class PDATransitionRule{
    public static final Character EMPTY_SYMBOL = StateMachine.EMPTY_SYMBOL;
    public static final Character ARROW = new Character((char)8594);
    
    String toPop;
    String toPush;
    SymbolSet symbols;
    
    public PDATransitionRule(SymbolSet tape, String popping, String pushing){
        toPop = popping;
        toPush = pushing;
        symbols = tape;
    }
    
    public String getTapeString(){
        return symbols.getFormattedSymbolString();
    }
    
    public String getPopString(){
        return toPop;
    }
    
    public String getPushString(){
        return toPush;
    }
    
    public SymbolSet getSymbolSet(){
        return symbols;
    }
    
    /**
     * An empty pop or push string is shown as EMPTY_SYMBOL, giving tape, comma, pop, ARROW, push.
     */
    public String getFormattedString(){
        String popping = getPopString();
        String pushing = getPushString();
        if (popping.length() == 0)
            popping = EMPTY_SYMBOL.toString();
        if (pushing.length() == 0)
            pushing = EMPTY_SYMBOL.toString();
        return getTapeString() + "," + popping + ARROW.toString() + pushing;
    }
    
    // does this rule match the given tape symbol and the stack of things we want to pop?
    public boolean matches(char tape, Stack stack){
        boolean match = true;
        if(symbols.contains(tape)){
            if(toPop.length() > stack.size()) // we can't pop anything off if there's nothing there!
                return false;
            // The first pop character is compared with the top of the stack and each next one with
            // the element below it, so pop "ab" matches a stack whose top is a with b under it; an
            // empty pop string matches any stack.
            for(int i = 0; i < toPop.length(); i++){
                match = match && (toPop.charAt(i) == ((Character)stack.elementAt(stack.size() - (i + 1))).charValue());
            }
            return match;
        }else{
            return false;
        }
    }
}
