/*
 * Builds and sends a GET request: parameters become a URL-encoded query string, and the connection
 * uses the base class timeouts. The body stream is returned only for status 200; any other status
 * yields null, which the base run reports as a null-result failure. Parsing stays abstract for
 * subclasses.
 */
package sjtu.ishare.ishare_passenger.tools.network;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Functionality: Http Get请求实现类。
 * 子类实现解析数据函数。
 */
public abstract class IShare_AsyncHttpGet<T> extends IShare_AsyncBaseRequest<T> {
	private static final long serialVersionUID = 2L;

	public IShare_AsyncHttpGet(String requestUrl, Map<String,String> parameter){
		super(requestUrl,parameter);
	}
	
	@Override
	protected InputStream getRequestResult() throws IOException{
		StringBuilder sb = new StringBuilder(requestUrl);
		// Only values are encoded, not keys: {a=1, b=x y} becomes url?a=1&b=x+y in map order, then
		// the trailing '&' is cut; an empty map adds '?' and then removes it.
		if(parameter != null){
			sb.append('?');
			for(Map.Entry<String, String> entry : parameter.entrySet()){
				sb.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(),"UTF-8")).append('&');
			}
			sb.deleteCharAt(sb.length()-1);
		}
		Log.v("caonima", sb.toString());
		URL url = new URL(sb.toString());
		mHttpURLConn = (HttpURLConnection) url.openConnection();
		mHttpURLConn.setConnectTimeout((int) connectTimeout);
		mHttpURLConn.setReadTimeout((int) readTimeout);
		mHttpURLConn.setRequestMethod("GET");
		System.out.println(mHttpURLConn.getResponseCode());
		if(mHttpURLConn.getResponseCode() == 200){
			return mHttpURLConn.getInputStream();
		}
		return null;
	}
}
