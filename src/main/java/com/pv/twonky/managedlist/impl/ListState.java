/*
 * Lifecycle states that ManagedListImpl keeps in mListState and tests in its is-methods.
 */
package com.pv.twonky.managedlist.impl;

enum ListState {
		UNINITIALIZED,
		LOADING,
		READY,
		EMPTY,
		ERROR,
		CLOSED;
	}
