/*
 * Base for a job split into worker-thread work and main-thread follow-up, both supplied by the
 * subclass.
 */
package task;

/**
 * Work for BaseActivity.runInBackground: doInBackground runs on a worker thread, then
 * onPostExecute on the main thread.
 */
public abstract class BackgroundTask {

    public abstract void doInBackground(boolean isCancelled);

    public abstract void onPostExecute();
}
