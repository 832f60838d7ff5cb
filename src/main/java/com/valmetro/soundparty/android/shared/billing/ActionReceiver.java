/*
 * A BroadcastReceiver that reduces any broadcast to one argument-free callback. The Context and
 * Intent are dropped, so the callback cannot tell which action arrived.
 */
package com.valmetro.soundparty.android.shared.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards every received broadcast to the callback, if one was given.
 */
public class ActionReceiver extends BroadcastReceiver {
    private final ReceiverCallback callback;

    public interface ReceiverCallback {
        void onAction();
    }

	public ActionReceiver(ReceiverCallback callback) {
	    this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null) callback.onAction();
    }
}
