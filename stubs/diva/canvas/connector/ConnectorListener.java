/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.connector;

/**
 * Told how a connector end is moved: grabbed, dragged, snapped to a figure, unsnapped from it,
 * and dropped.
 */
public interface ConnectorListener {
    void connectorGrabbed(ConnectorEvent e);

    void connectorDragged(ConnectorEvent e);

    void connectorSnapped(ConnectorEvent e);

    void connectorUnsnapped(ConnectorEvent e);

    void connectorDropped(ConnectorEvent e);
}
