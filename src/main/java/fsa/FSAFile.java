/*
 * Keeps a JDOM document of an fsa file in step with a StateMachine and its alphabet, and reads and
 * writes that document as XML. The constructor builds the document from the machine's current
 * contents and then registers three inner listeners, so later changes to states, transitions or
 * symbols edit the matching elements. saveFile only writes the document out. loadFile resets the
 * machine, parses a validated document, detaches the listeners while it rebuilds the machine from
 * the elements, and maps each new State and Transition to its parsed element so later changes
 * update them. The maps from model objects to elements are the state that the listeners and
 * loaders share.
 */
package fsa;

import fsa.machine.State;
import fsa.machine.StateEvent;
import fsa.machine.StateListener;
import fsa.machine.StateMachine;
import fsa.machine.StatePropertyEvent;
import fsa.machine.Transition;
import fsa.machine.TransitionEvent;
import fsa.machine.TransitionListener;
import fsa.machine.TransitionMovedEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.DocType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.xml.sax.SAXException;

/**
  * FSAFile
  * This class is responsible for the saving and loading of XML FSA
  * files.
  *
  */

public class FSAFile {
  /**
   * The document being edited; parseFile replaces it on each load, so the load methods re-fetch
   * the element fields below from the new root.
   */
  protected Document            _doc;
  protected DocType             _docType;
  protected Element             _alphabetElement = null;
  protected Element             _descriptionElement = null;
  protected Element             _finalStatesElement; 
  protected Element             _initialStateElement;
  protected Element             _root;
  protected Element             _statesElement = null;
  protected Element             _transitionsElement = null;
  /**
   * State to its "state" element; listeners use it to find the element to remove or to add
   * properties to.
   */
  protected HashMap             _stateToElementMap;
  /**
   * Transition to a map from one-character symbol string to that symbol's "transition" element,
   * because the file holds one element per symbol while the model holds one Transition per pair of
   * states.
   */
  protected HashMap             _transitionToElementMap;
  /**
   * State to a map from property name to its "property" element.
   */
  protected HashMap             _statePropertyMap;
  protected SAXBuilder          _builder;
  protected StateListener       _stateListener;
  protected StateMachine        _machine;
  protected String              _systemId;
  protected SymbolListener      _alphabetListener;
  protected SymbolSet           _alphabet;
  protected TransitionListener  _transitionListener;

  /**
   * Shared empty set whose iterator is returned when a transition has no mapped elements.
   */
  protected static final HashSet _empty = new HashSet();

  public FSAFile() {
  }

  /**
   * The listeners must be created before createDocument, which calls them directly to fill the new
   * document.
   */
  public FSAFile(StateMachine machine){

    _machine = machine;
    _alphabet = _machine.getAlphabet();

    // create maps
    _stateToElementMap = new HashMap();
    _transitionToElementMap = new HashMap();
    _statePropertyMap = new HashMap();

    // create XML builder
    _builder = new SAXBuilder(true);
    // The builder validates against the DTD, which lets whitespace between elements be dropped, so
    // getTextTrim and getChildren see only data.
    _builder.setIgnoringElementContentWhitespace(true);

    // get DTD location from class loader
    _systemId = getClass().getResource("/xml/fsa.dtd").toString();
    // Cuts the resource URL after its last '/', so the directory holding fsa.dtd becomes the base
    // against which the document's relative "fsa.dtd" is resolved when parsing.
    _systemId = _systemId.substring(0,_systemId.lastIndexOf('/')+1);

    // hook up state machine change listeners
    _stateListener = new FileStateListener();
    _transitionListener = new FileTransitionListener();
    _alphabetListener = new FileAlphabetListener();

    // make the document model
    createDocument();
  }

  /**
    * Load an XML file data and apply it to the state machine model override
    * this method to clear the state machine model before loading the new data
    *
    * @param inputStream XML data
    * @exception org.xml.sax.SAXException xml parse error
    * @exception java.io.IOException io error
    */
  public void loadFile(InputStream inputStream) throws SAXException, IOException{
    // reset must run before parseFile, since it empties the element maps that still point into the
    // old document.
    reset();
    parseFile(inputStream);
    // Listeners are detached while loading so that adding states, transitions and symbols does not
    // create second elements beside the parsed ones; the loaders map the parsed elements
    // themselves.
    _machine.removeStateListener(_stateListener);
    _machine.removeTransitionListener(_transitionListener);
    _alphabet.removeSymbolListener(_alphabetListener);
    loadDescription();
    loadAlphabet();
    // this next step creates a state id to state hashmap so
    // that we are able to hook up the non-id state id in transitions
    // to actual State objects
    HashMap stateIDMap = loadStates();
    loadInitialState(stateIDMap);
    loadFinalStates(stateIDMap);
    loadTransitions(stateIDMap);
    // Reattached only after loading, so edits made from now on update the loaded document.
    _machine.addStateListener(_stateListener);
    _machine.addTransitionListener(_transitionListener);
    _alphabet.addSymbolListener(_alphabetListener);
  }

  /**
    * Save an XML file of the current state machine model data override this
    * method to save other fsa file related data.
    *
    * @param outputStream XML data output stream
    * @exception java.io.IOException error writing file
    */
  public void saveFile(OutputStream outputStream) throws IOException{

    // output the XML file
    XMLOutputter outputter = new XMLOutputter();

    // set preference prior to outputting for debugging ease
    outputter.setEncoding("UTF-8");
    // Indentation and newlines change only the layout of the written XML, not its content.
    outputter.setIndent(true);
    outputter.setNewlines(true);

    // Writes the document as the listeners and loaders maintain it; nothing is rebuilt from the
    // machine here.
    outputter.output(_doc,outputStream);
  }

  /**
    * Create the fsa file document
    *
    */
  private void createDocument(){

    // create the root element of the document
    _root = new Element("fsa");

    // create the doc type and document
    _docType = new DocType("fsa","fsa.dtd");
    // The DOCTYPE names "fsa.dtd" relatively; it is resolved against _systemId when a saved file
    // is loaded again.
    _doc = new Document(_root,_docType);

    // create the subelements that aren't states or transitions
    _descriptionElement = new Element("description");
    // Children are added in the order description, alphabet, states, initial_state, final_states,
    // transitions, and each container is added before the listener calls that fill it.
    _descriptionElement.setText(_machine.getDescription());
    _root.addContent(_descriptionElement);
    _alphabetElement = new Element("alphabet");
    _alphabetElement.setText(_alphabet.getSymbolString());
    _root.addContent(_alphabetElement);
    _statesElement = new Element("states");
    _root.addContent(_statesElement);
    Iterator iterator = _machine.getStates();
    while (iterator.hasNext()) {
      State state = (State) iterator.next();
      StateEvent se = new StateEvent(this, StateEvent.ADDED, state);
      // Calls the state listener directly to make a "state" element for each existing state,
      // because the listener is not yet registered with the machine.
      _stateListener.stateAdded(se);
    }
    _initialStateElement = new Element("initial_state");
    _root.addContent(_initialStateElement);
    // The listener reads the start state from the machine, so passing a null event is enough.
    _stateListener.startStateChange(null); // force initial state refresh
    _finalStatesElement = new Element("final_states");
    _root.addContent(_finalStatesElement);
    _stateListener.finalStateChange(null); // force final states refresh
    _transitionsElement = new Element("transitions");
    _root.addContent(_transitionsElement);
    iterator = _machine.getTransitions();
    while (iterator.hasNext()) {
      Transition transition = (Transition) iterator.next();
      TransitionEvent te = new TransitionEvent(this, TransitionEvent.ADDED,
        transition);
      // One "transition" element is made for each symbol of each existing transition.
      _transitionListener.transitionAdded(te);
    }
    //Connect the StateMachine model with the file model by
    //installing the listeners that propagate changes between the
    //two models.
    _machine.addStateListener(_stateListener);
    _machine.addTransitionListener(_transitionListener);
    _alphabet.addSymbolListener(_alphabetListener);
  }

  /**
    * Clear the state machine model and prepare for new data
    */
  private void reset(){

    // The machine is reset while the listeners are still attached, so any events it sends reach
    // them before the maps are cleared.
    _machine.reset();
    _machine.removeStateListener(_stateListener);
    _machine.removeTransitionListener(_transitionListener);
    _alphabet.removeSymbolListener(_alphabetListener);
    // The maps are emptied with listeners detached, because their keys are objects of the model
    // being replaced.
    _stateToElementMap.clear();
    _transitionToElementMap.clear();
    _machine.addStateListener(_stateListener);
    _machine.addTransitionListener(_transitionListener);
    _alphabet.addSymbolListener(_alphabetListener);
  }

  /**
    * Parse the formal XML definition of the file
    * override this method to parse a file with other data
    *
    * @param inputStream XML data
    * @exception org.xml.sax.SAXException xml parse error
    * @exception java.io.IOException io error
    */
  protected void parseFile(InputStream inputStream) throws SAXException, IOException {
    try {
      // _systemId lets the validating parser find the DTD named relatively in the DOCTYPE.
      _doc = _builder.build(inputStream,_systemId);
      _root = _doc.getRootElement();
    }
    catch (JDOMException jde) {
      jde.printStackTrace();
      // JDOM errors are wrapped so callers see only the declared SAXException.
      throw new SAXException(jde);
    }
  }

  private void loadDescription(){
    _descriptionElement = _root.getChild("description");
    _machine.setDescription(_descriptionElement.getText());
  }

  protected void loadAlphabet(){
    _alphabetElement = _root.getChild("alphabet");
    // Each character of the trimmed text is one symbol; for text "ab", a and b are added unless
    // already present, and a symbol the set refuses is printed and skipped.
    String symbols = _alphabetElement.getTextTrim();
    for (int i=0; i<symbols.length(); i++) {
      if (! _alphabet.contains(symbols.charAt(i))){
        try {
          _alphabet.addSymbol(symbols.charAt(i));
        }
        catch (Exception e){
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Returns a map from each state's id as written in the file to the new State made for it.
   */
  protected HashMap loadStates(){

    Attribute idAttribute = null;

    HashMap stateMap = new HashMap();
    _statesElement = _root.getChild("states");
    Iterator states = _statesElement.getChildren("state").iterator();
    while (states.hasNext()) {
      Element stateElement = (Element) states.next();
      idAttribute = stateElement.getAttribute("id");
      State state = new State();
      // Keyed by the id as read, before it is rewritten below, so later lookups use the file's own
      // ids.
      stateMap.put(idAttribute.getValue(), state);
      _machine.addState(state);

      // get any properties
      Iterator properties = stateElement.getChildren("property").iterator();
      while (properties.hasNext()) {
        Element propertyElement = (Element) properties.next();
        // Each property element is mapped and its name and text copied onto the State.
        mapStateProperty(state, propertyElement);
        String propName = propertyElement.getAttributeValue("name");
        String propVal = propertyElement.getText();
        state.setProperty(propName, propVal);
      }
      // The id is rewritten to "s" plus the new state's key, the form the listeners write; if an
      // element read as "s7" gets a state with key 0, it becomes "s0" while the map still finds it
      // under "s7".
      idAttribute.setValue("s" + state.getKey()); // fix sequence
      mapStateElement(state,stateElement);
    }
    return stateMap;
  }

  protected void loadInitialState(HashMap stateMap) {
    _initialStateElement = _root.getChild("initial_state");
    Attribute attribute = _initialStateElement.getAttribute("stateid");
    // An id that is not in the map leaves the machine without a start state.
    State initialState = (State) stateMap.get(attribute.getValue());
    if (initialState != null) {
      initialState.setStartState(true);
    }

    // Rewrites the stateid attribute from the machine's start state, turning the file id into the
    // new "s" plus key form, or "" if no start state was set.
    _stateListener.startStateChange(null); //force initial state refresh
  }

  protected void loadFinalStates(HashMap stateMap){
    _finalStatesElement = _root.getChild("final_states");
    Attribute attribute = _finalStatesElement.getAttribute("stateids");
    // Ids are separated by spaces, the same form finalStateChange writes, such as "s1 s3".
    StringTokenizer strtok = new StringTokenizer(attribute.getValue(), " ");
    while (strtok.hasMoreTokens()) {
      String stateID = strtok.nextToken();
      State finalState = (State) stateMap.get(stateID);
      finalState.setFinalState(true);
    }
    // Rewrites stateids from the machine's final states, using their new keys.
    _stateListener.finalStateChange(null); // force final states refresh
  }

  /**
   * Builds one Transition per source and destination pair and gives it one symbol for each
   * "transition" element that names that pair.
   */
  private void loadTransitions(HashMap stateMap){
    Attribute stateAttribute = null;
    Attribute idAttribute = null;
    Attribute symbolAttribute = null;
    Attribute nextAttribute = null;
    _transitionsElement = _root.getChild("transitions");
    Iterator transitions = _transitionsElement.getChildren("transition").iterator();
    while (transitions.hasNext()) {
      Element transitionElement = (Element) transitions.next();
      idAttribute = transitionElement.getAttribute("id");
      stateAttribute = transitionElement.getAttribute("state");
      symbolAttribute = transitionElement.getAttribute("symbol");
      nextAttribute = transitionElement.getAttribute("next_state");
      State startState = (State) stateMap.get(stateAttribute.getValue());
      State endState = (State) stateMap.get(nextAttribute.getValue());
      // Elements for s1 to s2 with symbols "a" and "b" share one Transition: the first element
      // creates and adds it, the second finds it here and only adds "b" to its symbol set.
      Transition transition = _machine.getTransition(startState, endState);
      if (transition == null) {
        transition = new Transition(startState, endState);
        _machine.addTransition(transition);
      }
      String symbol = symbolAttribute.getValue();
      // Only the first character of the symbol attribute is used; the id becomes "e", the
      // transition key and the symbol, the same pattern transitionAdded writes.
      idAttribute.setValue("e" + transition.getKey()+symbol.charAt(0)); //fix sequence
      // State references are rewritten to the new "s" plus key ids so they match the rewritten
      // state elements.
      stateAttribute.setValue("s" + startState.getKey()); // force refresh
      nextAttribute.setValue("s" + endState.getKey()); // force refresh
      SymbolSet transitionSymbols = transition.getSymbolSet();
      try {
        transitionSymbols.addSymbol(symbol.charAt(0));
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      // Mapped under its symbol, so later symbol changes find this element.
      mapTransitionElement(transition,transitionElement);
    }
  }

  public void mapStateElement(State state, Element element) {
    _stateToElementMap.put(state,element);
  }

  public void unmapStateElement(State state) {
    _stateToElementMap.remove(state);
  }

  public Element getStateElement(State state) {
    return (Element) _stateToElementMap.get(state);
  }

  /**
   * Nested map keyed by transition, then by the element's symbol attribute; a second element with
   * the same symbol replaces the first in the map.
   */
  private void mapTransitionElement(Transition transition, Element element) {
    Attribute symbolAttribute = element.getAttribute("symbol");
    String symbol = symbolAttribute.getValue();
    HashMap elements = (HashMap) _transitionToElementMap.get(transition);
    if (elements == null) {
      elements = new HashMap();
      _transitionToElementMap.put(transition, elements);
    }
    elements.put(symbol,element);
  }

  private void unmapTransitionElement(Transition transition, String symbol) {
    HashMap elements = (HashMap) _transitionToElementMap.get(transition);
    // Expects the transition to have a map entry already.
    elements.remove(symbol);
  }

  /**
   * Drops the elements for every symbol of the transition at once.
   */
  private void unmapTransitionElements(Transition transition) {
    _transitionToElementMap.remove(transition);
  }

  private Element getTransitionElement(Transition transition, String symbol) {
    HashMap elements = (HashMap) _transitionToElementMap.get(transition);
    if (elements == null) {
      return null;
    }
    return (Element) elements.get(symbol);
  }

  private Iterator getTransitionElements(Transition transition) {
    HashMap elements = (HashMap) _transitionToElementMap.get(transition);
    if (elements == null) {
      return _empty.iterator();
    }
    return elements.values().iterator();
  }

  private Iterator getTransitionMapSymbols(Transition transition) {
    HashMap elements = (HashMap) _transitionToElementMap.get(transition);
    if (elements == null) {
      return _empty.iterator();
    }
    // copy so callers may unmap symbols while iterating
    return new ArrayList(elements.keySet()).iterator();
  }

  /**
   * Keyed by state, then by the element's name attribute; used both when loading and when
   * listeners create property elements.
   */
  public void mapStateProperty (State state, Element element) {
    Attribute nameAttribute = element.getAttribute("name");
    String propertyName = nameAttribute.getValue();
    HashMap elements = (HashMap) _statePropertyMap.get(state);
    if (elements == null) {
      elements = new HashMap();
      _statePropertyMap.put(state, elements);
    }
    elements.put(propertyName,element);
  }

  public Element getPropertyElement(State state, String propertyName) {
    Element element = null;
    HashMap elements = (HashMap) _statePropertyMap.get(state);
    if (elements != null) {
      element = (Element) elements.get(propertyName);
    }
    return element;
  }

  public void unmapStateProperties(State state) {
    _statePropertyMap.remove(state);
  }

  public StateMachine getStateMachine(){
    return _machine;
  }

   /**
    * Mirrors state changes into the document; startStateChange and finalStateChange ignore their
    * event and rebuild the attribute from the machine, so createDocument and the loaders can call
    * them with null.
    */
   private class FileStateListener implements StateListener{

    public void stateAdded(StateEvent se){
      State state = se.getState();
      Element stateElement = new Element("state");
      // Ids are "s" plus the state key, the form used by initial_state, final_states and
      // transition references.
      stateElement.setAttribute("id","s"+state.getKey());

      // add any state properties to the model
      Iterator propertyNames = state.getPropertyNames();
      while (propertyNames.hasNext()) {
        String propertyName = (String) propertyNames.next();
        Element propertyElement = new Element("property");
        propertyElement.setAttribute("name",propertyName);
        propertyElement.setText(state.getProperty(propertyName));
        stateElement.addContent(propertyElement);
        mapStateProperty(state, propertyElement);
      }

      _statesElement.addContent(stateElement);
      mapStateElement(state,stateElement);
    }

    public void stateRemoved(StateEvent se){
      State state = se.getState();
      Element element = getStateElement(state);
      // Only the state element is removed; transition elements that name this state are not
      // touched here.
      _statesElement.removeContent(element);
      unmapStateElement(state);
      unmapStateProperties(state);
    }

    public void startStateChange(StateEvent se) {
      State state = _machine.getStartState();
      if (state == null) {
        // An empty stateid records that no start state is set.
        _initialStateElement.setAttribute("stateid", "");
      }
      else {
        _initialStateElement.setAttribute("stateid","s" + state.getKey());
      }
    }

    public void finalStateChange(StateEvent se){
      StringBuffer stateList = new StringBuffer();
      Iterator finalStates = _machine.getFinalStates();
      while (finalStates.hasNext()) {
        State finalState = (State) finalStates.next();
        stateList.append("s" + finalState.getKey());
        // A space goes only between ids, so final states with keys 1 and 3 give "s1 s3".
        if (finalStates.hasNext()) {
          stateList.append(" ");
        }
      }
      _finalStatesElement.setAttribute("stateids",stateList.toString());
    }

    public void stateDescriptionChanged(StateEvent se) {}

    /**
     * Creates the property element on the first change of that name, then only updates its text.
     */
    public void statePropertyChanged(StatePropertyEvent se){
      State state = se.getState();
      String name = se.getPropertyName();
      Element stateElement = getStateElement(state);
      Element propertyElement = getPropertyElement(state, name);
      if (propertyElement == null) {
        propertyElement = new Element("property");
        stateElement.addContent(propertyElement);
        propertyElement.setAttribute("name",name);
        mapStateProperty(state, propertyElement);
      }
      propertyElement.setText(state.getProperty(name));
    }
  }

  private class FileTransitionListener implements TransitionListener {

    /**
     * Writes one element per symbol; a transition with key 4 and symbols a and b gives ids "e4a"
     * and "e4b".
     */
    public void transitionAdded(TransitionEvent te){
      Transition transition = te.getTransition();
      String startKey = transition.getSource().getKey();
      String endKey = transition.getDestination().getKey();
      Iterator symbols = transition.getSymbolSet().getSymbols();
      while(symbols.hasNext()) {
        Character symbol = (Character) symbols.next();
        Element element = new Element("transition");
        element.setAttribute("id","e"+transition.getKey()+symbol.toString());
        element.setAttribute("state","s"+startKey);
        element.setAttribute("symbol",symbol.toString());
        element.setAttribute("next_state","s"+endKey);
        _transitionsElement.addContent(element);
        mapTransitionElement(transition,element);
      }
    }

    /**
     * Removes the element of each symbol currently in the set, then drops the transition's whole
     * map entry.
     */
    public void transitionRemoved(TransitionEvent te){
      Transition transition = te.getTransition();
      Iterator symbols = transition.getSymbolSet().getSymbols();
      while(symbols.hasNext()) {
        Character symbol = (Character) symbols.next();
        Element element = getTransitionElement(transition, symbol.toString());
        _transitionsElement.removeContent(element);
      }
      unmapTransitionElements(transition);
    }

    /**
     * Brings the elements in line with the symbol set in two passes: elements whose symbol left
     * the set are removed, then elements are made for symbols that have none. With mapped symbols
     * a and b and a new set of b and c, "a" is removed, "b" is kept and "c" is added.
     */
    public void transitionSymbolsChanged(TransitionEvent te) {
      Transition transition = te.getTransition();
      SymbolSet tranSymbols = transition.getSymbolSet();
      String startKey = transition.getSource().getKey();
      String endKey = transition.getDestination().getKey();

      // remove unused symbols
      Iterator symbols = getTransitionMapSymbols(transition);
      while(symbols.hasNext()) {
        String mappedSymbol = (String) symbols.next();
        if (! tranSymbols.contains(mappedSymbol.charAt(0))) {
          Element element = getTransitionElement(transition, mappedSymbol);
          _transitionsElement.removeContent(element);
          unmapTransitionElement(transition, mappedSymbol);
        }
      }

      // add new symbols
      symbols = tranSymbols.getSymbols();
      while (symbols.hasNext()) {
        Character symbol = (Character) symbols.next();
        Element element = getTransitionElement(transition, symbol.toString());
        if (element == null) {
          element = new Element("transition");
          element.setAttribute("id","e" + transition.getKey()+symbol.toString());
          element.setAttribute("state","s" + startKey);
          element.setAttribute("symbol",symbol.toString());
          element.setAttribute("next_state","s" + endKey);
          _transitionsElement.addContent(element);
          mapTransitionElement(transition,element);
        }
      }

    }

   /**
    * Nothing in the document is changed for this event.
    */
   public void transitionMoved(TransitionMovedEvent tme) {
   }
 }

  /**
    * Keeps the alphabet element in step with the alphabet symbol set.
    */
  public class FileAlphabetListener implements SymbolListener{

    public void symbolsAdded(SymbolEvent e){
      SymbolSet set = (SymbolSet)e.getSource();
      // The whole alphabet text is rewritten from the set on each change rather than edited in
      // place.
      _alphabetElement.setText(set.getSymbolString());
    }

    public void symbolsRemoved(SymbolEvent e){
      SymbolSet set = (SymbolSet)e.getSource();
      _alphabetElement.setText(set.getSymbolString());
    }

    /**
     * Proposed changes are never vetoed here; only completed ones are written.
     */
    public void aboutToAddSymbols(VetoableSymbolEvent e){
    }

    public void aboutToRemoveSymbols(VetoableSymbolEvent e){
    }
  }
}
