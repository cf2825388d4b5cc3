/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.interactor;

import diva.canvas.Figure;
import diva.canvas.FigureDecorator;
import diva.canvas.event.LayerEvent;
import diva.canvas.event.MouseFilter;
import diva.canvas.selection.SelectionModel;
import diva.canvas.selection.SelectionRenderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * The interactor of selectable figures. A press that the selection filter passes selects the
 * figure first; the press then goes to each added interactor that accepts it, and a plain left
 * drag goes to the drag interactor, if there is one. A selected figure is wrapped in a copy of
 * the prototype decorator, or, with none, outlined by the selection renderer.
 */
public class SelectionInteractor extends AbstractInteractor {
    private SelectionModel _model;
    private MouseFilter _selectionFilter;
    private List _interactors = new ArrayList();
    private List _active = new ArrayList();
    private FigureDecorator _prototype;
    private DragInteractor _dragInteractor;
    private boolean _dragging;
    private SelectionRenderer _renderer = new SelectionRenderer() {
        public void render(Figure f, Graphics2D g) {
            Rectangle2D b = f.getBounds();
            g.setPaint(Color.blue);
            g.setStroke(new BasicStroke(1));
            g.draw(new Rectangle2D.Double(b.getX() - 3, b.getY() - 3,
                                          b.getWidth() + 6, b.getHeight() + 6));
        }
    };

    public SelectionInteractor(SelectionModel model) {
        _model = model;
    }

    public SelectionModel getSelectionModel() {
        return _model;
    }

    public SelectionRenderer getSelectionRenderer() {
        return _renderer;
    }

    public void setSelectionFilter(MouseFilter filter) {
        _selectionFilter = filter;
    }

    public void addInteractor(Interactor interactor) {
        _interactors.add(interactor);
    }

    public void setPrototypeDecorator(FigureDecorator decorator) {
        _prototype = decorator;
    }

    public FigureDecorator getPrototypeDecorator() {
        return _prototype;
    }

    public DragInteractor getDragInteractor() {
        return _dragInteractor;
    }

    protected void setDragInteractor(DragInteractor dragInteractor) {
        _dragInteractor = dragInteractor;
    }

    /** Outlines the figure if it is selected and not decorated. */
    public void renderSelection(Figure f, Graphics2D g) {
        if (_prototype == null && _model.containsSelection(f))
            _renderer.render(f, g);
    }

    public boolean accept(LayerEvent e) {
        if (!super.accept(e))
            return false;
        if (_selectionFilter == null || _selectionFilter.accept(e))
            return true;
        for (Iterator i = _interactors.iterator(); i.hasNext(); ) {
            if (((Interactor) i.next()).accept(e))
                return true;
        }
        return false;
    }

    public void mousePressed(LayerEvent e) {
        Figure f = e.getFigureSource();
        if ((_selectionFilter == null || _selectionFilter.accept(e))
            && !_model.containsSelection(f)) {
            _model.clearSelection();
            _model.addSelection(f);
        }
        _active.clear();
        for (Iterator i = new ArrayList(_interactors).iterator(); i.hasNext(); ) {
            Interactor interactor = (Interactor) i.next();
            if (interactor.accept(e)) {
                _active.add(interactor);
                interactor.mousePressed(e);
            }
        }
        _dragging = _dragInteractor != null && SwingUtilities.isLeftMouseButton(e)
            && !e.isControlDown();
        if (_dragging)
            _dragInteractor.mousePressed(e);
    }

    public void mouseDragged(LayerEvent e) {
        for (Iterator i = _active.iterator(); i.hasNext(); )
            ((Interactor) i.next()).mouseDragged(e);
        if (_dragging)
            _dragInteractor.mouseDragged(e);
    }

    public void mouseReleased(LayerEvent e) {
        for (Iterator i = _active.iterator(); i.hasNext(); )
            ((Interactor) i.next()).mouseReleased(e);
        if (_dragging)
            _dragInteractor.mouseReleased(e);
        _dragging = false;
    }
}
