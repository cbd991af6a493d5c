package nl.elmeno.netwerkradar.eu.model;

import android.os.AsyncTask;

import nl.elmeno.netwerkradar.eu.model.interfaces.IRemoteCallListener;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Runs a GET off the UI thread and hands the raw response body to the listener on the UI thread;
 * a failure goes to onError first.
 */
public class HttpTask extends AsyncTask<String, Void, String> {

  IRemoteCallListener listener = null;

  private final HttpClient httpClient;

  private Exception exception;

  public HttpTask(IRemoteCallListener listener) {
    httpClient = new DefaultHttpClient();

    this.listener = listener;
  }

  @Override
  protected String doInBackground(String... uri) {
    // Any failure leaves this empty string; onPostExecute reports the failure to onError.
    String result = "";

    try {
      // Only the first URI passed to execute() is used.
      HttpGet httpGet = new HttpGet(uri[0]);
      HttpResponse response = httpClient.execute(httpGet);

      result = EntityUtils.toString(response.getEntity());
    }
    catch (Exception e) {
      this.exception = e;
    }
    finally {
      // closes this task's connections
      httpClient.getConnectionManager().shutdown();
    }

    return result;
  }

  @Override
  protected void onPostExecute(String result) {
    // On failure the listener gets onError first and then onString with the empty string, as
    // JsonHttpPostTask does.
    if (exception != null) {
      listener.onError(exception);
    }

    listener.onString(result);
  }
}
