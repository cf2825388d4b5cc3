/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.graph.model;

/**
 * An edge from a tail node to a head node, standing for a semantic object.
 */
public interface Edge {
    Node getHead();

    Node getTail();

    Object getSemanticObject();

    void setSemanticObject(Object o);

    Object getProperty(String name);
}
