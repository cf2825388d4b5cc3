/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.graph;

import diva.canvas.Site;
import diva.canvas.connector.Connector;
import diva.graph.model.Edge;

/**
 * Makes the connector of an edge between two sites.
 */
public interface EdgeRenderer {
    Connector render(Edge e, Site tail, Site head);
}
