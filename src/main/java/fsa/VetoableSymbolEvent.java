package fsa;

/**
 * A SymbolEvent sent before a change, which a listener may veto with a message.
 *
 * @see SymbolSet
 */
public class VetoableSymbolEvent extends SymbolEvent {

    private boolean vetoed = false;
    private String message;

    public VetoableSymbolEvent(Object source, int type, Character symbols[]) {
	super(source, type, symbols);
    }

    /**
     * Refuses the change; the message tells why.
     */
    public void veto(String message) {
	vetoed = true;
	this.message = message;
    }

    public boolean isVetoed() {
	return vetoed;
    }

    public String getMessage() {
	return message;
    }
}
