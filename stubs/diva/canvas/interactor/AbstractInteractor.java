/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.interactor;

import diva.canvas.event.LayerEvent;
import diva.canvas.event.MouseFilter;

import java.awt.event.MouseEvent;

/**
 * An interactor that takes the presses its mouse filter passes, and pointer moves only when
 * motion is enabled. Its handlers do nothing.
 */
public class AbstractInteractor implements Interactor {
    private MouseFilter _mouseFilter;
    private boolean _motionEnabled = false;

    public AbstractInteractor() {
    }

    public void setMouseFilter(MouseFilter filter) {
        _mouseFilter = filter;
    }

    public void setMotionEnabled(boolean enabled) {
        _motionEnabled = enabled;
    }

    public boolean accept(LayerEvent e) {
        switch (e.getID()) {
        case MouseEvent.MOUSE_MOVED:
            return _motionEnabled;
        case MouseEvent.MOUSE_PRESSED:
            return _mouseFilter == null || _mouseFilter.accept(e);
        default:
            return true;
        }
    }

    public void mousePressed(LayerEvent e) {
    }

    public void mouseDragged(LayerEvent e) {
    }

    public void mouseReleased(LayerEvent e) {
    }

    public void mouseMoved(LayerEvent e) {
    }
}
