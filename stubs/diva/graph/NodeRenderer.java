/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.graph;

import diva.canvas.Figure;
import diva.graph.model.Node;

/**
 * Makes the figure of a node.
 */
public interface NodeRenderer {
    Figure render(Node n);
}
