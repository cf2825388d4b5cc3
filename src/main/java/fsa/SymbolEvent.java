package fsa;

import java.util.Arrays;
import java.util.EventObject;
import java.util.Iterator;

/**
 * Base class for symbol change events.
 *
 * @see SymbolListener
 */
public class SymbolEvent extends EventObject {
    public static final int ADD = 0;
    public static final int REMOVE = 1;

    private int type;
    private Character symbols[];


    /**
     * Constructs a SymbolEvent for the given symbols.
     *
     * @param source The source.
     * @param type The event type.
     * @param symbols The symbols that have been added or removed.
     * @see SymbolListener
     */
    public SymbolEvent(Object source, int type, Character symbols[]) {
	super(source);
	this.type = type;
	// The array is kept, not copied, so later changes by the caller show through getSymbols.
	this.symbols = symbols;
    }

    /**
     * Returns the type: either ADD or REMOVE.
     */
    public int getType() {
	return type;
    }

    /**
     * Returns an Iterator of the symbols that have been added or removed.
     */
    public Iterator getSymbols() {
	// The iterator is backed by the array and does not support remove.
	return Arrays.asList(symbols).iterator();
    }

}
