/*
 * Decodes one timed text-media sample from a marshalled Parcel byte array into a type, start and
 * end times, and either a decoded string or a Bitmap. The constructor unmarshals the bytes into a
 * pooled Parcel, runs parseParcel over it and recycles the Parcel in a finally block whether
 * parsing succeeds or throws. A false result from parseParcel becomes an IllegalArgumentException,
 * so no half-parsed instance escapes. After construction nothing changes the fields, and the
 * getters only return what parseParcel stored.
 */
package com.pv.pvpcsplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class PVPCSTextMediaData implements PlayerInterface.TextMediaData 
{
    private Parcel mParcel;
    private int mTextMediaType;

    private int mStartTime;
    private int mEndTime;

    private String mTextString;
    private Bitmap mImgBitmap;

    private final static int UTF8_ENCODING=0;
    private final static int UTF16_ENCODING=1;

    public PVPCSTextMediaData(byte [] tm)
    {
        // The Parcel comes from the pool and goes back through the finally block below, even when
        // unmarshall or parseParcel throws.
        mParcel=Parcel.obtain();
        try {
            mParcel.unmarshall(tm,0,tm.length);

            if(!parseParcel())
            {
                throw new IllegalArgumentException("parseParcel() fails");
            }
        } finally {
            mParcel.recycle();
        }
    }

    private boolean parseParcel()
    {
        // Rewinding makes the first read start at the first int, wherever unmarshall left the
        // position.
        mParcel.setDataPosition(0);
        int dataAvaible=mParcel.dataAvail();
        // An empty buffer is rejected before any read, so a zero-length array ends in
        // IllegalArgumentException from the constructor.
        if(dataAvaible==0)
        {
            return false;
        }
        //get common info
        mTextMediaType=mParcel.readInt();
        mStartTime=mParcel.readInt();
        mEndTime=mParcel.readInt();

        // Types other than string and image, such as MEDIA_TYPE_CLEAR, carry only the three header
        // ints; parsing then succeeds with both text and bitmap left null.
        if(mTextMediaType==MEDIA_TYPE_STRING)
        {
            String encoding;
            // Encoding code 0 selects UTF-8 and 1 selects UTF-16; any other value fails the parse
            // before the payload is read.
            int encodingType=mParcel.readInt();
            if(encodingType==UTF8_ENCODING)
            {
                encoding="UTF8";
            }
            else if(encodingType==UTF16_ENCODING)
            {
                encoding="UTF-16";
            }
            else return false;

            // The length is read only to move past it; createByteArray reads its own length prefix
            // before the bytes.
            int dataLen=mParcel.readInt(); //dataLen
            byte[] data=mParcel.createByteArray();

            Reader reader=null;
            try {
                ByteArrayInputStream bi=new ByteArrayInputStream(data);
                reader=new BufferedReader(new InputStreamReader(bi,encoding));

                StringBuffer sb=new StringBuffer();
                int readBytes=0;
                // Reads one char at a time until -1; any decoding or IO exception makes
                // parseParcel return false.
                while((readBytes=reader.read())>-1){
                    sb.append((char)readBytes);
                }
                reader.close();
                mTextString=sb.toString();

                LOG("Parsed TextString: "+mTextString);
            } catch (Exception e) {
                return false;
            }
        }
        else if(mTextMediaType==MEDIA_TYPE_IMAGE)
        {
            // The data type is read only to keep the following reads aligned.
            int dataType=mParcel.readInt(); //dataType

            int dataLen=mParcel.readInt(); //dataLen
            LOG("Parsing TextImg, dataLen:"+dataLen);

            byte [] mediaData=mParcel.createByteArray();

            if(mediaData==null) {
                LOG("Error, no image data!");
                return false;
            }

            LOG("created Byte Array:"+mediaData.length);
            // Only the first dataLen bytes are passed to the decoder; the array's own length is
            // logged but not used as the bound.
            mImgBitmap=BitmapFactory.decodeByteArray(mediaData, 0, dataLen);

            // A null bitmap means the bytes did not decode as an image, which fails the parse.
            if(mImgBitmap==null){
                LOG("Error creating bitmap");
                return false;
            }

            LOG("TextImg bitmap: width:"+mImgBitmap.getWidth()+" height:"+mImgBitmap.getHeight());
        }

        return true;
    }

    @Override
    public int getStartTime()
    {
        return mStartTime;
    }

    @Override
    public int getEndTime()
    {
        return mEndTime;
    }

    @Override
    public int getTextMediaType()
    {
        return mTextMediaType;
    }

    @Override
    public String getTextString()
    {
        return mTextString;
    }

    @Override
    public Bitmap getBitmap()
    {
        return mImgBitmap;
    }
    private static void LOG(String msg)
    {
        // The flag is fixed to true as written, so every message goes to Log.i under the
        // PVPCSPlayer tag.
        Boolean isLog=Boolean.valueOf(true);

        if(isLog)
            Log.i("PVPCSPlayer", msg);
    }

}
