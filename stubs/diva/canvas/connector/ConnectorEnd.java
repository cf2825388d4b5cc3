/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.connector;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A decoration at one end of a connector, such as an arrowhead.
 */
public interface ConnectorEnd {
    /** The direction from the tip back along the end's body. */
    void setNormal(double normal);

    /** Puts the tip at the point. */
    void setOrigin(double x, double y);

    /** Where the connector's line meets this end; the line is left as it is. */
    void getConnection(Point2D p);

    Rectangle2D getBounds();

    void paint(Graphics2D g);
}
