/*
 * Wraps an object so that each call through a proxied method is timed against an Instrumentation
 * counter. During setup, populateMethodMap fills temporary static maps while every method gets a
 * name, then swaps each name in the method map for the counter that Instrumentation.getInstance()
 * holds under that name. invoke later runs a stopwatch on that counter around the real call. The
 * static maps exist only inside populateMethodMap and under the class lock, so naming for two
 * instances cannot overlap.
 */
package com.pv.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InstrumentationProxy extends DynamicProxy {

    /**
     * Reporting name followed by "."; it is set only while populateMethodMap runs.
     */
    private static String       sPrefix;

    /**
     * Maps each short name to every method reported under it so far.
     */
    private static Map<String, List<Method>>    sStringMap;
    /**
     * Maps each short name to the full signature of the first method seen with it, or to "" once
     * two different signatures have shared that short name.
     */
    private static Map<String, String>          sComplexNames;

    public InstrumentationProxy (Object original, String... ignore) {
        super (original);
        setup (ignore);
    }

    // Methods are reported under their short name unless an overload with a
    // different signature shares it; then all of them use the full signature.
    @Override
    protected void addMethod (Method m) {
        // Example with prefix "Foo.": read(int) first maps to "Foo.read()". When read(byte[])
        // arrives the signatures differ, so read(int) is remapped to "Foo.read(int)", read(byte[])
        // gets "Foo.read(byte[])", and any later read method goes straight to its full signature.
        // The method relies on the static maps, so it works only while populateMethodMap runs.
        String simpleName = getSimpleName (m);
        String complexName = getComplexName (m);

        String sName = sComplexNames.get (simpleName);
        if (sName == null) {
            sComplexNames.put (simpleName, complexName);
            LinkedList<Method> methods = new LinkedList<Method> ();
            methods.add (m);
            sStringMap.put (simpleName, methods);
        } else if (sName.length () == 0) {
            simpleName = complexName;
        } else if (sName.equals (complexName)) {
            sStringMap.get (simpleName).add (m);
        } else {
            List<Method> methods = sStringMap.get (simpleName);
            for (Method m2 : methods) {
                getMethodMap ().put (m2, sName);
            }
            sComplexNames.put (simpleName, "");
            simpleName = complexName;
        }
        getMethodMap ().put (m, simpleName);
    }

    /**
     * Builds names such as "Foo.write(byte[], int)" from the prefix, the method name and the
     * simple names of the parameter types.
     */
    protected String getComplexName (Method m) {
        StringBuilder builder = new StringBuilder ();
        builder.append (sPrefix);
        builder.append (m.getName ());
        builder.append ('(');
        boolean bFirst = true;
        Class<?>[] params = m.getParameterTypes ();
        for (Class<?> param : params) {
            if (!bFirst) {
                builder.append (", ");
            }
            bFirst = false;
            builder.append (getSimpleName (param));
        }
        builder.append (')');
        return builder.toString ();
    }

    protected String getSimpleName (Class<?> cls) {
        String sCls = cls.getSimpleName ();
        // Classes whose simple name is empty fall back to their full binary name.
        if (sCls.length () == 0) {
            sCls = cls.getName ();
        } else if (sCls.charAt (0) == '[') {
            sCls = getSimpleName (cls.getComponentType ()) + "[]";
        }
        return sCls;
    }

    protected String getSimpleName (Method m) {
        return sPrefix + m.getName () + "()";
    }

    @Override
    protected Object invoke (Method m, Object obj, Object[] args) throws IllegalAccessException,
        InvocationTargetException {
        // obj must be the Instrumentation.Counter that populateMethodMap stored for this method.
        Instrumentation.Stopwatch timer = new Instrumentation.Stopwatch ((Instrumentation.Counter) obj);
        Object result = null;

        timer.start ();
        try {
            result = doInvoke (m, args);
        } finally {
            timer.stop ();
        }
        return result;
    }

    @Override
    protected void populateMethodMap (String... ignore) {
        synchronized (InstrumentationProxy.class) {
            sPrefix = getReportingName () + ".";
            sStringMap = new HashMap<String, List<Method>> ();
            sComplexNames = new HashMap<String, String> ();
            super.populateMethodMap (ignore);
            Instrumentation ins = Instrumentation.getInstance ();
            for (Map.Entry entry : (Set<Map.Entry>) getMethodMap ().entrySet ()) {
                String counterName = (String) entry.getValue ();
                // Replaces the counter name with the counter that carries that name.
                entry.setValue (ins.getCounter (counterName));
            }
            // Cleared so the next proxy starts with empty maps.
            sPrefix = null;
            sStringMap = null;
            sComplexNames = null;
        }
    }
}
