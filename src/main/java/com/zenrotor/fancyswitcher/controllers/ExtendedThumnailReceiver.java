package com.zenrotor.fancyswitcher.controllers;

import android.app.IThumbnailReceiver;
import android.graphics.Bitmap;
import android.os.RemoteException;

import com.zenrotor.fancyswitcher.controllers.managers.ThumbnailManager;

/**
 * Receives the task thumbnails the platform hands back for ActivityManagerNative.getTasks and
 * stores each one in the cache.
 */
public class ExtendedThumnailReceiver extends IThumbnailReceiver.Stub {

	public ExtendedThumnailReceiver() {
		super();
	}

	@Override
	public void newThumbnail(int id, Bitmap thumbnail, CharSequence description) throws RemoteException {
		if (thumbnail != null)
			ThumbnailManager.storeThumbnail(id, thumbnail);
	}

	@Override
	public void finished() throws RemoteException {
		// Nothing is held between thumbnails, so there is nothing to release.
	}
}
