/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.connector;

import diva.canvas.Figure;
import diva.canvas.Site;

/**
 * Decides which figures a connector end may attach to, and gives a new site on a figure for
 * each end attached.
 */
public interface ConnectorTarget {
    boolean accept(Figure f);

    Site getHeadSite(Figure f, double x, double y);

    Site getTailSite(Figure f, double x, double y);
}
