/*
 * Drives a Swing window from the test thread as a user would. Every read or change of a component
 * goes through edt, which runs a task on the event dispatch thread, waits for it and rethrows its
 * failure as a RuntimeException. press posts the click with invokeLater instead, so a modal dialog
 * that the click opens does not block the test thread. dialog, chooseFile and waitForStep poll
 * with sleeps up to a fixed bound, then fail with an AssertionError. Mouse and key input are
 * dispatched as synthetic events straight to the canvas or the tape. A run is detected by the
 * animator thread's class name and its stack trace.
 */
package fsa;

import EDU.oswego.cs.dl.util.concurrent.Semaphore;

import fsa.machine.State;
import fsa.machine.Transition;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Function;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Runs a program's panel in its window, as its main does, and works it as a user would: mouse
 * events on the canvas, menus, popup menus and dialogs.
 */
public class GuiDriver {
    /**
     * Modifier for the Ctrl gestures that add states and transitions.
     */
    public static final int CTRL = InputEvent.CTRL_DOWN_MASK;

    public final BasicWindow window;
    public final FSAPanel panel;
    public final JComponent canvas;

    public GuiDriver(String title, Function<BasicWindow, FSAPanel> start) {
        // The window is built, filled, packed and shown in one event-thread task; the array
        // carries both objects out of the single return value.
        Object[] made = edt(() -> {
            BasicWindow w = new BasicWindow(title);
            FSAPanel p = start.apply(w);
            w.getContentPane().add(p);
            w.pack();
            w.setVisible(true);
            return new Object[] { w, p };
        });
        window = (BasicWindow) made[0];
        panel = (FSAPanel) made[1];
        canvas = panel._canvas;
        // Waits for the events posted while the window was shown.
        idle();
    }

    public static <T> T edt(Callable<T> task) {
        // invokeAndWait throws an Error when called on the event thread, so the task runs directly
        // there.
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                return task.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        Object[] result = new Object[1];
        try {
            // A RuntimeException from the task reaches this thread wrapped in an
            // InvocationTargetException, which the outer catch wraps once more.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result[0] = task.call();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return (T) result[0];
    }

    public static void run(Runnable task) {
        edt(() -> {
            task.run();
            return null;
        });
    }

    /** Waits until the event queue has run what is posted so far. */
    public static void idle() {
        // An empty task queued behind everything posted so far; its return means those earlier
        // events have run.
        run(() -> { });
    }

    public void close() {
        for (Window w : Window.getWindows())
            run(w::dispose);
    }

    public void mouse(int id, double x, double y, int button, int modifiers) {
        // Click count 1 and popupTrigger false on every event; the coordinates are cut to whole
        // pixels.
        run(() -> canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(),
            modifiers, (int) x, (int) y, 1, false, button)));
    }

    public void click(double x, double y, int modifiers) {
        // The press carries the button-down mask and the release does not, as in a real click.
        mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON1, modifiers | InputEvent.BUTTON1_DOWN_MASK);
        mouse(MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON1, modifiers);
    }

    public void drag(double x1, double y1, double x2, double y2, int modifiers) {
        int down = modifiers | InputEvent.BUTTON1_DOWN_MASK;
        mouse(MouseEvent.MOUSE_PRESSED, x1, y1, MouseEvent.BUTTON1, down);
        // Ten equal steps, so a drag from (100, 100) to (300, 100) moves in 20-pixel steps and the
        // last drag event sits on the end point.
        for (int i = 1; i <= 10; i++)
            mouse(MouseEvent.MOUSE_DRAGGED, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10,
                  MouseEvent.NOBUTTON, down);
        mouse(MouseEvent.MOUSE_RELEASED, x2, y2, MouseEvent.BUTTON1, modifiers);
    }

    public void move(double x, double y) {
        mouse(MouseEvent.MOUSE_MOVED, x, y, MouseEvent.NOBUTTON, 0);
    }

    /** Right-clicks at the point and chooses the item of the popup menu that shows. */
    public void popup(double x, double y, String item) {
        mouse(MouseEvent.MOUSE_PRESSED, x, y, MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK);
        mouse(MouseEvent.MOUSE_RELEASED, x, y, MouseEvent.BUTTON3, 0);
        JPopupMenu menu = edt(() -> {
            // A popup menu that has just opened is the root of the menu selection path.
            MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
            return path.length > 0 && path[0] instanceof JPopupMenu ? (JPopupMenu) path[0] : null;
        });
        if (menu == null)
            throw new AssertionError("no popup menu at " + x + ", " + y);
        // The item is found among the popup's buttons by its text.
        press(find(menu, AbstractButton.class, item));
    }

    public void menu(String menuName, String itemName) {
        JMenu menu = edt(() -> {
            // The menu is matched by its text in the window's menu bar.
            for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++)
                if (window.getJMenuBar().getMenu(i).getText().equals(menuName))
                    return window.getJMenuBar().getMenu(i);
            return null;
        });
        JMenuItem item = edt(() -> {
            // getMenuComponents also holds separators, so only JMenuItems are compared.
            for (Component c : menu.getMenuComponents())
                if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(itemName))
                    return (JMenuItem) c;
            return null;
        });
        if (item == null)
            throw new AssertionError("no menu item " + menuName + " > " + itemName);
        press(item);
    }

    /** Clicks a button without waiting, for it may open a modal dialog. */
    public static void press(AbstractButton b) {
        // A modal dialog opened by the click runs its own event loop, which also runs the idle
        // task, so idle returns while the dialog stays open.
        SwingUtilities.invokeLater(b::doClick);
        idle();
    }

    /** Waits for the shown dialog with the given title. */
    public static Dialog dialog(String title) {
        // Up to 100 polls 50 ms apart, about five seconds.
        for (int i = 0; i < 100; i++) {
            Dialog d = edt(() -> {
                for (Window w : Window.getWindows())
                    if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
                        return (Dialog) w;
                return null;
            });
            if (d != null)
                return d;
            sleep(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The first component of the type, showing the text if one is given. */
    public static <T extends Component> T find(Container c, Class<T> type, String text) {
        // Searches depth first and returns the first match.
        T found = edt(() -> search(c, type, text));
        if (found == null)
            throw new AssertionError("no " + type.getSimpleName() + " " + text);
        return found;
    }

    private static <T extends Component> T search(Container c, Class<T> type, String text) {
        // A JMenu keeps its items in its popup, which getMenuComponents reaches and getComponents
        // does not.
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
        for (Component child : children) {
            // A null text matches any component of the type; a non-null text matches only a button
            // or label whose text equals it.
            if (type.isInstance(child) && (text == null || text.equals(textOf(child))))
                return type.cast(child);
            if (child instanceof Container) {
                T found = search((Container) child, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static String textOf(Component c) {
        if (c instanceof AbstractButton)
            return ((AbstractButton) c).getText();
        if (c instanceof javax.swing.JLabel)
            return ((javax.swing.JLabel) c).getText();
        return null;
    }

    public static void type(Container c, int index, String text) {
        run(() -> {
            int i = 0;
            // Counts text components in depth-first order; an index past the last one changes
            // nothing.
            for (Component t : all(c, JTextComponent.class))
                if (i++ == index)
                    ((JTextComponent) t).setText(text);
        });
    }

    /**
     * Unlike search, this does not open JMenus and keeps looking below a component that matched.
     */
    private static java.util.List<Component> all(Container c, Class<?> type) {
        java.util.List<Component> found = new java.util.ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                found.add(child);
            if (child instanceof Container)
                found.addAll(all((Container) child, type));
        }
        return found;
    }

    /** Answers the file dialog that the menu item opens. */
    public void chooseFile(String menuName, String item, File file) {
        menu(menuName, item);
        // Polls about five seconds for a file chooser in any showing dialog.
        for (int i = 0; i < 100; i++) {
            JFileChooser chooser = edt(() -> {
                for (Window w : Window.getWindows())
                    if (w.isShowing() && w instanceof Dialog) {
                        JFileChooser c = search(w, JFileChooser.class, null);
                        if (c != null)
                            return c;
                    }
                return null;
            });
            if (chooser != null) {
                run(() -> {
                    // Selecting the file and approving it closes the chooser as the Open or Save
                    // button would.
                    chooser.setSelectedFile(file);
                    chooser.approveSelection();
                });
                idle();
                return;
            }
            sleep(50);
        }
        throw new AssertionError("no file chooser");
    }

    /** The canvas as painted now. */
    public BufferedImage image() {
        return edt(() -> {
            // Paints into a fresh RGB image of the canvas's size, so the result does not depend on
            // what is on screen.
            BufferedImage i = new BufferedImage(canvas.getWidth(), canvas.getHeight(),
                                                BufferedImage.TYPE_INT_RGB);
            canvas.paint(i.getGraphics());
            return i;
        });
    }

    public Color pixel(double x, double y) {
        return new Color(image().getRGB((int) x, (int) y));
    }

    public void typeOnTape(String text) {
        Tape tape = find(window, Tape.class, null);
        for (char c : text.toCharArray())
            run(() -> tape.dispatchEvent(new KeyEvent(tape, KeyEvent.KEY_TYPED,
                System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c)));
    }

    public void keyOnTape(int keyCode) {
        Tape tape = find(window, Tape.class, null);
        // A pressed event carries the key code and CHAR_UNDEFINED.
        run(() -> tape.dispatchEvent(new KeyEvent(tape, KeyEvent.KEY_PRESSED,
            System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
    }

    /** The thread of a run or conversion, if one is going on. */
    public static Thread animatorThread() {
        // Any live thread whose class name matches a nested Animation...Thread class of an
        // Animator; the first one found is returned.
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.isAlive() && t.getClass().getName().matches(".*Animator\\$Animation.*Thread"))
                return t;
        return null;
    }

    /** Waits until the run waits for Step, and says so, or until it has ended. */
    public static boolean waitForStep() {
        // Up to 800 polls 25 ms apart, about 20 seconds.
        for (int i = 0; i < 800; i++) {
            Thread t = animatorThread();
            if (t == null)
                return false;
            String stack = Arrays.toString(t.getStackTrace());
            // Only a wait in Semaphore.acquire that is not inside AnimationManager counts as
            // waiting for Step.
            if (t.getState() == Thread.State.WAITING && stack.contains("Semaphore.acquire")
                && !stack.contains("AnimationManager"))
                return true;
            sleep(25);
        }
        throw new AssertionError("the run does not wait for Step");
    }

    /** Presses Step once the run waits for it, and waits until the step is taken and done. */
    public boolean step(Semaphore lock) {
        if (!waitForStep())
            return false;
        press(find(window, AbstractButton.class, "Step"));
        // Waits up to four seconds while the lock still holds permits, so that the animator has
        // taken the step before waitForStep looks again.
        for (int i = 0; i < 400 && lock.permits() > 0; i++)
            sleep(10);
        // False when the step ended the run or conversion.
        return waitForStep();
    }

    /** Whether the canvas, tape, lights, Step and Cancel are all on screen. */
    public boolean showsProgramParts() {
        // Each part must be found and showing; find fails if one is missing.
        return canvas.isShowing() && find(window, Tape.class, null).isShowing()
            && find(window, LightPanel.class, null).isShowing()
            && find(window, AbstractButton.class, "Step").isShowing()
            && find(window, AbstractButton.class, "Cancel").isShowing();
    }

    /** Each menu item as "Menu>Item". */
    public List<String> menuItems() {
        return edt(() -> {
            List<String> items = new ArrayList<>();
            for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
                JMenu menu = window.getJMenuBar().getMenu(i);
                for (int j = 0; j < menu.getItemCount(); j++)
                    items.add(menu.getText() + ">" + menu.getItem(j).getText());
            }
            return items;
        });
    }

    /** Adds a labelled state at the point. */
    public State state(String label, double x, double y) {
        return edt(() -> {
            // Adds the state, then sets its position and label, all on the event thread.
            State s = new State();
            panel._machine.addState(s);
            s.setPosition(new java.awt.geom.Point2D.Double(x, y));
            s.setProperty("label", label);
            return s;
        });
    }

    public boolean light(String name) {
        // A light is a label found by its text; it counts as lit when enabled.
        return edt(() -> find(window, javax.swing.JLabel.class, name).isEnabled());
    }

    /**
     * The machine as text: the alphabet, then each state with its label, position, start and final,
     * and each transition with the text given for it, sorted.
     */
    public String describe(Function<Transition, String> text) {
        List<String> lines = new ArrayList<>();
        // Each state's position prints through Point2D's toString.
        for (Iterator i = panel._machine.getStates(); i.hasNext(); ) {
            State s = (State) i.next();
            lines.add(s.getProperty("label") + " " + s.getPosition() + (s.isStartState() ? " start" : "")
                      + (s.isFinalState() ? " final" : ""));
        }
        for (Iterator i = panel._machine.getTransitions(); i.hasNext(); ) {
            Transition t = (Transition) i.next();
            lines.add(t.getSource().getProperty("label") + ">" + t.getDestination().getProperty("label")
                      + " " + text.apply(t));
        }
        java.util.Collections.sort(lines);
        return panel._machine.getAlphabet().getSymbolString() + " " + lines;
    }

    /**
     * Puts the file in a new jar, its folder's entry after it, and chooses it there with File >
     * Open from Jar..., then presses the button.
     */
    public void openFromJar(File file, String button) throws Exception {
        File jar = File.createTempFile("machines", ".jar");
        jar.deleteOnExit();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            // The file's entry is written first and its folder's entry after it.
            out.putNextEntry(new JarEntry("machines/" + file.getName()));
            out.write(Files.readAllBytes(file.toPath()));
            out.putNextEntry(new JarEntry("machines/"));
        }
        chooseFile("File", "Open from Jar...", jar);
        Dialog d = dialog("Open from Jar");
        JTree tree = find(d, JTree.class, null);
        run(() -> {
            // Selects root, its first child (the folder), then that folder's first child (the
            // file).
            TreeNode root = (TreeNode) tree.getModel().getRoot();
            TreeNode dir = root.getChildAt(0);
            tree.setSelectionPath(new TreePath(new Object[] { root, dir, dir.getChildAt(0) }));
        });
        press(find(d, AbstractButton.class, button));
        idle();
    }

    /** The state placed at the point. */
    public State stateAt(double x, double y) {
        for (Iterator i = panel._machine.getStates(); i.hasNext(); ) {
            State s = (State) i.next();
            // Within 5 pixels of the state's position.
            if (s.getPosition().distance(x, y) < 5)
                return s;
        }
        return null;
    }

    /**
     * Unlike Runnable, its run may throw checked exceptions.
     */
    public interface Edit {
        void run() throws Exception;
    }

    /** Runs a change to the machine on the event thread. */
    public static void edit(Edit e) {
        // A checked exception from the edit is rethrown as a RuntimeException.
        run(() -> {
            try {
                e.run();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
    }

    /** Toggles the symbols in the symbol dialog with the title, then presses OK. */
    public static void toggle(String title, String symbols) {
        // Each symbol button is found by its one-character text and pressed; pressing a second
        // time toggles it back.
        Dialog d = dialog(title);
        for (char c : symbols.toCharArray())
            press(find(d, AbstractButton.class, String.valueOf(c)));
        press(find(d, AbstractButton.class, "OK"));
    }

    public String status() {
        // The status label's text, read on the event thread.
        return edt(() -> panel._status.getText());
    }
}
