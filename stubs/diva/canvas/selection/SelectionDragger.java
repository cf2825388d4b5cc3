/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.selection;

import diva.canvas.GraphicsPane;
import diva.canvas.event.LayerEvent;
import diva.canvas.interactor.AbstractInteractor;
import diva.canvas.interactor.SelectionInteractor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Sits on the background event layer: a plain left press on the background clears the selections
 * of its selection interactors.
 */
public class SelectionDragger extends AbstractInteractor {
    private List _interactors = new ArrayList();

    public SelectionDragger(GraphicsPane pane) {
        pane.getBackgroundEventLayer().addInteractor(this);
    }

    public void addSelectionInteractor(SelectionInteractor interactor) {
        _interactors.add(interactor);
    }

    public boolean accept(LayerEvent e) {
        return e.getID() == LayerEvent.MOUSE_PRESSED && SwingUtilities.isLeftMouseButton(e)
            && !e.isControlDown();
    }

    public void mousePressed(LayerEvent e) {
        for (Iterator i = _interactors.iterator(); i.hasNext(); )
            ((SelectionInteractor) i.next()).getSelectionModel().clearSelection();
    }
}
