/*
 * Reflection helpers that look up a class by name and, when it exists, call one of its static
 * methods with a Context, so the caller needs no compile-time dependency on that class.
 */
package mediautils;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionHelper
{
    public static Class<?> loadClass(String fullName)
    {
        // Returns null when the class is missing, after printing the stack trace.
        Class<?> clazz = null;
        try
        {
            clazz = Class.forName(fullName);
        } catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        return clazz;
    }
    /**
     * Check existence of class
     */
    public static boolean isClassPresent (String fullName)
    {
        try
        {
            Class.forName(fullName);
            return true;
        } catch (ClassNotFoundException e)
        {
            return false;
        }
    }

    public static void invokeSetPerformingAction (Context context)
    {
        String fullname = "com.hubengage.network.utils.Utilities";
        // Nothing happens when the class is absent.
        if(isClassPresent(fullname)) {
            Class<?> clazz = loadClass(fullname);
            Method method = null;
            try {
                method = clazz.getDeclaredMethod("setPerformingAction", Context.class);
                if(!method.isAccessible()) {
                    method.setAccessible(true);
                }
                // The null receiver means the method must be static; the three checked reflection
                // failures are only printed, never rethrown.
                method.invoke(null, context);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }
}
