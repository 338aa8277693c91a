package com.pv.twonky.localserver;

import com.pv.util.TextUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Exposes the settings for a specific local server.
 */
public class LocalServerSettings implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private final EnumMap mOptions;
	/**
	 * A view of mOptions that cannot be modified. It shows later changes to mOptions but rejects
	 * writes.
	 */
	private final Map mReadOnlyOptions;
	
	public LocalServerSettings()
	{
		mOptions = new EnumMap(LocalServerOption.class);
		mReadOnlyOptions = Collections.unmodifiableMap(mOptions);
	}
	
	public LocalServerSettings(String friendlyName, ServerLanguage language, ShareSettings shareSettings)
	{
		this();
		setFriendlyName(friendlyName);
		setServerLanguage(language);
		setShareSettings(shareSettings);
	}
	
	public String getFriendlyName()
	{
		return((String) mOptions.get(LocalServerOption.FRIENDLY_NAME));
	}
	
	public String getOption(LocalServerOption option)
	{
		return((String) mOptions.get(option));
	}
	
	/**
	 * Returns the LocalServerOption at the specified location in the collection of keys
	 * @param location Location of option key to retrieve
	 * @return LocalServerOption at the specified index
	 */
	public LocalServerOption getOptionKey(int location)
	{
		if (location < 0)
		{
			throw new IndexOutOfBoundsException();
		}
		
		// count starts at -1 because it is pre-incremented before each index.
		int count = -1;
		// The number of present keys still to pass. The +1 makes the loop stop on the key that is
		// wanted.
		int location1 = location + 1;
		
		// Walks values() in declaration order and counts only the options that are set. If only
		// LANGUAGE and FRIENDLY_NAME are set, location 0 gives LANGUAGE and 1 gives FRIENDLY_NAME.
		// A location at or past optionCount() runs off the end of values() and throws
		// ArrayIndexOutOfBoundsException.
		while (location1 > 0)
		{
			if (mOptions.containsKey(LocalServerOption.values()[++count]))
			{
				location1--;
			}
		}
		
		return(LocalServerOption.values()[count]);
	}
	
	public Map getOptionMap()
	{
		return(mReadOnlyOptions);
	}
	
	/**
	 * Returns the option value associated with the specified option location
	 * @param location Location of option value to retrieve
	 * @return Option value at the specified location
	 */
	public String getOptionValue(int location)
	{
		return(getOption(getOptionKey(location)));
	}
	
	public ServerLanguage getServerLanguage()
	{
		String lang = (String) mOptions.get(LocalServerOption.LANGUAGE);
		// Returns null when no language is stored.
		return(ServerLanguage.getServerLanguage(lang));
	}
	
	public ShareSettings getShareSettings()
	{
		String shares = (String) mOptions.get(LocalServerOption.CONTENT_DIRECTORY);
		// Each call parses a new ShareSettings from the stored string. Changes to it are not
		// stored until setShareSettings is called.
		return(shares == null ? null : new ShareSettings(shares));
	}
	
	/**
	 * Returns the number of options present in this settings object
	 * @return Number of options in this settings object
	 */
	public int optionCount()
	{
		return(mOptions.size());
	}
	
	public void setFriendlyName(String friendlyName)
	{
		// A null or empty name removes the option instead of storing it.
		if (TextUtils.isEmpty(friendlyName))
		{
			mOptions.remove(LocalServerOption.FRIENDLY_NAME);
		}
		else
		{
			mOptions.put(LocalServerOption.FRIENDLY_NAME, friendlyName);
		}
	}
	
	public void setOption(LocalServerOption option, String value)
	{
		if (option == null)
		{
			throw new NullPointerException();
		}
		else if (value == null)
		{
			mOptions.remove(option);
		}
		else
		{
			mOptions.put(option, value);
		}
	}
	
	public void setServerLanguage(ServerLanguage language)
	{
		if (language == null)
		{
			mOptions.remove(LocalServerOption.LANGUAGE);
		}
		else
		{
			mOptions.put(LocalServerOption.LANGUAGE, language.toString());
		}
	}
	
	public void setShareSettings(ShareSettings shareSettings)
	{
		if (shareSettings == null)
		{
			mOptions.remove(LocalServerOption.CONTENT_DIRECTORY);
		}
		else
		{
			mOptions.put(LocalServerOption.CONTENT_DIRECTORY, shareSettings.toString());
		}
	}
}
