/*
 * Sends a blocking HTTP POST to a version-check URL, with 5-second connect and read timeouts, and
 * copies the fields of the JSON "data" object into the caller's model. It returns null when the
 * status is not 200 or the body is null. Any exception is caught and printed, and the model is
 * then returned as it stands, possibly unfilled.
 */
package com.bramevan.android.versionupdate;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersion {
	CheckVersionModel checkVersionModel;
	Context context;

	public CheckVersionModel GetVersionCode(String httpUrl,
			CheckVersionModel checkVersionModel, Context context) throws JSONException {
		this.checkVersionModel = checkVersionModel;
		this.context = context;

		HttpPost httpRequest = new HttpPost(httpUrl);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 5000);

			// The request carries no body; the URL built by the caller holds every parameter.
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				if (result == null) {
					return null;
				}

				JSONObject jobj = new JSONObject(result);
				// getJSONObject throws when "data" is absent or is not an object, and the catch
				// below swallows it, so the model stays unchanged.
				JSONObject data = jobj.getJSONObject("data");
				if (data != null) {
					// optString yields an empty string for a missing key, so a present "data"
					// without "code" leaves the code as "" rather than null.
					this.checkVersionModel.setCode(data.optString("code"));
					this.checkVersionModel.setDesc(data.optString("desc"));
					this.checkVersionModel.setDownloadUrl(data.optString("url"));
					this.checkVersionModel.setSize(data.optString("size"));
					this.checkVersionModel.setSizeStr(data.optString("sizeStr"));
					this.checkVersionModel.setVersion(data.optString("version"));
				}
			} else {
				return null;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// closes the connection, whatever the answer was
			httpClient.getConnectionManager().shutdown();
		}
		// Same object the caller passed in, so the caller can keep reading its own reference
		// instead of this return value.
		return checkVersionModel;
	}

}
