/*
 * Subclasses wrap server work in loadingStart and loadingFinish, which forward to loadingListener,
 * so a subclass must set that listener first. showToast(int) resolves a string resource and then
 * shows it through the CharSequence version.
 */
package com.wellaren.auth.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthLoadingListener;

/** Base of the auth screens: toasts, and the host's loading state while the server works. */
public abstract class AuthBaseFragment extends Fragment {
    protected AuthLoadingListener loadingListener;

    protected void showToast(int id) {
        showToast(getString(id));
    }

    protected void showToast(CharSequence message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    protected void loadingStart() {
        loadingListener.onLoadingStart();
    }

    protected void loadingFinish() {
        loadingListener.onLoadingFinish();
    }
}
