/*
 * Checked exception carrying the symbol it reports; its message says that symbol is in use and
 * cannot leave the alphabet.
 */
package fsa.machine;

public class SymbolInUseException extends Exception {
    Character symbol;

    public SymbolInUseException(Character c) {
        super("The symbol '" + c.toString() + "'s is being used an cannot be removed from the alphabet!");
        symbol = c;
    }

    public Character getSymbol() {
        return symbol;
    }
}
