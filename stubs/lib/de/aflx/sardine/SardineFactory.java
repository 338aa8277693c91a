/*
 * Stand-in for de.aflx.sardine's SardineFactory (see Sardine): a client for one account.
 */
package de.aflx.sardine;

import de.aflx.sardine.impl.SardineImpl;

public class SardineFactory {
	public static Sardine begin(String username, String password) {
		return new SardineImpl(username, password);
	}
}
