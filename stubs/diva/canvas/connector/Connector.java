/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.connector;

import diva.canvas.Figure;
import diva.canvas.Site;

/**
 * A figure drawn from a tail site to a head site.
 */
public interface Connector extends Figure {
    Site getHeadSite();

    Site getTailSite();

    void setHeadSite(Site site);

    void setTailSite(Site site);

    /** Lays the connector out again between its sites. */
    void route();
}
