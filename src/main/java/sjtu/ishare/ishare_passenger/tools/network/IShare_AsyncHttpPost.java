/*
 * Base for POST requests: builds a url-encoded form from the parameter map, sends it over
 * HttpURLConnection with the base class's timeouts, and returns the response stream for a subclass
 * to parse. The connection is kept in the inherited mHttpURLConn field.
 */
package sjtu.ishare.ishare_passenger.tools.network;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Functionality: Http Post请求实现类。
 * 子类实现解析数据函数。
 */
public abstract class IShare_AsyncHttpPost<T> extends IShare_AsyncBaseRequest<T> {
	private static final long serialVersionUID = 3L;

	public IShare_AsyncHttpPost(String requestUrl, Map<String,String> parameter){
		super(requestUrl,parameter);
	}

	@Override
	protected InputStream getRequestResult() throws IOException{
		// The form is UTF-8 and url-encoded; a null map sends an empty body.
		StringBuilder sb = new StringBuilder();
		if(parameter != null){
			for(Map.Entry<String, String> entry : parameter.entrySet()){
				// Puts an ampersand only between pairs, so {a=1, b=x y} becomes a=1&b=x+y, in the
				// map's own iteration order.
				if(sb.length() > 0){
					sb.append('&');
				}
				sb.append(URLEncoder.encode(entry.getKey(),"UTF-8")).append('=').append(URLEncoder.encode(entry.getValue(),"UTF-8"));
			}
		}
		byte[] body = sb.toString().getBytes("UTF-8");
		URL url = new URL(requestUrl);
		mHttpURLConn = (HttpURLConnection) url.openConnection();
		// The timeouts are held as longs in the base class and cast to int for HttpURLConnection.
		mHttpURLConn.setConnectTimeout((int) connectTimeout);
		mHttpURLConn.setReadTimeout((int) readTimeout);
		mHttpURLConn.setRequestMethod("POST");
		mHttpURLConn.setDoOutput(true);
		mHttpURLConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = mHttpURLConn.getOutputStream();
		out.write(body);
		out.close();
		// Any status other than 200 returns null, which run() reports as -1.
		if(mHttpURLConn.getResponseCode() == 200){
			return mHttpURLConn.getInputStream();
		}
		return null;
	}
}
