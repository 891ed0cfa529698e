/*
 * Runnable base for background HTTP requests whose outcome is delivered on the main thread. run
 * gets a stream from the subclass's getRequestResult, reads it fully into bytes, turns them into T
 * through parse, and posts a message to one shared main-looper handler. That handler calls
 * onFinish for a positive code and onFail otherwise. An interrupted flag, set through
 * setInterrupted, is checked at points in run to stop early.
 */
package sjtu.ishare.ishare_passenger.tools.network;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.Map;

import sjtu.ishare.ishare_passenger.tools.IShare_Constants;

/**
 * Functionality: 异步请求任务基类。
 */
public abstract class IShare_AsyncBaseRequest<T> implements Runnable,Serializable{
	private static final long serialVersionUID = 1L;
	protected String requestUrl;
	protected Map<String,String> parameter;

	protected HttpURLConnection mHttpURLConn;
	protected InputStream mInStream;
	private boolean interrupted;
	/**
	 * The handler treats any code above zero as success, so failure codes must be zero or below to
	 * reach onFail.
	 */
	public static final int FINISH = 1;
	/**
	 * In milliseconds; narrowed to int when applied to the connection.
	 */
	protected long connectTimeout = 5000; 
	protected long readTimeout = 5000; 
	
	//Handler保证在UI主线程中update ui 
	private static IShare_Handler sHandler = new IShare_Handler();
	
	public IShare_AsyncBaseRequest(String url,Map<String,String> parameter) {
		this.requestUrl = url;
		this.parameter = parameter;
	}
	
	
	public boolean isInterrupted() {
		return interrupted;
	}

	public void setInterrupted(boolean interrupted) {
		this.interrupted = interrupted;
	}
	
	protected void setConnectTimeout(long connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	protected void setReadTimeout(long readTimeout) {
		this.readTimeout = readTimeout;
	}

	@Override
	public void run() {
		try {
			//检测断点 1
			if(this.interrupted){
				System.err.println("访问网络前中断业务处理线程(终止)");
				return;
			}

			// A null stream means the subclass got no usable response, such as a non-200 status in
			// the GET subclass.
			mInStream = getRequestResult();
			if(mInStream != null){
				//检测断点 2
				if(this.interrupted){
					System.err.println("解析数据前中断业务处理线程(终止)");
					return;
				}
				byte[] result = readInputStream(mInStream);
				T r = parse(result);
				// The result is already queued here, so setting the flag after this point does not
				// stop onFinish.
				sendMessage(r, FINISH);
				//检测断点 3
				if(this.interrupted){
					System.err.println("刷新UI前中断业务处理线程(终止)");
					return;
				}
				
			}else{
				System.out.println("get InputStream By HttpURLConnection return result is NULL.");
				sendMessage(null, IShare_Constants.NETWORK_REQUEST_RETURN_NULL);
			}
		} catch (IOException e) {
			if (mHttpURLConn != null) {
				mHttpURLConn.disconnect();
			}
			sendMessage(null, IShare_Constants.NETWORK_REQUEST_IOEXCEPTION_CODE);
			e.printStackTrace();
		}catch(IShare_NetworkParseException e){
			sendMessage(null, IShare_Constants.NETWORK_REQUEST_PARSEEXCEPTION_CODE);
		}
	}
	
	protected abstract InputStream getRequestResult() throws IOException;
	
	/**
	 * Copies the whole body into memory in 1024-byte chunks; a 2500-byte body takes reads of 1024,
	 * 1024 and 452 bytes.
	 */
	protected byte[] readInputStream(InputStream inStream) throws IOException{
        ByteArrayOutputStream outSteam = new ByteArrayOutputStream();   
        byte[] buffer = new byte[1024];   
        int len = -1;   
        try {
            while( (len=inStream.read(buffer)) != -1 ){   
                outSteam.write(buffer, 0, len);   
            }   
        } finally {
            outSteam.close();   
            // The passed stream is closed here as well, even after a read error, so it cannot be
            // read again.
            inStream.close();
        }
        return outSteam.toByteArray();   
     
    }   

	public HttpURLConnection getRequestConn() {
		return mHttpURLConn;
	}
	
	//构造Message丢给MainLooper处理任务回调
	private void sendMessage(T data,int what){
		Message m = new Message();
		// Each message carries the request itself, so the single static handler can call back the
		// right instance.
		TaskResult<T> t = new TaskResult<T>(this, data);
		m.obj = t;
		m.what = what;
		//将Message放在Handler的消息队列中去。保证update ui在主线程中进行。
		m.setTarget(sHandler);
		m.sendToTarget();
	}


	public abstract void onFinish(T data);

	public abstract void onFail(int code);
	
	public abstract T parse(byte[] data) throws IShare_NetworkParseException;

	private static class IShare_Handler extends Handler{

		public IShare_Handler() {
			// Binding to the main looper explicitly makes callbacks run on the UI thread,
			// whichever pool thread posts them.
			super(Looper.getMainLooper());
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			TaskResult<Object> result = 
					(TaskResult<Object>) msg.obj;
			if(msg.what > 0){
				result.task.onFinish(result.data);
			}else{
				result.task.onFail(msg.what);
			}
		}
		
	}
	
	private static class TaskResult<T>{
		IShare_AsyncBaseRequest<T> task;
		T data;
		
		public TaskResult(
				IShare_AsyncBaseRequest<T> t, T d) {
			this.task = t;
			this.data = d;
		}
	}
	
}
