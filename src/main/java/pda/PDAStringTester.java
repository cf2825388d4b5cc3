package pda;

import fsa.machine.State;
import fsa.machine.StateMachine;

import java.util.Iterator;
import java.util.ListIterator;
import java.util.Stack;
import java.util.Vector;

import pda.machine.PDATransition;
import pda.machine.PDATransitionRule;
import pda.machine.PushDownAutomaton;

/**
 * Runs a nondeterministic PDA on a string. Each DummyMover is one branch holding a state and its
 * own stack.
 */
public class PDAStringTester {
	
	PushDownAutomaton _machine;
	
	Vector _movers;

	Vector _deadMovers;

	
	public PDAStringTester(PushDownAutomaton machine) {
		_machine = machine;
	}
	
	/**
	 * Returns true if a mover is in a final state once every symbol is read. For "" only the start
	 * mover and its empty moves are checked. The start stack is empty. The result is false as soon
	 * as no mover is left.
	 */
	public boolean testString(String toTest) {
		int pos = 0;
		_movers = new Vector();
		//create a stack
		Stack stack = new Stack();
		DummyMover mover = createMover(_machine.getStartState(),
					       stack);		
		_movers.addElement(mover);
		handleEmptyTransitions();
		while(!_movers.isEmpty()) {
			if(pos  == toTest.length()){
				if(moverInFinalState(_movers))
					return true;
				return false;
			}else{
			// One input symbol is consumed per pass.
			Character symbol = new Character(toTest.charAt(pos++));
			ListIterator movers = _movers.listIterator();
			while(movers.hasNext()) {
				boolean moverUsed = false;
				//get the dummymover
				DummyMover mover1 = (DummyMover) movers.next();
				//get the current state
				State state = mover1.getState();
				//getting an iteration of all the possible transitions on the given symbol
				Iterator transitionIterator = _machine.transitionFunction(state, symbol);
				// The first matching rule moves mover1 itself. Each further rule, on any
				// transition, clones the stack into a new mover. Pop/push is only recorded here,
				// so every clone copies the stack from before this symbol.
				if(transitionIterator.hasNext()){
					//getting the first valid transtion on the given symbol
					PDATransition tempTransition = (PDATransition) transitionIterator.next();
					//getting an iteration of all the pushdownrules in the transtion
					Iterator rulelist = tempTransition.getRuleSet().getMatchingRules(symbol, mover1.getStack());
					//if there are some rules, we have to pick the first one and move via that rule. 
					//for the rest of the rules we have to create
					//new movers
					if(rulelist.hasNext()){
						moverUsed = true;
						PDATransitionRule trule = (PDATransitionRule)rulelist.next();
						prepareMovement(mover1, tempTransition, trule);
						while(rulelist.hasNext()){
							//we have more rules
							trule = (PDATransitionRule)rulelist.next();
							//creating a new mover
							DummyMover tempMover = createMover(state, (Stack) mover1.getStack().clone());
							prepareMovement(tempMover,tempTransition,trule);
							// ListIterator.add inserts before the cursor, so new movers are not
							// revisited for this symbol.
							movers.add(tempMover);
						}
					}
					//next we check out the rest of the transtions for more rules that we can apply
					while(transitionIterator.hasNext()){
						tempTransition = (PDATransition) transitionIterator.next();
						rulelist = tempTransition.getRuleSet().getMatchingRules(symbol, mover1.getStack());
						if(rulelist.hasNext()){
							if(!moverUsed){
								moverUsed = true;
								PDATransitionRule trule = (PDATransitionRule)rulelist.next();
								prepareMovement(mover1, tempTransition, trule);
							}
							//we have more rules
							while(rulelist.hasNext()){
								PDATransitionRule trule = (PDATransitionRule)rulelist.next();
								//creating a new mover
								DummyMover tempMover = createMover(state, (Stack) mover1.getStack().clone());
								prepareMovement(tempMover,tempTransition,trule);
								movers.add(tempMover);
							}
						}
					}
					// A mover that matched no rule on any transition is dropped.
					if(!moverUsed){
						//mover died on this move
						movers.remove();
					}
				}else{
					//mover died
					movers.remove();
				}
			}
			if(!_movers.isEmpty()){
				// All recorded pops and pushes are applied together, then empty moves are followed
				// from the new states.
				move(_movers);
				handleEmptyTransitions();
			}else{
				return false;
			}
		}
		}
		return false;
	}

        /**
         * True if at least one current mover is in a final state.
         */
        boolean moverInFinalState(Vector movers){
		boolean inFinalState = false;
                Iterator fiter=_movers.iterator();
                while(fiter.hasNext()){
                        DummyMover mover = (DummyMover) fiter.next();
                        State state = mover.getState();
                        if(state.isFinalState())
                                inFinalState = true;
                }
		return inFinalState;
	}
	
	/**
	 * The stack is stored as given, not copied. Callers clone it when branching.
	 */
	public DummyMover createMover(State state, Stack stack){
		DummyMover toReturn; 
		toReturn = new DummyMover();
		toReturn.setState(state);
		toReturn.setStack(stack);
		return toReturn;
	}
	
	/**
	 * Only records the move. The stack changes when popPush runs.
	 */
	public void prepareMovement(DummyMover mover, PDATransition tran, PDATransitionRule rule){
		mover.setState(tran.getDestination());
		mover.setToPop(rule.getPopString());
		mover.setToPush(rule.getPushString());
	}	

	/**
	 * Follows empty-symbol transitions. Each matching rule adds a new mover and leaves the
	 * original in place, so empty moves are optional branches. Each round's new movers get their
	 * stack updated before the next round. It repeats until a round creates none that is new.
	 */
	void handleEmptyTransitions(){
		Vector newMovers = new Vector(_movers);
		do{
		ListIterator movers = newMovers.listIterator();
		while(movers.hasNext()){
			//getting a mover
			DummyMover mover = (DummyMover) movers.next();
			// Processed movers leave the working list, so after the pass it holds only the movers
			// created in this round.
			movers.remove();
			//getting the state of the mover
			State state = mover.getState();
			//getting an iteration of all the possible transitions on the empty symbol
			Iterator transitionIterator = _machine.transitionFunction(state,StateMachine.EMPTY_SYMBOL);
			if(transitionIterator == null){}
			else{
				while(transitionIterator.hasNext()) {
					//getting the next transtion on the empty symbol
					PDATransition tempTransition = (PDATransition) transitionIterator.next();
					Iterator rulelist = tempTransition.getRuleSet().getMatchingRules(StateMachine.EMPTY_SYMBOL, mover.getStack());
					while(rulelist.hasNext()) {	
						PDATransitionRule trule = (PDATransitionRule)rulelist.next();
						//creating a new mover
						DummyMover tempMover = createMover(state, (Stack) mover.getStack().clone());
						prepareMovement(tempMover,tempTransition,trule);
						movers.add(tempMover);
						_movers.add(tempMover);
					}	
				}
			}
		}
		move(newMovers);
		// A new mover in the same state with the same stack as an earlier mover is dropped, so a
		// cycle of empty moves ends.
		Vector repeated = new Vector();
		for (Iterator i = newMovers.iterator(); i.hasNext();) {
			DummyMover newMover = (DummyMover) i.next();
			if (repeats(newMover))
				repeated.add(newMover);
		}
		newMovers.removeAll(repeated);
		_movers.removeAll(repeated);
		}while(!newMovers.isEmpty());
	} 

	/**
	 * True if a mover before this one in _movers is in the same state with the same stack.
	 */
	boolean repeats(DummyMover mover) {
		for (int i = 0; i < _movers.indexOf(mover); i++) {
			DummyMover other = (DummyMover) _movers.get(i);
			if (other.getState() == mover.getState() && other.getStack().equals(mover.getStack()))
				return true;
		}
		return false;
	}

	
	/**
	 * Applies the recorded pop and push of every mover given.
	 */
	public void move(Vector movers){
		Iterator iterator = movers.iterator();
		while(iterator.hasNext()){
			DummyMover mover = (DummyMover)iterator.next();
			mover.popPush();
		}
	}
	
	public class DummyMover {
		//state of the mover
		State state;
		//Stack to be involved
		Stack stack;
		//string to be popped
		String toPop;
		//string to be pushed
		String toPush;
		public void setState(State setTo){
			state = setTo;
		}
		public void setStack(Stack setTo){
			stack = setTo;
		}
		public State getState(){
			return state;
		}
		public Stack getStack(){
			return stack;
		}
		public void setToPop(String setTo){
			toPop = setTo;
		}
		public void setToPush(String setTo){
			toPush = setTo;
		}
		/**
		 * Needs setToPop and setToPush first. Pops as many items as toPop has characters, whatever
		 * they are, then pushes toPush from left to right. Example: stack [a], toPop "a", toPush
		 * "bc" gives [b, c] with c on top.
		 */
		public void popPush(){
	        	int length = toPop.length();
        		for( int j =0; j < length; j++ ){
                		stack.pop();
			}
			length = toPush.length();
        		for( int j =0; j < length; j++ ){
                		stack.push(new Character(toPush.charAt(j)));
			}			                		
		}
	}
}
