/*
 * Declares the calls made on a remote object registered under the IPolylineDelegate descriptor,
 * plus a_3.a, which turns an IBinder into an a_2. A null binder gives null. A binder whose
 * queryLocalInterface finds a local a_2 is returned as is, so same-process calls skip marshalling.
 * Any other binder is wrapped in h.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.ady;

public abstract interface a_2
  extends IInterface
{
  public abstract boolean a(a_2 paramPolylineDelegate)
    throws RemoteException;
  
  public abstract int a()
    throws RemoteException;
  
  public abstract void a(boolean paramBoolean)
    throws RemoteException;
  
  public static abstract class a_3
    extends ady
    implements a_2
  {
    public static a_2 a(IBinder paramIBinder)
    {
      if (paramIBinder == null) {
        return null;
      }
      IInterface localIInterface = paramIBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IPolylineDelegate");
      if ((localIInterface instanceof a_2)) {
        return (a_2)localIInterface;
      }
      return new h(paramIBinder);
    }
    
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      throw new NoSuchMethodError();
    }
  }
}
