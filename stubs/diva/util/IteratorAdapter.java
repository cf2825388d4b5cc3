/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.util;

import java.util.Iterator;

/**
 * An iterator whose remove is not supported.
 */
public abstract class IteratorAdapter implements Iterator {
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
