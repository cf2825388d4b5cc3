package fsa;

import fsa.machine.State;
import fsa.machine.StateMachine;
import fsa.machine.Transition;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Some static operations for FSA.
 */
public final class FSAOperations {

	/**
	 * Transforms a non deterministic finite state automaton in a deterministic
	 * finite state automaton
	 * 
	 * @param nfsa
	 *            The non-deterministic FSA.
	 * @return The deterministic FSA.
	 */
	public static StateMachine makeDeterministic(StateMachine nfsa) {
		// maps from eclosures to DFSA state
		HashMap n2dMap = new HashMap();
		// set of eclosures
		HashSet stateSets = new HashSet();
		// resulting DFSA
		StateMachine dfsa = new StateMachine();

		// queue of eclosures to visit
		Vector stateSetQueue = new Vector();
		// Symbols are taken from the input, and the same alphabet is copied to the result so both
		// machines share it.
		SymbolSet alphabet = nfsa.getAlphabet();

		try {
			dfsa.getAlphabet().addSymbols(nfsa.getAlphabet().getSymbolArray());
		} catch (SymbolChangeException scex) {
			System.exit(1);
		}

		// create DFSA start state with state set from nfsa
		State nfsaStartState = nfsa.getStartState();
		// Each DFSA state stands for one set of NFSA states closed under empty transitions. The
		// start state's set is the NFSA start state plus its closure.
		State dfsaStartState = new State();
		dfsa.addState(dfsaStartState);
		dfsaStartState.setStartState(true);

		HashSet startStateSet = new HashSet();
		startStateSet.add(nfsaStartState);

		Iterator states = getEmptyTransitionSet(nfsaStartState);

		while (states.hasNext()) {
			State state = (State) states.next();
			startStateSet.add(state);
		}

		dfsaStartState.setFinalState(hasFinalState(startStateSet));
		// The sets are HashSet keys compared by content, so a set must not change after it is
		// stored here or in stateSets.
		n2dMap.put(startStateSet, dfsaStartState);
		stateSets.add(startStateSet);
		stateSetQueue.add(startStateSet);

		// Sets are processed first in, first out. Each distinct set is queued once, so the loop
		// ends after at most one pass per reachable subset.
		while (!stateSetQueue.isEmpty()) {
			startStateSet = (HashSet) stateSetQueue.remove(0);
			State startState = (State) n2dMap.get(startStateSet);

			Iterator symbols = alphabet.getSymbols();

			while (symbols.hasNext()) {
				Character symbol = (Character) symbols.next();
				// Empty moves are already folded into every closure, so they never become DFSA
				// transitions.
				if (!symbol.equals(StateMachine.EMPTY_SYMBOL)) {
					HashSet endStateSet = new HashSet();
					states = startStateSet.iterator();

					while (states.hasNext()) {
						State state = (State) states.next();
						Iterator transitions = nfsa.transitionFunction(state, symbol);

						while (transitions.hasNext()) {
							Transition transition = (Transition) transitions.next();
							State endState = transition.getDestination();
							// Every destination brings its whole empty closure, keeping the new
							// set closed like the start set.
							endStateSet.add(endState);
							Iterator emptyStates = getEmptyTransitionSet(endState);

							while (emptyStates.hasNext()) {
								State emptyState = (State) emptyStates.next();
								endStateSet.add(emptyState);
							}
						}
					}

					// No destinations means no state and no transition, so the result can be
					// incomplete. addDeadState can fill the gaps.
					if (!endStateSet.isEmpty()) {
						State endState;

						if (!stateSets.contains(endStateSet)) {
							endState = new State();
							dfsa.addState(endState);
							endState.setFinalState(hasFinalState(endStateSet));
							n2dMap.put(endStateSet, endState);
							stateSets.add(endStateSet);
							stateSetQueue.add(endStateSet);
						} else {
							endState = (State) n2dMap.get(endStateSet);
						}

						Transition transition;

						// All symbols between the same pair of states share one Transition, whose
						// symbol set grows.
						if (dfsa.transitionExists(startState, endState)) {
							transition = dfsa.getTransition(startState, endState);
						} else {
							System.out.println("makeDeterministic");
							transition = new Transition(startState, endState);
							dfsa.addTransition(transition);
						}

						try {
							transition.getSymbolSet().addSymbol(symbol);
						} catch (SymbolChangeException scex) {
							System.exit(1);
						}
					}
				}
			}
		}

		return (dfsa);
	}

	/**
	 * Gets the empty transition set
	 * 
	 * @param startState
	 *            start state
	 * @return an iterator on the empty transition set
	 */
	protected static Iterator getEmptyTransitionSet(State startState) {
		// The closure is computed in the machine that owns the state.
		StateMachine fsa = startState.getOwner();
		Vector stateQueue = new Vector();
		HashSet stateSet = new HashSet();
		// The result always contains the start state itself. The seen set stops empty cycles from
		// looping.
		stateSet.add(startState);
		stateQueue.add(startState);

		while (!stateQueue.isEmpty()) {
			State state = (State) stateQueue.remove(0);
			Iterator transitions = fsa.transitionFunction(state, StateMachine.EMPTY_SYMBOL);

			while (transitions.hasNext()) {
				Transition transition = (Transition) transitions.next();
				State destination = transition.getDestination();

				if (!stateSet.contains(destination)) {
					stateQueue.add(destination);
					stateSet.add(destination);
				}
			}
		}

		return stateSet.iterator();
	}

	/**
	 * Checks for final states
	 * 
	 * @param stateSet
	 *            the state set
	 * @return true if the set contains a final state
	 */
	protected static boolean hasFinalState(HashSet stateSet) {
		// An empty set has no final state and yields false.
		Iterator states = stateSet.iterator();

		while (states.hasNext()) {
			State state = (State) states.next();

			if (state.isFinalState()) {
				return (true);
			}
		}

		return (false);
	}

	/**
	 * Returns the complementary of an FSA.
	 * 
	 * Note: The resulting FSA is not dead-state deterministic or optimized.
	 * 
	 * @param fsa
	 *            The original FSA.
	 * @return The complement FSA.
	 */
	public static StateMachine complement(StateMachine fsa) {
		// The input is left untouched. Every state flips, so a word that leads to no state is
		// still rejected.
		StateMachine comp_fsa = copy(fsa);
		Iterator states = comp_fsa.getStates();

		while (states.hasNext()) {
			State state = (State) states.next();
			state.setFinalState(!state.isFinalState());
		}

		return (comp_fsa);
	}

	/**
	 * FSA copy
	 * 
	 * @param fsa1
	 *            the FSA
	 * @return its copy
	 */
	public static StateMachine copy(StateMachine fsa1) {
		HashMap statesMap = new HashMap();
		StateMachine copy_fsa = new StateMachine();
		Character[] symbols = fsa1.getAlphabet().getSymbolArray();

		try {
			copy_fsa.getAlphabet().addSymbols(symbols);
		} catch (SymbolChangeException sce) {
			System.exit(1);
		}

		Iterator states = fsa1.getStates();

		while (states.hasNext()) {
			State state = (State) states.next();
			State newState = new State();
			// The map from old to new states lets transitions be rebuilt between the copies.
			statesMap.put(state, newState);
			copy_fsa.addState(newState);
			newState.setPosition(state.getPosition());

			if (state.isStartState()) {
				newState.setStartState(true);
			}

			if (state.isFinalState()) {
				newState.setFinalState(true);
			}
		}

		Iterator transitions = fsa1.getTransitions();

		while (transitions.hasNext()) {
			Transition transition = (Transition) transitions.next();
			State startState = transition.getSource();
			State endState = transition.getDestination();
			System.out.println("copy");
			Transition newTransition = new Transition((State) statesMap.get(startState),
					(State) statesMap.get(endState));
			symbols = transition.getSymbolSet().getSymbolArray();

			try {
				newTransition.getSymbolSet().addSymbols(symbols);
			} catch (SymbolChangeException sce) {
				System.exit(1);
			}

			copy_fsa.addTransition(newTransition);
		}

		return (copy_fsa);
	}

	/**
	 * Completes the FSA transition function to transform it in dead-state
	 * deterministic.
	 * 
	 * This method inserts a dead-state to complete the transition function.
	 * The resulting FSA is a dead-state deterministic.
	 * 
	 * @param fsa
	 *            The FSA.
	 */
	public static void addDeadState(StateMachine fsa) {
		// The input is changed in place. The dead state is added even when no state lacks a
		// symbol.
		State deadState = new State();
		fsa.addState(deadState);
		System.out.println("addDeadState");
		Transition deadLoop = new Transition(deadState, deadState);

		try {
			deadLoop.getSymbolSet().addSymbols(fsa.getAlphabet().getSymbolArray());
			// The loop must not carry the empty symbol, or it would count as an empty transition.
			deadLoop.getSymbolSet().removeSymbol(StateMachine.EMPTY_SYMBOL);
		} catch (SymbolChangeException sce) {
			System.exit(1);
		}

		fsa.addTransition(deadLoop);

		Iterator states = fsa.getStates();
		SymbolSet deadSymbols = new SymbolSet(null);

		while (states.hasNext()) {
			State state = (State) states.next();

			// The dead state is already in the state list, so it is skipped by identity.
			if (state == deadState) {
				continue;
			}

			Iterator symbols = fsa.getAlphabet().getSymbols();

			while (symbols.hasNext()) {
				Character symbol = (Character) symbols.next();

				if (!symbol.equals(StateMachine.EMPTY_SYMBOL)
						&& !fsa.transitionFunction(state, symbol).hasNext()) {

					try {
						deadSymbols.addSymbol(symbol);
					} catch (SymbolChangeException sce) {
						System.exit(1);
					}
				}
			}

			// All missing symbols of one state go on a single transition to the dead state.
			if (!deadSymbols.isEmpty()) {
				System.out.println("addDeadState");
				Transition transition = new Transition(state, deadState);

				try {
					transition.getSymbolSet().addSymbols(deadSymbols.getSymbolArray());
				} catch (SymbolChangeException sce) {
					System.exit(1);
				}

				fsa.addTransition(transition);
			}

			try {
				// deadSymbols is reused, so it is cleared after every state.
				deadSymbols.clear();
			} catch (SymbolChangeException sce) {
				System.exit(1);
			}
		}
	}

	/**
	 * Intersection operation.
	 * 
	 * This method takes two FSA and returns a new FSA that accepts all words
	 * accepted by both original FSA. The original FSA are not mutated.
	 * 
	 * @param fsa1
	 *            first FSA
	 * @param fsa2
	 *            second FSA
	 * @return The intersection FSA.
	 */
	public static StateMachine intersect(StateMachine fsa1, StateMachine fsa2) {
		HashMap statesMap = new HashMap();
		StateMachine intersection = new StateMachine();
		SymbolSet alphabet = intersection.getAlphabet();

		try {
			alphabet.addSymbols(fsa1.getAlphabet().getSymbolArray());
			alphabet.addSymbols(fsa2.getAlphabet().getSymbolArray());
		} catch (SymbolChangeException sce) {
			System.exit(1);
		}

		// This is a product construction. Every pair of states becomes one state, for example 3
		// and 4 states give 12.
		Iterator states1 = fsa1.getStates();

		while (states1.hasNext()) {
			State state1 = (State) states1.next();
			Iterator states2 = fsa2.getStates();

			while (states2.hasNext()) {
				State state2 = (State) states2.next();
				Vector pair = new Vector();
				pair.add(state1);
				pair.add(state2);
				State newState = new State();
				intersection.addState(newState);
				// Vector equality compares elements, so a new pair with the same two states finds
				// this entry.
				statesMap.put(pair, newState);

				if (state1.isStartState() && state2.isStartState()) {
					newState.setStartState(true);
				}

				if (state1.isFinalState() && state2.isFinalState()) {
					newState.setFinalState(true);
				}
			}
		}

		Iterator symbols = alphabet.getSymbols();

		while (symbols.hasNext()) {
			Character symbol = (Character) symbols.next();
			Iterator pairs = statesMap.keySet().iterator();

			while (pairs.hasNext()) {
				Vector pair = (Vector) pairs.next();
				State state1 = (State) pair.elementAt(0);
				State state2 = (State) pair.elementAt(1);
				State source = (State) statesMap.get(pair);
				Iterator dests = fsa1.transitionFunction(state1, symbol);

				if (dests.hasNext()) {
					// Only the first transition per symbol is followed, so both inputs are
					// expected to be deterministic.
					State dest1 = ((Transition) dests.next()).getDestination();
					dests = fsa2.transitionFunction(state2, symbol);

					if (dests.hasNext()) {
						State dest2 = ((Transition) dests.next()).getDestination();
						pair = new Vector();
						pair.add(dest1);
						pair.add(dest2);

						State dest = (State) statesMap.get(pair);
						Transition transition;

						// One transition per pair of states carries all its symbols.
						if (intersection.transitionExists(source, dest)) {
							transition = intersection.getTransition(source, dest);
						} else {
							System.out.println("intersect");
							transition = new Transition(source, dest);
							intersection.addTransition(transition);
						}

						try {
							transition.getSymbolSet().addSymbol(symbol);
						} catch (SymbolChangeException sce) {
							System.exit(1);
						}
					}
				}
			}
		}

		return (intersection);
	}

	/**
	 * Gets a string accepted by both FSA.
	 * 
	 * @param fsa1
	 *            The first FSA.
	 * @param fsa2
	 *            The second FSA.
	 * @return The accepted string or null if there is none.
	 */
	public static String getIntersectString(StateMachine fsa1, StateMachine fsa2) {
		StateMachine dfsa1;

		// Each input is made deterministic first because intersect follows only one transition per
		// symbol.
		if (!fsa1.isDeterministic()) {
			dfsa1 = makeDeterministic(fsa1);
		} else {
			dfsa1 = fsa1;
		}

		StateMachine dfsa2;

		if (!fsa2.isDeterministic()) {
			dfsa2 = makeDeterministic(fsa2);
		} else {
			dfsa2 = fsa2;
		}

		StateMachine intersection = intersect(dfsa1, dfsa2);

		return (getAcceptedString(intersection));
	}

	/**
	 * Gets an string accepted by the FSA, if exists.
	 * 
	 * The string is returned using a depth-first search algorithm. The algorithm
	 * avoids cycles.
	 * 
	 * @param fsa
	 *            The FSA.
	 * @return The accepted string or null if there is no accepted string.
	 */
	public static String getAcceptedString(StateMachine fsa) {
		State startState = fsa.getStartState();

		// If the start state is final, the empty word is accepted and "" is returned, not null.
		if (startState.isFinalState()) {
			return ("");
		}

		HashSet visitedStates = new HashSet();
		// One visited set is shared by all branches. A state is never explored twice, and the word
		// found need not be the shortest.
		visitedStates.add(startState);
		StringBuffer returnValue = getAcceptedString(fsa, startState, visitedStates);

		if (returnValue != null) {
			return (returnValue.toString());
		}

		return (null);
	}

	/**
	 * Gets an accepted string starting from a state.
	 * 
	 * @param fsa
	 *            The FSA.
	 * @param fromState
	 *            The initial node.
	 * @param visitedStates
	 *            The states that will not be visited (avoids cycles).
	 * @return The string or null if there is no accepted string.
	 */
	protected static StringBuffer getAcceptedString(StateMachine fsa, State fromState,
			HashSet visitedStates) {

		if (fromState.isFinalState()) {
			return (new StringBuffer());
		}

		Iterator transitions = fsa.getTransitionsStartingFrom(fromState);

		while (transitions.hasNext()) {
			Transition transition = (Transition) transitions.next();
			State nextState = transition.getDestination();

			if (!visitedStates.contains(nextState)) {
				visitedStates.add(nextState);
				Character symbol = getRealSymbol(transition.getSymbolSet());

				StringBuffer acceptedString = getAcceptedString(fsa, nextState, visitedStates);

				if (acceptedString != null) {
					// Symbols are prepended as the recursion unwinds, so the path a then b
					// yields "ab". A transition on the empty symbol alone adds nothing.
					return (symbol == null ? acceptedString : acceptedString.insert(0, symbol));
				}
			}
		}

		return (null);
	}

	/**
	 * Gets a real symbol (not the empty symbol) from a symbol set.
	 * 
	 * @param symbolSet
	 *            The symbol set.
	 * @return A real symbol or null if all symbols are the empty symbol.
	 */
	protected static Character getRealSymbol(SymbolSet symbolSet) {
		Iterator symbols = symbolSet.getSymbols();

		while (symbols.hasNext()) {
			Character symbol = (Character) symbols.next();

			// The first non-empty symbol in the set's iteration order is returned.
			if (!StateMachine.EMPTY_SYMBOL.equals(symbol)) {
				return (symbol);
			}
		}

		return (null);
	}

	/**
	 * Union operation.
	 * 
	 * This method takes two FSA and returns a new FSA that accepts all words
	 * accepted by either original FSA. It holds a copy of both, with a new start
	 * state that also takes every transition leaving either start state. The
	 * original FSA are not mutated.
	 * 
	 * @param fsa1
	 *            first FSA
	 * @param fsa2
	 *            second FSA
	 * @return The union FSA.
	 */
	public static StateMachine union(StateMachine fsa1, StateMachine fsa2) {
		HashMap statesMap = new HashMap();
		StateMachine union = new StateMachine();

		try {
			union.getAlphabet().addSymbols(fsa1.getAlphabet().getSymbolArray());
			union.getAlphabet().addSymbols(fsa2.getAlphabet().getSymbolArray());
		} catch (SymbolChangeException sce) {
			System.exit(1);
		}

		State startState = new State();
		union.addState(startState);
		startState.setStartState(true);
		StateMachine[] fsas = { fsa1, fsa2 };

		for (int i = 0; i < fsas.length; i++) {
			Iterator states = fsas[i].getStates();

			while (states.hasNext()) {
				State state = (State) states.next();
				State newState = new State();
				statesMap.put(state, newState);
				union.addState(newState);
				newState.setFinalState(state.isFinalState());

				// The empty word is accepted if either machine accepts it.
				if (state.isStartState() && state.isFinalState()) {
					startState.setFinalState(true);
				}
			}

			Iterator transitions = fsas[i].getTransitions();

			while (transitions.hasNext()) {
				Transition transition = (Transition) transitions.next();
				Character[] symbols = transition.getSymbolSet().getSymbolArray();
				State endState = (State) statesMap.get(transition.getDestination());
				addTransition(union, (State) statesMap.get(transition.getSource()), endState, symbols);

				if (transition.getSource().isStartState()) {
					addTransition(union, startState, endState, symbols);
				}
			}
		}

		return (union);
	}

	/**
	 * Adds a transition on the given symbols, which must be in the alphabet.
	 */
	protected static void addTransition(StateMachine fsa, State source, State destination,
			Character[] symbols) {
		Transition transition = new Transition(source, destination);

		try {
			transition.getSymbolSet().addSymbols(symbols);
		} catch (SymbolChangeException sce) {
			System.exit(1);
		}

		fsa.addTransition(transition);
	}
}
