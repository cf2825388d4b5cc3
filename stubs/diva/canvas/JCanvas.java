/* Stands in for the Diva canvas library, which no registry serves: written from this project's calls. */
package diva.canvas;

import diva.canvas.event.LayerEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

/**
 * The Swing component that shows a pane and turns mouse events into layer events for it. A
 * disabled canvas passes no events on. Until it is on screen it measures text with an
 * off-screen graphics and a default font.
 */
public class JCanvas extends javax.swing.JComponent {
    private CanvasPane _pane;
    private BufferedImage _offscreen = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);

    public JCanvas(CanvasPane pane) {
        _pane = pane;
        pane.setCanvas(this);
        setFont(new Font("Dialog", Font.PLAIN, 12));
        setBackground(Color.white);
        setOpaque(true);
        setPreferredSize(new Dimension(600, 400));
        MouseAdapter events = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                dispatch(e);
            }

            public void mouseDragged(MouseEvent e) {
                dispatch(e);
            }

            public void mouseReleased(MouseEvent e) {
                dispatch(e);
            }

            public void mouseMoved(MouseEvent e) {
                dispatch(e);
            }
        };
        addMouseListener(events);
        addMouseMotionListener(events);
    }

    private void dispatch(MouseEvent e) {
        if (isEnabled())
            _pane.dispatch(new LayerEvent(e));
    }

    public Graphics getGraphics() {
        Graphics g = super.getGraphics();
        return g != null ? g : _offscreen.createGraphics();
    }

    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setColor(getBackground());
        g2.fillRect(0, 0, getWidth(), getHeight());
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        _pane.paint(g2);
    }
}
