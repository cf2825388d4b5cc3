/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.connector;

import diva.canvas.Figure;

/**
 * A target whose sites lie on the perimeter of figures; subclasses give the sites. It accepts
 * every figure.
 */
public abstract class PerimeterTarget implements ConnectorTarget {
    public boolean accept(Figure f) {
        return true;
    }
}
