package pda;

import fsa.FSAFile;
import fsa.SymbolEvent;
import fsa.SymbolListener;
import fsa.SymbolSet;
import fsa.VetoableSymbolEvent;
import fsa.machine.State;
import fsa.machine.StateEvent;
import fsa.machine.StateListener;
import fsa.machine.StatePropertyEvent;
import fsa.machine.TransitionEvent;
import fsa.machine.TransitionListener;
import fsa.machine.TransitionMovedEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.SAXException;

import pda.machine.PDATransition;
import pda.machine.PDATransitionRule;
import pda.machine.PDATransitionRuleSet;
import pda.machine.PushDownAutomaton;

/**
 * A <code>PDAFile</code> enables a PDA to be stored to or loaded
 * from a file.  Whenever the associated <code>PushDownAutomaton</code>
 * object is modified (by adding a state, adding a transition, changing
 * transition rules, etc.) the <code>PDAFile</code> object is modified
 * accordingly.
 *
 * <p>A <code>PDAFile</code> object uses inner classes implementing the
 * <code>StateListener</code> and <code>TransitionListener</code> interfaces
 * in order to observe changes made to an associated
 * <code>PushDownAutomaton</code> object.
 *
 * @see fsa.FSAFile
 * @see fsa.machine.State
 * @see fsa.machine.StateListener
 * @see fsa.machine.Transition
 * @see fsa.machine.TransitionListener
 * @see pda.machine.PDATransition
 * @see pda.machine.PDATransitionRule
 * @see pda.machine.PushDownAutomaton
 */
public class PDAFile extends FSAFile {
    /**
     * The file element for storing the contents of the stack alphabet.
     */
    Element _stackAlphabetElement;
    /**
     * A SymbolSet representing the stack alphabet.
     */
    SymbolSet _stackAlphabet;
    /**
     * A SymbolListener field associated with the stack alphabet.
     */
    FileAlphabetListener _stackAlphabetListener;
    /**
     * The underlying PushDownAutomaton.
     */
    PushDownAutomaton _machine;
    /**
     * Constructs an empty <code>PDAFile</code> object.
     */
    public PDAFile(PushDownAutomaton machine) {

        _machine = machine;
        // The PDAFile object needs to share the SymbolSet objects
        // with its PushDownAutomaton object.  This is necessary to
        // guarantee that the TransitionRuleSets in the shared
        // PDATransitions remain synchronized.
        _alphabet = _machine.getAlphabet();
        _stackAlphabet = _machine.getStackAlphabet();

        _stateToElementMap = new HashMap();
        _transitionToElementMap = new HashMap();
        _statePropertyMap = new HashMap();

        // A validating builder, so a parsed file must match the DTD it declares.
        _builder = new SAXBuilder(true); 
        _builder.setIgnoringElementContentWhitespace(true);

        // Only the directory part of the resource URL is kept, e.g. ".../xml/pda.dtd" becomes
        // ".../xml/", so the relative "pda.dtd" named in the DocType resolves next to it. The
        // resource must be on the classpath.
        _systemId = getClass().getResource("/xml/pda.dtd").toString();
        _systemId = _systemId.substring(0, _systemId.lastIndexOf('/') + 1);
        
        // All listeners must exist before createDocument, which calls them directly and then
        // registers them.
        _stateListener = new PDAFile.FileStateListener();
        _transitionListener = new PDAFile.FileTransitionListener();
        _alphabetListener = new PDAFile.FileAlphabetListener();
        // Each alphabet gets its own listener instance. The handler still picks the target element
        // by comparing the event source with _alphabet.
        _stackAlphabetListener = new PDAFile.FileAlphabetListener();

        createDocument();
    }
    /**
     * Creates an empty XML file.
     */
    private void createDocument() {

        // The order of addContent calls fixes the order of children in the written file.
        _root = new Element("pda");
        _docType = new DocType("pda", "pda.dtd");
        _doc = new Document(_root, _docType);
    
        _descriptionElement = new Element("description");
        _descriptionElement.setText(_machine.getDescription());
        _root.addContent(_descriptionElement);

        _alphabetElement = new Element("alphabet");
        _alphabetElement.setText(_alphabet.getSymbolString());
        _root.addContent(_alphabetElement);

        _stackAlphabetElement = new Element("stack_alphabet");
        _stackAlphabetElement.setText(_stackAlphabet.getSymbolString());
        _root.addContent(_stackAlphabetElement);

        _statesElement = new Element("states");
        _root.addContent(_statesElement);

        /* Add states. */
        State state;
        StateEvent se;
        
        // Existing machine states are written by calling the add handler directly with an ADDED
        // event. Listeners are not registered yet, so nothing fires twice.
        for (Iterator i = _machine.getStates(); i.hasNext(); ) {

            state = (State) i.next();

            se = new StateEvent(this, StateEvent.ADDED, state);
            _stateListener.stateAdded(se);
        }

        _initialStateElement = new Element("initial_state");
        _root.addContent(_initialStateElement);
        // The handler ignores its argument and reads the start state from the machine, so a null
        // event is acceptable. The initial_state element must already exist.
        _stateListener.startStateChange(null);

        _finalStatesElement = new Element("final_states");
        _root.addContent(_finalStatesElement);
        // Same as above: the final state list is rebuilt from the machine, and the element must
        // exist first.
        _stateListener.finalStateChange(null);

        _transitionsElement = new Element("transitions");
        _root.addContent(_transitionsElement);
    
        /* Add transitions. */
        PDATransition transition;
        TransitionEvent te;

        for (Iterator i = _machine.getTransitions(); i.hasNext(); ) {
            
            transition = (PDATransition) i.next();

            te = new TransitionEvent(this, TransitionEvent.ADDED, transition);
            _transitionListener.transitionAdded(te);
        }

        // Register the event listeners after all states and transitions
        // have been added to the empty document.  This way, the add event 
        // handlers do not get invoked while adding the old states and 
        // transitions to the machine.  The handlers are invoked only when 
        // adding new states and transitions.
        _machine.addStateListener(_stateListener);
        _machine.addTransitionListener(_transitionListener);
        _alphabet.addSymbolListener(_alphabetListener);
        _stackAlphabet.addSymbolListener(_stackAlphabetListener);
    }
    /**
     * Loads the contents of the specified input stream into the
     * document.
     *
     * @param inputStream The contents of the input stream are
     * loaded into the associated automaton.
     */
    public void loadFile(InputStream inputStream) 
        throws SAXException, IOException {
        
        // reset re-registers the listeners when it finishes, so they are removed again below
        // before anything is loaded.
        reset();
        parseFile(inputStream);

        // Removing the listeners while loading prevents the automaton 
        // and its modified TransitionRules from generating (then 
        // ignoring) redundant events.
        _machine.removeStateListener(_stateListener);
        // Without this, stateAdded and transitionAdded would append a second element for each
        // state and transition that already exists in the parsed document.
        _machine.removeTransitionListener(_transitionListener);
        _alphabet.removeSymbolListener(_alphabetListener);
        _stackAlphabet.removeSymbolListener(_stackAlphabetListener);

        // Both alphabets are loaded before the transitions so that the
        // machine side transitions are created with the correct SymbolSets.
        _descriptionElement = _root.getChild("description");
        _machine.setDescription(_descriptionElement.getText());
        loadAlphabet();
        loadStackAlphabet();
        // States must load before the initial state, final states and transitions, because those
        // are resolved through the file-id map returned here.
        HashMap stateIDMap = loadStates();
        loadInitialState(stateIDMap);
        loadFinalStates(stateIDMap);
        // Transitions come last, because their endpoints are looked up in stateIDMap.
        loadTransitions(stateIDMap);

        _machine.addStateListener(_stateListener);
        _machine.addTransitionListener(_transitionListener);
        _alphabet.addSymbolListener(_alphabetListener);
        _stackAlphabet.addSymbolListener(_stackAlphabetListener);
    }
    /**
     * Adds the symbols of the stack alphabet in the XML document to
     * the associated machine.
     */
    private void loadStackAlphabet() {
        
        _stackAlphabetElement = _root.getChild("stack_alphabet");

        // Every character of the trimmed text is one symbol. Characters already present are
        // skipped, so a repeated character is added once. If adding a symbol throws, the exception
        // is printed and the remaining characters are still processed.
        String symbols = _stackAlphabetElement.getTextTrim();

        for (int i = 0; i < symbols.length(); i++) {

            if (! _stackAlphabet.contains(symbols.charAt(i))) {

                try {
                    _stackAlphabet.addSymbol(symbols.charAt(i));

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Adds the transitions in the XML document to the associated machine.
     */
    private void loadTransitions(HashMap stateMap) {

        Iterator i;
        Iterator rules;
        Element transitionElement;
        Element ruleElement;

        PDATransition transition;
        Attribute stateAttribute = null;
        Attribute idAttribute = null;
        Attribute symbolsAttribute = null;
        Attribute nextAttribute = null;
        Attribute toPopAttribute = null;
        Attribute toPushAttribute = null;
        State startState, endState;

        _transitionsElement = _root.getChild("transitions");

        i = _transitionsElement.getChildren("transition").iterator();

        while (i.hasNext()) {

            transitionElement = (Element) i.next();
            idAttribute = transitionElement.getAttribute("id");
            stateAttribute = transitionElement.getAttribute("state");
            nextAttribute = transitionElement.getAttribute("next_state");

            // The lookup uses the ids as written in the file. The attributes are rewritten to the
            // machine's keys only after the transition is added.
            startState = (State) stateMap.get(stateAttribute.getValue());
            endState   = (State) stateMap.get(nextAttribute.getValue());

            transition = new PDATransition(startState, endState);

            PDATransitionRuleSet transitionRuleSet = transition.getRuleSet();
            // Drops whatever rules the new transition starts with, so that only the rules listed
            // in the file remain.
            transitionRuleSet.clearRules();

            // Every child of a transition element is read as a rule with symbols, to_pop and
            // to_push attributes. These are the same names transitionAdded writes.
            rules = transitionElement.getChildren().iterator();

            while (rules.hasNext()) {

                ruleElement = (Element) rules.next();

                symbolsAttribute = ruleElement.getAttribute("symbols");
                toPopAttribute   = ruleElement.getAttribute("to_pop");
                toPushAttribute   = ruleElement.getAttribute("to_push");
                
                SymbolSet symbols = 
                    new SymbolSet(transitionRuleSet.getOwner(), 
                                  symbolsAttribute.getValue().toCharArray());
                
                transitionRuleSet.addRule(symbols, 
                                          toPopAttribute.getValue(), 
                                          toPushAttribute.getValue());
            }

            // The transition key used below is read only after this call.
            _machine.addTransition(transition);            

            // Map the new keys generated by the automaton to keys 
            // in the XML document elements.
            idAttribute.setValue("e" + transition.getKey());

            // The state ids were renumbered in loadStates, so the endpoint references are
            // rewritten to match, e.g. "s" plus the key of startState.
            stateAttribute.setValue("s" + startState.getKey());
            nextAttribute.setValue("s" + endState.getKey());

            // Hash the associated member variables in this class:
            mapTransitionElement(transition, transitionElement);
        }
    }
    /**
     * Returns a map of state id strings to automaton state objects and
     * adds any newly created states to the machine.  The contents of the
     * stateMap is subsequently used when loading the initial state, 
     * the final states, and the transitions states.
     *
     * @return A map that associates state id strings with new automaton 
     * state objects.
     */
    protected HashMap loadStates() {

        Iterator i, j;
        Element stateElement;
        Element propertyElement;

        Attribute idAttribute = null;
        
        HashMap stateMap = new HashMap();

        _statesElement = _root.getChild("states");

        i = _statesElement.getChildren("state").iterator();

        while (i.hasNext()) {

            stateElement = (Element) i.next();
            idAttribute = stateElement.getAttribute("id");

            State state = new State();

            // The map is keyed by the id as written in the file, before the attribute is
            // overwritten with the machine's key below.
            stateMap.put(idAttribute.getValue(), state);

            _machine.addState(state);
            
            j = stateElement.getChildren("property").iterator();
            
            while (j.hasNext()) {
                
                propertyElement = (Element) j.next();
                // The existing property element is linked before setProperty. With the listener
                // removed, no duplicate property element is created.
                mapStateProperty(state, propertyElement);

                String propName = propertyElement.getAttributeValue("name");
                String propVal  = propertyElement.getText();
                
                state.setProperty(propName, propVal);
            }

            // Mapping the new keys generated by the automaton to keys 
            // in the XML document elements.
            idAttribute.setValue("s" + state.getKey());

            // Hash the associated member variables in this class:
            mapStateElement(state, stateElement);
        }

        return stateMap;
    }
    /**
     * Makes the stateid specified in the <code>_initialStateElement</code>
     * field the initial state of the underlying automaton.
     *
     * @param stateMap A map of state id strings to automaton state objects.
     */
    protected void loadInitialState(HashMap stateMap) {

        _initialStateElement = _root.getChild("initial_state");
        Attribute attribute = _initialStateElement.getAttribute("stateid");

        // An unknown or empty stateid leaves the machine without a start state.
        State initialState = (State) stateMap.get(attribute.getValue());

        if (initialState != null) initialState.setStartState(true);
        
        // Rewrite the initial_state element from the machine's start state.
        _stateListener.startStateChange(null);
    }
    /**
     * Makes the states specified in the <code>_finalStatesElement</code>
     * field final states of the underlying automaton.
     *
     * @param stateMap A map of state id strings to automaton state objects.
     */
    protected void loadFinalStates(HashMap stateMap) {

        _finalStatesElement = _root.getChild("final_states");
        Attribute attribute = _finalStatesElement.getAttribute("stateids");

        // stateids is a space-separated list such as "s0 s3". An empty value yields no tokens and
        // no final states.
        StringTokenizer strtok = 
            new StringTokenizer(attribute.getValue(), " ");

        while (strtok.hasMoreTokens()) {
            
            String stateID = strtok.nextToken();

            State finalState = (State) stateMap.get(stateID);

            finalState.setFinalState(true);
        }
        
        // Rewrite the final_states element from the machine's final states.
        _stateListener.finalStateChange(null);
    }
    /**
     * Registers the specified automaton transition with the specified
     * document transition element.  When a change is made to the
     * information contained in a <code>PDATransition</code> object
     * (such as a new transition rule) we can subsequently update
     * the corresponding transition element in the XML document.
     *
     * @param trans The automaton transition associated with <code>element</code>.
     * @param element The XML document element associated with <code>trans</code>.
     *
     * @see #getTransitionElement(PDATransition)
     * @see PDATransitionRuleSet
     */
    public void mapTransitionElement(PDATransition trans, Element element) {

        _transitionToElementMap.put(trans, element);
    }
    /**
     * Returns the XML element associated with the specified automaton
     * transition.  When a change is made to the information contained 
     * in a <code>PDATransition</code> object (such as a new transition 
     * rule) we can subsequently update the corresponding transition 
     * element in the XML document.
     *
     * @param trans An automaton transition corresponding to a transition 
     * element in the XML document.
     * @return The transition element corresponding to <code>trans</code>.
     *
     * @see #mapTransitionElement(PDATransition, Element)
     * @see PDATransitionRuleSet
     */
    public Element getTransitionElement(PDATransition trans) {

        return (Element) _transitionToElementMap.get(trans);
    }
    /**
     * Removes the previously established link between the specified 
     * automaton transition and the corresponding transition element in the 
     * XML document.
     *
     * @param trans An automaton transition that should no longer be linked
     * with a corresponding transition element in the XML document.
     *
     * @see #mapTransitionElement(PDATransition, Element)
     * @see #getTransitionElement(PDATransition)
     */
    public void unmapTransitionElement(PDATransition trans) {
        
        _transitionToElementMap.remove(trans);
    }
    /**
     * Resets the underlying automaton and clears the state and transition
     * element maps of this document.
     */
    private void reset() {
        
        // The maps are cleared after the machine reset, so the elements of the previous document
        // are no longer reachable from states or transitions.
        _machine.reset();

        _machine.removeStateListener(_stateListener);
        _machine.removeTransitionListener(_transitionListener);
        _alphabet.removeSymbolListener(_alphabetListener);
        _stackAlphabet.removeSymbolListener(_stackAlphabetListener);

        // Clear the associated member variables in this class:
        _stateToElementMap.clear();
        _transitionToElementMap.clear();

        // Then add the listeners back for new events generated
        // while loading the document.
        _machine.addStateListener(_stateListener);
        _machine.addTransitionListener(_transitionListener);
        _alphabet.addSymbolListener(_alphabetListener);
        _stackAlphabet.addSymbolListener(_stackAlphabetListener);
    }
    /**
     * This class handles events generated by the underlying PushDownAutomaton
     * object in order to alter contents of the associated XML file document.
     */
    private class FileStateListener implements StateListener {

        public void stateAdded(StateEvent se) {
            
            Element stateElement;
            Element propertyElement;
            String propertyName;
            State state = se.getState();

            stateElement = new Element("state");
            // State ids are "s" followed by the state key. loadTransitions and the state list
            // handlers use the same prefix.
            stateElement.setAttribute("id", "s" + state.getKey());

            // In case this is a state that was loaded into an
            // FSA from a file, we may already have a few properties
            // (such as "x", "y", and "label") that need to be added
            // to the file document.
            for (Iterator i = state.getPropertyNames(); i.hasNext(); ) {

                propertyName = (String) i.next();

                propertyElement = new Element("property");
                propertyElement.setAttribute("name", propertyName);
                propertyElement.setText(state.getProperty(propertyName));
                stateElement.addContent(propertyElement);

                mapStateProperty(state, propertyElement);
            }
            _statesElement.addContent(stateElement);
            
            // Hash the associated member variables in this class:
            mapStateElement(state, stateElement);
        }
        
        public void stateRemoved(StateEvent se) {
        
            Element element;
            State state = se.getState();
            element = getStateElement(state);
            _statesElement.removeContent(element);

            // Remove the associated member variable references in this class:
            unmapStateElement(state);
            unmapStateProperties(state);
        }
        
        public void startStateChange(StateEvent se) {
            
            State state = _machine.getStartState();

            if (state == null) {

                // An empty stateid means no start state. loadInitialState then finds no match for
                // it.
                _initialStateElement.setAttribute("stateid", "");
            }
            else {
                _initialStateElement.setAttribute("stateid", 
                                                  "s" + state.getKey());
            }
        }
        
        public void finalStateChange(StateEvent se) {
            
            State finalState;
            StringBuffer stateList = new StringBuffer();

            for (Iterator i = _machine.getFinalStates(); i.hasNext(); ) {

                finalState = (State) i.next();

                // Keys are joined with single spaces and no trailing space, e.g. "s1 s4".
                stateList.append("s" + finalState.getKey());

                if (i.hasNext()) stateList.append(" ");
            }
            _finalStatesElement.setAttribute("stateids", stateList.toString());
        }
        
        public void stateDescriptionChanged(StateEvent se) {}

        public void statePropertyChanged(StatePropertyEvent se) {
            
            State state = se.getState();
            String name = se.getPropertyName();
            Element stateElement = getStateElement(state);

            Element propertyElement = getPropertyElement(state, name);

            // The first time a property is set, its element is created and linked. Later changes
            // only replace its text.
            if (propertyElement == null) {

                propertyElement = new Element("property");
                stateElement.addContent(propertyElement);
                
                propertyElement.setAttribute("name", name);
                mapStateProperty(state, propertyElement);
            }
            propertyElement.setText(state.getProperty(name));
        }
    }
    /**
     * This class handles events generated by the associated PushDownAutomaton
     * object in order to alter contents of the associated XML file document.
     */
    private class FileTransitionListener 
        implements TransitionListener {

        public void transitionAdded(TransitionEvent te) {

            PDATransition transition = (PDATransition) te.getTransition();
            String startKey = transition.getSource().getKey();
            String endKey   = transition.getDestination().getKey();

            Element element = new Element("transition");
            // Transition ids are "e" followed by the transition key. Endpoints use the "s" state
            // ids.
            element.setAttribute("id", "e" + transition.getKey());
            element.setAttribute("state", "s" + startKey);
            element.setAttribute("next_state", "s" + endKey);
            _transitionsElement.addContent(element);

            // Add each rule of the transition as a child of the transition
            // element.
            PDATransitionRuleSet ruleSet = transition.getRuleSet();
            
            // One rule element is written per rule, in rule-set order.
            for (int i = 0; i < ruleSet.getRuleCount(); i++) {

                PDATransitionRule rule = ruleSet.getRule(i);
                
                Element ruleElement = new Element("rule");
                ruleElement.setAttribute("symbols", 
                                         rule.getSymbolSet().getSymbolString());
                ruleElement.setAttribute("to_pop", rule.getPopString());
                ruleElement.setAttribute("to_push", rule.getPushString());
                element.addContent(ruleElement);
            }
            
            // Hash the associated member variables in this class:
            mapTransitionElement(transition, element);
        }
        
        public void transitionRemoved(TransitionEvent te) {

            PDATransition transition = (PDATransition) te.getTransition();

            Element element = getTransitionElement(transition);
            _transitionsElement.removeContent(element);

            // Remove the associated member variable references in this class:
            unmapTransitionElement(transition);
        }
        
        /**
         * Moving a transition does not change the document.
         */
        public void transitionMoved(TransitionMovedEvent tme) 
        { }
        
        public void transitionSymbolsChanged(TransitionEvent te) {

            PDATransition transition = (PDATransition) te.getTransition();
            
            Element element = getTransitionElement(transition);
            // All rule children are dropped and rebuilt from the current rule set, so the element
            // always matches the rules exactly.
            element.removeChildren();

            PDATransitionRuleSet ruleSet = transition.getRuleSet();

            // Rebuild all the rules as children of the transition element.
            for (int i = 0; i < ruleSet.getRuleCount(); i++) {

                PDATransitionRule rule = ruleSet.getRule(i);

                Element ruleElement = new Element("rule");
                ruleElement.setAttribute("symbols", 
                                         rule.getSymbolSet().getSymbolString());
                ruleElement.setAttribute("to_pop", rule.getPopString());
                ruleElement.setAttribute("to_push", rule.getPushString());
                element.addContent(ruleElement);
            }
        }
    }
    /**
     * This class handles events generated by the associated SymbolSet
     * object for the alphabet and the stack alphabet in order to alter the 
     * contents of the associated XML file document.
     */
    public class FileAlphabetListener implements SymbolListener {

        public void symbolsAdded(SymbolEvent e) {
            
            SymbolSet set = (SymbolSet) e.getSource();

            // Any set other than _alphabet is treated as the stack alphabet. The whole element
            // text is replaced from the set's current symbols.
            if (set == _alphabet) {

                _alphabetElement.setText(set.getSymbolString());
            }
            else {
                _stackAlphabetElement.setText(set.getSymbolString());
            }
        }
        public void symbolsRemoved(SymbolEvent e) {
            
            SymbolSet set = (SymbolSet) e.getSource();

            if (set == _alphabet) {
                
                _alphabetElement.setText(set.getSymbolString());
            }
            else {
                _stackAlphabetElement.setText(set.getSymbolString());
            }
        }
        /**
         * Neither handler vetoes, so every symbol change is allowed.
         */
        public void aboutToAddSymbols(VetoableSymbolEvent e) 
        { }
        public void aboutToRemoveSymbols(VetoableSymbolEvent e) 
        { }
    }
}
