/*
 * Forwards each ChangeEvent to a public method of the target, found once by reflection by name
 * with one ChangeEvent parameter; a failed lookup or call prints a stack trace and exits the
 * process.
 */
package fsa;

import java.lang.reflect.Method;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChangeAdapter implements ChangeListener
{
	Object obj;
	Method method;
	Object args[] = new Object[1];

	static Class params[] = { ChangeEvent.class };

	public ChangeAdapter(Object target, String methodName)
	{
		Class cls = target.getClass();
		obj = target;

		try 
		{
			method = cls.getMethod(methodName, params);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}
	}
	
	public void stateChanged(ChangeEvent ce)
	{
		args[0] = ce;
		try
		{
			method.invoke(obj, args);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}
	}
}
