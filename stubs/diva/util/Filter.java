/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.util;

/**
 * Decides which objects a FilteredIterator lets through.
 */
public interface Filter {
    boolean accept(Object o);
}
