/*
 * Holds the ordered rules of one transition and turns tape text into symbol sets for them. Rules
 * can be added ready-made, from a symbol set, or from comma-separated text parsed against the
 * owner's adapter. Queries scan the rules in order: uses for a symbol, matching rules for a tape
 * symbol and stack, and a short display string of at most two rules.
 */
package pda.machine;

import fsa.SymbolAdapter;
import fsa.SymbolChangeException;
import fsa.SymbolSet;
import fsa.machine.StateMachine;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

public class PDATransitionRuleSet{
    public static final Character EMPTY_SYMBOL = StateMachine.EMPTY_SYMBOL;
    
    Vector rules;
    Object _owner;
    
    public PDATransitionRuleSet(Object owner) {
        _owner = owner;
        rules = new Vector();
    }
    
    public int getRuleCount(){
        return rules.size();
    }
    
    public Object getOwner(){
        return _owner;
    }
    
    public void clearRules(){
        // Each rule's symbol set is emptied before the list is dropped; a SymbolChangeException
        // while clearing is ignored and the loop goes on.
        for(int i = 0; i < getRuleCount(); i++){
            try{
                getRule(i).getSymbolSet().clear();
            }catch(SymbolChangeException sce) {}
        }
        rules.clear();
    }
    
    /**
     * True when some rule's symbol set contains the symbol; with no rules it is false.
     */
    public boolean uses(Character symbol){
        boolean toReturn = false;
        for(int i = 0; i < getRuleCount(); i++)
            toReturn = toReturn || getRule(i).getSymbolSet().contains(symbol);
        return toReturn;
    }
    
    public void addRule(PDATransitionRule rule){
        rules.add(rule);
    }
    
    /**
     * Works only when the owner is a PDATransition, since the owner is cast to read its adapter.
     */
    public void addRule(String tapeStr, String popString, String pushString){
        SymbolSet symbols = parseTapeStr(tapeStr, ((PDATransition)_owner).sa);
        rules.add(new PDATransitionRule(symbols, popString, pushString));
    }
    
    public void addRule(SymbolSet symbols, String popString, String pushString){
        rules.add(new PDATransitionRule(symbols, popString, pushString));
    }
    
    /**
     * Tokens are split on commas, and empty tokens are skipped. A one-character token adds that
     * symbol. A three-character token adds the inclusive range from its first to its third
     * character, ignoring the middle one, so "a-c" adds a, b and c. A token of any other length
     * adds EMPTY_SYMBOL, and a symbol whose addition throws SymbolChangeException is left out.
     */
    public SymbolSet parseTapeStr(String content, SymbolAdapter sa){
        // parse the tape symbol string
        SymbolSet symbols = new SymbolSet(_owner);
        // The listener is attached before any symbol goes in, so each addition already passes
        // through it.
        symbols.addSymbolListener(sa);
        StringTokenizer tokenizer = new StringTokenizer(content, ",");
        char temp;
        while (tokenizer.hasMoreTokens()) {
            String token = tokenizer.nextToken();
            if (token.length() == 1){
                try {
                    symbols.addSymbol(new Character(token.charAt(0)));
                } catch (SymbolChangeException sce) {}
            }else if (token.length() == 3){
                char char1 = token.charAt(0);
                char char3 = token.charAt(2);
                temp = char1;
                // A reversed range adds nothing, and the last char does not wrap around.
                while (temp >= char1 && temp <= char3){
                    try {
                        symbols.addSymbol(new Character(temp));
                    } catch (SymbolChangeException sce) {}
                    temp++;
                }
            }else {
                try{
                    symbols.addSymbol(PDATransitionRuleSet.EMPTY_SYMBOL);
                }
                catch(SymbolChangeException sce){
                    System.out.println("error here");
                }
            }
        }
        return symbols;
    }
    
    public void removeRule(PDATransitionRule rule){
        rules.remove(rule);
    }
    
    /**
     * The replacement is appended rather than put in the old place, so it moves to the end and can
     * change which rules the display string shows.
     */
    public void setRuleTo(PDATransitionRule rule, PDATransitionRule setTo){
        rules.remove(rule);
        rules.add(setTo);
    }
    
    public PDATransitionRule getRule(int index){
        return (PDATransitionRule)rules.get(index);
    }
    
    /**
     * Returns an iterator over a snapshot, so later edits to the rule list do not affect it.
     */
    public Iterator getMatchingRules(char tape, Stack stack){
        Vector temp = new Vector(0);
        for(int i = 0; i < getRuleCount(); i++){
            if(getRule(i).matches(tape, stack)){
                temp.add(getRule(i));
            }
        }
        return Arrays.asList(temp.toArray()).iterator();
    }
    
    public Iterator getRules(){
        return Arrays.asList(rules.toArray()).iterator();
    }
    
    /**
     *
     * Returns a filtered string of a  ruleset. The idea is to show only two rules, plus a "..." if there are more than 2
     */
    public String getFormattedRuleString(){
        // With rules R0, R1 and R2 the result is (R0),(R1),...; with one rule it is R0 without
        // brackets, and with none it is empty.
        String toReturn = new String("");
        if (getRuleCount() > 0){
            PDATransitionRule rule = getRule(0);
            toReturn += rule.getFormattedString();
        }
        if (getRuleCount() > 1){
            toReturn = "(" + toReturn + ")";
            PDATransitionRule rule = getRule(1);
            toReturn += "," + "(" + rule.getFormattedString() + ")";
        }if (getRuleCount() > 2){
            toReturn += ",...";
        }
        return toReturn;
    }
}
