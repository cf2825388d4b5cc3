package fsa;

import fsa.machine.State;
import fsa.machine.StateMachine;
import fsa.machine.Transition;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Turns a machine with empty transitions and shared symbols into one with a state per set of
 * original states. A set's label is its member labels joined by ", ", sorted and without repeats.
 * The position fields below persist across calls, so each new state is placed after the last one.
 */
public class Converter {
	/**
	 * Layout cursor. It starts at (25, 25) and moves 50 per new state around a rectangle whose
	 * corners are at about x 25..475 and y 25..325.
	 */
	private int _x = 25;
	private int _y = 25;
	private boolean acrossTop = true;
	private boolean acrossLeft = false;
	private boolean acrossBottom = false;
	private boolean acrossRight = false;
	
	//make combinations----------------------------------------------------------
	//gets the possible combinations of states
	  //sees how many new states are being used
	  public int getCombinations(int number){
	    // Counts the subsets of two or more states, which equals 2^n - n - 1; for n = 3 this is 3
	    // + 1 = 4.
	    int ans = 0;
	    for(int i = 2; i <= number; i++){
	      ans += NchooseK(number, i);
	    }
	    return ans;
	  }
	  
	    private int NchooseK(int n, int k){
	        long top = fact(n);
	        long bottom = (fact(k)*fact(n-k));
	        // Example: n = 4, k = 2 gives 24 / (2 * 2) = 6.
	        return (int)(top/bottom);
	    }
	
	    private long fact(int numb){
	        long ans = 1;
	        for(int i = 1; i <= numb; i++)
	            ans *= i;
	        return ans;
	    }
	    
	    public void printTransitions(StateMachine machine){
	      Iterator it = machine.getStates();
	      while(it.hasNext()){
	        State temp = (State)it.next();
	        Iterator iterator = machine.getTransitionsStartingFrom(temp);
	        while(iterator.hasNext()){
	        	Transition tran = (Transition)iterator.next();
	        	System.out.println("Trans " + tran.getKey() + " " + tran.getSymbolSet().getSymbolString());
	        }
	      }
	    }
	    
	    /**
	     * Builds labels level by level, pairs first and then triples, and adds each level as
	     * states. The list must be non-empty and hold the original labels in a fixed order, since
	     * every subset is written in that order.
	     */
	    public void makeNewStates(ArrayList list, StateMachine machine){
	      int counter2 = 0;
	      int counter = 1; //counts to see the next place
	      ArrayList temp = copy(list);
	      ArrayList combinations = new ArrayList();
	      int numStates = machine.getNumberOfStates();
	      int numNewStates = this.getCombinations(numStates);
	      int ct = 0;
	      String str = (String)temp.get(counter2);
	      int listSize = temp.size();
	      while(ct < numNewStates)
	      {
	        while(counter2 < listSize){
	          str = (String)temp.get(counter2);
	          // Only entries after this label's last member are appended, so each subset is made
	          // once. For list [a, b, c], "a, b" becomes "a, b, c" and "a, c" gets nothing.
	          counter = list.indexOf(lastInternal(str)) + 1;
	          while(counter < numStates){
	            String addition = str + ", " + list.get(counter);
	            combinations.add(addition);
	            counter++;
	            // The loop ends when ct reaches getCombinations(numStates). With 3 states that is
	            // after 3 pairs and 1 triple.
	            ct++;
	          }
	          counter2++;
	        }
	        // Copying before the clear below keeps this level available as the base for the next
	        // one.
	        temp = copy(combinations);
	         //now compute these new states
	        computeStates(combinations,machine);
	        combinations.clear();
	        counter2 = 0;
	        str = (String)temp.get(counter2);
	        counter = list.indexOf(lastInternal(str)) + 1;
	        listSize = temp.size();//the size of the list has changed so we need to recompute it
	      }
	    }//end method new States
	  
	    /**
	     * Returns the text after the last ", ", so "a, b, c" gives "c". The i++ skips the space
	     * after each comma.
	     */
	    public String lastInternal(String name){
	      String answer = "";
	      for(int i = 0; i < name.length(); i++){
	        if(name.charAt(i) != ','){
	          answer += name.charAt(i);
	        }
	        else{
	          answer = "";
	          i++;
	        }
	      }
	      return answer;
	    }
	    
	    /**
	     * Adds one state per label at the cursor, then advances the cursor clockwise: right along
	     * the top, down the right side, left along the bottom, then up the left side.
	     */
	    public void computeStates(ArrayList list, StateMachine machine){
	        int ptr = 0; //points to the current state
	        
	        for(ptr = 0; ptr < list.size(); ptr++){
	        Point2D point = new Point2D.Double(_x, _y);
	 		State state = new State();
	 		machine.addState(state);
	 		state.setProperty("label", this.getStateName((String)list.get(ptr)));
	 		state.setPosition(point);
	 		//set the states in circular fashion----------------------------
	 		if(acrossTop)
	 			_x+=50;
	 		else if(acrossRight)
	 			_y+=50;
	 		else if(acrossBottom)
	 			_x-=50;
	 		else if(acrossLeft)
	 			_y-=50;
	 		
	 		// Each corner check sets exactly one direction flag, turning the walk at that corner.
	 		if(_x > 450 && _y < 50){
	 			acrossTop = false;
	 			acrossRight = true;
	 			acrossBottom = false;
	 			acrossLeft = false;
	 		}
	 		if(_x > 450 && _y > 300){
	 			acrossTop = false;
	 			acrossRight = false;
	 			acrossBottom = true;
	 			acrossLeft = false;
	 		}
	 		if(_x < 50 && _y > 300){
	 			acrossTop = false;
	 			acrossRight = false;
	 			acrossBottom = false;
	 			acrossLeft = true;
	 		}
	 		if(_x < 50 && _y < 50){
	 			acrossTop = true;
	 			acrossRight = false;
	 			acrossBottom = false;
	 			acrossLeft = false;
	 		}
	 		 //---------------------------------------------------------------
	  	}
	  }
	    
	    public ArrayList copy(ArrayList original){
	    	ArrayList copy = new ArrayList();
	        for(int i = 0; i < original.size(); i++){
	            copy.add(original.get(i));
	        }
	        return copy;
	    }
	    
	    
	    //start state is made--------------------------------------------------------
	    //this makes the original start state - taking into account the empty transitions
	      public String makeStartState(State state, StateMachine machine){
	        return makeStartState(state, machine, new HashSet());
	      }

	      /**
	       * Labels the start state with itself plus every state reachable through empty
	       * transitions, applied recursively. A state already in seen is not followed again, so a
	       * cycle of empty transitions ends.
	       */
	      private String makeStartState(State state, StateMachine machine, HashSet seen){
	        seen.add(state);
	        String first = state.getProperty("label");
	        Iterator iterator = machine.getTransitionsStartingFrom(state);
	        String stringlist = first;
	        while(iterator.hasNext()){
	          Transition transition = (Transition)iterator.next();
	          SymbolSet alphabet = transition.getSymbolSet();
	          String symbols = alphabet.getSymbolString();
	          // The empty symbol marks an empty transition, the same marker the other methods test for.
	          if(symbols.indexOf(StateMachine.EMPTY_SYMBOL) != -1 && !seen.contains(transition.getDestination())){
	                  State newState = transition.getDestination();
	            stringlist += ", " + makeStartState(newState, machine, seen);
	       }
	       }
	        return this.getStateName(stringlist);
	    }
	      
	      /**
	       * Puts a label list into canonical form. It splits on ", ", sorts, and drops adjacent
	       * duplicates, so "c, a, c" becomes "a, c". Sorting is by string order, so "10" comes
	       * before "2".
	       */
	      public String getStateName(String stringlist){
	    		int ptr = 0; //to move across the string array
	    		String[] elements = new String[stringlist.length()];
	    		String element = ""; // to hold elements in the string
	    		for(int i = 0; i < stringlist.length(); i++){
	    			if(stringlist.charAt(i) != ','){
	    				element += stringlist.charAt(i);
	    			}
	    			else{
	    				// Skips the space that follows each comma.
	    				i++;
	    				elements[ptr] = element;
	    				ptr++;
	    				element = "";
	    			}
	    		}
	    		elements[ptr] = element;//input the final element
	    		ptr++;
	    		Arrays.sort(elements,0,ptr);
	    		String stateName = elements[0];
	    		for(int i = 1; i < ptr; i++)
	    			if(elements[i-1].compareTo(elements[i]) != 0)//if they are not the same
	    				stateName += ", " + elements[i]; //then add the element to the label
	    		
	    		return stateName;
	    	}
	      
	      /**
	       * Marks as final every state whose label contains the label of an old final state, so
	       * any set holding a final member is final. There must be at least one final state,
	       * because the first next() has no hasNext() check.
	       */
	      public void makeFinalStates(StateMachine machine){
	    	  int ptr = 0;
	    	  String element = "";
	    	  Iterator iterator = machine.getFinalStates();
	    	  int numStates = machine.getNumberOfFinalStates();
	    	  String finals[] = new String[numStates];
	    	  State currState = (State)iterator.next();
	    	  String finalStates = currState.getProperty("label");
	    	  while(iterator.hasNext()){
	    	  
	    		  currState = (State)iterator.next();
	    		  finalStates += ", " + currState.getProperty("label");
	    		  
	    		  // Normalizing after each append keeps the list free of repeats, so it never
	    		  // holds more entries than finals has slots.
	    		  finalStates = getStateName(finalStates);
	    	  }
	    	  //now you have a list of all the old final states separated by commas 
	    	  for(int i = 0; i < finalStates.length(); i++){
	    	    	   if( finalStates.charAt(i) != ',' )
	    	    		   element += finalStates.charAt(i);
	    	           else{
	    	        	   i++;
	    	               finals[ptr] = element;
	    	               ptr++;
	    	               element = "";
	    	              }
	    	         }
	    	  	finals[ptr] = element;
	    	  	ptr++;
	    	    //now finals will hold the values for the final states  
	    	  for(int i = 0; i < ptr; i++){
	    		  iterator = machine.getStates();
	    		  while(iterator.hasNext()){
	    			  currState = (State)iterator.next();
	    			  String temp = currState.getProperty("label");
	    			  // A combined label such as "a, b" matches its member "b". Only whole members
	    			  // match, so "q10" does not match "q1".
	    			  if((", " + temp + ", ").indexOf(", " + finals[i] + ", ") != -1){
	    				  currState.setFinalState(true);
	    			  }
	    		  }
	    	  }
	      }
	      
	     //empty transitions are fixed-------------------------------------------------
	      public void emptyTransitions(StateMachine machine){
	    	    Iterator iterator = machine.getStates(); //gets all states
	    	    while(iterator.hasNext()){//loops through the states
	    	      State currState = (State)iterator.next();
	    	      Iterator transIterator = machine.getTransitionsStartingFrom(currState);
	    	      while(transIterator.hasNext()){//checks for empty transitions and adds them
	    	    	String stateLabel = "";
	    	        Transition transition = (Transition)transIterator.next();
	    	        // Returns "" unless the transition carries the empty symbol.
	    	        stateLabel = checkForEmptyTransitions(machine, transition);
	    	        if(stateLabel != ""){
	    	          stateLabel += ", " + currState.getProperty("label");
	    	          stateLabel = getStateName(stateLabel);
	    	          State destState = machine.getStateFromProperty("label", stateLabel);
	    	          System.out.println("emptyTransitions");
	    	          // Each edge into currState gets a copy running to the combined state, with
	    	          // that edge's symbols.
	    	          for(Iterator arriving = machine.getTransitionsArrivingAt(currState); arriving.hasNext();){
	    	        	  Transition into = (Transition)arriving.next();
	    	              transition = new Transition(into.getSource(), destState);
	    	              transition.setSymbolSet(into.getSymbolSet());
	    	              machine.addTransition(transition);
	    	          }
	          }
	        }
	      }
	    }
	      
	    public String checkForEmptyTransitions(StateMachine machine, Transition tran){
	    	return checkForEmptyTransitions(machine, tran, new HashSet());
	    }

	    /**
	     * For an empty transition, returns the destination label followed by ", " plus each
	     * non-empty result for the destination's own transitions, collected recursively. A
	     * destination already in seen gives "", so a cycle of empty transitions ends.
	     */
	    private String checkForEmptyTransitions(StateMachine machine, Transition tran, HashSet seen){
	    	String stateLabel = "";
	        SymbolSet alphabet = tran.getSymbolSet();
	        String symbolstring = alphabet.getSymbolString();
	        if(symbolstring.indexOf(StateMachine.EMPTY_SYMBOL) != -1 && seen.add(tran.getDestination())){ //this transition has an empty transition in it
	          State currState = tran.getDestination();
	          stateLabel += currState.getProperty("label");
	          Iterator transIterator = machine.getTransitionsStartingFrom(currState);
	          while(transIterator.hasNext()){
	            String nextLabel = checkForEmptyTransitions(machine, (Transition)transIterator.next(), seen);
	            if(nextLabel != "")
	              stateLabel += ", " + nextLabel;
	          }   
	        }
	        return stateLabel;
	      }
	    
	    public void removeEmptyTransitions(StateMachine machine){
	        Iterator iterator = machine.getStates();
	        while(iterator.hasNext()){
	          State currState = (State)iterator.next();
	          Iterator transIterator = machine.getTransitionsStartingFrom(currState);
	          while(transIterator.hasNext()){
	            Transition transition = (Transition)transIterator.next();
	            SymbolSet alphabet = transition.getSymbolSet();
	            String symbolstring = alphabet.getSymbolString();
	            // Only the empty symbol is removed; the transition goes if it has no other.
	            if(symbolstring.indexOf(StateMachine.EMPTY_SYMBOL) != -1){
	              machine.removeTransitionSymbol(transition, StateMachine.EMPTY_SYMBOL);
	            }
	          }
	      }
	    }
	    
	    
	    //makes new transitions---------------------------------------------------------------
	    public void makeNewTransitions(StateMachine machine){
	        String destStateLabel = "";
	        State tempState = null;
	        char letter = ' ';
	        Iterator iterator = machine.getStates();
	        while(iterator.hasNext()){
	          State currState = (State)iterator.next();
	          SymbolSet alphabet = machine.getAlphabet();
	          String alphaString = alphabet.getSymbolString(); //insures all symbols are checked
	           for(int i = 0; i < alphaString.length(); i++){
	             destStateLabel = "";
	             letter = alphaString.charAt(i);                     
	             String sourceStateLabel = currState.getProperty("label");
	             while(sourceStateLabel.compareTo("") != 0){ //insures multiple letter checking
	               int j = sourceStateLabel.indexOf(',');
	               String stateLetter = "";
	               if(j != -1){
	                 stateLetter = sourceStateLabel.substring(0,j);
	                 // j + 2 skips both the comma and the following space.
	                 sourceStateLabel = sourceStateLabel.substring(j+2);
	               }
	               else{
	                 stateLetter = sourceStateLabel;
	                 sourceStateLabel = "";
	               }
	               tempState = machine.getStateFromProperty("label", stateLetter);
	               Iterator transIterator = machine.getTransitionsStartingFrom(tempState);
	               while(transIterator.hasNext()){
	                   Transition transition = (Transition)transIterator.next();
	                   SymbolSet transAlphabet = transition.getSymbolSet();
	                   String transString = transAlphabet.getSymbolString();
	                   for(int k = 0; k < transString.length(); k++){
	                     if(transString.charAt(k) == letter){ //checks for same symbol
	                    	 String stateLabel = transition.getDestination().getProperty("label");
	                       if(destStateLabel.compareTo("") != 0)
	                            destStateLabel += ", " + stateLabel;
	                       else //no comma needed if it is the first letter
	                            destStateLabel += stateLabel;
	                     }
	                   }
	               }
	             }
	             if(destStateLabel.compareTo("") != 0){
	                System.out.println("deststatelabel " + getStateName(destStateLabel));
	            	State destState = machine.getStateFromProperty("label", getStateName(destStateLabel));
	               	System.out.println("currState " + currState.getProperty("label"));
	               	System.out.println("destState " + destState.getProperty("label"));
	               	if(machine.transitionExists(currState,destState)){
	     	      	  Transition newTransition = machine.getTransition(currState,destState);
	     	      	  machine.addTransitionSymbol(newTransition, letter);
	     	        }
	               	else{ //it doesnt exist so add it
	               		System.out.println("makeNewTransitions");
	     	      	  Transition newTransition = new Transition(currState,destState);
	     	      	  machine.addTransition(newTransition);
	     	          machine.addTransitionSymbol(newTransition, letter);
	     	        }
	             }//end of dest if
	           }//end of alphabet for
	        }//end of state iteration
	        
	        //if a single state has two edges with the same symbol then
	        //remove the symbol from one of them
	        iterator = machine.getStates();
	        // Second pass, for single states only. When several edges share a symbol, one is kept,
	        // preferring the destination with the most states. A symbol with no edge goes to the
	        // state labelled "null", which must exist, unless it is the empty symbol.
	        while(iterator.hasNext()){
	          State currState = (State)iterator.next();
	          SymbolSet alphabet = machine.getAlphabet();
	          String alphaString = alphabet.getSymbolString();
	          for(int i = 0; i < alphaString.length(); i++){
	            String sourceStateLabel = currState.getProperty("label");
	            if(sourceStateLabel.indexOf(',') == -1){//only states that are not combined
	                    Iterator transIterator = machine.getTransitionsStartingFrom(currState);
	              Transition lastTransition = null;
	              while(transIterator.hasNext()){
	                Transition transition = (Transition)transIterator.next();
	                SymbolSet transAlphabet = transition.getSymbolSet();
	                String transString = transAlphabet.getSymbolString();
	                if(transString.indexOf(alphaString.charAt(i)) != -1){
	                  if(lastTransition != null){
	                	  if(transition.getDestination().getProperty("label").length() <= lastTransition.getDestination().getProperty("label").length()){//if the tran has fewer states
	                		  machine.removeTransitionSymbol(transition, alphaString.charAt(i));
	                	  }
	                	  else{ //transition's destination has more states so keep it instead
	                		  // The destination holding more states wins, the set of all of them
	                		  // in the end, so the earlier edge loses the symbol and this edge
	                		  // becomes the one kept.
	                		  machine.removeTransitionSymbol(lastTransition, alphaString.charAt(i));
	                       lastTransition = transition;
	                	  }
	                  }
	                  else{//lastTransition is null
	                	lastTransition = transition;
	                  }
	                }
	              }
	              if(lastTransition == null && alphaString.charAt(i) != StateMachine.EMPTY_SYMBOL){
	            	  tempState = machine.getStateFromProperty("label", "null");
	            	  Transition tempTransition;
	            	  if(!machine.transitionExists(currState,tempState)){
	                          System.out.println("makeNewTransitions");
	            		  tempTransition = new Transition(currState,tempState);
	            		  machine.addTransition(tempTransition);
	            	  }
	            	  else
			            tempTransition = machine.getTransition(currState,tempState);
	            	   machine.addTransitionSymbol(tempTransition, alphaString.charAt(i));
	              }
	            }
	          }
	        }
	      }
	    //end of new transitions---------------------------------------------   
}
