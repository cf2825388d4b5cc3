/*
 * Edits the rules of one pushdown-automaton transition in a 100-row table with tape, pop and push
 * columns, all backed by the shared contents array. setRuleSet loads a rule set into contents
 * through parseRuleSet. Cell text reaches contents only through checkContents, which the cell
 * renderer and PDATransitionTable.editingStopped both call, and which also records every failing
 * cell in errorLocations. okPressed rebuilds the rule set from contents only when errorLocations
 * is empty, then fires a symbol-change event on the owning machine.
 */
package pda;

import fsa.SymbolEvent;
import fsa.SymbolListener;
import fsa.SymbolSet;
import fsa.VetoableSymbolEvent;
import fsa.machine.TransitionEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.CellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import pda.machine.PDATransition;
import pda.machine.PDATransitionRuleSet;
import pda.machine.PushDownAutomaton;

public class PDATransitionPanel extends JPanel implements
	SymbolListener
{

	/**
	 * A PDATransitionTable, so each finished edit is passed back to checkContents before the table
	 * commits it.
	 */
	JTable ruleTable;
    PDATransitionRuleSet ruleSet;
    /**
     * Tape symbols validate column 0 and stack symbols validate columns 1 and 2; the constructor
     * registers this panel as a listener on both sets.
     */
    protected SymbolSet legalTapeSymbols;
    protected SymbolSet legalStackSymbols;
    JButton okButton;
    JButton cancelButton;
    /**
     * Sized [100][3] to match the model's fixed row count; init fills it with empty strings, so
     * the length checks in recreateRuleSet never meet null.
     */
    String[][] contents;  	
    Object _owner;
    TableColumn tapeCol;
    TableColumn popCol;
    TableColumn pushCol;
    DefaultCellEditor tapeColEditor;
    DefaultCellEditor pushPopColsEditor;
    StringTokenizer tokenizer; 
    // Invalid cells, each stored as row*3+col
    Vector errorLocations;
	/**
	 * Validates every String cell each time it is painted, so painting also updates errorLocations
	 * and writes the value into contents; failing cells are drawn red and passing cells white.
	 */
	DefaultTableCellRenderer renderer = new DefaultTableCellRenderer() {
		public Component getTableCellRendererComponent(JTable table,
			Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			Component cell = super.getTableCellRendererComponent(table, value,
				isSelected, hasFocus, row, column);
			if(value instanceof String) { 
				if( checkContents((String)value, row, column) )
					cell.setBackground(Color.WHITE);
				else 
					cell.setBackground(Color.RED);
			}
			return cell;
		}
	};

	/**
	 * Reads straight from contents and reports every cell as editable. It does not override
	 * setValueAt, and AbstractTableModel's version does nothing, so an edit is stored only when
	 * checkContents calls setCellContents.
	 */
	TableModel dataModel = new AbstractTableModel() {
		public int getColumnCount() { return 3; }
		public int getRowCount() { return(100); }
		public String getColumnName(int col) { 
			switch(col) {
				case 0: return "tape";
				case 1: return "pop";
				case 2: return "push";
			}
			return "";
		}
		public Object getValueAt(int row, int col) { 
			return(contents[row][col]);
		}
		public boolean isCellEditable(int row, int col) { 
			return(true); 
		}
	};
	
	JScrollPane jsp;
                
	public PDATransitionPanel(SymbolSet tapeSymbols, SymbolSet stackSymbols) {
		super();
		legalTapeSymbols = tapeSymbols;
		legalStackSymbols = stackSymbols;
		errorLocations = new Vector();
		// Allocated before the table is built, so getValueAt already has storage to read.
		contents = new String[100][3];
		ruleTable = new PDATransitionTable(dataModel,this);
		tapeCol = ruleTable.getColumnModel().getColumn(0);
		popCol = ruleTable.getColumnModel().getColumn(1);
		pushCol = ruleTable.getColumnModel().getColumn(2);
		// The tape column gets its own editor, and the pop and push columns share a second one.
		tapeColEditor = new DefaultCellEditor(new JTextField());
		pushPopColsEditor = new DefaultCellEditor(new JTextField());
		tapeCol.setCellEditor(tapeColEditor);
		tapeCol.setCellRenderer(renderer);
		popCol.setCellEditor(pushPopColsEditor);
		popCol.setCellRenderer(renderer);
		pushCol.setCellEditor(pushPopColsEditor);
		pushCol.setCellRenderer(renderer);
		jsp = new JScrollPane(ruleTable);	
		// init adds jsp to the panel, so it must run after the scroll pane is created.
		init();
		legalTapeSymbols.addSymbolListener(this);
		legalStackSymbols.addSymbolListener(this);
	}

        public void init() {
		setLayout(new BorderLayout());
		for( int i=0; i < 100; i++ ) 
			for( int j=0; j < 3; j++ )
				contents[i][j] = "";
		add(jsp,BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		okButton = new JButton("OK");
		buttonPanel.add(okButton);
		cancelButton = new JButton("Cancel");
		buttonPanel.add(cancelButton);
		add(buttonPanel, BorderLayout.SOUTH);
        }

	/**
	 * Blanks every cell, then copies rule i into row i; rows after the last rule stay empty, and a
	 * null ruleSet leaves the whole table blank.
	 */
	public void parseRuleSet() {
		int i; 
		int j;
		for( i=0; i<100; i++ ) 
			for( j=0; j<3; j++ ) 
				contents[i][j] = "";
		if(ruleSet!=null) {
			for( i=0; i<ruleSet.getRuleCount(); i++ ) {
				contents[i][0] = ruleSet.getRule(i).getTapeString();
				contents[i][1] = ruleSet.getRule(i).getPopString();
				contents[i][2] = ruleSet.getRule(i).getPushString();
			}
		}
		// Repainting makes the renderer revalidate the freshly loaded strings, which brings
		// errorLocations up to date.
		ruleTable.setEditingRow(0);
		ruleTable.setEditingColumn(0);
		ruleTable.repaint();
	}

	/**
	 * Clears the rule set and re-adds, in row order, each row whose tape cell is non-empty; a row
	 * with pop or push text but an empty tape cell is dropped. ruleSet must be set, owned by a
	 * PDATransition whose owner is a PushDownAutomaton, or the casts below fail.
	 */
	public void recreateRuleSet() {
		ruleSet.clearRules();

		for ( int i = 0; i < 100; i++)
		{
			if ( contents[i][0].length() != 0) {
				ruleSet.addRule(contents[i][0], contents[i][1], contents[i][2]);	
			}
		}
		// The rule set is assumed to be owned by a transition of a pushdown automaton.
		PDATransition trans = (PDATransition)ruleSet.getOwner();
		// Find the machine to fire this event on
		PushDownAutomaton pda = (PushDownAutomaton)trans.getOwner();
		// Lets machine listeners see that this transition's symbols have changed.
		pda.fireTransitionEvent(TransitionEvent.SYMBOLCHANGE, trans);

	}
	
        public PDATransitionRuleSet getRuleSet() {
                return(ruleSet);
        }

        public void setRuleSet(PDATransitionRuleSet rules) {
                ruleSet = rules;
		// Selecting everything and then clearing the selection leaves no rows selected before the
		// new rules are loaded.
		ruleTable.selectAll();
		ruleTable.clearSelection();
		parseRuleSet();
        }
	
	public SymbolSet getLegalTapeSymbols() {
		return legalTapeSymbols;
	}
	
	public SymbolSet getLegalStackSymbols() {
		return legalStackSymbols;
	}

	public String[][] getContents() {
		return contents;

	}

	/**
	 * Swaps the array reference itself; the model reads whichever array is current.
	 */
	public void setContents(String setTo[][]) {
		contents = setTo;
	}

	public void setCellContents(String input, int row, int col) {
		contents[row][col] = input;
	}

        /**
         * Column 0 is checked against tape-set syntax, and any other column is checked as a string
         * of stack symbols.
         */
        public boolean checkContents(String input, int row, int col) {
		if (col==0) 
			return checkTapeColContents(input, row);
		else 
			return checkPushPopColsContents(input,row,col);
	}

        /**
         * Only cells that have been checked, through painting or editing, can appear in
         * errorLocations, so an empty list means no checked cell failed.
         */
        public boolean validContents() {
		for ( int i = 0; i < errorLocations.size(); i++) {
			System.out.println("error at: " + errorLocations.elementAt(i));
		}
		return(errorLocations.isEmpty());
        }

        public boolean checkTapeColContents(String input, int row) {
		// Tape cells are keyed as row*3; for example, row 5 is stored as 15. A failing key is
		// added only once and removed again when the cell passes.
		Integer temp = new Integer(row*3);
		boolean correctContent;
		correctContent = parseSetString(input);
		if( !correctContent ) { 
			if(!errorLocations.contains(temp))
				errorLocations.add(new Integer(row*3));
		}
		else 
			errorLocations.remove(temp);
		// The text is stored whether or not it is valid, so contents always matches what the table
		// shows.
		setCellContents(input,row,0);
		return(correctContent);
        }

	/**
	 * Every character must be a legal stack symbol, so an empty string is valid. The cell key is
	 * row*3+col, so row 2 column 1 becomes 7.
	 */
	public boolean checkPushPopColsContents(String input, int row, int col) {
		boolean valid = true;
		Integer temp = new Integer(row*3+col);
		for (int i=0;i<input.length(); i++) {
			valid = valid && (legalStackSymbols.contains(input.charAt(i)));
		}
		if (!valid) {
			if(!errorLocations.contains(temp))
				errorLocations.add(temp);
		}
		else {
			errorLocations.remove(temp);
		}
	
		setCellContents(input,row,col); 
		return(valid);	
	}

	/**
	 * Splits the text on commas and requires every token to pass checkToken. An empty string, or
	 * one made only of commas, yields no tokens and so passes.
	 */
	public boolean parseSetString(String setString) {
		String token = new String();
		boolean correctFormat = true;

		StringTokenizer tokenizer = new StringTokenizer(setString, ",");
		while (tokenizer.hasMoreTokens()) {
			token = tokenizer.nextToken();
			correctFormat = correctFormat && checkToken(token);
		}
        
		return( correctFormat ); 
	}

	/* Ensures that the token is a single legal symbol, "epsilon", or a
	 * range like "a-c" whose symbols are all legal
	 */
	public boolean checkToken(String token) {
	
		// Single characters are tested first, so a lone "-" is judged as an ordinary symbol.
		if (token.length() == 1) 
            		return legalTapeSymbols.contains(token.charAt(0));
        
		// "epsilon" is accepted whatever the tape alphabet holds.
		if (token.equals(new String("epsilon"))) 
            		return true;
	
		else if (token.length() == 3) {
			// Only the three-character form x-y is treated as a range; every other token is
			// rejected.
			if (token.charAt(1) == '-') {
				char char1 = token.charAt(0);
				char char3 = token.charAt(2);
			
				if (Character.isDigit(char1) &&
					Character.isDigit(char3)) 
				{
					// The range must be strictly increasing: "2-5" checks 2, 3, 4 and 5, while
					// "5-2" and "3-3" are rejected.
					if (Character.getNumericValue(char1) < Character.getNumericValue(char3)) 
					{
                        		    // Check every single character is a legal symbol
                        		    boolean valid = true;
						char temp1;
						// The loop stops at char3+1, so both endpoints are included in the check.
						for (
							temp1 = char1;
							temp1 != char3+1; 
							temp1++) 
                                    		{
						    valid = (valid && legalTapeSymbols.contains(temp1));
                                    		}
                                    		return valid;
					}
					return false;
				} 
				else if ((Character.isLetter(char1)) &&
                   		   (Character.isLetter(char3))) 
				{
                    		// check if they are the same letter case
                    		if (Character.isUpperCase(char1) == 
                        		Character.isUpperCase(char3))
                    		{
					// getNumericValue gives 10 for 'a' up to 35 for 'z' in either case, so "a-c"
					// compares 10 < 12 and then checks a, b and c. The upper-case test above
					// rejects mixed ranges such as "a-C".
					if (Character.getNumericValue(char1) < Character.getNumericValue(char3)) 
					{
                                	    boolean valid = true;
                                	    char temp1;
                                	    for (
                                    		 temp1 = char1; 
						 temp1 != char3+1; 
						 temp1++)
                                	    {
                                    		valid = valid && legalTapeSymbols.contains(temp1);
                                	    }
                                	    return valid;
				    }
                                	return false;
                    		}
                    		return false;
				} else return false;
			} else return false;
		} else return false;
	}
	
	public void highlightErrors() { }

	public void addOKActionListener( ActionListener al ) {
		okButton.addActionListener(al);	
	}
	
	public void addCancelActionListener( ActionListener al ) { 
		cancelButton.addActionListener(al);
	}
	
	public void aboutToAddSymbols(VetoableSymbolEvent e) { }

	public void symbolsAdded(SymbolEvent e) { }	

	public void aboutToRemoveSymbols(VetoableSymbolEvent e) { }

	public void symbolsRemoved(SymbolEvent e) { }

	/**
	 * Commits an edit that is still open: PDATransitionTable.editingStopped validates and stores
	 * its text first. Without this, typing still in the editor is not in contents or
	 * errorLocations when OK is handled.
	 */
	public void stopEditing() {

		int row = ruleTable.getEditingRow();
		int col = ruleTable.getEditingColumn();
		if (ruleTable.isEditing() && row >= 0 && col >= 0) {
			CellEditor cellEditor = ruleTable.getCellEditor(row,col);
			ChangeEvent ce = new ChangeEvent(cellEditor);	
			ruleTable.editingStopped(ce);
		}
	}	

	public void okPressed() {
		// With any recorded error, the rule set is left untouched and no event is fired.
		if ( validContents() ) {
			recreateRuleSet();
		} 
	}

	public void cancelPressed() {
		// Blanks the table's data only; errorLocations and ruleSet are left as they are.
		for( int i=0; i < 100; i++ )
                        for( int j=0; j < 3; j++ )
                                contents[i][j] = "";
	}

}
