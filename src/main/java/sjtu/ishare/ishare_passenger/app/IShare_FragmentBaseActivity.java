/*
 * FragmentActivity base that adds itself to IShare_App's activity list on create and removes
 * itself on destroy, and tracks asynchronous network requests so they can be stopped. onCreate
 * builds an empty request list and takes the shared IShare_HttpThreadPool instance; subclasses add
 * requests through getmAsyncRequests. On each pause and on destroy, cancelAllRequest marks the
 * tracked requests as interrupted, disconnects any open HttpURLConnection they hold, and empties
 * the list.
 */
package sjtu.ishare.ishare_passenger.app;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncBaseRequest;
import sjtu.ishare.ishare_passenger.tools.network.IShare_HttpThreadPool;

public class IShare_FragmentBaseActivity extends FragmentActivity {
	protected Handler mHandler;
	private IShare_HttpThreadPool mDefaultThreadPool;
	private List<IShare_AsyncBaseRequest<?>> mAsyncRequests;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		IShare_App.getInstance().addActivity(this);
		setmAsyncRequests(new ArrayList<IShare_AsyncBaseRequest<?>>());
		setmDefaultThreadPool(IShare_HttpThreadPool.getInstance());
	}

	/**
	 * Walks the list once; if an exception is thrown partway, it is printed, and the requests not
	 * yet reached stay in the list.
	 */
	private void cancelAllRequest()
	{
		// A null or empty list means there is nothing to cancel.
		if(getmAsyncRequests() != null && getmAsyncRequests().size() > 0)
		{
			try
			{
				Iterator<IShare_AsyncBaseRequest<?>> iterator = getmAsyncRequests().iterator();
				while (iterator.hasNext())
				{
					IShare_AsyncBaseRequest<?> request = iterator.next();
					Thread thread = new Thread(request);
					if(thread.isAlive() || !thread.interrupted())
					{
						request.setInterrupted(true);
					}
					HttpURLConnection conn = request.getRequestConn();
					if(conn != null)
					{
						conn.disconnect();
						System.err.println("onDestroy disconnect URL: " + conn.getURL());
					}
					// Removing through the iterator keeps the loop valid; calling remove on the
					// ArrayList itself here would throw ConcurrentModificationException.
					iterator.remove();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Requests are stopped before the activity is torn down and taken off the app's activity
		// list.
		this.cancelAllRequest();
		super.onDestroy();
		IShare_App.getInstance().finishActivity(this);
	}

	@Override
	protected void onPause()
	{
		this.cancelAllRequest();//我暂停的时候，去设定所有的线程的中断标志位。
		super.onPause();
	}

	/**
	 * @return the mDefaultThreadPool
	 */
	public IShare_HttpThreadPool getmDefaultThreadPool() {
		return mDefaultThreadPool;
	}

	/**
	 * @param mDefaultThreadPool the mDefaultThreadPool to set
	 */
	public void setmDefaultThreadPool(IShare_HttpThreadPool mDefaultThreadPool) {
		this.mDefaultThreadPool = mDefaultThreadPool;
	}

	/**
	 * @return the mAsyncRequests
	 */
	public List<IShare_AsyncBaseRequest<?>> getmAsyncRequests() {
		// Returns the live list, so requests added to it are cancelled on the next pause or
		// destroy.
		return mAsyncRequests;
	}

	/**
	 * @param mAsyncRequests the mAsyncRequests to set
	 */
	public void setmAsyncRequests(List<IShare_AsyncBaseRequest<?>> mAsyncRequests) {
		this.mAsyncRequests = mAsyncRequests;
	}
}
