/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.graph;

import diva.canvas.interactor.SelectionInteractor;
import diva.canvas.selection.SelectionModel;

/**
 * The interactor of edge figures: it selects them.
 */
public class EdgeInteractor extends SelectionInteractor {
    public EdgeInteractor(AbstractGraphController controller, SelectionModel model) {
        super(model);
    }
}
