package com.pv.playready;

/**
 * Interface type returned in QueryInterfaceParams.ifaceOut.
 */
public interface PVPlayReadyUtilityBase$PVInterface
{
   public abstract void addRef();
   public abstract void removeRef();
   public abstract boolean queryInterface(PVPlayReadyUtilityBase$QueryInterfaceParams ifparam);
}
