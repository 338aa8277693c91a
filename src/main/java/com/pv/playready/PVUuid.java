/*
 * Holds a 16-byte identifier split into a 32-bit field, two 16-bit fields and eight single bytes,
 * and converts it between that form and raw bytes or Base64 text. getPVUuidFromBase64EncodedString
 * decodes the text, then hands the bytes to getPVUuidFromByteArray, which reads the first three
 * fields little-endian. toByteArray writes the fields back in the same layout, so 16 bytes survive
 * a round trip unchanged. Null, undecodable or wrong-length input gives null rather than an
 * exception.
 */
package com.pv.playready;

import java.lang.reflect.Method;

public class PVUuid
{
    /**
     * The length of data4; its bytes are copied as they stand, with no swapping.
     */
    public static final int BYTES_IN_UUID_ARRAY = 8;

    /**
     * Only the low 32 bits are used; a long keeps the value unsigned.
     */
    public long     data1;
    /**
     * char is Java's unsigned 16-bit type, so data2 and data3 hold 0 to 65535.
     */
    public char     data2;
    public char     data3;
    /**
     * Each element holds one byte value, 0 to 255.
     */
    public char[]   data4;

    public PVUuid()
    {
        data1 = 0;
        data2 = 0;
        data3 = 0;
        data4 = new char[BYTES_IN_UUID_ARRAY];
    }

    private static byte[] base64Decode(String aEncodedString)
    {
        byte []decodedData;

        decodedData  = null;
        
        if (aEncodedString != null)
        {
            // android.util.Base64 is looked up by reflection
            try
            {
                // A missing class or method, or malformed Base64 text, throws from here or from
                // invoke, and all of these land in the catch below.
                Class base64Class = Class.forName("android.util.Base64");
                if (base64Class != null)
                {
                    Method base64DecodeMethod = base64Class.getMethod("decode", String.class, int.class);
                    if (base64DecodeMethod != null)
                    {
                        decodedData = (byte[])base64DecodeMethod.invoke(null, aEncodedString, new Integer(0));
                    }
                }
            }
            catch(Exception e)
            {
                // on failure the result stays null
            }
        }

        return(decodedData);
    }

    /*
     * calculate how many bytes a PVUuid object will consume when its data fields are saved into
     * a byte[] buffer.
     */
    public static int sizeInByte()
    {
        // the number 16 is determined by the UUID specification
        return(BYTES_IN_UUID_ARRAY * 2);
    }

    public static PVUuid getPVUuidFromBase64EncodedString(
                                                          String aEncodedString
                                                          )
    {
        PVUuid outputUuid;
        byte decodedData[];

        decodedData = null;
        outputUuid  = null;
        
        if (aEncodedString != null)
        {
            decodedData = base64Decode(aEncodedString);

            if (decodedData != null)
            {
                outputUuid = getPVUuidFromByteArray(decodedData);
            }
        }

        return(outputUuid);
    }

    public static PVUuid getPVUuidFromByteArray(
                                                byte[] aByteWithEncodedUuid
                                               )
    {
        PVUuid outputUuid;

        outputUuid = null;

        if (aByteWithEncodedUuid != null)
        {
            // Exactly 16 bytes are required; shorter or longer input gives null.
            if (aByteWithEncodedUuid.length == PVUuid.sizeInByte())
            {
                int     i;

                outputUuid       = new PVUuid();

                // The field is built from byte 3 down to byte 0, so byte 0 is least significant:
                // bytes 01 02 03 04 give 0x04030201. Masking with 0xff stops sign extension, so
                // byte 0xFF adds 255, not -1.
                outputUuid.data1 = aByteWithEncodedUuid[3] & 0xff;
                outputUuid.data1 = (outputUuid.data1 << 8) | (aByteWithEncodedUuid[2] & 0xff);
                outputUuid.data1 = (outputUuid.data1 << 8) | (aByteWithEncodedUuid[1] & 0xff);
                outputUuid.data1 = (outputUuid.data1 << 8) | (aByteWithEncodedUuid[0] & 0xff);

                outputUuid.data2 = (char)(aByteWithEncodedUuid[5] & 0xff);
                // Bytes 4 and 5 here, and 6 and 7 for data3, use the same little-endian order.
                outputUuid.data2 = (char)((outputUuid.data2 << 8) | aByteWithEncodedUuid[4] & 0xff);

                outputUuid.data3 = (char)(aByteWithEncodedUuid[7] & 0xff);
                outputUuid.data3 = (char)((outputUuid.data3 << 8) | aByteWithEncodedUuid[6] & 0xff);

                for (i = 0; i < BYTES_IN_UUID_ARRAY; i++)
                {
                    // Bytes 8 to 15 are copied in order.
                    outputUuid.data4[i] = (char)(aByteWithEncodedUuid[i + 8] & 0xff);
                }

            }
            else
            {
                outputUuid = null;
            }
        }
        else
        {
            outputUuid = null;
        }

        return(outputUuid);
    }

    /**
     *
     * Reverses the conversion done by getPVUuidFromByteArray.
     *
     */
    public byte[] toByteArray()
    {
        byte[] outputByteArray = new byte[PVUuid.sizeInByte()];
        int index = 0;  // next position to write

        // the fields are written little endian, lowest byte first

        outputByteArray[index++] = (byte)(data1 & 0x00FF);
        // This reverses the read, lowest byte first: data1 0x04030201 writes 01 02 03 04.
        outputByteArray[index++] = (byte)((data1 & 0x0000FF00) >> 8);
        outputByteArray[index++] = (byte)((data1 & 0x00FF0000) >> 16);
        outputByteArray[index++] = (byte)((data1 & 0xFF000000) >> 24);

        outputByteArray[index++] = (byte)(data2 & 0x00FF);
        outputByteArray[index++] = (byte)((data2 & 0xFF00) >> 8);

        outputByteArray[index++] = (byte)(data3 & 0x00FF);
        outputByteArray[index++] = (byte)((data3 & 0xFF00) >> 8);

        // each element of data4 holds a single byte value, so masking with 0xFF loses nothing
        if(data4 != null)
        {
            // If data4 is shorter than 8, the remaining bytes stay 0; elements beyond 8 are
            // ignored.
            for (int i = 0; i < BYTES_IN_UUID_ARRAY && i < data4.length; i++)
            {
                outputByteArray[index++] = (byte)(data4[i] & 0x000000FF);
            }
        }

        return outputByteArray;
    }
}
