/*
 * Interns language codes. Each instance registers itself in a shared map when it is constructed.
 * getServerLanguage returns the registered instance for a code, or creates and registers one, so
 * each code has a single object and identity comparison works.
 */
package com.pv.twonky.localserver;

import com.pv.util.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a language setting for a local server
 */
public class ServerLanguage
{
	/**
	 * Declared before the constants so it is initialised before their constructors register into
	 * it.
	 */
	private static final Map sMap = new HashMap();
	
	public static final ServerLanguage GERMAN = new ServerLanguage("de");
	public static final ServerLanguage ENGLISH = new ServerLanguage("en");
	public static final ServerLanguage SPANISH = new ServerLanguage("es");
	public static final ServerLanguage FRENCH = new ServerLanguage("fr");
	public static final ServerLanguage ITALIAN = new ServerLanguage("it");
	public static final ServerLanguage JAPANESE = new ServerLanguage("ja");
	public static final ServerLanguage DUTCH = new ServerLanguage("nl");
	public static final ServerLanguage RUSSIAN = new ServerLanguage("ru");
	
	private String mLanguageCode;
	
	private ServerLanguage(String languageCode)
	{
		mLanguageCode = languageCode;
		sMap.put(languageCode, this);
	}
	
	public static ServerLanguage getServerLanguage(String languageCode)
	{
		ServerLanguage sl = null;
		
		if (!TextUtils.isEmpty(languageCode))
		{
			synchronized (sMap)
			{
				// Lookup and creation share one lock, so two threads asking for the same new code
				// get the same instance. Null or empty codes skip this and return null.
				if ((sl = (ServerLanguage) sMap.get(languageCode)) == null)
				{
					sl = new ServerLanguage(languageCode);
				}
			}
		}
		
		return(sl);
	}	
	
	public String getLanguageCode()
	{
		return(mLanguageCode);
	}
	
	public String toString()
	{
		return(mLanguageCode);
	}
}
