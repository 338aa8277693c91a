package com.pv.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Convenience class for dealing with listeners (or any type of observer) -
 * especially when there may be several running in different threads
 * simultaneously. Access to add(), remove(), etc. is made thread safe with
 * synchronized(), while invoking is done separate and parallel to other
 * activities. However, it also avoids the explicit invoking of the methods (you
 * no longer have to name the method you are calling) and allows the notifier
 * and the listeners to be implemented in different classes.
 * 
 * To use: 1. Create an interface for the listeners (a single function, however
 * many parameters is typical). 2. Create an ObserverSet to manage the listeners
 * (it can be created with a dynamic proxy to avoid explicit calling). The
 * notifying code then calls invokeForAll() with the call code.
 * 
 */
public class ObserverSet implements Set {
	/**
	 * Tag for warnings logged when a listener call throws.
	 */
	private static final String TAG = "ObserverSet";
	
	/**
	 * Used by ObserverSet.invokeForAll<br>
	 * Callback for each registered listener.<br>
	 */
	public interface Callback {
		/**
		 * Called for each registered listener.
		 * 
		 * @see ObserverSet#invokeForAll
		 * @see ObserverSet#invokeOnUiThread
		 * @param listener
		 *            the registered listener to call on
		 * @throws InvocationTargetException
		 */
		public void execute(final Object listener)
				throws IllegalAccessException, InvocationTargetException;
	}

	/**
	 * Replays one reflected method with a fixed argument array on each listener. The array is kept
	 * as given, so changes to it before a queued call runs show up in that call.
	 */
	static public class InvocationCallback implements Callback {
		private Method mMethod;
		private Object[] mArgs;

		public InvocationCallback(final Method method, final Object[] args) {
			mMethod = method;
			mArgs = args;
		}

		/* (non-Javadoc)
		 * @see com.pv.util.ObserverSet.Callback#execute(java.lang.Object)
		 */
		@Override
		public void execute(final Object listener)
				throws IllegalAccessException, InvocationTargetException {
			// Exceptions thrown here reach invokeForAll(), which logs them and goes on with the
			// next listener.
			mMethod.invoke(listener, mArgs);
		}
	}

	private boolean mClosed;
	/**
	 * Copy-on-write so invokeForAll() and iterator() walk a snapshot without locking. Listeners
	 * added or removed during a notification do not change that pass. This list is also the lock
	 * for every change to either list.
	 */
	List mListeners = new CopyOnWriteArrayList();
	private Class mListenerClass;

	private Object mProxy;

	/**
	 * Guarded by the mListeners monitor. Each special listener is also held in mListeners.
	 */
	private List mSpecialListeners = new ArrayList();

	/**
	 * Constructs the ObserverSet.
	 * 
	 * @param listenerClass
	 *            the listener interface for the underlying call
	 */
	public ObserverSet(final Class listenerClass) {
		// Rejected here so that isInstance() and proxy creation never see null.
		if (listenerClass == null) {
			throw new NullPointerException();
		}
		mListenerClass = listenerClass;
	}

	/**
	 * Constructs the ObserverSet.
	 * 
	 * @param listenerClass
	 *            the listener interface for the underlying call
	 * @param invokeOnUiThread
	 *            set to true if called methods should run on the UI thread.
	 */
	public ObserverSet(final Class listenerClass,
			final boolean invokeOnUiThread) {
		this(listenerClass);
		if (invokeOnUiThread){
			// Calls on this proxy are posted to the UI thread and return at once. Because mProxy
			// is set here, proxy() returns this proxy instead of building the synchronous one.
			mProxy = Proxy.newProxyInstance(mListenerClass.getClassLoader(),
					new Class[] { mListenerClass }, new InvocationHandler() {

						@Override
						public Object invoke(Object proxy, final Method method,
								final Object[] args) {
							invokeOnUiThread(new InvocationCallback(method, args));
							// The listeners have not run yet, so the caller gets the default for
							// the return type and real results are dropped.
							return DynamicProxy.getDefaultValue(method.getReturnType());
						}
					});
		}
	}

	/**
	 * Adds a listener to the ObserverSet.
	 * 
	 * Listener will be called until removed or the ObserverSet is cleared.
	 * 
	 * @param listener
	 *            the listener to add
	 */
	@Override
	public boolean add(final Object listener) {
		boolean added = false;
		if (listener == null) {
			throw new NullPointerException();
		}
		// Only instances of the listener interface are accepted, so methods reflected from that
		// interface can be invoked on every entry.
		if (!mListenerClass.isInstance(listener)) {
			throw new ClassCastException();
		}
		synchronized (mListeners) {
			// After close() nothing is added and false is returned.
			if (!mClosed) {
				boolean doAdd = true;
				// Duplicates are found by identity (==), not equals().
				for (int i = mListeners.size(); --i >= 0;) {
					if (mListeners.get(i) == listener) {
						doAdd = false;
						break;
					}
				}
				if (doAdd) {
					mListeners.add(listener);
                    // The hook runs only on the change from empty to one listener, while the lock
                    // is held.
                    if (mListeners.size() == 1) {
                    	installListener();
                    }
					added = true;
				}
			}
		}
		return added;
	}
	
	/* (non-Javadoc)
	 * @see java.util.Set#addAll(java.util.Collection)
	 */
	@Override
	public boolean addAll(final Collection collection) {
		boolean added = false;
		for (Iterator iter = collection.iterator(); iter.hasNext();) {
			if (add(iter.next())){
				added = true;
			}
		}
		return added;
	}

	/**
	 * Adds a special listener to the ObserverSet.<br>
	 * 
	 * Special listeners are additionally added so they can be distinguished
	 * from normal listeners. It may be important that a special listener is
	 * called when all others are removed. Be aware that the {@link #remove(Object)} method
	 * does not differentiate between normal and special listeners - it removes both.
	 * 
	 * @param listener
	 *            the listener to add
	 */
	public void addSpecial(Object listener) {
		// One lock covers both lists so they change together; add() takes the same monitor again,
		// which is allowed.
		synchronized (mListeners) {
			add(listener);
			for(int i = mSpecialListeners.size(); --i >= 0; ) {
				if(mSpecialListeners.get(i) == listener) {
					return; 
				}
			}
			mSpecialListeners.add(listener);
		}
	}

	/**
	 * Convenience function to remove all but the special listeners.<br>
	 * 
	 * Notes: The listeners are removed, they are not called so any final action
	 * should be done before calling this function.
	 */
	public void clear() {
		synchronized (mListeners) {
			if (!mClosed && !mListeners.isEmpty()) {
				// Leaves only the special listeners; the uninstall hook runs only if nothing is
				// left.
				mListeners.retainAll(mSpecialListeners);
				if (mListeners.isEmpty()) {
                    uninstallListener();
                }
			}
		}
	}

	/**
	 * Completely clear the ObserverSet, including special listeners, and close it.
	 * 
	 * {@link #add(Object)} will fail if called after this. {@link #clear()} will clear but not
	 * close the ObserverSet
	 */
	public void close(boolean callListeners) {
		// Special listeners are dropped first. With callListeners true, clear() then empties the
		// list and runs uninstallListener(). With false, the list is emptied without that hook.
		synchronized (mListeners) {
			mSpecialListeners.clear();
			if(callListeners) {
				clear();
			}
			mListeners.clear();
			mClosed = true;
		}
	}

	/* (non-Javadoc)
	 * @see java.util.Set#contains(java.lang.Object)
	 */
	@Override
	public boolean contains(final Object listener) {
		synchronized (mListeners) {
			// Identity match, the same rule add() uses.
			for (Object element : mListeners){
				if (element == listener){
					return true;
				}
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see java.util.Set#containsAll(java.util.Collection)
	 */
	@Override
	public boolean containsAll(final Collection collection) {
		synchronized (mListeners) {
			for (Object element : collection){
				if (!contains(element)){
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Called with the lock held when the first listener is added. Subclasses override it.
	 */
	protected void installListener() {}

	/**
	 * Invoke all listeners on the current thread.
	 * 
	 * Each listener is called in a try/catch
	 * 
	 * @param callback
	 *            the function to make a call on the listener
	 */
	public void invokeForAll(Callback callback) {
		// No lock is taken. A listener that throws is logged and does not stop the rest.
		for (Object listener : mListeners) {
			try {
				callback.execute(listener);
			} catch (Exception e) {
				Log.w(TAG, "exception in callback", e);
			}
		}
	}

	/**
	 * Invoke all listeners on the UI thread.<br>
	 * 
	 * This method returns immediately and simply posts a Runnable to call
	 * {@link #invokeForAll(Callback)} on the UI thread. The listeners may be
	 * called asynchronously after this returns and before you get another
	 * message.
	 * 
	 * Note that the parameters to the listener call are the current values of
	 * those passed into the function - however if they change before the
	 * asynchronous call is actually made, the new values will be passed.
	 * 
	 * @param callback
	 *            the function to make a call on the listener
	 */
	public void invokeOnUiThread(final Callback callback) {
		// Emptiness is checked only when posting. The posted pass reads the list when it runs, so
		// it includes listeners added in between.
		if (!mListeners.isEmpty()) {
			ThreadUtils.runOnUiThread(new Runnable() {
				public void run() {
					invokeForAll(callback);
				}
			}, false);
		}
	}

	/* (non-Javadoc)
	 * @see java.util.Set#isEmpty()
	 */
	@Override
	public boolean isEmpty() {
		return mListeners.isEmpty();
	}

	/* (non-Javadoc)
	 * @see java.util.Set#iterator()
	 */
	@Override
	public Iterator iterator() {
		// Snapshot iterator; its remove() is unsupported, so changes must go through this class.
		return mListeners.iterator();
	}

	/**
	 * De-referencing dynamic proxy.
	 */
	protected InvocationHandler newInvocationHandler() {
		// Calls every listener on the calling thread and logs failures one by one.
		return new InvocationHandler() {

			@SuppressWarnings("synthetic-access")
			public Object invoke(final Object proxy, final Method method,
					final Object[] args) {
				for (Object listener : mListeners) {
					try {
						method.invoke(listener, args);
					} catch (Exception e) {
						Log.w(TAG, "exception in callback", e);
					}
				}
				return DynamicProxy.getDefaultValue(method.getReturnType());
			}
		};
	}

	/**
	 * Creates and returns a dynamic proxy that de-references the listener (and
	 * makes the actual calls).
	 * 
	 * Notes: The proxy is the implementation of the listener class specified in
	 * the constructor. The same proxy is returned every time the method is called.
	 * 
	 * @return the dynamic proxy that must be cast into the listener class.
	 */
	public Object proxy() {
		// Built once and then reused.
		if (mProxy == null) {
			mProxy = Proxy.newProxyInstance(mListenerClass.getClassLoader(),
					new Class[] { mListenerClass }, newInvocationHandler());
		}
		return mProxy;
	}

	/* (non-Javadoc)
	 * @see java.util.Set#remove(java.lang.Object)
	 */
	@Override
	public boolean remove(final Object listener) {
		boolean removed = false;
		synchronized (mListeners) {
			if (!mClosed) {
				// Any special entry is dropped too, so remove() always undoes addSpecial().
				for (int i = mSpecialListeners.size(); --i >= 0;) {
					if (mSpecialListeners.get(i) == listener) {
						mSpecialListeners.remove(i);
					}
				}
				// add() prevents duplicates, so stopping at the first match removes the only copy.
				for (int i = mListeners.size(); --i >= 0;) {
					if (mListeners.get(i) == listener) {
						mListeners.remove(i);
						if (mListeners.isEmpty()) {
		                    uninstallListener();
		                }
						removed = true;
						break;
					}
				}
			}
		}
		return removed;
	}
	
	/* (non-Javadoc)
	 * @see java.util.Set#removeAll(java.util.Collection)
	 */
	@Override
	public boolean removeAll(final Collection collection) {
		boolean removed = false;
		synchronized (mListeners) {
			for (Object element : collection){
				if (remove(element)){
					removed = true;
				}
			}
		}
		return removed;
	}

	/* (non-Javadoc)
	 * @see java.util.Set#retainAll(java.util.Collection)
	 */
	@Override
	public boolean retainAll(final Collection collection) {
		boolean removed = false;
		synchronized (mListeners) {
			// Walks backwards so each remove() shifts only entries already visited.
			for (int i = mListeners.size(); --i >= 0;){
				Object listener = mListeners.get(i);
				boolean found = false;
				for (Object element : collection){
					if (element == listener){
						found = true;
						break;
					}
				}
				// Special listeners survive even when missing from the collection.
				if (!found){
					for (Object element : mSpecialListeners){
						if (element == listener){
							found = true;
							break;
						}
					}
					if (!found){
						// remove() re-enters the lock this thread already holds.
						remove(listener);
						removed = true;
					}
				}
			}
		}
		return removed;
	}

	/* (non-Javadoc)
	 * @see java.util.Set#size()
	 */
	@Override
	public int size() {
		return mListeners.size();
	}

	/* (non-Javadoc)
	 * @see java.util.Set#toArray()
	 */
	@Override
	public Object[] toArray() {
		return mListeners.toArray();
	}

	/* (non-Javadoc)
	 * @see java.util.Set#toArray(java.lang.Object[])
	 */
	@Override
	public Object[] toArray(final Object[] outArray) {
		return mListeners.toArray(outArray);
	}

	/**
	 * Called with the lock held when the last listener is removed.
	 */
	protected void uninstallListener() {}

}
