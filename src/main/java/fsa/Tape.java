package fsa;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * This class implements the Tape component.  The Tape
 * displays a set of cells containing symbols, and it lets you modify those
 * cells.  It also draws the arrow which designates the
 * position of the read/write head, and lets you move that head.
 *
 * Input tapes automatically listen to key and mouse events, while
 * output tapes don't.
 */

public class Tape extends JComponent implements MouseListener, MouseMotionListener, KeyListener, AncestorListener, ComponentListener {
    private int _x, _y;

    // sound files
    private AudioClip _symbolTyped, _headMoved, _headHomed;

    private boolean _input, _leftLimited;

    private Color tapeColor, selColor, bColor, _selectColor, _selBackground;
    private Font _symbolFont, _labelFont;
    private FontMetrics _lfm, _sfm;
    private Vector _tapeSymbols;
    private int _cells, _cellWidth, _head, _homeCell, _leftmost, _maxLocation,
            _minLocation, _start, _width;
    private Polygon _leftHead, _rightHead;

    private SymbolSet _allowedSymbols;
    private ImageIcon _headImage;

    // variables added to support TM G/W Classification
    private boolean _displayClassification = true;
    private final int TAPE_HEIGHT = 60;
    private final int CLASSIFICATION_HEIGHT = 22;

    // gaurded writing variables
    private char[] _classification;

    /**
     * This interface provides a way to be notified when the tape's contents
     * change.
     */

    public interface TapeListener {
	/**
	 * This message is sent when the string on the tape has changed.
	 */
	public void stringModified();
    	
        // added to support TM Guarded Writing Classification
        public void classificationModified();
    }

    public interface SelectListener {
        public void selectionStarted();
        public void selectionEnded();
    }

    /**
     * Each add replaces the array with a longer copy. There is no removal, and a listener added
     * twice is notified twice.
     */
    private TapeListener _listeners[] = new TapeListener[0];
    private SelectListener _selectListeners[] = new SelectListener[0];
    
    /** Used when the selection type is no selection */
    public static final int NO_SELECTION = 0;

    /** Used when the selection type is specifies a loop */
    public static final int LOOP_SELECTION = 1;

    /** Used when the the selection type is pumping guarded writing sections */
    public static final int PUMP_SELECTION = 2;
    
    // used to support pumping a loop
    private int _selectionType = NO_SELECTION;
    
    // used to support guarded writing pumping
    private int _uLength = 0;
    private int _vLength = -1;  // indicates that its "unspecified" and default to the rest of the tape
    
    private int _selectStart = 0;
    /**
     * With start 0 and end -1, no cell satisfies start <= pos <= end, so nothing is highlighted.
     */
    private int _selectEnd = -1;
    
    // used for tape drag on canvas
    private boolean _inDrag = false;
    /**
     * Both are cell numbers from getIndexFromX, not offsets.
     */
    private int _dragStart;
    private int _dragStop;

    /**
     * This constructor constructs a tape.  If input is true, the tape
     * accepts keyboard and mouse input.
     */

    public Tape(boolean input) {
	_input = input;
	_allowedSymbols = null;
        bColor = new Color(233,240,251);
	tapeColor = new Color(255, 255, 255);
        selColor = new Color(255, 255, 0);
        _selectColor = Color.white;
	_selBackground = new Color(208, 208, 208);
	_tapeSymbols = new Vector();
	_symbolFont = new Font("Helvetica", Font.BOLD, 14);
	_labelFont = new Font("Helvetica", Font.BOLD, 8);
	_headImage = new ImageIcon(getClass().getResource("/images/head.gif"));
	_leftLimited = false;
	_leftmost = 0;
	_homeCell = 0;
	_start = _homeCell;
	_head = _homeCell;
	_minLocation = _homeCell;
	// _maxLocation one below _minLocation marks an empty tape, so getNumberOfSymbolsOnTape gives
	// (-1 - 0) + 1 = 0.
	_maxLocation = _homeCell - 1; // Asssumes that nothing is on the tape at startup

	// A missing sound resource is printed and construction continues.
	try {
	    _symbolTyped = Applet.newAudioClip(getClass().getResource("/sounds/TypeKey.au"));
	    _headMoved = Applet.newAudioClip(getClass().getResource("/sounds/TypeSpace.au"));
	    _headHomed = Applet.newAudioClip(getClass().getResource("/sounds/TypeReturn.au"));
	} catch (Exception e) {
	    e.printStackTrace();
	}

    setAutoscrolls(true);
    setDoubleBuffered(true);

    // Only input tapes react to keys and the mouse. Output tapes still size themselves through the
    // listeners below.
    if (_input) {
	    addKeyListener(this);
	    addMouseListener(this);
        addMouseMotionListener(this);
	    requestFocus();
	}

	addAncestorListener(this);
	addComponentListener(this);
    }

    /**
     * Adds a TapeListener to this tape.  The listener will be notified every time
     * the contents of the tape change.
     */
    
    public void addTapeListener(TapeListener tapeListener) {
        // Make a new array with an extra slot.
        TapeListener[] oldList = _listeners;
        _listeners = new TapeListener[oldList.length + 1];

        // Copy the entries into the new array.
        for (int i = 0; i < oldList.length; i++)
    	    _listeners[i] = oldList[i];

        // And now add the new listener.
        _listeners[oldList.length] = tapeListener;
    }
    
    /**
     * Adds a SelectListener to this tape.  The listener will be notified every time
     * the user selects a region on the tape.
     */
    
    public void addSelectListener(SelectListener selectListener) {
        // Make a new array with an extra slot.
        SelectListener[] oldList = _selectListeners;
        _selectListeners = new SelectListener[oldList.length + 1];

        // Copy the entries into the new array.
        for (int i = 0; i < oldList.length; i++)
    	    _selectListeners[i] = oldList[i];

        // And now add the new listener.
        _selectListeners[oldList.length] = selectListener;
    }


    /**
     * This methods draws the tape.  It draws the displayed cells, and the
     * symbols they contain, and it displays the position of the head.  It
     * adjusts which cells are visible so that the head stays in view.
     */

    public void paint(Graphics g) {

    //  Sets rendering hints 
    Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);


	// If the head is off the left end of the display, scroll so it is
	// visible again.
	
	if (_head < _start)
	    _start = _head;

	// If the head is off the right end of the display, scroll so it is
	// visible again.
	
	else if (_head >= _start + _cells - 2) { 
	    // Keeps the head out of the last two slots, since _cells is rounded up and the last slot
	    // may be cut off. Example: _cells 10 and _head 15 give _start 7, so the head is drawn in
	    // slot 8.
	    _start = _head - _cells + 2;
	}	    
	
	g.setColor(Color.black); // clear background 
	g.fillRect(0, 0, _width, TAPE_HEIGHT);
	
	g.setColor(tapeColor); // display a white tape
	g.fillRect(0, 10, _width, 20);

	g.setColor(Color.black);
	
        g.drawLine(0,10,_width,10);   // tape top
	g.drawLine(0,30,_width,30);	  // tape bottom
	
        // begin insert for TM G/W Classification
	if (_displayClassification) {
        g.setColor(Color.black);
        g.fillRect(0,TAPE_HEIGHT,_width,CLASSIFICATION_HEIGHT);
        g.setColor(_selBackground);
        g.fillRect(0,TAPE_HEIGHT + 1,_width,CLASSIFICATION_HEIGHT - 2);
        g.setColor(Color.black);
    }

	int xloc = 0;
	int pos = _start;
	Character symbol;
    // Normalised so a drag leftward from its start cell highlights the same way as one to the
    // right.
    int dragBegin = Math.min(_dragStart, _dragStop);
    int dragEnd = Math.max(_dragStart, _dragStop);
	
	for (int i = 0; i < _cells; i++) {
	    g.drawLine(xloc, 10, xloc, 30);
	    if (pos == _head) {
		    // Dark green for the _head
		    g.setColor(new Color(39, 165, 0));
	    } else
		    g.setColor(Color.gray);
	
	    g.setFont(_labelFont);
	    String labelString = String.valueOf(pos);
	    int labelWidth = _lfm.stringWidth(labelString);
	    int labelStart = xloc + 1 + (_cellWidth - labelWidth) / 2;

            // Labels alternate above and below the tape by parity, so wide numbers in neighbouring
            // cells do not overlap. The short tick links each label to its cell centre.
            if (pos % 2 == 0) {
                g.drawString(labelString, labelStart, 7);
                g.drawLine(xloc + _cellWidth/2, 9, xloc + _cellWidth/2, 8);
            } else {
                g.drawString(labelString, labelStart, 40);
                g.drawLine(xloc + _cellWidth/2, 31, xloc + _cellWidth/2, 32);
            }
	
	    symbol = getSymbolAt(pos);
	    if (symbol != null) {
		    g.setFont(_symbolFont);
		    // Dark green for the symbols
		    g.setColor(new Color(39, 165, 0));
		    int symbolWidth = _sfm.charWidth(symbol.charValue());
		    int symbolStart = xloc + 1 + (_cellWidth - symbolWidth) / 2;
		    g.drawString(symbol.toString(), symbolStart, 26);
	    }
	
	    // add classification for TM guarded write inside displayClassification
	    if (_displayClassification && _classification != null && pos < _classification.length && symbol != null  && !_inDrag && _selectionType != LOOP_SELECTION) {
            // if there is something on the classification list and there is a symbol at this cell then show this classification 
	        char classification = _classification[pos];
	        g.setColor(Colors.getClassificationColor(classification,0,0));
	        
            // A label and left bar mark the first cell of each run of equal classification
            // letters, and a right bar marks its last. Example: G G W gives one G label spanning
            // cells 0 and 1, and a W label with both bars on cell 2.
            boolean lineStart = (pos-1 < 0) || (_classification[pos-1] != classification);
            boolean lineEnd = (pos+1 >= _classification.length) || (_classification[pos+1] != classification);
            if (lineStart) {
            // display classification label  
              g.drawString("" + classification,xloc + 3, TAPE_HEIGHT + 14);
            // display classification line start
              g.fillRect(xloc,TAPE_HEIGHT + 1,2,CLASSIFICATION_HEIGHT - 1);  // classification line start
            }
            if (lineEnd) {  
            // display classification line end
              g.fillRect(xloc + _cellWidth - 2,TAPE_HEIGHT + 1,2,CLASSIFICATION_HEIGHT - 1);  // classification line end
            }
            // display line running through classification
            g.fillRect(xloc,80,_cellWidth,2);
	    }
	    // end insert for TM guarded write classification 

        if (_displayClassification &&
        (_inDrag && dragBegin <= pos && pos <= dragEnd || 
        !_inDrag && _selectStart <= pos && pos <= _selectEnd)) {
            // display select line
            g.setColor(_selectColor);
            // Drawn after the classification so the highlight covers it. While dragging it shows
            // the live drag range, otherwise the stored _selectStart to _selectEnd.
            g.fillRect(xloc,TAPE_HEIGHT + 1,_cellWidth,CLASSIFICATION_HEIGHT - 2);  // select line
        }
    
	    xloc += _cellWidth;
	    pos++;
	    g.setColor(Color.black);
	}
	    
	// The head's x is its slot counted from _start times _cellWidth, centred by half the spare
	// width between cell and image.
	int headPos = ((_head - _start) * _cellWidth) + 
		(_cellWidth - _headImage.getIconWidth()) / 2; // center
	
	// display the _head arrow
	_headImage.paintIcon(this, g, headPos, 27);

	// Input tapes take the focus back on every repaint so keystrokes keep reaching them.
	if (_input) 
	    requestFocus();
    }
        
    /**
     * Sets the classification data to be displayed on the tape.
     */
    public void setClassificationList(char[] classification) {
        _classification = classification;
    repaint();
    }
        
    /**
     * Sets the selection type of the tape
     */
    public void setSelectionType(int selectionType) {
    // Does not repaint; the new type applies from the next paint or mouse press.
    _selectionType = selectionType;
    }
    
    /**
     * Returns the number of symbols of the tape
     */
    public int getNumberOfSymbolsOnTape() {
        return (_maxLocation - _minLocation) + 1;
    }
    
    /**
     * Returns the left length of the select.
     */
    public int getULength() {
    return _uLength;
    }
    
    /**
     * Set the left length of the select.
     */
    public void setULength(int uLength) {
    // Notifies classificationModified but does not repaint.
    _uLength = uLength;
        for (int i = 0; i < _listeners.length; i++)
            _listeners[i].classificationModified();
    }
    
    /**
     * Returns the V length of the select.
     */
    public int getVLength() {
        // A negative _vLength means every symbol after U, and a set value is capped at that count.
        // Example: 10 symbols, U of 3 and _vLength 20 give 7.
        int leftover = getNumberOfSymbolsOnTape() - getULength();
    if (_vLength < 0)
        return leftover;
    else
        return Math.min(_vLength, leftover);
    }
    
    /**
     * Set the V length of the select.
     */
    public void setVLength(int vLength) {
    _vLength = vLength;
        for (int i = 0; i < _listeners.length; i++)
            _listeners[i].classificationModified();
    }
    
    /**
     * Returns the selection start
     */
    public int getSelectStart() {
    return _selectStart;
    }

    /**
    * Returns the selection end
     */
    public int getSelectEnd() {
    return _selectEnd;
    }
    
    /**
     * Gets the tape symbol at the given index.
     */
    
    public Character getSymbolAt(int index) {
	// Cells outside the written range read as null, which paint shows as blank.
	if (index < _minLocation || index > _maxLocation)
	    return null;
	else
	    return (Character) _tapeSymbols.elementAt(index - _minLocation);
    }
    
    /**
     * Gets a char array of the symbols on the Tape
     */

    public char[] getSymbolsOnTape() {
    char[] retValue = new char[getNumberOfSymbolsOnTape()];
    
    // Walks the contiguous range, so the array is empty when _maxLocation is below _minLocation.
    for (int i = _minLocation; i <= _maxLocation; i++)
        retValue[i - _minLocation] = getSymbolAt(i).charValue();
    
    return retValue;
    }
    
    /**
     * Gets the symbol in the tape cell under the read/write head.
     */
    
    public Character getSymbolAtHead() {
	return getSymbolAt(getHeadPosition());
    }

    
    /**
     * Sets the symbol at the given location of the tape.
     */
    
    public void setSymbolAt(char symbol, int index) {
	setSymbolAt(new Character(symbol), index);
    }
    
    /**
     * Sets the symbol at the given location of the tape.
     */
    
    public void setSymbolAt(Character symbol, int index) {
        
        // unclassify tape
    setClassificationList(null);
    
	// Set the string
	if (_tapeSymbols.size() == 0) { 
	    // The vector holds cells _minLocation through _maxLocation in order, element i being cell
	    // _minLocation + i. An empty vector resets both bounds to the written cell, and setTape
	    // relies on this after emptying it. A cell left of the range goes to the front, one right
	    // of it to the end, and one inside is overwritten in place.
	    _minLocation = index;
	    _maxLocation = index;
	    _tapeSymbols.addElement(symbol);
	} else if (index < _minLocation) {
	    _minLocation = index;
	    _tapeSymbols.insertElementAt(symbol, 0);
	} else if (index > _maxLocation) {
	    _maxLocation = index;
	    _tapeSymbols.addElement(symbol);
	} else
	    _tapeSymbols.setElementAt(symbol, index - _minLocation);
           
	// Let the world know about it
	for (int i = 0; i < _listeners.length; i++)
	    _listeners[i].stringModified();
    }
    
    
    /**
     * Gets the position of the read/write head.
     */
    
    public int getHeadPosition() {
	return _head;
    }
    
    
    /**
     * Sets the position of the read/write head.
     */
    
    public void setHeadPosition(int head) {
	_head = head;
	repaint();  // redisplay
    }
    
    
    /**
     * Sets the tape to the given string, and sets the position
     * of the head.
     */
    
    public void setTape(SymbolSet allowedSymbols, String symbols, int headPos, int min) {
	_allowedSymbols = allowedSymbols;
	
	// clear old; an empty string leaves an empty tape starting at min
	_tapeSymbols.clear();
	_minLocation = min;
	_maxLocation = min - 1;

	// Each setSymbolAt also clears the classification and notifies listeners, so they receive one
	// stringModified per character and another after the loop.
	for (int i = 0; i < symbols.length(); i++)
	    setSymbolAt(symbols.charAt(i), min + i);
	setHeadPosition(headPos);

	// Let the world know about it
	for (int i = 0; i < _listeners.length; i++)
	    _listeners[i].stringModified();
	repaint();
    }
    

    /**
     * Clears the tape and the head position.
     */
    
    public void clear() {
	_tapeSymbols.clear();
	_homeCell = 0;
	_start = _homeCell;
	_head = _homeCell;
	_minLocation = _homeCell;
	_maxLocation = _homeCell - 1; // Asssumes that nothing is on the tape at startup
	
    setClassificationList(null);
	repaint();
	    
	for (int i = 0; i < _listeners.length; i++)
	    _listeners[i].stringModified();
    }
    

    /**
     * Sets the set of allowed symbols on the tape.
     */
    
    public void setAllowedSymbols(SymbolSet allowedSymbols) {
	_allowedSymbols = allowedSymbols;
    }
    

    /**
     * Sets the flag which determines whether the head can move off the left
     * end of the tape.
     */
    
    public void setLeftLimited(boolean leftLimited) {
	_leftLimited = leftLimited;
	// Clamps the head and view to _leftmost whichever flag value is passed.
	if (_leftmost > _head)
	    _head = _leftmost;
	if (_leftmost > _start)
	    _start = _leftmost;
	repaint();
    }
    

    /**
     * Sets the leftmost cell position the head may reach when the tape
     * is left limited.
     */
    
    public void setLeftmost(int leftmost) {
	_leftmost = leftmost;
	// Without the left limit, the new bound is only stored.
	if (_leftLimited) {
	    if (_leftmost > _head)
		_head = _leftmost;
	    if (_leftmost > _start)
		_start = _leftmost;
	    repaint();
	}
    }
    

    /**
     * Moves the read/write head to its home position.
     */
    
    public void moveHeadHome() {
	// Homing a head that is already home plays no sound and does not pause.
	if (_head != _homeCell) {
	    _head = _homeCell;
	    _headHomed.play();
	    try {
		// Sleeps the calling thread for half a second after the sound starts. When reached from
		// keyPressed, this holds up event handling for that time.
		Thread.sleep(500); // kludge
	    } catch (Exception except) {
		except.printStackTrace();
	    }
	    repaint();
	}
    }
    

    /*
     * Moves the read/write head one cell to the right and plays a
     * sound effect.
     */

    public void moveHeadRight() {
	_head++;
	_headMoved.play();
	repaint();
    }
    
    
    /**
     * Given an x-coordinate on the tape, this gives the index of the
     * cell at that position.
     */
    int getIndexFromX(int x) {
      // Integer division picks the slot under x. Example: _start 3, _cellWidth 12 and x 30 give
      // cell 5. Division truncates toward zero, so x from -11 to -1 during a drag still maps to
      // _start.
      return _start + (x/_cellWidth);
    }
    
    /** 
     * Called when one of the mouse buttons goes down.  If the event was within
     * a displayed tape cell, then the read/write head is moved there.  If it was
     * within the classification area, a selection drag is started.
     */
    
    public void mousePressed(MouseEvent event) {
      int x = event.getX();
      int y = event.getY();
      
      int index = getIndexFromX(x);

      // if not disabled
      if (isEnabled()) {

		  // if a mouse down in the Tape cell area on records position
		  if (y >= 10 && y <= 30) { // tape
              // Mouse click on the tape moves the head to that cell
              if (index <= _maxLocation + 1) {  
                  // The head may be clicked onto any visible cell up to one past the last symbol,
                  // so typing there appends. The left limit is not applied here.
                  _head = index;
                  repaint();
              }
		  }
     	
		  // if down on the Classification area 
	      if (y >= TAPE_HEIGHT && _displayClassification && _selectionType != NO_SELECTION) {
	      	// Drags start only in the classification strip below the tape and only when a
	      	// selection type is set. Only loop selections notify selectionStarted.
	      	_inDrag = true;
	      	_dragStart = index;
            _dragStop = index;
            if (_selectionType == LOOP_SELECTION) {
            for (int i = 0; i < _selectListeners.length; i++)
            _selectListeners[i].selectionStarted();
            }
            	
	      	repaint();
	      }
      
      }
      }
     
    /**
     * Called when a mouse button is clicked.  The tape does nothing.
     */
    
    public void mouseClicked(MouseEvent e) {
    }
      
    
    /**
     * Called when one of the mouse buttons go up.  Ends a selection drag
     * and records the selected region.
     */
    
    public void mouseReleased(MouseEvent event) {
    
    if (_inDrag) {
    int x = event.getX();
    
    _inDrag = false;
    _dragStop = getIndexFromX(x);
    // Cell numbers, like _dragStart and _dragStop, whichever cell is the first visible one.
    int dragBegin = Math.min(_dragStart, _dragStop);
    int dragEnd = Math.max(_dragStart, _dragStop);
    
    int lastSymbol = getNumberOfSymbolsOnTape() - 1;
    	switch (_selectionType) {
    		case LOOP_SELECTION:
    		// Both ends are clamped to the last symbol's offset, so a drag past the written cells
    		// selects up to the end of the string.
    		_selectStart = Math.min(dragBegin, lastSymbol);
    		_selectEnd = Math.min(dragEnd, lastSymbol);
            for (int i = 0; i < _selectListeners.length; i++)
            _selectListeners[i].selectionEnded();
    		break;
    		case PUMP_SELECTION:         
    		_uLength = dragBegin;
    		// A drag past the last symbol stores -1, which getVLength reads as the rest of the
    		// tape. Otherwise V is the inclusive width, so offsets 2 to 5 give 4.
    		if (dragEnd > getNumberOfSymbolsOnTape())
    		    _vLength = -1;
    		else
    		    _vLength = dragEnd - dragBegin + 1;
            for (int i = 0; i < _listeners.length; i++)
                _listeners[i].classificationModified();
    		break;
    	}
                
    	repaint();
    }
    
    } 

    
    /**
     * Called when the mouse enters the tape.  This lets the tape receive
     * keyboard events.
     */
    
    public void mouseEntered(MouseEvent e) {
	if (_input) 
	    requestFocus(); 
    }
      
    
    /**
     * Called when the mouse exits the tape.  The tape keeps requesting
     * the focus.
     */
    
    public void mouseExited(MouseEvent e) {
	if (_input) 
	    requestFocus(); 
    }
    

    /**
     * Called when the mouse is dragged.  Updates the end of a selection drag.
     */
    
    public void mouseDragged(MouseEvent event) {
        if (_inDrag) {
			int x = event.getX();
			_dragStop = getIndexFromX(x);
			repaint();
        }
    }
        

    public void mouseMoved(MouseEvent e) {
	if (_input) 
	    requestFocus(); 
    }
    

    /**
     * Called when a key is hit.  If the key is one of the allowed symbols
     * then that symbol is put into the tape cell under the read/write head
     * and the head is moved one cell to the right.  Otherwise, the symbol is
     * ignored.
     */
    
    public void keyTyped(KeyEvent e) {
        if (!isEnabled()) return;
	if (_input) 
	    requestFocus(); 
	
        char key = e.getKeyChar();
	
        // With no symbol set, every character is accepted. A rejected '@' beeps, and any other
        // rejected character is ignored silently.
        if (_allowedSymbols != null && !_allowedSymbols.contains(key)) {
	    if (key == '@')
		getToolkit().beep();
        } else {
	    // Write, then advance, so successive keystrokes fill cells left to right.
	    setSymbolAt(key, _head);
	    _head++;
	    _symbolTyped.play();
	    repaint();
	}
    }
    
    
    /**
     * This is called when any key goes down.  It handles the arrow, home,
     * page and backspace keys.
     *
     * NOTE that this is important for support of left arrows key to
     * move the _head back one cell.  Java implementations do not
     * sent keyTyped events for non typable keys such as arrows.  These
     * events are sent as keyPressed events.
     *
     */
    
    public void keyPressed(KeyEvent e) {
        if (!isEnabled()) return;

	int key = e.getKeyCode();
	if (key == KeyEvent.VK_RIGHT) {
	    // The right arrow stops one past the last symbol, the cell where typing appends.
	    if (_head <= _maxLocation)
		moveHeadRight();
	} else if (key == KeyEvent.VK_LEFT) {
	    // Leftward motion is bounded only on a left-limited tape.
	    if (! (_leftLimited && _head <= _leftmost)) {
		_head--;
		_headMoved.play();
		repaint();
	    }
	} else if (key == KeyEvent.VK_HOME) {
	    moveHeadHome();
	} else if (key == KeyEvent.VK_PAGE_DOWN) {
	    _head = _head + _cells -1;
	    // Paging past the append cell lands on the last symbol, not after it. Example: _cells 10,
	    // _head 0 and _maxLocation 4 give 9, then 4.
	    if (_head > _maxLocation + 1)
		_head = _maxLocation;
	    repaint();
	} else if (key == KeyEvent.VK_PAGE_UP) {
	    _head = _head - _cells + 1;
	    // Page up is bounded only by the left limit, like the left arrow.
	    if (_leftLimited && _head < _leftmost)
		_head = _leftmost;
	    repaint();
	} else if (key == KeyEvent.VK_BACK_SPACE  && _head > _minLocation) {
        // Remove the character left of the head
        _tapeSymbols.removeElementAt(_head - _minLocation - 1);
        // Removing an element shifts every later cell one to the left, so the head and
        // _maxLocation both drop by one. Classification is not cleared here.
        _head--;
        _maxLocation--;
            for (int i = 0; i < _listeners.length; i++)
                _listeners[i].stringModified();
        repaint();
    }
    }
      

    /**
     * This is called when any key goes up.  The tape does nothing.
     */

     public void keyReleased(KeyEvent e) {
     }
     

    /**
     * This implements the AncesorListener interface.  When the tape
     * is added to a container, this gets called so that the tape
     * can get its Graphics context.  This lets the fonts get
     * information about themselves.
     */

    public void ancestorAdded(AncestorEvent event) {
	// paint, getIndexFromX and componentResized use the metrics and _cellWidth set here. This must
	// therefore have run with a non-null Graphics before they do, and getGraphics is null until
	// the component is displayable.
	Graphics g = getGraphics();
	if (g != null) {
	    _width = getWidth();
	    _lfm = g.getFontMetrics(_labelFont);
	    _sfm = g.getFontMetrics(_symbolFont);
        // Cells are sized from the width of 'W' plus one pixel for the cell border line.
        _cellWidth = _sfm.charWidth('W') + 1;
	    // Rounded up so a partly visible cell at the right edge is still drawn. Example: width 100
	    // and _cellWidth 12 give 9 cells.
	    _cells = (int) Math.round(Math.ceil((double) _width / _cellWidth));

            _leftHead = new Polygon();
            _leftHead.addPoint(0, 39);
            _leftHead.addPoint(_cellWidth/2, 39);
            _leftHead.addPoint(_cellWidth/2, 27);
            _rightHead = new Polygon();
            _rightHead.addPoint(_cellWidth, 39);
            _rightHead.addPoint(_cellWidth/2, 27);
            _rightHead.addPoint(_cellWidth/2, 39);

	}
    }


    /**
     * This implements the AncesorListener interface.  It doesn't do anything.
     */

    public void ancestorMoved(AncestorEvent event) {
    }


    /**
     * This implements the AncesorListener interface.  It doesn't do anything.
     */

    public void ancestorRemoved(AncestorEvent event) {
    }


    /**
     * This is called when the tape is hidden.  The tape does nothing.
     */

    public void componentHidden(ComponentEvent e) {
    }


    /**
     * This is called when the tape is moved.  The tape does nothing.
     */

    public void componentMoved(ComponentEvent e) {
    }


    /**
     * This is called when the tape is resized.  The tape determines how many
     * cells it now needs to display.
     */

    public void componentResized(ComponentEvent e) {
	_width = getWidth();
	_cells = (int) Math.round(Math.ceil((double) _width / _cellWidth));
	// A paint that came before this event used the old width, so the tape is drawn again.
	repaint();
    }


    /**
     * This is called when the tape is shown.  The tape does nothing.
     */

    public void componentShown(ComponentEvent e) {
    }
    
    /**
     * Returns the preferred size of the tape
     */
     
    public Dimension getPreferredSize() {
        // The classification strip adds CLASSIFICATION_HEIGHT, giving 82 pixels instead of 60.
        if (_displayClassification) // CLASSIFICATION DISPLAY
            return new Dimension(100,TAPE_HEIGHT + CLASSIFICATION_HEIGHT);
        else // NORMAL DISPLAY
            return new Dimension(100,TAPE_HEIGHT);
    }
    
    /**
     * Controls whether or not the classification portion of the tape
     * is displayed
     */
    public void showClassification(boolean show) {
        // Does not repaint or revalidate, so the drawing and preferred size change only on the
        // next paint and layout.
        _displayClassification = show;
    }
    
    public void setSelectColor(Color color) {
    _selectColor = color;
    repaint();
    }
  
} // end of Tape class
