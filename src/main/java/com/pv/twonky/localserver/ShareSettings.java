/*
 * Holds an ordered list of shares and converts it to and from a comma-separated string, which
 * LocalServerSettings stores under the content directory option. Each share is kept as a flag
 * prefix followed by a path. Share reads its music, video and picture flags from that prefix on
 * every query. Each setter recomputes the prefix from the current flags with one value changed,
 * then appends the path parsed back out of the old string.
 */
package com.pv.twonky.localserver;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents the combination of shared directories on a local server. A local server may contain one or more shared
 * directories, which may be any combination of local directories and/or virtual directories.
 */
public class ShareSettings implements Serializable
{
	private static final long serialVersionUID = -358091826398790272L;
	
	static final String SHARE_DELIMITER = ",";
	
	private ArrayList mShares = new ArrayList();
	
	public ShareSettings()
	{
	}
	
	public ShareSettings(String shares)
	{
		// A null or empty string gives no shares. Otherwise each comma-separated piece becomes one
		// Share, so "+M|/a,+P|/b" gives two shares.
		if (shares != null && shares.length() > 0)
		{
			String[] shareArray = shares.split(SHARE_DELIMITER);
			for (String shareString : shareArray) mShares.add(new Share(shareString));
		}
	}
	
	public Share addShare(String dir, boolean shareMusic, boolean shareVideos, boolean sharePictures)
	{
		// Stays null, and nothing is added, when dir is null or does not exist on the local file
		// system.
		Share share = null;
		
		/**
		 * Shares must point to existing local paths
		 */
		if (dir != null && new File(dir).exists())
		{
			share = new Share(dir, shareMusic, shareVideos, sharePictures);
			mShares.add(share);
		}
		
		return(share);
	}
	
	public boolean areAllPicturesShared()
	{
		boolean sharesPictures = false;
		
		// An empty list reports false rather than true. Otherwise any one share without pictures
		// makes the result false.
		if (mShares.size() != 0)
		{
			sharesPictures = true;
			
			for (Iterator it = mShares.iterator(); it.hasNext(); )
			{
				Share share = (Share) it.next();
				
				if (!share.arePicturesShared())
				{
					sharesPictures = false;
					break;
				}
			}
		}
		
		return(sharesPictures);
	}
	
	public boolean areAllVideosShared()
	{
		boolean sharesVideo = false;
		
		// Same rule as areAllPicturesShared, applied to video. isAllMusicShared below follows it
		// for music.
		if (mShares.size() != 0)
		{
			sharesVideo = true;
			
			for (Iterator it = mShares.iterator(); it.hasNext(); )
			{
				Share share = (Share) it.next();
				
				if (!share.areVideosShared())
				{
					sharesVideo = false;
					break;
				}
			}
		}
		
		return(sharesVideo);
	}
	
	public Share getShare(int index)
	{
		return((Share) mShares.get(index));
	}
	
	public int getShareCount()
	{
		return(mShares.size());
	}
	
	public boolean isAllMusicShared()
	{
		boolean sharesMusic = false;
		
		if (mShares.size() != 0)
		{
			sharesMusic = true;
			
			for (Iterator it = mShares.iterator(); it.hasNext(); )
			{
				Share share = (Share) it.next();
				
				if (!share.isMusicShared())
				{
					sharesMusic = false;
					break;
				}
			}
		}
		
		return(sharesMusic);
	}
	
	public void removeAllShares()
	{
		mShares.clear();
	}
	
	public void removeShare(int index)
	{
		mShares.remove(index);
	}
	
	public boolean removeShare(String dir)
	{
		boolean shareRemoved = false;
		
		for (Iterator it = mShares.iterator(); it.hasNext(); )
		{
			Share share = (Share) it.next();
			// Compares the parsed path exactly and removes only the first match. The loop breaks
			// right after the removal, so the iterator is never advanced over the modified list.
			if (share.getPath().equals(dir))
			{
				mShares.remove(share);
				shareRemoved = true;
				break;
			}
		}
		
		return(shareRemoved);
	}
	
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		
		for (int i = 0, shareCount = 0; i < mShares.size(); i++)
		{
			Share share = (Share) mShares.get(i);
			
			// Puts a comma before every share except the first, which is the format the String
			// constructor splits on.
			if (shareCount++ > 0)
			{
				builder.append(SHARE_DELIMITER);
			}
			
			builder.append(share.toString());
		}
		
		return(builder.toString());
	}
	
	/**
	 * Represents a share on a local server
	 */
	public static class Share implements Serializable
	{
		private static final long serialVersionUID = 1L;
		
		/**
		 * Flag prefixes each end in the | separator. An uppercase letter names the one included
		 * type or all types, a lowercase letter names the one excluded type, and "-|" means
		 * nothing is shared.
		 */
		private static final String EXCLUDE_MUSIC = "+m|";
		private static final String EXCLUDE_PICTURES = "+p|";
		private static final String EXCLUDE_VIDEOS = "+v|";
		private static final String INCLUDE_ALL = "+A|";
		private static final String INCLUDE_MUSIC = "+M|";
		private static final String INCLUDE_PICTURES = "+P|";
		private static final String INCLUDE_VIDEOS = "+V|";
		private static final String NO_SHARES = "-|";
		
		/**
		 * The | is escaped because split takes a regular expression, in which a bare | would match
		 * empty strings.
		 */
		private static final String SHARE_SPLIT_REGEX = "\\|";
		
		private String mShareString;
		
		Share(String shareString)
		{
			/**
			 * Only the part before the first delimiter is kept
			 */
			if (shareString != null && shareString.length() > 0)
			{
				String[] shareParts = shareString.split(SHARE_DELIMITER);
				if (shareParts.length > 0) mShareString = shareParts[0];
			}
		}
		
		public Share(String dir, boolean shareMusic, boolean shareVideos, boolean sharePictures)
		{
			String shareFlags = getShareFlags(shareMusic, shareVideos, sharePictures);
			
			/**
			 * Shares must point to existing local paths
			 */
			if (dir != null && new File(dir).exists())
			{
				// When the path does not exist, mShareString stays null and toString returns null.
				mShareString = shareFlags + dir;
			}
		}
		
		private String getShareFlags(boolean shareMusic, boolean shareVideos, boolean sharePictures)
		{
			String flags = null;
			
			// Each of the eight flag combinations maps to exactly one prefix. For example, music
			// and pictures without videos gives "+v|".
			if (shareMusic && shareVideos && sharePictures)
			{
				flags = INCLUDE_ALL;
			}
			else if (shareMusic && !shareVideos && !sharePictures)
			{
				flags = INCLUDE_MUSIC;
			}
			else if (!shareMusic && shareVideos && !sharePictures)
			{
				flags = INCLUDE_VIDEOS;
			}
			else if (!shareMusic && !shareVideos && sharePictures)
			{
				flags = INCLUDE_PICTURES;
			}
			else if (!shareMusic && shareVideos && sharePictures)
			{
				flags = EXCLUDE_MUSIC;
			}
			else if (shareMusic && !shareVideos && sharePictures)
			{
				flags = EXCLUDE_VIDEOS;
			}
			else if (shareMusic && shareVideos && !sharePictures)
			{
				flags = EXCLUDE_PICTURES;
			}
			else
			{
				flags = NO_SHARES;
			}
			
			return(flags);
		}
		
		public boolean arePicturesShared()
		{
			// True for the four prefixes that include pictures, while "-|", "+M|", "+V|" and "+p|"
			// give false. Throws if mShareString is null.
			return(mShareString.startsWith(INCLUDE_ALL) || mShareString.startsWith(INCLUDE_PICTURES) ||
				   mShareString.startsWith(EXCLUDE_VIDEOS) || mShareString.startsWith(EXCLUDE_MUSIC));
		}
		
		public boolean areVideosShared()
		{
			return(mShareString.startsWith(INCLUDE_ALL) || mShareString.startsWith(INCLUDE_VIDEOS) ||
				   mShareString.startsWith(EXCLUDE_MUSIC) || mShareString.startsWith(EXCLUDE_PICTURES));
		}
		
		public String getPath()
		{
			String path = null;
			
			if (mShareString != null)
			{
				// Takes the segment after the last |. For example, "+A|/media" splits into "+A"
				// and "/media", and "/media" is returned.
				String[] shareParts = mShareString.split(SHARE_SPLIT_REGEX);
				if (shareParts.length > 0) path = shareParts[shareParts.length - 1];
			}
			
			return(path);
		}
		
		public boolean isMusicShared()
		{
			return(mShareString.startsWith(INCLUDE_ALL) || mShareString.startsWith(INCLUDE_MUSIC) ||
				   mShareString.startsWith(EXCLUDE_VIDEOS) || mShareString.startsWith(EXCLUDE_PICTURES));
		}
		
		/**
		 * Attempts to update a share's path. The path must exist locally.
		 * 
		 * @param path A local path
		 * @return True if path was successfully set, otherwise false
		 */
		public boolean setPath(String path)
		{
			boolean pathSet = false;
			
			/**
			 * Shares must point to existing local paths
			 */
			if (path != null && new File(path).exists())
			{
				// Keeps the current three flags and replaces only the path. A missing path leaves
				// the share unchanged and returns false.
				String shareFlags = getShareFlags(isMusicShared(), areVideosShared(), arePicturesShared());
				mShareString = shareFlags + path;
				pathSet = true;
			}
			
			return(pathSet);
		}
		
		public void shareMusic(boolean share)
		{
			// Rebuilds the string from the other two current flags plus the new one, so
			// "+A|/media" with shareMusic(false) becomes "+m|/media". getPath reads the old string
			// before the assignment replaces it.
			String shareFlags = getShareFlags(share, areVideosShared(), arePicturesShared());
			mShareString = shareFlags + getPath();
		}
		
		public void sharePictures(boolean share)
		{
			String shareFlags = getShareFlags(isMusicShared(), areVideosShared(), share);
			mShareString = shareFlags + getPath();
		}
		
		public void shareVideos(boolean share)
		{
			String shareFlags = getShareFlags(isMusicShared(), share, arePicturesShared());
			mShareString = shareFlags + getPath();
		}
		
		public String toString()
		{
			return(mShareString);
		}
	}
}
