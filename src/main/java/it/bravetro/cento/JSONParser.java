package it.bravetro.cento;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JSONParser {

	// Sends the params to the url ("GET" in the query string, "POST" as a form) and parses the
	// JSON answer; on any failure it returns an empty object, so the caller's JSONException path runs
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse response;
			if (method.equals("POST")) {
				HttpPost httppost = new HttpPost(url);
				httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				response = httpclient.execute(httppost);
			} else {
				response = httpclient.execute(new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8")));
			}
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (Exception e) {
			Log.e("JSON Parser", "Error in request or parsing " + e.toString());
			return new JSONObject();
		}
	}
}
