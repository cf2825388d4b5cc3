/*
 * Builds the connector drawn for each graph edge. It joins the tail and head sites, puts an
 * arrowhead at the head along the head site's normal, and keeps the edge as the user object. It
 * shows the edge's "label" property in plain size-14 text, or an empty label when the property is
 * null.
 */
package fsa;

import diva.canvas.Site;
import diva.canvas.connector.Arrowhead;
import diva.canvas.connector.Connector;
import diva.graph.EdgeRenderer;
import diva.graph.model.Edge;

import java.awt.Font;

public class TransitionRenderer implements EdgeRenderer {
    public Connector render(Edge e, Site tailSite, Site headSite) {
        TransitionConnector c = new TransitionConnector(tailSite, headSite);

        Arrowhead arrow = new Arrowhead(headSite.getX(), headSite.getY(), headSite.getNormal());
        c.setUserObject(e);
        c.setHeadEnd(arrow);
        Object property = e.getProperty("label");
        String label = property == null ? "" : (String) property;
        c.setLabel(label);
        c.getLabelFigure().setStyle(Font.PLAIN);
        c.getLabelFigure().setSize(14);
        return c;
    }
}
