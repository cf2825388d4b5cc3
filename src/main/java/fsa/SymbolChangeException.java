/*
 * A checked exception that carries only a message about a symbol change.
 */
package fsa;

public class SymbolChangeException extends Exception
{
	public SymbolChangeException(String msg)
	{
		super(msg);
	}
}
