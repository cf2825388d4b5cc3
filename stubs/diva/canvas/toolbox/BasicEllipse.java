/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.toolbox;

import java.awt.Paint;
import java.awt.geom.Ellipse2D;

/**
 * A filled ellipse.
 */
public class BasicEllipse extends BasicFigure {
    public BasicEllipse(double x, double y, double width, double height, Paint fill) {
        super(new Ellipse2D.Double(x, y, width, height), fill);
    }
}
