/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.connector;

import diva.canvas.Figure;
import diva.canvas.FigureDecorator;
import diva.canvas.FigureLayer;
import diva.canvas.Site;
import diva.canvas.event.LayerEvent;
import diva.canvas.event.MouseFilter;
import diva.canvas.interactor.AbstractInteractor;
import diva.canvas.manipulator.GrabHandle;

import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Decorates a selected connector with a grab handle on each end. Dragging a handle moves that
 * end with the pointer and snaps it to a figure the connector target accepts; the listeners hear
 * every step, and on the drop they decide what becomes of the connector.
 */
public class ConnectorManipulator extends FigureDecorator {
    private ConnectorTarget _target;
    private double _snapHalo = 1;
    private MouseFilter _handleFilter;
    private List _listeners = new ArrayList();
    private GrabHandle _headHandle;
    private GrabHandle _tailHandle;

    public void setSnapHalo(double halo) {
        _snapHalo = halo;
    }

    public void setConnectorTarget(ConnectorTarget target) {
        _target = target;
    }

    public void setHandleFilter(MouseFilter filter) {
        _handleFilter = filter;
    }

    public void addConnectorListener(ConnectorListener l) {
        _listeners.add(l);
    }

    public GrabHandle getHeadHandle() {
        return _headHandle;
    }

    public FigureDecorator newInstance(Figure f) {
        return copyTo(new ConnectorManipulator());
    }

    /** Gives the copy this manipulator's target, halo, handle filter and listeners. */
    protected ConnectorManipulator copyTo(ConnectorManipulator m) {
        m._target = _target;
        m._snapHalo = _snapHalo;
        m._handleFilter = _handleFilter;
        m._listeners = _listeners;
        return m;
    }

    public void setChild(Figure child) {
        super.setChild(child);
        _headHandle = createHandle(ConnectorEvent.HEAD_END);
        _tailHandle = createHandle(ConnectorEvent.TAIL_END);
    }

    private GrabHandle createHandle(final int end) {
        GrabHandle handle = new GrabHandle() {
            protected Point2D getLocation() {
                Connector c = (Connector) getChild();
                return (end == ConnectorEvent.HEAD_END ? c.getHeadSite() : c.getTailSite()).getPoint();
            }
        };
        handle.setParent(this);
        HandleInteractor interactor = new HandleInteractor(end);
        interactor.setMouseFilter(_handleFilter);
        handle.setInteractor(interactor);
        return handle;
    }

    public Rectangle2D getBounds() {
        Rectangle2D b = getChild().getBounds();
        b.add(_headHandle.getBounds());
        b.add(_tailHandle.getBounds());
        return b;
    }

    public boolean hit(Rectangle2D r) {
        return pick(r) != null;
    }

    public Figure pick(Rectangle2D r) {
        if (_headHandle.hit(r))
            return _headHandle;
        if (_tailHandle.hit(r))
            return _tailHandle;
        return super.pick(r);
    }

    public void paint(Graphics2D g) {
        getChild().paint(g);
        _headHandle.paint(g);
        _tailHandle.paint(g);
    }

    /**
     * Drags one end of the connector. While the pointer is over a figure that the target accepts,
     * the end is attached to it; elsewhere it follows the pointer on a free site.
     */
    private class HandleInteractor extends AbstractInteractor {
        private int _end;
        private Figure _snapped;
        private Connector _connector;

        HandleInteractor(int end) {
            _end = end;
        }

        private void fire(int type, Figure target) {
            ConnectorEvent e = new ConnectorEvent(ConnectorManipulator.this, _connector, _end, target);
            for (Iterator i = new ArrayList(_listeners).iterator(); i.hasNext(); ) {
                ConnectorListener l = (ConnectorListener) i.next();
                switch (type) {
                case 0: l.connectorGrabbed(e); break;
                case 1: l.connectorDragged(e); break;
                case 2: l.connectorSnapped(e); break;
                case 3: l.connectorUnsnapped(e); break;
                default: l.connectorDropped(e); break;
                }
            }
        }

        private void setEnd(Site site) {
            if (_end == ConnectorEvent.HEAD_END)
                _connector.setHeadSite(site);
            else
                _connector.setTailSite(site);
        }

        /** The topmost figure under the pointer that the end may attach to. */
        private Figure findTarget(FigureLayer layer, double x, double y) {
            Rectangle2D r = new Rectangle2D.Double(x - _snapHalo, y - _snapHalo,
                                                   2 * _snapHalo, 2 * _snapHalo);
            for (Iterator i = layer.figures().iterator(); i.hasNext(); ) {
                Figure f = (Figure) i.next();
                if (f instanceof FigureDecorator)
                    f = ((FigureDecorator) f).getChild();
                if (f != _connector && f.hit(r) && _target.accept(f))
                    return f;
            }
            return null;
        }

        public void mousePressed(LayerEvent e) {
            _connector = (Connector) getChild();
            _snapped = null;
            fire(0, null);
        }

        public void mouseDragged(LayerEvent e) {
            if (!(getParent() instanceof FigureLayer))
                return;
            FigureLayer layer = (FigureLayer) getParent();
            double x = e.getLayerX();
            double y = e.getLayerY();
            Figure target = findTarget(layer, x, y);
            if (target != _snapped && _snapped != null) {
                Figure left = _snapped;
                _snapped = null;
                setEnd(new AutonomousSite(layer, x, y));
                fire(3, left);
            }
            if (target != null && target != _snapped) {
                setEnd(_end == ConnectorEvent.HEAD_END ? _target.getHeadSite(target, x, y)
                       : _target.getTailSite(target, x, y));
                _snapped = target;
                fire(2, target);
            } else if (target == null) {
                setEnd(new AutonomousSite(layer, x, y));
            }
            fire(1, _snapped);
        }

        public void mouseReleased(LayerEvent e) {
            fire(4, _snapped);
            _snapped = null;
        }
    }
}
