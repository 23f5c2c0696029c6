/*
 * Converts an IBinder into a b_2 for the IBitmapDescriptorFactoryDelegate descriptor. Null gives
 * null, and a same-process object that already implements b_2 is returned directly. Anything else
 * is wrapped in d_2, which marshals each call over the binder.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ady;

public abstract class c_2
  extends ady
  implements b_2
{
  public static b_2 a(IBinder paramIBinder)
  {
    if (paramIBinder == null) {
      return null;
    }
    IInterface localIInterface = paramIBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
    if ((localIInterface instanceof b_2)) {
      return (b_2)localIInterface;
    }
    return new d_2(paramIBinder);
  }
  
  public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
    throws RemoteException
  {
    throw new NoSuchMethodError();
  }
}
