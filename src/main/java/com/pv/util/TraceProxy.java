package com.pv.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Concrete proxy to support message tracing.<br>
 * To be used like:<br>
 * <code> 
 * TracerListener listener = (TracerListener)TraceProxy.newProxy(listenerImpl, "TRACE", false);
 * </code>
 * 
 *
 */
public class TraceProxy extends DynamicProxy {
    private String tag;
    private boolean verbose;
    
    /**
     * Constructs the dynamic proxy and sets up the instance.
     * 
     * @param source
     *            the actual implementation of the traced calls.
     * @param traceName
     *            the log tag, or null to use the class name of the source
     * @param verbose
     *            true to log arguments and return values
     * @param setupArgs
     *            arguments passed to setup()
     */
    public TraceProxy(Object source, String traceName, boolean verbose, String...setupArgs) {
        super(source);
        if(traceName == null) {
            // Anonymous classes have an empty simple name, so the full class name is used for
            // them.
            traceName = getSource().getClass().getSimpleName();
            if(traceName.length() == 0) {
                traceName = getSource().getClass().getName();
            }
        }
        tag = traceName;
        this.verbose = verbose;
        // Runs after tag and verbose are set, so setup sees both.
        setup(setupArgs);
    }
    
    public static Object newProxy(Object source) {
        return newProxy(source, null, false);
    }
    
    public static Object newProxy(Object source, String traceName, boolean verbose, String...setupArgs) {
        return new TraceProxy(source, traceName, verbose, setupArgs).getProxy();
    }
    
    public static Object newProxy(Object source, boolean verbose, String...setupArgs) {
        return newProxy(source, null, verbose, setupArgs);
    }
    
    /* (non-Javadoc)
     * @see com.pv.util.DynamicProxy#invoke(java.lang.reflect.Method, java.lang.Object, java.lang.Object[])
     */
    @Override
    protected Object invoke(Method method, Object proxy, Object[] args) throws IllegalAccessException, InvocationTargetException {
        // Reflective proxies pass null for methods without parameters; the shared empty array
        // keeps the length checks simple.
        if(args == null) {
            args = emptyObjectArray;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(getReportingName());
        sb.append('.');
        sb.append(method.getName());
        sb.append('(');
        String logMessage;
        // In verbose mode the first log line shows the arguments. Later lines use the short form;
        // for example foo(1, "x") logs "Name.foo(1, x)" and then "Name.foo(...) returned".
        if(verbose && args.length != 0) {
            boolean first = true;
            for(Object arg : args) {
                if(!first) {
                    sb.append(", ");
                }
                sb.append(arg);
                first = false;
            }
            logMessage = sb.toString() + ')';
            sb.delete(0, sb.length());
            sb.append(getReportingName());
            sb.append('.');
            sb.append(method.getName());
            sb.append('(');
            sb.append("...");
            sb.append(')');
        } else {
            if(args.length != 0) {
                sb.append("...");
            }
            sb.append(')');
            logMessage = sb.toString();
        }
        String shortMessage = sb.toString();
        Log.v(tag, logMessage);
        
        Object obj;
        try {
            obj = doInvoke(method, args);
        } catch (Throwable e) {
            // Logged at debug with the short call text, then thrown again unchanged.
            Log.d(tag, shortMessage + " threw " + e.getClass().getSimpleName(), e);
            throw e;
        }
        // Return values are shown only in verbose mode and never for void methods.
        if(verbose && method.getReturnType() != Void.TYPE) {
            Log.v(tag, shortMessage + " returned " + obj);
        } else {
            Log.v(tag, shortMessage + " returned");
        }
        return obj;
    }
    
    /**
     * Reusable empty object array to reduce array creation.
     */
    private static final Object[] emptyObjectArray = new Object[0]; 
}
