/*
 * Forwards each received result to an optional Receiver callback, dropping the result code and
 * data; with no receiver set, results are ignored.
 */
package com.zenrotor.fancyswitcher.models;

import android.os.Bundle;
import android.os.ResultReceiver;

public class FSResultReceiver extends ResultReceiver {

    private Receiver receiver;

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (receiver != null)
            receiver.onResult();
    }

    protected FSResultReceiver() {
        // A null handler means callbacks are not posted to a chosen Handler's thread.
        super(null);
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    public interface Receiver {
        void onResult();
    }
}
