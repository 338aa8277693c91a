package com.pv.twonky.mediacontrol;

import com.pv.util.InstrumentationProxy;
import com.pv.util.TraceProxy;

public enum TraceMode {
	NONE,                   	// No tracing
	TERSE,                 		// Trace API entry/exit (method names only)
	VERBOSE,               		// Trace API entry/exit (with variable values)
	INSTRUMENT,					// Instrumentation tracing 
	INSTRUMENT_AND_TERSE,		// Instrumentation tracing with Terse API tracing
	INSTRUMENT_AND_VERBOSE,		// Instrumentation tracing with Verbose API tracing
	;
	
	private static TraceMode sGlobalTraceMode = TraceMode.NONE;
	
	static TraceMode getTraceMode() {
		return sGlobalTraceMode;
	}
	
	/**
	 * A null argument is stored as NONE, so the switch in wrap never sees a null mode.
	 */
	static void setTraceMode(TraceMode traceMode) {
		sGlobalTraceMode = (traceMode == null) ? NONE : traceMode;
	}
	
	/**
	 * Returns null for a null object. The mode is read at call time, so a later mode change does
	 * not affect proxies already returned.
	 */
	public static Object wrap(Object obj, String tag) {
		Object proxy = null;
		if (obj == null) {
			return proxy;
		}
		switch(sGlobalTraceMode) {
		case NONE:
		default:
			proxy = obj;
			break;
		case TERSE:
			proxy = TraceProxy.newProxy(obj, tag, false);
			break;
		case VERBOSE:
			proxy = TraceProxy.newProxy(obj, tag, true);
			break;
		case INSTRUMENT:
			proxy = new InstrumentationProxy(obj).getProxy();
			break;
		case INSTRUMENT_AND_TERSE:
			proxy = new TraceProxy(new InstrumentationProxy(obj), tag, false).getProxy();
			break;
		case INSTRUMENT_AND_VERBOSE:
			proxy = new TraceProxy(new InstrumentationProxy(obj), tag, true).getProxy();
			break;
		}
		return proxy;		
	}
}
