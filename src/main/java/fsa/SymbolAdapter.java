package fsa;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A SymbolListener that calls public methods of a target, named for each event; a null name
 * ignores that event.
 */
public class SymbolAdapter implements SymbolListener
{
	Object obj;
	Method aboutToAdd, added, aboutToRemove, removed;

	public SymbolAdapter(Object target, String aboutToAddName, String addedName,
			     String aboutToRemoveName, String removedName)
	{
		obj = target;
		aboutToAdd = getMethod(aboutToAddName, VetoableSymbolEvent.class);
		added = getMethod(addedName, SymbolEvent.class);
		aboutToRemove = getMethod(aboutToRemoveName, VetoableSymbolEvent.class);
		removed = getMethod(removedName, SymbolEvent.class);
	}

	private Method getMethod(String methodName, Class param)
	{
		if (methodName == null)
			return null;
		try
		{
			// Only a public method taking exactly that event type matches. If none exists, the
			// program exits during construction.
			return obj.getClass().getMethod(methodName, new Class[] { param });
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.exit(1);
			return null;
		}
	}

	private void call(Method method, SymbolEvent e)
	{
		if (method == null)
			return;
		try
		{
			method.invoke(obj, new Object[] { e });
		}
		catch (InvocationTargetException ite)
		{
			ite.getTargetException().printStackTrace();
			System.exit(1);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			System.exit(1);
		}
	}

	public void aboutToAddSymbols(VetoableSymbolEvent e)
	{
		call(aboutToAdd, e);
	}

	public void symbolsAdded(SymbolEvent e)
	{
		call(added, e);
	}

	public void aboutToRemoveSymbols(VetoableSymbolEvent e)
	{
		call(aboutToRemove, e);
	}

	public void symbolsRemoved(SymbolEvent e)
	{
		call(removed, e);
	}
}
