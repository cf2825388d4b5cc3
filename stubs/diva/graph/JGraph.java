/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.graph;

import diva.canvas.JCanvas;

/**
 * A canvas showing a graph pane.
 */
public class JGraph extends JCanvas {
    public JGraph(GraphPane pane) {
        super(pane);
    }
}
