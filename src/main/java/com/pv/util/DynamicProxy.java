package com.pv.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Base class for an invocation handler that targets only some methods in a proxy.
 */
public abstract class DynamicProxy {

    // Class members
    private static final InvocationHandler emptyInvocationHandler = new InvocationHandler() {

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            // Every call, including equals, hashCode and toString, returns false, zero or null. An
            // empty proxy therefore hashes to 0 and equals nothing, not even itself.
            return getDefaultValue(method.getReturnType());
        }
    };

    /**
     * Method maps cached per subclass, source class and names. They are shared by all matching
     * instances and guarded by synchronizing on this map in setup.
     */
    private static Map globalMethodMaps = new HashMap();

    // Fields
    Map methods;

    /**
     * The next DynamicProxy in a chain, or null. Unmapped calls go through it rather than straight
     * to source.
     */
    private DynamicProxy next;

    private Class[] sourceInterfaces;

    private String reportingName;

    private Object source;

    private Handler handler;

    private Object proxy;

    /**
     * Creates a new dynamic proxy for the given source object, implementing the given interfaces or, if none are given,
     * all interfaces implemented by the source object.
     * 
     * @param source
     *            Source object
     * @param additionalInterfaces
     *            Interfaces for the proxy to implement, if any.
     */
    protected DynamicProxy(Object source, Class... additionalInterfaces) {

        // If running under another instance of this class, chain to it and proxy its source
        if (source instanceof DynamicProxy) {
            // Each layer stores its predecessor's source, so every layer points at the innermost
            // object, while next keeps the predecessor's interception.
            next = (DynamicProxy) source;
            source = next.source;
        }

        // If running under a class that implements that interface, chain to its proxy and proxy its source
        else if (source instanceof DynamicProxyAccess) {
            next = ((DynamicProxyAccess) source).getDynamicProxy();
            source = next.source;
        }

        // Get the interfaces implemented by this class
        sourceInterfaces = getInterfacesArray(source.getClass());
        // Sources with no interfaces are rejected even when additionalInterfaces are given,
        // because methods are mapped only from sourceInterfaces.
        if (sourceInterfaces.length == 0) {
            throw new IllegalArgumentException("Object does not implement any interfaces!");
        }

        // Determine the name by which instances of this class will be identified
        reportingName = getReportingName(source, ObjectUtils.isEmpty(additionalInterfaces) ? sourceInterfaces
                : additionalInterfaces);

        // Set fields
        this.source = source;

        // Create new dynamic proxy
        handler = new Handler(this);
        Class[] proxyInterfaces;
        if (ObjectUtils.isEmpty(additionalInterfaces)) {
            // One extra slot is left for DynamicProxyAccess, filled below, so any later
            // DynamicProxy can recover this one from the proxy.
            proxyInterfaces = new Class[sourceInterfaces.length + 1];
            System.arraycopy(sourceInterfaces, 0, proxyInterfaces, 0, sourceInterfaces.length);
        } else {
            proxyInterfaces = new Class[additionalInterfaces.length + 1];
            System.arraycopy(additionalInterfaces, 0, proxyInterfaces, 0, additionalInterfaces.length);
        }
        proxyInterfaces[proxyInterfaces.length - 1] = DynamicProxyAccess.class;
        // The source's loader is used only when this class's loader is among its ancestors, so
        // DynamicProxyAccess resolves through it. A null (bootstrap) source loader keeps this
        // class's loader.
        ClassLoader preferred = DynamicProxy.class.getClassLoader();
        // Use the source object's loader if this class's loader is one of its ancestors
        for (ClassLoader l = source.getClass().getClassLoader(); l != null; l = l.getParent()) {
            if (l == preferred) {
                preferred = source.getClass().getClassLoader();
                break;
            }
        }
        proxy = Proxy.newProxyInstance(preferred, proxyInterfaces, new InvocationHandler() {

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                try {
                    return handler.invoke(proxy, method, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
    }

    private static void addInterfaces(Class c, Set result) {
        // Interfaces add themselves and their super-interfaces, and classes walk their superclass
        // chain. The set drops duplicates and keeps no order.
        if (c.isInterface()) {
            result.add(c);
        } else {
            Class superClass = c.getSuperclass();
            if (superClass != null) {
                addInterfaces(superClass, result);
            }
        }
        for (Class i : c.getInterfaces()) {
            addInterfaces(i, result);
        }
    }

    /**
     * Get the default value to return given a specific return type.
     * 
     * @param returnType
     *            The return type or Void.TYPE if void.
     * @return The default return value or null.
     */
    public static Object getDefaultValue(Class returnType) {
        Object o = null;
        // Void.TYPE counts as primitive, so it is excluded explicitly; void and reference types
        // get null.
        if (returnType != Void.TYPE && returnType.isPrimitive()) {
            if (returnType == Boolean.TYPE) {
                o = Boolean.FALSE;
            } else if (returnType == Integer.TYPE) {
                o = new Integer(0);
            } else if (returnType == Byte.TYPE) {
                o = new Byte((byte) 0);
            } else if (returnType == Character.TYPE) {
                o = new Character((char) 0);
            } else if (returnType == Short.TYPE) {
                o = new Short((short) 0);
            } else if (returnType == Long.TYPE) {
                o = new Long(0);
            } else if (returnType == Float.TYPE) {
                o = new Float(0F);
            } else if (returnType == Double.TYPE) {
                o = new Double(0D);
            }
        }
        return o;
    }

    /**
     * Get the interfaces implemented, directly or indirectly, by the given class.
     * 
     * @param c
     *            Class to retrieve the interfaces of.
     * @return Set containing the interfaces implemented, directly or indirectly, by the given class.
     */
    public static Set getInterfaces(Class c) {
        HashSet result = new HashSet();
        addInterfaces(c, result);
        return result;
    }

    /**
     * Get the interfaces implemented, directly or indirectly, by the given class.
     * 
     * @param c
     *            Class to retrieve the interfaces of.
     * @return Array containing the interfaces implemented, directly or indirectly, by the given class.
     * @see getInterfaces(Class c)
     */
    public static Class[] getInterfacesArray(Class c) {
        Set result = getInterfaces(c);
        return (Class[]) result.toArray(new Class[result.size()]);
    }

    /**
     * Get the name by which to refer to the given object.
     * 
     * @param o
     *            The object to get the name of.
     * @param interfaces
     *            The optional array of non-reporting interfaces implemented by the object.
     * @return String to refer to the given object.
     */
    public static String getReportingName(Object o, Class[] interfaces) {

        // Get the concrete class with a class-level ReportingInterface annotation, if any
        String name = null;
        // Precedence is an annotated class in the superclass chain, then an annotated interface in
        // the list, then an annotated direct super-interface of one in the list.
        Class reportingClass = o.getClass();
        Class conceptualClass = o.getClass();
        ReportingInterface ri = null;
        for (; conceptualClass != Object.class; conceptualClass = conceptualClass.getSuperclass()) {
            if ((ri = (ReportingInterface) conceptualClass
                    .getAnnotation(ReportingInterface.class)) != null) {
                reportingClass = conceptualClass;
                break;
            }
        }

        // If no ancestor class has a ReportingInterface annotation, find a directly-implemented interface that
        // "stands in" for the class, otherwise defaulting to the class itself
        if (ri == null) {

            // If no interfaces were given, use all those implemented by the object
            if (interfaces == null || interfaces.length == 0) {
                // This order comes from a HashSet, so when several interfaces are annotated, which
                // one wins is unspecified.
                interfaces = getInterfacesArray(o.getClass());
            }

            for (int i = 0, j = interfaces.length; i < j; i++) {
                conceptualClass = interfaces[i];
                ri = (ReportingInterface) conceptualClass
                        .getAnnotation(ReportingInterface.class);
                if (ri != null) {
                    reportingClass = conceptualClass;
                    break;
                }
            }
        }

        // If no interface has the annotation, as a last resort look through the other interfaces the class implements
        // directly for ones that have the ReportingInterface of interfaces they represent
        if (ri == null) {
            // Looks only one level up from each listed interface.
            for (int i = 0, j = interfaces.length; i < j; i++) {
                for (Class c : interfaces[i].getInterfaces()) {
                    if ((ri = (ReportingInterface) c
                            .getAnnotation(ReportingInterface.class)) != null) {
                        reportingClass = c;
                        break;
                    }
                }
                if (ri != null) {
                    break;
                }
            }
        }

        // Get the name from the annotation, if present
        if (ri != null) {
            name = ri.name();
        }

        // If the name is still empty, use the latest known class's simple name
        if (TextUtils.isEmpty(name)) {
            // An annotation with an empty name also falls through to the class name.
            name = reportingClass.getSimpleName();

            // This can fail for anonymous classes, so if it's empty fall back on a non-empty one
            if (TextUtils.isEmpty(name)) {
                // Anonymous classes have an empty simple name. For example, "com.x.Foo$1" gives
                // "Foo$1".
                name = reportingClass.getName();
                name = name.substring(name.lastIndexOf('.') + 1);
            }
        }

        return name;
    }

    // Create array of interfaces in order of specified and implemented class first
    private static Class[] makeInterfaceArray(Class clazz, Class... interfaces) {
        // clazz comes first so that newEmptyProxy takes its class loader from it.
        Class[] result;
        if (interfaces == null || interfaces.length == 0) {
            result = new Class[] { clazz };
        } else {
            result = new Class[interfaces.length + 1];
            result[0] = clazz;
            for (int i = interfaces.length; --i >= 0;) {
                result[i + 1] = interfaces[i];
            }
        }
        // Change all Object.class and null values in result array to an arbitrary interface
        for (int i = result.length; --i >= 0;) {
            // Proxy accepts only interfaces, so Object.class and null become the placeholder. More
            // than one such entry repeats the placeholder, which Proxy rejects.
            if (result[i] == Object.class || result[i] == null) {
                result[i] = DummyInterface.class;
            }
        }
        return result;
    }

    /**
     * Create a proxy object that returns empty values for the purposes of getDefaultValue() and performs no actions and
     * so does not require a valid target, that implements the given interfaces.
     * 
     * @param clazz
     *            The primary interface with which to represent the object
     * @param interfaces
     *            The additional interfaces with which to represent the object, if any.
     * @return A proxy object that performs no actions and is guaranteed only to be an instance of the given interfaces.
     * @see getDefaultValue
     */
    public static Object newEmptyProxy(Class clazz, Class... interfaces) {
        // Repeating an interface, including clazz inside interfaces, makes Proxy throw
        // IllegalArgumentException.
        Class[] array = makeInterfaceArray(clazz, interfaces);
        return Proxy.newProxyInstance(array[0].getClassLoader(), array, emptyInvocationHandler);
    }

    /**
     * Create a proxy object that returns empty values for the purposes of getDefaultValue() and performs no actions and
     * so does not require a valid target, that implements the given interfaces.
     * 
     * @param interfaces
     *            The interfaces to implement; the class loader of the first one is used.
     * @return A proxy object that performs no actions and is guaranteed only to be an instance of the given interfaces.
     * @see getDefaultValue
     */
    public static Object newEmptyProxy(Class[] interfaces) {
        // interfaces must be non-empty and contain only interfaces, since no placeholder
        // substitution happens here.
        return Proxy.newProxyInstance(interfaces[0].getClassLoader(), interfaces, emptyInvocationHandler);
    }

    /**
     * Create a proxy object that calls through to the specified value and is guaranteed to be an instance the given
     * interfaces.
     * 
     * @param source
     *            An object to wrap the given interfaces around.
     * @param primaryInterface
     *            The primary interface with which to represent the object
     * @param additionalInterfaces
     *            The additional interfaces with which to represent the object, if any.
     * @return A proxy object that calls through to the original given value.
     */
    public static Object wrap(final Object source, Class primaryInterface, Class... additionalInterfaces) {
        ClassLoader loader = source.getClass().getClassLoader();
        Class[] interfaces = makeInterfaceArray(primaryInterface, additionalInterfaces);
        // Checked up front so that a mismatch fails here with ClassCastException rather than on
        // the first call. A null or Object.class entry becomes the placeholder and fails unless
        // source implements it.
        for (int i = interfaces.length; --i >= 0;) {
            if (!interfaces[i].isInstance(source)) {
                throw new ClassCastException(source + " is not a " + interfaces[i]);
            }
        }
        // Forward every call to the wrapped object
        return Proxy.newProxyInstance(loader, interfaces, new InvocationHandler() {

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Exceptions thrown by source arrive wrapped in InvocationTargetException and are
                // rethrown unwrapped.
                try {
                    return method.invoke(source, args);
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        });
    }

    /**
     * Add a method to the method map.
     * 
     * @param method
     *            the method to add to the method map.
     * @see populateMethodMap
     */
    protected void addMethod(Method method) {
        // Mapped values must be non-null, because the handler treats a null mapping as unmapped.
        methods.put(method, method);
    }

    /**
     * Perform a method call on the source object, or on the next proxy in the chain if there is one.
     * 
     * @param method
     *            The method to invoke.
     * @param args
     *            The arguments to the method.
     * @return The result of the method call.
     * @exception IllegalAccessException
     *                If the method is not public.
     * @exception InvocationTargetException
     *                If the method throws an exception.
     */
    protected Object doInvoke(Method method, Object[] args) throws IllegalAccessException, InvocationTargetException {
        // Going through next's handler keeps the earlier layer's mapped methods intercepted.
        return (next == null) ? method.invoke(source, args) : next.handler.invoke(next.proxy, method, args);
    }

    /**
     * Get the method map.
     */
    protected final Map getMethodMap() {
        return methods;
    }

    /**
     * Get the dynamic proxy. Calls to any of the methods mapped by setup will be directed to the implementation of
     * this class.
     * 
     * @return Dynamic proxy of the source object.
     * @see setup
     */
    public Object getProxy() {
        return proxy;
    }

    /**
     * Get the name of this monitored object.
     */
    public String getReportingName() {
        return reportingName;
    }

    /**
     * Get the original (non-proxy) object.
     */
    public Object getSource() {
        return source;
    }

    /**
     * Implement to handle an intercepted call to a method found in the method map.
     * 
     * @param method
     *            The method that was called on the proxy.
     * @param mapping
     *            The value mapped to the method in the method map.
     * @param args
     *            The arguments passed to the proxy, in order.
     * @return The value to return to the caller.
     */
    protected abstract Object invoke(Method method, Object mapping, Object[] args) throws IllegalAccessException,
            InvocationTargetException;

    /**
     * Sets the methods that will be mapped to the implementation of the proxy. If at least one method cannot be mapped
     * to a method in one of the interfaces in sourceInterfaces, an IllegalArgumentException will be thrown. If the
     * method names are empty or null, all methods except java.lang.Object methods are mapped to the current
     * implementation.
     * 
     * @param names
     *            The names of the methods to set up, or null or empty to set them all up.
     * @see getProxy
     */
    protected void populateMethodMap(String... names) {

        // If names are specified, only those methods map to the implementation
        if (!ObjectUtils.isEmpty(names)) {
            // A name matches every overload in every source interface. A name that matches nothing
            // throws, possibly after earlier names were already added.
            for (String n : names) {
                boolean found = false;
                for (Class i : sourceInterfaces) {
                    // Keys are the interfaces' own Method objects, and Method equality includes
                    // the declaring class.
                    for (Method meth : i.getMethods())
                        if (n.equals(meth.getName())) {
                            addMethod(meth);
                            found = true;
                        }
                }
                if (!found) {
                    throw new IllegalArgumentException("No such method: " + n);
                }
            }
        }

        // If no names are specified, all methods map to the implementation
        else {
            for (Class i : sourceInterfaces) {
                for (Method meth : i.getMethods()) {
                    if (meth.getDeclaringClass() != Object.class) {
                        addMethod(meth);
                    }
                }
            }
        }
    }

    /**
     * Sets the methods that will be mapped to the implementation of the proxy, reusing a map already built for the same
     * subclass, source class and names. If at least one method cannot be mapped to a method in one of the interfaces in
     * sourceInterfaces, an IllegalArgumentException will be thrown. If the method names are empty or null, all methods
     * except java.lang.Object methods are mapped to the current implementation.
     * 
     * @param names
     *            The names of the methods that will map to the subclass.
     * @see populateMethodMap
     * @see getProxy
     */
    protected void setup(String... names) {
        StringBuilder sb = new StringBuilder();
        // The source class is part of the key because sourceInterfaces, and so the map, depend on
        // it. Name order matters: ("a","b") and ("b","a") get separate entries, while null and no
        // names share one.
        sb.append(getClass()).append(';').append(source.getClass()).append(';');
        if (names != null) {
            for (String n : names) {
                sb.append(n).append(';');
            }
        }
        String key = sb.toString();
        synchronized (globalMethodMaps) {
            // setup must run before the proxy receives any call, because the handler reads methods
            // without a null check. Cached maps are shared, so nothing may be added after setup
            // returns.
            methods = (Map) globalMethodMaps.get(key);
            if (methods == null) {
                methods = new HashMap();
                populateMethodMap(names);
                globalMethodMaps.put(key, methods);
            }
        }
    }

    /**
     * Placeholder interface substituted for null or Object.class entries in the interface arrays of proxies.
     * @see DynamicProxy
     */
    interface DummyInterface {
    }

    public interface DynamicProxyAccess {
        /**
         * Answered by Handler with the owning DynamicProxy, which lets a new DynamicProxy
         * chain onto an existing proxy.
         */
        DynamicProxy getDynamicProxy();
    }

    /**
     * Invocation handler that answers getDynamicProxy() with the owning DynamicProxy, passes mapped methods to the
     * DynamicProxy's invoke and delegates all other methods to its doInvoke.
     */
    static class Handler implements InvocationHandler {

        // Fields
        final DynamicProxy owner;

        /**
         * Create a new invocation handler.
         */
        Handler(DynamicProxy owner) {
            this.owner = owner;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException,
                InvocationTargetException {

            // First check if the method is found as mapped
            Object handled = owner.methods.get(method);
            // Mapped methods are checked first, and a null mapping counts as unmapped.
            if (handled != null) {
                return owner.invoke(method, handled, args);
            }

            // If the method is declared by DynamicProxyAccess, return the owning DynamicProxy
            if (method.getDeclaringClass() == DynamicProxyAccess.class) {
                // Returns this layer, not the innermost one, so a further DynamicProxy chains onto the
                // outermost layer.
                return owner;
            }

            // Delegate to the DynamicProxy's default implementation
            else {
                // This path includes equals, hashCode and toString, which reach the source or the next
                // layer.
                return owner.doInvoke(method, args);
            }
        }
    }

    /**
     * Annotation giving the name by which instances of the annotated class or interface are reported.
     */
    @Retention(RetentionPolicy.RUNTIME)
    public @interface ReportingInterface {
    	/**
    	 * An empty name makes getReportingName fall back to the annotated type's simple name.
    	 */
    	String name() default "";
    }
}
