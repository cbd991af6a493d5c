/*
 * Performs a GET on the first URI passed to execute, parses the response body as a JSON object off
 * the UI thread and hands it to the listener's onJson on the UI thread. Unlike the POST task,
 * failures are swallowed: the listener never gets onError and receives null instead.
 */
package nl.elmeno.netwerkradar.eu.model;

import android.os.AsyncTask;

import nl.elmeno.netwerkradar.eu.model.interfaces.IRemoteCallListener;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JsonHttpTask extends AsyncTask<String, Void, JSONObject> {

  IRemoteCallListener listener = null;

  private final HttpClient httpClient;

  public JsonHttpTask(IRemoteCallListener listener) {
    this(listener, 0);
  }

  /**
   * A positive timeout in milliseconds sets connect and socket timeouts; zero or less keeps the
   * client defaults.
   */
  public JsonHttpTask(IRemoteCallListener listener, int timeout) {
    httpClient = new DefaultHttpClient();

    this.listener = listener;

    if (timeout > 0) {
      HttpParams httpParameters = new BasicHttpParams();

      HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
      HttpConnectionParams.setSoTimeout(httpParameters, timeout);

      ((DefaultHttpClient) httpClient).setParams(httpParameters);
    }
  }

  /**
   * Network and parse errors both end with json null, and the connection manager is shut down in
   * either case.
   */
  @Override
  protected JSONObject doInBackground(String... uri) {
    JSONObject json = null;

    try {
      HttpGet httpGet = new HttpGet(uri[0]);
      HttpResponse response = httpClient.execute(httpGet);

      String result = EntityUtils.toString(response.getEntity());
      json = new JSONObject(result);
    }
    catch (Exception e) {
    }
    finally {
      // closes this task's connections
      httpClient.getConnectionManager().shutdown();
    }

    return json;
  }

  @Override
  protected void onPostExecute(JSONObject json) {
    listener.onJson(json);
  }
}
