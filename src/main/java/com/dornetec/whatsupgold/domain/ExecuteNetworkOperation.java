/*
 * Runs a single ApiAuth request on a background thread and then invokes one Callable on the main
 * thread when the task completes. doInBackground keeps apiAuth.execute()'s return in the response
 * field and returns null, so the callback reads its results from the shared ApiAuth object rather
 * than from onPostExecute's argument.
 */
package com.dornetec.whatsupgold.domain;

import android.os.AsyncTask;

import java.util.concurrent.Callable;

/*
 * Runs the apiAuth request in the background;
 * when the apiAuth is done the onPostExecute
 * in this class calls the callBack
 */
public class ExecuteNetworkOperation extends AsyncTask<Void, Void, String> {

    private String   response;
    private String   username;
    private ApiAuth  apiAuth;
    private Callable callBack;
    private Callable originalCall = null;

    public ExecuteNetworkOperation(ApiAuth apiAuth, Callable call) {
        this.apiAuth = apiAuth;
        this.callBack = call;
    }

    public ExecuteNetworkOperation(ApiAuth apiAuth, Callable call, Callable originalCall) {
        this.apiAuth = apiAuth;
        this.callBack = call;
        this.originalCall = originalCall;
    }

    @Override
    protected String doInBackground(Void... voids) {

        try {
            // Any exception is printed and swallowed, so onPostExecute still runs the callback
            // after a failed request.
            response = apiAuth.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(String success) {
        try {
            // AsyncTask calls onCancelled instead of this method when the task was cancelled, so a
            // cancelled request never reaches the callback.
            callBack.call();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
