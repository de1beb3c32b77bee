/*
 * Defines a binder interface with a single one-way call, onResult(int, Bundle), and both of its
 * sides. On the receiving side, ResultReceiverStub unpacks incoming transactions and calls
 * onResult on itself. On the sending side, ResultReceiverProxy writes the same layout into a
 * parcel and transacts it. asInterface chooses between the two. A binder that lives in this
 * process is used directly, and any other binder is wrapped in a proxy.
 */
package app.resultreceiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IResultReceiver extends IInterface {

   /**
    * Built when the class loads by turning each '$' into '.'. The proxy's interface token and the
    * stub's enforceInterface check both use it, so the two sides must agree on it.
    */
   String DESCRIPTOR = "android$support$v4$os$IResultReceiver".replace('$', '.');

   void onResult(int resultCode, Bundle resultData) throws RemoteException;

  /** Local-side IPC implementation stub class. */
   abstract class ResultReceiverStub extends Binder implements IResultReceiver {
    /**  Construct the stub at attach it to the interface. */
    public ResultReceiverStub() {
      this.attachInterface(this, DESCRIPTOR);
    }

     /**
      * Returns null for a null binder, the object itself when the binder lives in this process,
      * and otherwise a proxy that forwards calls over the binder.
      */
     public static IResultReceiver asInterface(IBinder obj) {
      if ((obj == null)) {
        return null;
      }

      IInterface iin =
          obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof IResultReceiver))) {
        return ((IResultReceiver) iin);
      }
      return new ResultReceiverProxy(obj);
    }

    @Override public IBinder asBinder() {
      return this;
    }

    @Override public boolean onTransact(
        int code,
        Parcel data,
        Parcel reply,
        int flags
    )
        throws RemoteException {
      String descriptor = DESCRIPTOR;
      // System codes such as INTERFACE_TRANSACTION are sent without the token that
      // writeInterfaceToken adds, so the check is limited to the user call range.
      if (code >= IBinder.FIRST_CALL_TRANSACTION && code <= IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(descriptor);
        return true;
      }
      switch (code) {
        // No reply is written, because the proxy sends this call one-way with a null reply parcel.
        case TRANSACTION_onResult: {
          onResult(
            data.readInt(),
            ParcelUtils.readNullableParcelable(data, Bundle.CREATOR));
          return true;
        }
      }

      return super.onTransact(code, data, reply, flags);
    }

    private static class ResultReceiverProxy implements IResultReceiver {
      private IBinder remote;

      ResultReceiverProxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      // Writes the same layout that onTransact reads: code, then a nullable bundle.
      @Override
      public void onResult(int resultCode, Bundle resultData) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(resultCode);
          if (resultData != null) {
            data.writeInt(1);
            resultData.writeToParcel(data, 0);
          } else {
            data.writeInt(0);
          }
          // FLAG_ONEWAY makes transact return without waiting for the receiver to run onResult.
          remote.transact(TRANSACTION_onResult, data, null, IBinder.FLAG_ONEWAY);
        } finally {
          // The parcel comes from the Parcel.obtain pool and goes back to it even when transact
          // throws.
          data.recycle();
        }
      }
    }
  }

  /** Support for a few odd utility methods not found in Parcel. */
   class ParcelUtils {
    private static <T> T readNullableParcelable(
        Parcel parcel,
        Parcelable.Creator<T> creator
    ) {
      // Reads the presence flag that the proxy writes: 0 means null, and any other value means a
      // bundle follows.
      return (parcel.readInt() != 0) ? creator.createFromParcel(parcel) : null;
    }
  }

  /**
   * Only one call code is defined, and it is the first in the user range.
   */
  int TRANSACTION_onResult = IBinder.FIRST_CALL_TRANSACTION;

}
