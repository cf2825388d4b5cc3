/*
 * Keeps a sorted set of character symbols and tells registered listeners about each change made
 * after construction, in two phases. Each add, remove or clear first fires a vetoable event to the
 * listeners and throws SymbolChangeException before touching the set if one vetoes. Only after
 * that is the TreeSet changed and a plain event fired with the same symbol array. Listeners live
 * in a transient set that readObject rebuilds empty, so a deserialized set starts with no
 * listeners.
 */
package fsa;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

public class SymbolSet implements SymbolUser, Serializable  {
  /**
   * Holds Character objects in natural order, which is why every reader sees symbols sorted.
   */
  TreeSet _delegate;
  /**
   * Transient, so listeners are never serialized; readObject puts a fresh empty set in its place.
   */
  transient HashSet _listeners;
  /**
   * Not transient, so serializing the set also writes the owner, which must then be serializable
   * itself.
   */
  Object _owner;

  public SymbolSet(Object owner) {
    super();
    _owner = owner;
    _delegate = new TreeSet();
    _listeners = new HashSet();
  }

  /**
   * Seeds the set without firing events, since no listener can be registered yet; duplicate chars
   * collapse into one entry.
   */
  public SymbolSet(Object owner, char[] chars) {
    this(owner);
    for (int i = 0; i < chars.length; i++)
      _delegate.add(new Character(chars[i]));
  }

  /**
   * Takes whatever the iterator yields; later code casts elements to Character, so anything else
   * fails there.
   */
  public SymbolSet(Object owner, Iterator iterator) {
    this(owner);
    while (iterator.hasNext())
      _delegate.add(iterator.next());
  }

  public boolean contains(Character c) {
    return _delegate.contains(c);
  }

  public boolean contains(char c) {
    return _delegate.contains(new Character(c));
  }

  /**
   * The vetoable event comes first so a veto throws before the set changes; the follow-up event
   * fires even if the symbol was already present.
   */
  public void addSymbol(Character symbol) throws SymbolChangeException {
    Character[] symbols = new Character[1];
    symbols[0] = symbol;
    fireVetoableSymbolEvent(SymbolEvent.ADD, symbols);
    _delegate.add(symbol);
    fireSymbolEvent(SymbolEvent.ADD, symbols);
  }

  public void addSymbol(char symbol) throws SymbolChangeException {
    addSymbol(new Character(symbol));
  }

  /**
   * The batch is vetoed or accepted as a whole: a veto leaves none of the symbols added.
   */
  public void addSymbols(Character[] symbols) throws SymbolChangeException {
    fireVetoableSymbolEvent(SymbolEvent.ADD, symbols);
    for (int i = 0; i < symbols.length; i++)
      _delegate.add(symbols[i]);
    fireSymbolEvent(SymbolEvent.ADD, symbols);
  }

  /**
   * Passes the argument's sorted array as one batch, so this set's listeners see a single event
   * and the argument's own listeners hear nothing.
   */
  public void addSymbols(SymbolSet symbols) throws SymbolChangeException {
    addSymbols(symbols.getSymbolArray());
  }

  public void removeSymbol(char symbol) throws SymbolChangeException {
    removeSymbol(new Character(symbol));
  }

  public void removeSymbol(Character symbol) throws SymbolChangeException {
    Character[] symbols = new Character[1];
    symbols[0] = symbol;
    fireVetoableSymbolEvent(SymbolEvent.REMOVE, symbols);
    _delegate.remove(symbol);
    fireSymbolEvent(SymbolEvent.REMOVE, symbols);
  }

  /**
   * As with addSymbols, one veto cancels the whole batch; symbols not in the set are still listed
   * in the REMOVE event.
   */
  public void removeSymbols(Character[] symbols) throws SymbolChangeException {
    fireVetoableSymbolEvent(SymbolEvent.REMOVE, symbols);
    for (int i = 0; i < symbols.length; i++)
      _delegate.remove(symbols[i]);
    fireSymbolEvent(SymbolEvent.REMOVE, symbols);
  }

  /**
   * Snapshots the contents before clearing so the REMOVE event can name what was there; an empty
   * set still fires both events with a zero-length array.
   */
  public void clear() throws SymbolChangeException {
    int i = 0;
    Character[] symbols = new Character[_delegate.size()];
    Iterator iterator = _delegate.iterator();
    while (iterator.hasNext()) {
      symbols[i] = (Character) iterator.next();
      i++;
    }
    fireVetoableSymbolEvent(SymbolEvent.REMOVE, symbols);
    _delegate.clear();
    fireSymbolEvent(SymbolEvent.REMOVE, symbols);
  }

  public boolean isEmpty() {
    return _delegate.isEmpty();
  }

  public String getSymbolString() {
    Iterator i = _delegate.iterator();
    StringBuffer sb = new StringBuffer();

    while (i.hasNext())
      sb.append(i.next());

    return sb.toString();
  }

  //Gives a formatted version of the symbol set, rather than simply the
  //concatenation of the symbols in the set. Runs of three or more consecutive
  //letters or digits are written with -, shorter runs and other symbols are
  //listed separated by commas.
  public String getFormattedSymbolString() {
    // Walks the sorted symbols keeping one open range from rangeStart to rangeEnd, closed when the
    // next char is not one more, is not a letter or digit, or is last. For
    // {'1','2','3','5','a','b'}: '1' opens, '2' and '3' extend, '5' closes "1-3" and opens, 'a'
    // closes "5" and opens, and 'b' extends and, being last, closes as "a, b", giving "1-3, 5, a,
    // b".
    boolean startNewRange = false;
    boolean rangeStarted = false;
    boolean rangeEnded = false;
    char rangeEnd = 0;
    char rangeStart = 0;
    char curChar;
    Iterator i = _delegate.iterator();
    StringBuffer sb = new StringBuffer();

    while(i.hasNext()) {
      curChar = ((Character) (i.next())).charValue();
      if (rangeStarted) {
        if (Character.isLetterOrDigit(curChar)) {
          if ((rangeEnd + 1) == curChar) {
            rangeEnd = curChar;
          }
          else {
            rangeEnded = true;
            startNewRange = true;
          }
        }
        //We've hit a symbol in the middle of a range.
        else {
          // The range is written by the closing step below, and this symbol is then appended by
          // the non-letter step at the end of the loop.
          rangeEnded = true;
        }
      }
      else if (Character.isLetterOrDigit(curChar)) {
        startNewRange = true;
      }
      // Closing comes before opening so that when curChar ends one range and starts another, the
      // old range is written first and output stays sorted.
      if (rangeStarted && (rangeEnded || !i.hasNext())) {
        int rangeSize = rangeEnd - rangeStart + 1;
        if (sb.length() > 0)
          sb.append(", ");
        sb.append(rangeStart);
        if (rangeSize == 2) {
          sb.append(", " + rangeEnd);
        }
        else if (rangeSize > 2) {
          sb.append("-" + rangeEnd);
        }
        rangeStarted = false;
        rangeEnded = false;
      }
      if (startNewRange) {
        //If we are the last entry, go ahead and add already.
        if (!i.hasNext()) {
          if (sb.length() > 0)
            sb.append(", ");
          sb.append(curChar);
        }
        else {
          // Not written yet; the range is emitted only when it closes, once its length is known.
          rangeStarted = true;
          rangeEnded = false;
          rangeEnd = curChar;
          rangeStart = curChar;
          startNewRange = false;
        }
      }
      if (!Character.isLetterOrDigit(curChar)) {
        if (sb.length() > 0)
          sb.append(", ");
        sb.append(curChar);
      }
    }
    return sb.toString();
  }

  //Returns the symbols as an array, in sorted order.
  public Character[] getSymbolArray() {
    Character[] symbolArray = new Character[_delegate.size()];
    Iterator iterator = _delegate.iterator();
    int position = 0;
    while (iterator.hasNext())
      symbolArray[position++] = (Character) iterator.next();
    return symbolArray;
  }

  public Iterator getSymbols() {
    // toArray copies the contents, so the iterator reflects the set at call time and later changes
    // do not disturb it.
    return Arrays.asList(_delegate.toArray()).iterator();
  }

  public synchronized void addSymbolListener(SymbolListener l) {
    // A HashSet, so adding the same listener twice keeps one entry and notification order is not
    // defined.
    _listeners.add(l);
  }

  public synchronized void removeSymbolListener(SymbolListener l) {
    _listeners.remove(l);
  }

  public Object getOwner() {
    return _owner;
  }

  /**
   * The listener snapshot is taken under the lock, so changes to the listener set during
   * notification do not affect this round. One event object is shared and checked after each
   * listener; the first veto throws with its message, so later listeners are not called while
   * earlier ones have already seen it.
   */
  protected void fireVetoableSymbolEvent(int type, Character[] symbols)
                                             throws SymbolChangeException {
    Object[] listenerArray;
    VetoableSymbolEvent e = null;
    synchronized (this) {
      listenerArray = _listeners.toArray();
    }

    e = new VetoableSymbolEvent(this, type, symbols);
    Iterator iterator = Arrays.asList(listenerArray).iterator();
    while (iterator.hasNext()) {
      SymbolListener sl = (SymbolListener) iterator.next();
      switch (type) {
        case SymbolEvent.ADD:
          sl.aboutToAddSymbols(e);
          break;
        case SymbolEvent.REMOVE:
          sl.aboutToRemoveSymbols(e);
          break;
        // Unknown types notify nobody; fireSymbolEvent does the same.
        default:
          break;
      }
      if (e.isVetoed()) {
        throw (new SymbolChangeException(e.getMessage()));
      }
    }
  }

  /**
   * No veto check here: by this point the set has already changed.
   */
  protected void fireSymbolEvent(int type, Character[] symbols) {
    Object[] listenerArray;
    SymbolEvent e = null;
    synchronized (this) {
      listenerArray = _listeners.toArray();
    }

    e = new SymbolEvent(this, type, symbols);
    Iterator iterator = Arrays.asList(listenerArray).iterator();
    while (iterator.hasNext()) {
      SymbolListener sl = (SymbolListener) iterator.next();
      switch (type) {
        case SymbolEvent.ADD:
          sl.symbolsAdded(e);
          break;
        case SymbolEvent.REMOVE:
          sl.symbolsRemoved(e);
          break;
        default:
          break;
      }
    }
  }

  private void readObject(ObjectInputStream in) throws IOException,
                                                       ClassNotFoundException {
    in.defaultReadObject();
    // Without this the transient field would be null and addSymbolListener would throw.
    _listeners = new HashSet();
  }
}
