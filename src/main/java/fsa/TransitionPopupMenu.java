package fsa;

import diva.canvas.Figure;
import diva.canvas.event.LayerEvent;
import diva.canvas.event.MouseFilter;
import diva.canvas.interactor.AbstractInteractor;
import diva.graph.model.Edge;

import fsa.machine.StateMachine;
import fsa.machine.Transition;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * This interactor is used to create a popup menu that appears when the
 * user right-clicks on a Figure that is associated with a Transition.
 * The menu provides the option to delete the Transition from the machine,
 * or to edit the SymbolSet associated with the Transition.
 *
 * @see diva.canvas.interactor.AbstractInteractor
 */

public class TransitionPopupMenu extends AbstractInteractor {

    private Frame _frame;
    private JPopupMenu _menu; //The menu itself
    private Transition _target; //The transition to edit

    //The dialog
    private SymbolDialog _dialog;
    /**
     * One panel is shared by every dialog built for editing, so the current selection lives in the
     * panel, not in any single dialog.
     */
    private SymbolPanel _panel;

    /**
     * Create a new popup menu for the given symbol dialog
     */
    public TransitionPopupMenu(SymbolDialog dialog) {
        
        // Initialize the dialog
        _dialog = dialog;
        
        // Take the symbol panel from the dialog
        _panel = dialog.getSymbolPanel();
        
        // Start listening for mouse pressed
        setMouseFilter(new MouseFilter(InputEvent.BUTTON3_MASK));

        // Create the menu and the each menu item
        _menu = new JPopupMenu();

        // Create a "edit symbols" menu item and register listener
        JMenuItem menuItem = new JMenuItem("Edit Symbols");
        // Field initializers run before the constructor body, so _editAction and _removeAction are
        // already set here even though they are declared further down.
        menuItem.addActionListener(_editAction);
        _menu.add(menuItem);

        // Create a remove menu item and register listener
      	menuItem = new JMenuItem("Remove");
      	menuItem.addActionListener(_removeAction);
      	_menu.add(menuItem);
    }

    
    /**
     * Show the popup menu on the source of the layer event,
     * and record the target Transition so that it can be
     * manipulated in the listener
     */
    public void mousePressed(LayerEvent e) {
        // The right-clicked figure must carry an Edge whose semantic object is a Transition.
        Figure source = e.getFigureSource();
        Edge edge = (Edge)source.getUserObject();
        // Both listeners act on this target, so it is recorded before the menu is shown.
        _target = (Transition)edge.getSemanticObject();
        _menu.show(e.getComponent(), e.getX(), e.getY());
    }

    /**
     * Release the menu on mouse release
     */ 
    public void mouseRelease(LayerEvent e) {
        _menu.setVisible(false);
    }
    
    /**
     * The listener that is connected to the remove menu item which
     * removes a transition from the active machine
     */
    private ActionListener _removeAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The transition's owner must be a StateMachine.
                StateMachine machine = (StateMachine)_target.getOwner();
                machine.removeTransition(_target);
            }
        };

    /**
     * The listener that is connected to the edit menu item which 
     * brings up a dialog to edit the symbol set of a Transition
     */
    private ActionListener _editAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // This compares references: the panel is loaded from the transition's set only
                // when it holds a different object.
                if (_panel.getSelectedSymbols() != _target.getSymbolSet())
                    _panel.setSelectedSymbols(_target.getSymbolSet());
                // Each edit builds a new dialog from the previous dialog's owner and the same
                // panel, and _dialog then refers to the new one.
                _dialog = new SymbolDialog((Frame)_dialog.getOwner(),
                                           "Select Symbol(s) for Transition",
                                           _dialog.getSymbolPanel());
                _dialog.setSize(300, 300);
                _dialog.setVisible(true);
            }
        };
}
