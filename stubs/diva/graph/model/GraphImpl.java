/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.graph.model;

/**
 * Low-level changes to a graph's structure.
 */
public interface GraphImpl {
    void setEdgeTail(Edge e, Node n);

    void setEdgeHead(Edge e, Node n);

    void removeNode(Node n);
}
