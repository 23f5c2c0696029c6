/*
 * Declares two remote calls, one taking a Bitmap and one an int, that each return a
 * com.google.android.gms.a.a_2 result.
 */
package com.google.android.gms.maps.model.a;

import android.graphics.Bitmap;
import android.os.IInterface;
import android.os.RemoteException;

public abstract interface b_2
  extends IInterface
{
  public abstract com.google.android.gms.a.a_2 a(Bitmap paramBitmap)
    throws RemoteException;
  
  public abstract com.google.android.gms.a.a_2 a(int paramInt)
    throws RemoteException;
}
