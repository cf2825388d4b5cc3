/*
 * JTable that remembers the cell most recently opened for editing. When editing stops, it passes
 * that editor's value to the owning PDATransitionPanel for validation and storage before the
 * standard commit runs.
 */
package pda;

import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableModel;

public class PDATransitionTable extends JTable {

    int lastEditedRow = -1;
    int lastEditedCol = -1;
    String editorText;
    PDATransitionPanel _owner;

    public PDATransitionTable(TableModel tm, PDATransitionPanel owner) {
	    super(tm);
            _owner = owner;    
    }

    /**
     * The row and column are recorded even when super.editCellAt returns false.
     */
    public boolean editCellAt(int row, int col, EventObject e) {
	    boolean val = super.editCellAt(row,col,e);
	    lastEditedRow = row;
	    lastEditedCol = col;
	    return val;
    }

    public void editingStopped(ChangeEvent ce) {
	    // The remembered cell is used rather than the table's current editing cell.
	    editorText = (String)((getCellEditor(lastEditedRow,lastEditedCol)).getCellEditorValue());
    	    _owner.checkContents(editorText,lastEditedRow,lastEditedCol);
    	    super.editingStopped(ce);
    }

}
