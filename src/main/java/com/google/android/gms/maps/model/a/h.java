/*
 * Implements a_2 over an IBinder bound to the IPolylineDelegate descriptor. The two
 * value-returning calls read their result from the parcel returned by a(code, parcel) before
 * recycling it. The void call hands its parcel to b(code, parcel) and reads nothing back.
 */
package com.google.android.gms.maps.model.a;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.adx;
import com.google.android.gms.internal.aea;

public final class h
  extends adx
  implements a_2
{
  h(IBinder paramIBinder)
  {
    super(paramIBinder, "com.google.android.gms.maps.model.internal.IPolylineDelegate");
  }
  
  public final boolean a(a_2 paramPolylineDelegate)
    throws RemoteException
  {
    Parcel localParcel = k_();
    aea.a(localParcel, paramPolylineDelegate);
    Parcel localReply = a(15, localParcel);
    boolean bool = aea.a(localReply);
    localReply.recycle();
    return bool;
  }
  
  public final int a()
    throws RemoteException
  {
    Parcel localParcel = a(16, k_());
    int i = localParcel.readInt();
    localParcel.recycle();
    return i;
  }
  
  public final void a(boolean paramBoolean)
    throws RemoteException
  {
    Parcel localParcel = k_();
    aea.a(localParcel, paramBoolean);
    b(11, localParcel);
  }
}
