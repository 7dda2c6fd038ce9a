/*
 * Sends one HTTP GET with URL-encoded query parameters and a fixed client-name header. It returns
 * the response body decoded as UTF-8 and treats any status other than 200 as a failure.
 */
package net.obdefen.util.network;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.utils.URLEncodedUtils;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.util.List;

/**
 * HTTP通信のユーティリティ
 */
public class NetworkUtil {

	/**
	 * url の後ろに UTF-8 でエンコードしたパラメータを付けて GET する
	 *
	 * @return サーバーの応答
	 * @throws Exception 通信に失敗したとき、または応答が200以外のとき
	 */
	public String doGetHttp(String url, List<NameValuePair> params) throws Exception {
		// The encoded pairs are appended directly, with no separator, so url must already end with
		// "?" or "&". For example, pairs a=1 and b="x y" add a=1&b=x+y.
		HttpGet httpGet = new HttpGet(url + URLEncodedUtils.format(params, "UTF-8"));
		httpGet.setHeader("ClientName", "myojiAndroid");

		try (CloseableHttpClient httpClient = HttpClients.createDefault()) {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int status = httpResponse.getStatusLine().getStatusCode();
			if (status != HttpStatus.SC_OK) {
				throw new Exception("HTTP status " + status);
			}
			return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		}
	}
}
