/*
 * Binder IPC contract with three remote calls, split into a service-side stub and a client-side
 * proxy. `asInterface` returns the local implementation when the binder lives in the same process,
 * and otherwise wraps it in `DataShareProxy`. The proxy writes the descriptor token and the
 * arguments into a `Parcel` and transacts with a numeric code. `onTransact` on the stub checks the
 * token, reads the arguments in the same order and dispatches to the abstract methods a subclass
 * implements. Both sides must agree on the descriptor, the codes and the argument order.
 */
package cn.jiguang.privates.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DataShare extends IInterface {
  IBinder getBinderByType(String productBusinessKey, String namespaceKey) throws RemoteException;

  boolean isPushLoggedIn() throws RemoteException;

  void onAction(String api, Bundle data) throws RemoteException;

  public static abstract class DataShareStub extends Binder implements DataShare {

    /**
     * Written by the proxy as the interface token and checked by `enforceInterface` on the stub;
     * on a mismatch `enforceInterface` throws `SecurityException`.
     */
    private static final String DESCRIPTOR = "cn.jiguang.android.IDataShare";

    /**
     * Transaction codes shared by the proxy and the stub; changing one without the other sends a
     * call to the wrong method.
     */
    static final int TRANSACTION_getBinderByType = 2;

    static final int TRANSACTION_isPushLoggedIn = 1;

    static final int TRANSACTION_onAction = 3;

    public DataShareStub() {
      // Registering this object under the descriptor is what lets `queryLocalInterface` return it
      // directly for in-process callers.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Cast an IBinder object into an cn.jiguang.privates.core.DataShare interface, generating a
     * proxy if needed.
     */
    public static DataShare asInterface(IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      // A non-null result of the right type means the call stays in-process and needs no
      // parceling.
      IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof DataShare))) {
        return ((DataShare) iin);
      }
      return new DataShareStub.DataShareProxy(obj);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        // Answers the standard descriptor query that Binder uses to identify the interface.
        case INTERFACE_TRANSACTION: {
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_isPushLoggedIn: {
          data.enforceInterface(DESCRIPTOR);
          boolean _result = this.isPushLoggedIn();
          reply.writeNoException();
          // The boolean travels as an int, 1 for true and 0 for false, and the proxy reads any
          // nonzero value as true.
          reply.writeInt(((_result) ? (1) : (0)));
          return true;
        }
        case TRANSACTION_getBinderByType: {
          data.enforceInterface(DESCRIPTOR);
          String _arg0;
          // The two strings are read in the order the proxy writes them: product business key,
          // then namespace key.
          _arg0 = data.readString();
          String _arg1;
          _arg1 = data.readString();
          IBinder _result = this.getBinderByType(_arg0, _arg1);
          reply.writeNoException();
          reply.writeStrongBinder(_result);
          return true;
        }
        case TRANSACTION_onAction: {
          data.enforceInterface(DESCRIPTOR);
          String _arg0;
          _arg0 = data.readString();
          Bundle _arg1;
          // A leading int flags whether a `Bundle` follows; 0 means the caller passed null.
          if ((0 != data.readInt())) {
            _arg1 = Bundle.CREATOR.createFromParcel(data);
          } else {
            _arg1 = null;
          }
          this.onAction(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
      }
      // Unknown codes fall through to `Binder`'s default handling.
      return super.onTransact(code, data, reply, flags);
    }

    static final class DataShareProxy implements DataShare {

      private IBinder remote;

      DataShareProxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public final IBinder asBinder() {
        return remote;
      }

      @Override
      public final IBinder getBinderByType(String productBusinessKey, String namespaceKey)
          throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        IBinder _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(productBusinessKey);
          _data.writeString(namespaceKey);
          remote.transact(TRANSACTION_getBinderByType, _data, _reply, 0);
          // Rethrows on the caller's side any exception the remote side recorded in the reply.
          _reply.readException();
          _result = _reply.readStrongBinder();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public final boolean isPushLoggedIn() throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          remote.transact(TRANSACTION_isPushLoggedIn, _data, _reply, 0);
          _reply.readException();
          _result = (0 != _reply.readInt());
        } finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }

      @Override
      public final void onAction(String api, Bundle data) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(api);
          // Writes 1 followed by the bundle, or just 0 for null, matching how `onTransact` reads
          // it.
          if ((data != null)) {
            _data.writeInt(1);
            data.writeToParcel(_data, 0);
          } else {
            _data.writeInt(0);
          }
          remote.transact(TRANSACTION_onAction, _data, _reply, 0);
          _reply.readException();
        } finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
}
