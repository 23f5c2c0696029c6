/*
 * Converts an IBinder into an e for the IMarkerDelegate descriptor. Null gives null, and a
 * same-process object that already implements e is returned directly. Any other binder is wrapped
 * in g, which marshals each call.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ady;

public abstract class f
  extends ady
  implements e
{
  public static e a(IBinder paramIBinder)
  {
    if (paramIBinder == null) {
      return null;
    }
    IInterface localIInterface = paramIBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IMarkerDelegate");
    if ((localIInterface instanceof e)) {
      return (e)localIInterface;
    }
    return new g(paramIBinder);
  }
  
  public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
    throws RemoteException
  {
    throw new NoSuchMethodError();
  }
}
