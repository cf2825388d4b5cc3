/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.selection;

import diva.canvas.Figure;

import java.awt.Graphics2D;

/**
 * Draws the mark of a selected figure.
 */
public interface SelectionRenderer {
    void render(Figure f, Graphics2D g);
}
