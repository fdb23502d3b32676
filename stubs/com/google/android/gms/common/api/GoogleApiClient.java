/*
 * Connection results come only from the device's accounts; onConnectionSuspended is never called
 * by this class.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' client: connecting succeeds with the device's first
 * "com.google" account, and fails with the account chooser as resolution when there is none.
 * Callbacks arrive on the main thread.
 */
public final class GoogleApiClient {
    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Account account;

    private GoogleApiClient(Builder builder) {
        context = builder.context;
        callbacks = builder.callbacks;
        failedListener = builder.failedListener;
    }

    /** The signed-in account, or null when not connected. */
    public Account getAccount() {
        return account;
    }

    public boolean isConnected() {
        return account != null;
    }

    public void connect() {
        handler.post(() -> {
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            if (accounts.length > 0) {
                account = accounts[0];
                callbacks.onConnected(null);
            } else {
                failedListener.onConnectionFailed(new ConnectionResult(PendingIntent.getActivity(context, 0,
                        AccountManager.newChooseAccountIntent(null, null, new String[]{"com.google"}, null, null, null, null),
                        PendingIntent.FLAG_IMMUTABLE)));
            }
        });
    }

    /** Drops the connection; a connect that has not called back yet never does. */
    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        account = null;
    }

    public void reconnect() {
        account = null;
        connect();
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private ConnectionCallbacks callbacks;
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each add call here replaces the previous listener, where the real Builder registers
         * every listener it is given.
         */
        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        /** Every API of this stand-in is always there. */
        public Builder addApi(String api) {
            return this;
        }

        /** The scopes are granted with the account. */
        public Builder addScope(String scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
