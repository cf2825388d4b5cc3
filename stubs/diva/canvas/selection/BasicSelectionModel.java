/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.selection;

import diva.canvas.Figure;
import diva.canvas.FigureDecorator;
import diva.canvas.FigureLayer;
import diva.canvas.interactor.Interactor;
import diva.canvas.interactor.SelectionInteractor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A selection of figures. Selecting a figure whose interactor has a prototype decorator wraps it
 * in a copy at once; clearing unwraps it.
 */
public class BasicSelectionModel implements SelectionModel {
    private List _selection = new ArrayList();
    private int _mode = 2;

    public void setSelectionMode(int mode) {
        _mode = mode;
    }

    public void addSelection(Object o) {
        if (_mode == 0)
            clearSelection();
        _selection.add(o);
        Figure f = (Figure) o;
        Interactor interactor = f.getInteractor();
        if (interactor instanceof SelectionInteractor && f.getParent() instanceof FigureLayer) {
            FigureDecorator prototype = ((SelectionInteractor) interactor).getPrototypeDecorator();
            if (prototype != null)
                ((FigureLayer) f.getParent()).decorate(f, prototype.newInstance(f));
        }
        f.repaint();
    }

    public void clearSelection() {
        for (Iterator i = new ArrayList(_selection).iterator(); i.hasNext(); ) {
            Figure f = (Figure) i.next();
            if (f.getParent() instanceof FigureDecorator) {
                FigureDecorator d = (FigureDecorator) f.getParent();
                if (d.getParent() instanceof FigureLayer)
                    ((FigureLayer) d.getParent()).undecorate(d);
            }
            f.repaint();
        }
        _selection.clear();
    }

    public boolean containsSelection(Object o) {
        return _selection.contains(o);
    }
}
