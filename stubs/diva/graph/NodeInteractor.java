/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.graph;

import diva.canvas.Figure;
import diva.canvas.interactor.DragInteractor;
import diva.canvas.interactor.SelectionInteractor;
import diva.canvas.selection.SelectionModel;

/**
 * The interactor of node figures: it selects them and drags them, carrying their edges along.
 */
public class NodeInteractor extends SelectionInteractor {
    public NodeInteractor(final AbstractGraphController controller, SelectionModel model) {
        super(model);
        setDragInteractor(new DragInteractor() {
            protected void translate(Figure f, double x, double y) {
                f.translate(x, y);
                controller.getGraphView().routeEdges(f);
            }
        });
    }
}
