/*
 * Implements e over an IBinder bound to the IMarkerDelegate descriptor. Calls that return a value
 * send their parcel through a(code, parcel) and read the result from the returned parcel, which
 * they recycle only after reading. Calls that return nothing hand their parcel to b(code, parcel)
 * and read no reply.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.adx;
import com.google.android.gms.internal.aea;
import com.google.android.gms.maps.model.LatLng;

public final class g
  extends adx
  implements e
{
  g(IBinder paramIBinder)
  {
    super(paramIBinder, "com.google.android.gms.maps.model.internal.IMarkerDelegate");
  }
  
  public final boolean a(e paramMarkerDelegate)
    throws RemoteException
  {
    Parcel localParcel = k_();
    // The other e is passed to aea.a with the request parcel, and the boolean answer is obtained
    // by passing the reply to aea.a.
    aea.a(localParcel, paramMarkerDelegate);
    Parcel localReply = a(16, localParcel);
    boolean bool = aea.a(localReply);
    localReply.recycle();
    return bool;
  }
  
  public final String b()
    throws RemoteException
  {
    // This call has no arguments, so the parcel from k_() is sent unchanged.
    Parcel localParcel = a(6, k_());
    String str = localParcel.readString();
    localParcel.recycle();
    return str;
  }
  
  public final LatLng a()
    throws RemoteException
  {
    Parcel localParcel = a(4, k_());
    // The LatLng is rebuilt from the reply through LatLng.CREATOR before the reply parcel is
    // recycled.
    LatLng localLatLng = (LatLng)aea.a(localParcel, LatLng.CREATOR);
    localParcel.recycle();
    return localLatLng;
  }
  
  public final int c()
    throws RemoteException
  {
    Parcel localParcel = a(17, k_());
    int i = localParcel.readInt();
    localParcel.recycle();
    return i;
  }
  
  public final void a(com.google.android.gms.a.a_2 paramObjectWrapper)
    throws RemoteException
  {
    Parcel localParcel = k_();
    aea.a(localParcel, paramObjectWrapper);
    b(18, localParcel);
  }
  
  public final void a(boolean paramBoolean)
    throws RemoteException
  {
    Parcel localParcel = k_();
    aea.a(localParcel, paramBoolean);
    b(14, localParcel);
  }
}
