/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.selection;

/**
 * The selected figures.
 */
public interface SelectionModel {
    /** Swing's list selection modes: 0 keeps one figure selected at a time. */
    void setSelectionMode(int mode);

    void addSelection(Object o);

    void clearSelection();

    boolean containsSelection(Object o);
}
