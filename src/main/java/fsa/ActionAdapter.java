/*
 * Forwards each action event to a public method of the target, found once by reflection by name
 * with one ActionEvent parameter; a failed lookup or call prints a stack trace and exits the
 * process.
 */
package fsa;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ActionAdapter implements ActionListener
{
	Object obj;
	Method method;
	Object args[] = new Object[1];

	static Class params[] = { ActionEvent.class };

	public ActionAdapter(Object target, String methodName)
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
	
	public void actionPerformed(ActionEvent ae)
	{
		args[0] = ae;
		try
		{
			method.invoke(obj, args);
		}
		catch (InvocationTargetException e)
		{
			// Prints the exception thrown inside the target method rather than its reflective
			// wrapper.
			e.getTargetException().printStackTrace();
			System.exit(1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.exit(1);
		}
	}
}
