package com.pv.playready;

/**
 * In/out holder: uuidIn names the requested interface and ifaceOut receives the result.
 */
public class PVPlayReadyUtilityBase$QueryInterfaceParams
{
   public byte[] uuidIn;
   public PVPlayReadyUtilityBase$PVInterface ifaceOut;

   public PVPlayReadyUtilityBase$QueryInterfaceParams(PVUuid uuid) {
      // Convert PVUuid to uuidIn byte[]; a null uuid gives all zero bytes.
      if (uuid == null)
      {
         uuidIn = new byte[PVUuid.sizeInByte()];
         for (int i = 0; i < uuidIn.length; ++i)
         {
            uuidIn[i] = 0;
         }
      }
      else
      {
         uuidIn = uuid.toByteArray();
      }
   }
}
