/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.graph.model;

import java.util.Iterator;

/**
 * A set of nodes joined by edges.
 */
public interface Graph {
    Iterator nodes();
}
