/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.connector;

import diva.canvas.Figure;
import diva.canvas.FigureDecorator;

/**
 * The manipulator for connectors that may be drawn as arcs; its handles are those of any
 * connector.
 */
public class ArcManipulator extends ConnectorManipulator {
    public FigureDecorator newInstance(Figure f) {
        return copyTo(new ArcManipulator());
    }
}
