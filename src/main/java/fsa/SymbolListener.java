package fsa;

import java.util.EventListener;

/**
 * This interface is interested in changes that are made to symbols
 *
 * @see SymbolEvent
 */

public interface SymbolListener extends EventListener {
    /**
     * Called before symbols are added.
     * The event may be used to "veto" the change.
     */
    void aboutToAddSymbols (VetoableSymbolEvent e);

    /**
     * Called when symbols are added.
     */
    void symbolsAdded (SymbolEvent e);

    /**
     * Called before symbols are removed.
     * The event may be used to "veto" the change.
     */
    void aboutToRemoveSymbols (VetoableSymbolEvent e);

    /**
     * Called when symbols are removed.
     */
    void symbolsRemoved(SymbolEvent e);
		
}
