/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.graph.model;

import java.util.Iterator;

/**
 * A node of a graph, standing for a semantic object.
 */
public interface Node {
    Object getSemanticObject();

    /** The edges arriving here, as they are now. */
    Iterator inEdges();

    /** The edges leaving here, as they are now. */
    Iterator outEdges();

    void setVisited(boolean visited);

    Graph getParent();
}
