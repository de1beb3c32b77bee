package app.resultreceiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Parcelable whose only parcelled content is a binder. Results sent through a copy arrive at the
 * original object's onReceiveResult.
 */
@SuppressLint("BanParcelableUsage") public class ResultReceiver implements Parcelable {

  final boolean mLocal;

  IResultReceiver receiver;

  final Handler handler;

  /**
   * A local receiver; results sent to it or to its parcelled copies are delivered on handler, or
   * on the calling thread when handler is null.
   */
  public ResultReceiver(Handler handler) {
    mLocal = true;
    this.handler = handler;
  }

  /**
   * Delivers a result to the original receiver: directly when this is the local object, else
   * through the binder. A copy whose receiver is gone drops the result.
   */
  public void send(int resultCode, Bundle resultData) {
    if (mLocal) {
      if (handler != null) {
        handler.post(new ReceiveResultRunnable(resultCode, resultData));
      } else {
        onReceiveResult(resultCode, resultData);
      }
      return;
    }
    if (receiver != null) {
      try {
        receiver.onResult(resultCode, resultData);
      } catch (RemoteException e) {
        // The remote side is gone; nothing to deliver to.
      }
    }
  }

  /**
   * Unparcelled copies are never local and have no handler. They hold a proxy, or the stub itself
   * when in the same process.
   */
  ResultReceiver(Parcel in) {
    mLocal = false;
    handler = null;
    receiver = IResultReceiver.ResultReceiverStub.asInterface(in.readStrongBinder());
  }

  protected void onReceiveResult(int resultCode, Bundle resultData) {
  }

  @Override public int describeContents() {
    return 0;
  }

  /**
   * The binder is created lazily under the lock, so concurrent writes share one binder.
   */
  @Override public void writeToParcel(Parcel out, int flags) {
    synchronized (this) {
      if (receiver == null) {
        receiver = new ResultReceiverBinder();
      }
      out.writeStrongBinder(receiver.asBinder());
    }
  }

  public static final Parcelable.Creator<ResultReceiver> CREATOR
      = new Parcelable.Creator<ResultReceiver>() {
    @Override
    public ResultReceiver createFromParcel(Parcel in) {
      return new ResultReceiver(in);
    }

    @Override
    public ResultReceiver[] newArray(int size) {
      return new ResultReceiver[size];
    }
  };

  class ResultReceiverBinder
      extends IResultReceiver.ResultReceiverStub {

    @Override
    public void onResult(int resultCode, Bundle resultData) {
      // With a handler, the callback runs on the handler's thread. Without one, it runs on the
      // thread that called onResult.
      if (handler != null) {
        handler.post(new ReceiveResultRunnable(resultCode, resultData));
      } else {
        ResultReceiver.this.onReceiveResult(resultCode, resultData);
      }
    }
  }

  class ReceiveResultRunnable implements Runnable {
    final int resultCode;
    final Bundle resultData;

    ReceiveResultRunnable(int resultCode, Bundle resultData) {
      this.resultCode = resultCode;
      this.resultData = resultData;
    }

    @Override
    public void run() {
      ResultReceiver.this.onReceiveResult(resultCode, resultData);
    }
  }
  
}
