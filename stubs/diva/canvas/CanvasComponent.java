/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas;

/**
 * Something drawn on a canvas, inside a parent that passes repaint requests up to the canvas.
 */
public interface CanvasComponent {
    CanvasComponent getParent();

    void repaint();

    void repaint(DamageRegion d);

    TransformContext getTransformContext();
}
