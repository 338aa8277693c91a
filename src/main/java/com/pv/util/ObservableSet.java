/*
 * Wraps a caller-supplied set and reports each element that is actually added or removed to
 * registered listeners, through a proxy from its observer set. Mutating methods run under the lock
 * on this and notify listeners while holding it, while reads go straight to the wrapped set
 * without locking. Listeners are registered through the set returned by observers().
 */
package com.pv.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class ObservableSet implements Set {

	private ObserverSet	mObservers	= new ObserverSet (Listener.class);
	private Set			mSet;

	public ObservableSet (Set toAdd) {
		if (toAdd == null) {
			throw new NullPointerException ();
		}
		mSet = toAdd;
	}

	public boolean add (Object object) {
		synchronized (this) {
			// Listeners fire only when the set really changed, so adding a duplicate is silent.
			boolean sizeChanged = mSet.add (object);
			if (sizeChanged) {
				Listener proxy = (Listener) mObservers.proxy ();
				proxy.onAdded (this, object);
			}
			return sizeChanged;
		}
	}

	public boolean addAll (Collection collection) {
		boolean sizeChanged = false;
		// Goes through add so every new element fires its own onAdded.
		for (Object obj : collection) {
			sizeChanged |= add (obj);
		}
		return sizeChanged;
	}

	public void clear () {
		synchronized (this) {
			// Takes a snapshot before clearing so that every removed element can still be
			// reported.
			Object[] objects = mSet.toArray ();
			mSet.clear ();
			for (Object obj : objects) {
				Listener proxy = (Listener) mObservers.proxy ();
				proxy.onRemoved (this, obj);
			}
		}
	}

	public boolean contains (Object object) {
		return mSet.contains (object);
	}

	public boolean containsAll (Collection collection) {
		return mSet.containsAll (collection);
	}

	public boolean isEmpty () {
		return mSet.isEmpty ();
	}

	/**
	 * Changes made through this iterator reach the wrapped set directly and fire no events.
	 */
	public Iterator iterator () {
		return mSet.iterator ();
	}

	public Set observers () {
		return mObservers;
	}

	public boolean remove (Object object) {
		synchronized (this) {
			boolean sizeChanged = mSet.remove (object);
			if (sizeChanged) {
				Listener proxy = (Listener) mObservers.proxy ();
				proxy.onRemoved (this, object);
			}
			return sizeChanged;
		}
	}

	public boolean removeAll (Collection collection) {
		boolean sizeChanged = false;
		for (Object obj : collection) {
			sizeChanged |= remove (obj);
		}
		return sizeChanged;
	}

	public boolean retainAll (Collection collection) {
		boolean sizeChanged = false;
		synchronized (this) {
			// Iterates over a copy so removing elements does not disturb the loop; each removed
			// element fires onRemoved through remove.
			Object[] objects = mSet.toArray ();
			for (Object obj : objects) {
				if (!collection.contains (obj)) {
					remove (obj);
					sizeChanged = true;
				}
			}
		}
		return sizeChanged;
	}

	public int size () {
		return mSet.size ();
	}

	public Object[] toArray () {
		return mSet.toArray ();
	}

	public Object[] toArray (Object[] array) {
		return mSet.toArray (array);
	}

	public interface Listener<T> {

		void onAdded (ObservableSet sender, T object);

		void onRemoved (ObservableSet sender, T object);
	}
}
