package com.commonsware.cwac.task;

import android.os.AsyncTask;

/**
 * Stand-in for the CommonsWare cwac-task AsyncTaskEx, which cannot be had here. It hands all work
 * on to android.os.AsyncTask: subclasses implement doInBackground, may override onPostExecute,
 * and start the task with execute.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
