/*
 * Reflection and comparison helpers. The field and method lookups search the class first, then
 * each superclass up to Object, and return the first match.
 */
package ixtazo.hubedition.util;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ClassUtils {

    /**
     * Null passes through unchanged; an object of the wrong type yields null instead of a
     * ClassCastException.
     */
    public static Object safeCast(Object source, Class target)
    {
        if ( source == null || target.isInstance(source) )
            return source;
        return null;
    }

    /**
     * Null-safe equality: two nulls are equal, and one null is never equal to a non-null value.
     */
    public static boolean objectComparison(Object obj1, Object obj2)
    {
        if(obj1 == null || obj2 == null)
            return obj1 == obj2;
        else
            return obj1.equals(obj2);
    }

    static void dummy( Field field ) {
        int i = 10; i++;
    }

    static void dummy( Field[] field ) {
        int i = 10; i++;
    }

    /**
     * Only declared fields of the class chain are searched, not interfaces, so a subclass field
     * hides a superclass field of the same name.
     */
    public static Field getField(Class classType, String fieldName)
    {
        if(fieldName == null)
            return null;

        while ( classType != null )
        {
            try
            {
                return classType.getDeclaredField(fieldName);
            }
            catch (java.lang.NoSuchFieldException e)
            {
                // if not found, continue.
            }

            classType = classType.getSuperclass();
        }

        return null;
    }

    /**
     * A field matches when it shares at least one bit with fieldModifiers, e.g. PUBLIC|STATIC
     * accepts a field that is either; a mask of 0 never matches.
     */
    public static Field getField( Class type, String fieldName, int fieldModifiers)
    {
        for ( ; type != null; type = type.getSuperclass())
        {
            Field []fields = type.getDeclaredFields();
            dummy(fields);

            for (int i = 0; i < fields.length; i++)
            {
                Field field = fields[i];
                dummy(field);

                if ( (field.getModifiers() & fieldModifiers) != 0
                      && field.getName().equals(fieldName) )
                    return field;
            }
        }

        return null;
    }

    /**
     * Fields of the given class come before those of its superclasses; within one class the order
     * is that of getDeclaredFields.
     */
    public static Field[] getFields(Class type, int modifiers)
    {
        ArrayList res = new ArrayList();
        
        for (; type != null; type = type.getSuperclass())
        {
            Field [] fields = type.getDeclaredFields();

            for (int i = 0; i < fields.length; i++)
            {
                Field field = fields[i];
                if ((field.getModifiers() & modifiers) != 0)
                    res.add( field );
            }
        }
        Field [] ret = new Field[res.size()];
        res.toArray(ret);
        return ret;
    }

    /**
     * Primitive types count as serializable alongside any Serializable class.
     */
    public static boolean isIsSerializable(Class type){
        return type.isPrimitive() || Serializable.class.isAssignableFrom(type);
    }

    public static boolean isOutParameter(Class type) {
        return false;
    }

    /**
     * Matches by name alone, ignoring parameter types, so with overloads the one returned depends
     * on getDeclaredMethods order.
     */
    public static Method getMethod(Class type, String methodName)
    {
        for(;type != null; type = type.getSuperclass() )
        {
            Method [] met_list = type.getDeclaredMethods();
            for(int i=0; i < met_list.length; i++)
            {
                if(met_list[i].getName().equals(methodName))
                    return met_list[i];
            }
        }

        return null;
    }

}
