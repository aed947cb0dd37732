/*
 * Stand-in for the old platform's hidden android.app.IThumbnailReceiver, written for this project:
 * only the members the project calls, so the service's thumbnail receiver can be built and handed to
 * ActivityManagerNative.getTasks on platforms that still have it.
 */
package android.app;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IThumbnailReceiver extends IInterface {

	void newThumbnail(int id, Bitmap thumbnail, CharSequence description) throws RemoteException;

	void finished() throws RemoteException;

	abstract class Stub extends Binder implements IThumbnailReceiver {

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
