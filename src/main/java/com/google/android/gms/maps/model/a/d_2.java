/*
 * Implements b_2 over an IBinder bound to the IBitmapDescriptorFactoryDelegate descriptor. Each
 * method puts its argument into the parcel from k_(): the Bitmap through aea.a, the int with
 * writeInt. It sends that parcel through a(code, parcel), then converts the strong binder read
 * from the returned parcel with com.google.android.gms.a.a_2.a_3.a.
 */
package com.google.android.gms.maps.model.a;

import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.internal.adx;
import com.google.android.gms.internal.aea;

public final class d_2
  extends adx
  implements b_2
{
  d_2(IBinder paramIBinder)
  {
    super(paramIBinder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
  }
  
  public final com.google.android.gms.a.a_2 a(Bitmap paramBitmap)
    throws RemoteException
  {
    Parcel localParcel = k_();
    aea.a(localParcel, paramBitmap);
    Parcel localReply = a(6, localParcel);
    com.google.android.gms.a.a_2 localWrapper = com.google.android.gms.a.a_2.a_3.a(localReply.readStrongBinder());
    localReply.recycle();
    return localWrapper;
  }
  
  public final com.google.android.gms.a.a_2 a(int paramInt)
    throws RemoteException
  {
    Parcel localParcel = k_();
    localParcel.writeInt(paramInt);
    // localParcel now refers to the reply, so the recycle below releases the reply; the binder is
    // read first because a recycled parcel must not be read.
    localParcel = a(1, localParcel);
    IBinder localIBinder = localParcel.readStrongBinder();
    localParcel.recycle();
    return com.google.android.gms.a.a_2.a_3.a(localIBinder);
  }
}
