/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas.event;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

/**
 * Decides which mouse presses an interactor takes, by button and by the modifier keys held.
 */
public class MouseFilter {
    private int _buttons;
    private int _modifiers;
    private int _modifierMask;

    /** Any of the buttons in the mask (BUTTON1_MASK and so on), whatever keys are held. */
    public MouseFilter(int buttonMask) {
        this(buttonMask, 0, 0);
    }

    /** Any of the buttons in the mask, with the given keys (CTRL_MASK and so on) held. */
    public MouseFilter(int buttonMask, int modifiers) {
        this(buttonMask, modifiers, modifiers);
    }

    /**
     * The button numbered as in MouseEvent.BUTTON1, or a mask of buttons; the keys under the
     * mask must be exactly the given ones.
     */
    public MouseFilter(int button, int modifiers, int modifierMask) {
        switch (button) {
        case MouseEvent.BUTTON1:
            _buttons = InputEvent.BUTTON1_MASK;
            break;
        case MouseEvent.BUTTON2:
            _buttons = InputEvent.BUTTON2_MASK;
            break;
        case MouseEvent.BUTTON3:
            _buttons = InputEvent.BUTTON3_MASK;
            break;
        default:
            _buttons = button;
        }
        _modifiers = keys(modifiers);
        _modifierMask = keys(modifierMask);
    }

    private static int keys(int oldMask) {
        int keys = 0;
        if ((oldMask & InputEvent.SHIFT_MASK) != 0)
            keys |= InputEvent.SHIFT_DOWN_MASK;
        if ((oldMask & InputEvent.CTRL_MASK) != 0)
            keys |= InputEvent.CTRL_DOWN_MASK;
        if ((oldMask & InputEvent.META_MASK) != 0)
            keys |= InputEvent.META_DOWN_MASK;
        if ((oldMask & InputEvent.ALT_MASK) != 0)
            keys |= InputEvent.ALT_DOWN_MASK;
        return keys;
    }

    public boolean accept(MouseEvent e) {
        int button;
        switch (e.getButton()) {
        case MouseEvent.BUTTON1:
            button = InputEvent.BUTTON1_MASK;
            break;
        case MouseEvent.BUTTON2:
            button = InputEvent.BUTTON2_MASK;
            break;
        case MouseEvent.BUTTON3:
            button = InputEvent.BUTTON3_MASK;
            break;
        default:
            return false;
        }
        return (_buttons & button) != 0 && (e.getModifiersEx() & _modifierMask) == _modifiers;
    }
}
