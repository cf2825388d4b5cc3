/*
 * Shows a push-down stack as an animation panel above a one-column table whose 25-pixel rows hold
 * the stack with its top in row 0. A model stack holds the symbols, and synchStacks rewrites the
 * table from it. Changes run three ways. Pushing or popping a whole string steps the animation to
 * completion for each symbol. runPopPush does a pop then a push on a new thread. startPopPush
 * followed by repeated step calls hands out one symbol whenever the animation is idle, pops before
 * pushes, until isDone turns true.
 */
package pda;

import diva.graph.GraphPane;
import diva.graph.JGraph;
import diva.graph.model.GraphModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseEvent;
import java.util.Stack;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class StackPanel extends JPanel implements Runnable{
    Stack s;
    int width;
    int height;
    boolean working;
    JTable jt;
    JPanel centered;
    boolean done = false;
    GraphPane animationPane;
    JGraph animationGraph;
    StackAnimationPanel ani;
    
    String _pushing;
    String _popping;
    DefaultTableCellRenderer ren = new DefaultTableCellRenderer();
    
    Thread animator;
    
    public StackPanel(final int size) {
        s = new Stack();
        ren.setHorizontalAlignment(JLabel.CENTER);
        // Every cell shares the one renderer, which the constructor centers.
        jt = new JTable(size, 1){
            public TableCellRenderer getCellRenderer(int row, int col){
                return ren;
            }
        };
        animationPane = new GraphPane(new GraphModel());
        ani = new StackAnimationPanel(this);
        // Height allows 25 pixels per table row plus 100 for the animation; with 8 rows the
        // preferred size is 83 by 300.
        this.setMaximumSize(new Dimension(85, 25 * size + 100));
        this.setMinimumSize(new Dimension(80, 100));
        this.setPreferredSize(new Dimension(83, 25 * size + 100));
        this.setBorder(null);
        this.setBackground(Color.BLACK);
        init();
    }
    
    /**
     * Thread body started by runPopPush; it reads the two strings stored just before the thread
     * was started.
     */
    public void run(){
        popPush(_popping, _pushing);
    }
    
    /**
     * The animation takes row 0 of the grid and absorbs spare space in both directions; the table
     * sits centered in row 1, stretched only vertically, with its single column fixed at 50
     * pixels.
     */
    public void init(){
        GridBagLayout gbl = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTH; 
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        this.setLayout(gbl);
        gbl.setConstraints(ani, gbc);
        this.add(ani);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.gridy = 1;
        gbc.gridx = 0;
        jt.setShowVerticalLines(false);
        jt.setShowHorizontalLines(true);
        jt.setRowHeight(25);
        jt.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jt.getColumnModel().getColumn(0).setPreferredWidth(50);
        jt.getColumnModel().getColumn(0).setMaxWidth(50);
        jt.getColumnModel().getColumn(0).setMinWidth(50);
        
        gbl.setConstraints(jt, gbc);
        
        this.add(jt);
    }
    
    public void push(Character toPush){
        ani.push(toPush);
        s.push(toPush);
    }
    
    /**
     * The character only feeds the animation; the model stack drops its top element whatever it
     * holds, and then the table is refreshed.
     */
    public void pop(char toPop){
        ani.pop(toPop);
        s.pop();
        synchStacks();
    }
    
    /**
     * Symbols are pushed in string order, so the last character ends up on top. Each push steps
     * its animation until it is done.
     */
    public void push(String toPush){
        for (int i = 0; i < toPush.length(); i++){
            push(new Character(toPush.charAt(i)));
            while(!ani.isDone()) ani.step();
        }
    }
    
    /**
     * Pops one symbol per character, stepping its animation to the end after each.
     */
    public void pop(String toPop){
        for (int i = 0; i < toPop.length(); i++){
            pop(toPop.charAt(i));
            while(!ani.isDone()) ani.step();
        }
    }
    
    /**
     * While the animation is busy this advances it; otherwise it takes the next symbol from
     * _popping, or from _pushing once _popping is empty, and sets done only when both are empty.
     * Example: popping "a" and pushing "bc" needs at least four idle calls: pop a, push b, push c,
     * then finish.
     */
    public void step(){
        if(ani.isDone()) {
            if(_popping.length() > 0){
                s.pop();
                ani.pop(_popping.charAt(0));
                if(_popping.length() == 1)
                    _popping = "";
                else
                    _popping = _popping.substring(1);
            }else if(_pushing.length() > 0){
                ani.push(_pushing.charAt(0));
                s.push(new Character(_pushing.charAt(0)));
                if(_pushing.length() == 1)
                    _pushing = "";
                else
                    _pushing = _pushing.substring(1);
            }else{
                done = true;
            }
        }else{
            ani.step();
        }
    }
    
    public void runPopPush(String toPop, String toPush){
        animator = new Thread(this);
        _pushing = toPush;
        _popping = toPop;
        animator.start();
    }
    
    /**
     * Prepares stepping mode: clears done and queues the strings, and nothing moves until step is
     * called.
     */
    public void startPopPush(String toPop, String toPush){
        done = false;
        _pushing = toPush;
        _popping = toPop;
    }
    
    public void popPush(String toPop, String toPush){
        pop(toPop);
        push(toPush);
        animator = null;
    }
    
    public boolean isDone(){
        return done;
    }
    
    public void setStack(Stack stack){
        s = stack;
        synchStacks();
    }
    
    public void synchStacks(){
        // don't do anything if we don't match
        if(s.size() > jt.getRowCount()){
            System.err.println("we have stack overflow");
            return;
        }
        int i = 0;
        while(i < s.size()){
            try{
                // Element i, counted from the bottom, goes to row size-(i+1), so for a stack a,b,c
                // with c on top, row 0 shows c and row 2 shows a.
                jt.setValueAt(((Character)s.elementAt(i)).toString(), s.size() - (i + 1), 0);
                i++;
            }catch(ClassCastException cce){
                // A non-Character element leaves its row untouched, and the loop still advances
                // past it.
                System.out.println(cce.getLocalizedMessage());
                animator = null;
                i++;
            }
        }
        // Row size is blanked, which clears the cell left over by a single pop: after popping from
        // three elements to two, row 2 still held the old bottom.
        if (i < jt.getRowCount()){
            jt.setValueAt("", i, 0);
        }
    }
    
    public void processMouseEvent(MouseEvent event){
        super.processMouseEvent(event);
    }
}
