/*
 * Pulls a delimited header section out of a content file and then extracts single fields from that
 * section. FindDrmHeader streams the file in fixed-size chunks until it finds the end marker after
 * the start marker. FindTagElement slices the text between an opening and a closing marker. Each
 * public Retrieve method reads and scans the file again through FindDrmHeader, so calling several
 * of them scans the file several times. These methods report every failure by logging and
 * returning null instead of throwing.
 */
package com.pv.playready;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;

public class PVDRMHeaderUtility{

   private static String TAG = "DRMHeaderUtility";
   /**
    * This is the number of chars requested per read call.
    */
   private static int NUM_BYTES_READ = 512;

   /*
    * This function reads the file and identifies the DRM header
    */
   private String FindDrmHeader(
      String mFileName)
   {
      int mEndFlag = 0;
      StringBuffer mTmpBuffer = new StringBuffer("");
      String DrmHeader = null;
      char mBeginTag[] = {};
      char mEndTag[] = {};
      int mStart = 0;
      int mEnd = 0;

      final String START_TAG = new String(mBeginTag);
      final String END_TAG = new String(mEndTag);

      Log.d(TAG,"\n FindDrmHeader : Read content file and search for tags - "+mFileName);

      /*
       * You can tweak the size of the buffer for better performance
       */
      try
      {
         BufferedReader mIn;

         // The reader is opened inside the try, so a missing or unreadable file is logged by the
         // catch below and the method returns null.
         mIn = new BufferedReader(new FileReader(mFileName));

         char sTmpBuffer[] = new char[NUM_BYTES_READ];

         while(true)
         {
            int numChars = 0;

            Log.d(TAG,"FindDrmHeader : Reading 512 bytes\n");
            numChars = mIn.read(sTmpBuffer);

            if(numChars == -1)
                break;

            // Chunks are appended to one growing buffer, so a marker split across two reads is
            // still found on a later pass.
            mTmpBuffer.append( String.valueOf(sTmpBuffer,0,numChars) );

            // this is to keep track whether the buffer contains the start pattern and the end pattern
            Log.d(TAG,"FindDrmHeader : Find the start point and end point of tag\n");
            // The start marker is searched for only until it has been located, and its position
            // then stays fixed for later chunks.
            if( mStart <= 0)
            {
               mStart = mTmpBuffer.indexOf(START_TAG);
            }

            if( mStart > 0)
            {
               // The end marker is searched for only from the start position onward, so an earlier
               // end marker cannot be paired with the start.
               mEnd = mTmpBuffer.indexOf( END_TAG, mStart);
            }

            if( mEnd > 0 )
            {
               mEndFlag = 1;
               // The result excludes the start marker itself and ends just before the end marker.
               // For example, if the start marker of length 5 is at index 10 and the end marker is
               // at index 40, the result covers chars 15 through 39.
               DrmHeader = mTmpBuffer.substring(mStart + START_TAG.length(), mEnd);
            }
            else
            {
               sTmpBuffer = new char[NUM_BYTES_READ];
            }

            if( mEndFlag == 1 )
            {
               break;
            }
         }
         mIn.close();
      }
      catch(Exception e)
      {
         Log.e( TAG,"\nFindDrmHeader :: IO exception!!!\n");
      }

      // The result is null unless both markers were found before end of file or an exception.
      return DrmHeader;
   }

   /*
    * This function takes DRM header and identifies the specified tag information
    */
   private String FindTagElement(
      String mDrmHeader,
      char mTagType[],
      char mClosingTagType[])
   {
      int mBegin= 0;
      int mEnd= 0;
      String tag_element = null;
      Log.d(TAG, "FindTagElement In\n");

      // Only the first occurrence of the opening marker is used.
      mBegin = mDrmHeader.indexOf(new String(mTagType));
      Log.d(TAG,"\nFindTagElement :: header = \n"+mDrmHeader);
      Log.d(TAG,"\nFindTagElement :: got the start point = "+mBegin+" with start tag = "+ new String(mTagType));

      mEnd = mDrmHeader.indexOf( new String(mClosingTagType),mBegin);
      Log.d(TAG,"\nFindTagElement :: got the end point = "+mEnd);

      // If the closing marker is absent, mEnd is -1 and substring throws
      // StringIndexOutOfBoundsException, which RetrieveKID, RetrieveLA_URL and RetrieveLUI_URL
      // catch.
      tag_element = mDrmHeader.substring(mBegin + new String(mTagType).length(), mEnd);
      Log.d(TAG,"\nFindTagElement :: got the tag element \n");

      return tag_element;
   }

   /*
    * This function reads the file and returns its DRM header
    */
   public String RetrieveDrmHeader(
      String mFileName)
   {
      String   mDrmHeader = null;

      Log.d(TAG, "RetrieveDrmHeader In\n");

      try
      {
         mDrmHeader = FindDrmHeader(mFileName);
         // When FindDrmHeader returns null, the length call here throws NullPointerException; the
         // catch absorbs it, so the method still returns null.
         Log.d(TAG,"RetrieveDrmHeader : Determined the header of length = \n" +  mDrmHeader.length());
      }
      catch(Exception e)
      {
         Log.e( TAG,"\nRetrieveDrmHeader :: IO exception!!!\n");
      }

      return mDrmHeader;
   }

   /*
    * This function returns the Key ID information from the parsed DRM header
    */
   public String RetrieveKID(
      String mFileName)
   {
      String   mDrmHeader = null;
      String mKID = null;

      Log.d(TAG, "RetrieveKID In\n");

      char mBeginTag[] = {};
      char mEndTag[] = {};

      try
      {
         mDrmHeader = FindDrmHeader(mFileName);
      }
      catch(Exception e)
      {
          Log.e( TAG,"\nRetrieveDrmHeader :: IO exception!!!\n");
      }

      // A null header means the markers were not found or the read failed, and in that case no
      // field extraction is attempted.
      if(mDrmHeader == null)
      {
         Log.e( TAG,"\nRetrieveKID :: It is not drm content!!!\n");
      }
      else
      {
         try
         {
            mKID = FindTagElement(mDrmHeader, mBeginTag,mEndTag);
         }
         catch(StringIndexOutOfBoundsException e)
         {
             Log.e( TAG,"\nRetrieveKID :: StringIndexOutOFBound exception!!!\n");
         }
      }

      return mKID;
   }

   /*
    * This function returns the license acquisition URL from the parsed DRM header
    */
   public String RetrieveLA_URL(
      String mFileName)
   {
      String mDrmHeader = null;
      char mBeginTag[] = {};
      char mEndTag[] = {};
      String mLA_URL = null;

      Log.d(TAG, "RetrieveLA_URL In\n");

      try
      {
         mDrmHeader = FindDrmHeader(mFileName);

         // The null check sits inside the try, so a missing header and a failed slice both end
         // with mLA_URL left null.
         if(mDrmHeader == null)
         {
            Log.e( TAG,"\nRetrieveKID :: It is not drm content!!!\n");
         }
         else
         {
            mLA_URL = FindTagElement(mDrmHeader, mBeginTag,mEndTag);
         }
      }
      catch(StringIndexOutOfBoundsException e)
      {
          Log.e( TAG,"\nRetrieveLA_URL :: StringIndexOutOFBound exception!!!\n");
      }
      catch(Exception e)
      {
          Log.e( TAG,"\nRetrieveLA_URL :: IO exception!!!\n");
      }

      return mLA_URL;
   }

   /*
    * This function returns the LUI URL from the parsed DRM header
    */
   public String RetrieveLUI_URL(
      String mFileName)
   {

      String Drm_Header = null;
      char mBeginTag[] = {};
      char mEndTag[] = {};
      String mLUI_URL = null;

      Log.d(TAG, "RetrieveLUI_URL In\n");

      try
      {
         // There is no null check here; a null header makes FindTagElement throw, and the general
         // catch turns that into a null result.
         Drm_Header = FindDrmHeader(mFileName);
         mLUI_URL = FindTagElement(Drm_Header, mBeginTag,mEndTag);
      }
      catch(StringIndexOutOfBoundsException e)
      {
          Log.e( TAG,"\nRetrieveLUI_URL :: StringIndexOutOFBound exception!!!\n");
      }
      catch(Exception e)
      {
          Log.e( TAG,"\nRetrieveLUI_URL :: IO exception!!!\n");
      }

      return mLUI_URL;
   }
}
