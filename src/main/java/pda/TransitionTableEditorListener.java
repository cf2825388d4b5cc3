package pda;

import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;

/**
 * Listens for the end of cell edits in the transition table.
 */
public class TransitionTableEditorListener implements CellEditorListener {
    
    /**
     * Values for the mode passed to the constructor.
     */
    public static final int TAPECOL = 0;
    public static final int PUSHPOPCOLS = 1;
    
    private int _mode;
    
    public TransitionTableEditorListener(int mode) {
        _mode = mode;
    }
    
    /**
     * Called when stopping edits leaves old data
     * @param ce cancelled edits
     */
    public void editingCanceled(ChangeEvent ce) {
        
    }
    
    /**
     * Called when stopping edits leaves new data
     * @param ce stopped edits
     */
    public void editingStopped(ChangeEvent ce) {
        
    }
    
}
