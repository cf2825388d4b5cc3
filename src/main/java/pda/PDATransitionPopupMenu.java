package pda;

import diva.canvas.Figure;
import diva.canvas.event.LayerEvent;
import diva.canvas.event.MouseFilter;
import diva.canvas.interactor.AbstractInteractor;
import diva.graph.model.Edge;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import pda.machine.PDATransition;
import pda.machine.PushDownAutomaton;

/**
 * Right-button interactor on transition edges that offers editing the transition's rules or
 * removing it.
 */
public class PDATransitionPopupMenu extends AbstractInteractor {
    
    /** Create a new popup menu for transitions that edits them
     * with the given dialog.
     */
    public PDATransitionPopupMenu(PDATransitionDialog dialog) { 
        super();
	_dialog = dialog;
        _panel = dialog.getTransitionPanel();
        setMouseFilter(new MouseFilter(InputEvent.BUTTON3_MASK));

        _menu = new JPopupMenu();
                
        JMenuItem menuItem = new JMenuItem("Edit Rules");
        menuItem.addActionListener(_editAction);
        _menu.add(menuItem);
        
        menuItem = new JMenuItem("Remove");
        menuItem.addActionListener(_removeAction);
        _menu.add(menuItem);

    }
        
    /** Called on a mouse press.  Shows the menu for the pressed transition. */
    public void mousePressed(LayerEvent e) {
        Figure source = e.getFigureSource();
        Edge edge = (Edge)source.getUserObject();
        // The pressed edge must carry a PDATransition. It is kept for the menu actions.
        _target = (PDATransition)edge.getSemanticObject();
        _menu.show(e.getComponent(), e.getX(), e.getY());          
    }

    public void mouseRelease(LayerEvent e) {
        _menu.setVisible(false);
    }
    /** The frame underlying this menu.
     */
    private Frame _frame;
        
    /** The menu for this transition.
     */
    private JPopupMenu _menu;

    /** The transition underlying this menu.
     */
    private PDATransition _target;

    /** The edit transition dialog.
     */
    private PDATransitionDialog _dialog;

    /** The edit transition panel.
     */
    private PDATransitionPanel _panel;
        
    /** Remove the underlying edge.
     */
    private ActionListener _removeAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PushDownAutomaton machine = (PushDownAutomaton)_target.getOwner();
                machine.removeTransition(_target);
            }
        };

    /** Edit the rules of the underlying transition.
     */
    private ActionListener _editAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
				// Reloading only for a different rule set keeps the table as it was when the same
				// transition is edited again.
				if (_panel.getRuleSet() != _target.getRuleSet()) {
				                _panel.setRuleSet(_target.getRuleSet());
				}
                // A new dialog is built each time around the same shared panel, owned by the
                // previous dialog's frame.
                _dialog = new PDATransitionDialog((Frame)_dialog.getOwner(), "Create Rule(s) for Transition", _dialog.getTransitionPanel());
		_dialog.setSize(300,300);
                _dialog.setVisible(true);
            }
        };
}
