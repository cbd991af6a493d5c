/*
 * POSTs form-encoded name/value pairs to the first URI passed to execute, parses the response body
 * as a JSON object on a background thread and delivers it to the listener on the UI thread.
 * Parameters come from the constructor list and from addParam, which must run before execute
 * because doInBackground reads the list. On failure the listener gets onError and then onJson with
 * null.
 */
package nl.elmeno.netwerkradar.eu.model;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import nl.elmeno.netwerkradar.eu.model.interfaces.IRemoteCallListener;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JsonHttpPostTask extends AsyncTask<String, Void, JSONObject> {

  IRemoteCallListener listener = null;

  private final HttpClient httpClient;

  private List<NameValuePair> data = null;

  private Exception exception;

  public JsonHttpPostTask(IRemoteCallListener listener) {
    this(listener, null, 0);
  }

  public JsonHttpPostTask(IRemoteCallListener listener, List<NameValuePair> data) {
    this(listener, data, 0);
  }

  /**
   * A timeout of zero or less keeps the client's default parameters; a positive value, in
   * milliseconds, sets both the connect and socket read timeouts.
   */
  public JsonHttpPostTask(IRemoteCallListener listener, List<NameValuePair> data, int timeout) {
    httpClient = new DefaultHttpClient();

    this.listener = listener;

    this.data = data;

    if (timeout > 0) {
      HttpParams httpParameters = new BasicHttpParams();

      HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
      HttpConnectionParams.setSoTimeout(httpParameters, timeout);

      ((DefaultHttpClient) httpClient).setParams(httpParameters);
    }
  }

  /**
   * Stores value.toString(), so a null value throws NullPointerException here; the list is created
   * on first use, otherwise pairs are appended to the list given to the constructor itself.
   */
  public void addParam(String key, Object value) {
    if (data == null) {
      data = new ArrayList<NameValuePair>();
    }

    data.add(new BasicNameValuePair(key, value.toString()));
  }

  /**
   * Any exception, including a body that is not valid JSON, is kept in exception and leaves json
   * null; the client is shut down either way, so it serves this one request.
   */
  @Override
  protected JSONObject doInBackground(String... uri) {
    JSONObject json = null;

    try {
      HttpPost httpPost = new HttpPost(uri[0]);

      httpPost.setEntity(new UrlEncodedFormEntity(data));

      HttpResponse response = httpClient.execute(httpPost);

      String result = EntityUtils.toString(response.getEntity());
      json = new JSONObject(result);
    }
    catch (Exception e) {
      this.exception = e;
    }
    finally {
      // closes this task's connections
      httpClient.getConnectionManager().shutdown();
    }

    return json;
  }

  @Override
  protected void onPostExecute(JSONObject json) {
    if (exception != null) {
      listener.onError(exception);
    }

    listener.onJson(json);
  }
}
