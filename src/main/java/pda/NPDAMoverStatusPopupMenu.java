package pda;

import java.awt.Component;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class NPDAMoverStatusPopupMenu extends PopupMenu {

  MenuItem remove; 
  MenuItem removeOthers;
  
  /** The mover associated with this pop-up menu.  */
  PDAFigureMover _mover;
  
  /** The animator this pop-up acts on. */
  PDAAnimator _animator;

  /** Constructs a NPDAMoverStatusPopupMenu with the given mover and animator. */
  public NPDAMoverStatusPopupMenu(PDAFigureMover mover, PDAAnimator animator) {
    _mover = mover;
	_animator = animator;
    remove = new MenuItem("Remove");
    removeOthers = new MenuItem("Isolate");
    this.add(remove);    
    // Both items act on the mover given at construction. "Remove" calls removeMover and "Isolate"
    // calls isolateMover.
    remove.addActionListener( new ActionListener() {
	  public void actionPerformed(ActionEvent ae) {
	    _animator.removeMover(_mover);
	  }
	});
    this.add(removeOthers);    
    removeOthers.addActionListener( new ActionListener() {
	  public void actionPerformed(ActionEvent ae) {
	    _animator.isolateMover(_mover);
	  }
	});
  }
	
  /**
   * Only delegates, so PopupMenu's rule still holds: c must lie inside the menu's parent
   * hierarchy.
   */
  public void show(Component c, int x, int y) {
    super.show(c, x, y);
  }	
	
}
