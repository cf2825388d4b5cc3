/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Yields only the elements of an iterator that the filter accepts.
 */
public class FilteredIterator extends IteratorAdapter {
    private Iterator _iterator;
    private Filter _filter;
    private Object _next;
    private boolean _hasNext;

    public FilteredIterator(Iterator iterator, Filter filter) {
        _iterator = iterator;
        _filter = filter;
    }

    public boolean hasNext() {
        while (!_hasNext && _iterator.hasNext()) {
            _next = _iterator.next();
            _hasNext = _filter.accept(_next);
        }
        return _hasNext;
    }

    public Object next() {
        if (!hasNext())
            throw new NoSuchElementException();
        _hasNext = false;
        return _next;
    }
}
