/*
 * execute must be called on the main thread, since it runs onPreExecute there synchronously. Each
 * call starts a new thread and posts the result back through a Handler on the main looper.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

/**
 * Work off the UI thread: onPreExecute and onPostExecute run on the main thread, doInBackground on
 * a thread of its own. status tells whether the task has finished.
 */
public abstract class BackgroundTask {
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    public Status status = Status.PENDING;

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected void onCancelled() {
    }

    public final void execute() {
        // RUNNING is set before onPreExecute; FINISHED is set on the main thread just before
        // onPostExecute.
        status = Status.RUNNING;
        onPreExecute();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An exception thrown here ends the thread without onPostExecute, so subclasses
                // catch their own, as ForumSignInActivity does.
                final Object result = doInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        status = Status.FINISHED;
                        onPostExecute(result);
                    }
                });
            }
        }).start();
    }
}
