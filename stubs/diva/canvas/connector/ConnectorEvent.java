/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.connector;

import diva.canvas.Figure;

import java.util.EventObject;

/**
 * A change to one end of a connector, with the figure it concerns, if any.
 */
public class ConnectorEvent extends EventObject {
    public static final int HEAD_END = 21;
    public static final int TAIL_END = 22;

    private Connector _connector;
    private int _end;
    private Figure _target;

    public ConnectorEvent(Object source, Connector connector, int end, Figure target) {
        super(source);
        _connector = connector;
        _end = end;
        _target = target;
    }

    public Connector getConnector() {
        return _connector;
    }

    public int getEnd() {
        return _end;
    }

    public Figure getTarget() {
        return _target;
    }
}
