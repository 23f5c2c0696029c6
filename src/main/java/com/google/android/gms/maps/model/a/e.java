/*
 * Declares the calls made on a remote object under the IMarkerDelegate descriptor: comparison with
 * another e, reads of a String, a LatLng and an int, and two setters.
 */
package com.google.android.gms.maps.model.a;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public abstract interface e
  extends IInterface
{
  public abstract boolean a(e paramMarkerDelegate)
    throws RemoteException;
  
  public abstract String b()
    throws RemoteException;
  
  public abstract LatLng a()
    throws RemoteException;
  
  public abstract int c()
    throws RemoteException;
  
  public abstract void a(com.google.android.gms.a.a_2 paramObjectWrapper)
    throws RemoteException;
  
  public abstract void a(boolean paramBoolean)
    throws RemoteException;
}
