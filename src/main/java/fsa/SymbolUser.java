/*
 * Lets a class expose its symbols, its owner and change listeners.
 */
package fsa;

import java.util.Iterator;

public interface SymbolUser {

  public Iterator getSymbols();
  public void addSymbolListener (SymbolListener l);
  public void removeSymbolListener (SymbolListener l);
  public Object getOwner();
}
