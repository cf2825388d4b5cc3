/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.util;

import java.util.Iterator;

/**
 * Passes every call on to another iterator; subclasses change what next returns.
 */
public class ProxyIterator implements Iterator {
    private Iterator _iterator;

    public ProxyIterator(Iterator iterator) {
        _iterator = iterator;
    }

    public boolean hasNext() {
        return _iterator.hasNext();
    }

    public Object next() {
        return _iterator.next();
    }

    public void remove() {
        _iterator.remove();
    }
}
