/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas;

import diva.canvas.event.LayerEvent;
import diva.canvas.interactor.Interactor;
import diva.canvas.interactor.SelectionInteractor;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A layer of figures. Index 0 is on top: it is painted last and picked first. Figures may be
 * added, removed and reordered from any thread. A press goes to the interactor of the figure under
 * the pointer, and the rest of the gesture follows it unless the pointer is grabbed by another
 * figure.
 */
public class FigureLayer extends CanvasLayer {
    private final List _figures = Collections.synchronizedList(new ArrayList());
    private double _pickHalo = 0.5;
    private Interactor _grabInteractor;
    private Figure _grabFigure;

    public void add(Figure f) {
        _figures.add(0, f);
        f.setParent(this);
        f.repaint();
    }

    /** Removes the figure, or the decorator that stands in its place. */
    public void remove(Figure f) {
        if (!_figures.contains(f) && f.getParent() instanceof FigureDecorator)
            f = (Figure) f.getParent();
        if (_figures.contains(f)) {
            f.repaint();
            _figures.remove(f);
            f.setParent(null);
        }
    }

    public int getFigureCount() {
        return _figures.size();
    }

    public void setIndex(int index, Figure f) {
        synchronized (_figures) {
            if (_figures.remove(f))
                _figures.add(Math.min(index, _figures.size()), f);
        }
        f.repaint();
    }

    /** The figures from top to bottom, as they are now. */
    public List figures() {
        synchronized (_figures) {
            return new ArrayList(_figures);
        }
    }

    /** Puts the decorator in the figure's place, with the figure as its child. */
    public void decorate(Figure f, FigureDecorator d) {
        synchronized (_figures) {
            int index = _figures.indexOf(f);
            if (index < 0)
                return;
            _figures.set(index, d);
        }
        d.setParent(this);
        d.setChild(f);
        d.repaint();
    }

    /** Puts the decorator's child back in its place. */
    public void undecorate(FigureDecorator d) {
        Figure f = d.getChild();
        synchronized (_figures) {
            int index = _figures.indexOf(d);
            if (index < 0)
                return;
            _figures.set(index, f);
        }
        d.repaint();
        f.setParent(this);
        d.setParent(null);
    }

    public void setPickHalo(double halo) {
        _pickHalo = halo;
    }

    /** The topmost figure hit in the region, seen through decorators. */
    public Figure pick(Rectangle2D region) {
        for (Iterator i = figures().iterator(); i.hasNext(); ) {
            Figure f = (Figure) i.next();
            Figure hit = f instanceof FigureDecorator
                ? ((FigureDecorator) f).pick(region) : (f.hit(region) ? f : null);
            if (hit != null)
                return hit;
        }
        return null;
    }

    /** Sends the rest of this gesture, starting with its press, to the figure's interactor. */
    public void grabPointer(LayerEvent e, Figure f) {
        _grabFigure = f;
        _grabInteractor = f.getInteractor();
        e.setFigureSource(f);
        _grabInteractor.mousePressed(e);
    }

    public void paint(Graphics2D g) {
        List figures = figures();
        for (int i = figures.size() - 1; i >= 0; i--) {
            Figure f = (Figure) figures.get(i);
            if (!f.isVisible())
                continue;
            f.paint(g);
            Interactor interactor = f.getInteractor();
            if (interactor instanceof SelectionInteractor)
                ((SelectionInteractor) interactor).renderSelection(f, g);
        }
    }

    protected boolean dispatch(LayerEvent e) {
        e.setLayerSource(this);
        if (e.getID() == MouseEvent.MOUSE_PRESSED) {
            _grabInteractor = null;
            Figure f = pick(new Rectangle2D.Double(e.getLayerX() - _pickHalo,
                e.getLayerY() - _pickHalo, 2 * _pickHalo, 2 * _pickHalo));
            if (f == null || f.getInteractor() == null || !f.getInteractor().accept(e))
                return false;
            _grabFigure = f;
            _grabInteractor = f.getInteractor();
            e.setFigureSource(f);
            _grabInteractor.mousePressed(e);
            return true;
        }
        if (_grabInteractor == null || e.getID() == MouseEvent.MOUSE_MOVED)
            return false;
        Interactor interactor = _grabInteractor;
        e.setFigureSource(_grabFigure);
        if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
            interactor.mouseDragged(e);
        } else {
            _grabInteractor = null;
            interactor.mouseReleased(e);
        }
        return true;
    }
}
