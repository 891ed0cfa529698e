package sjtu.ishare.ishare_passenger.app;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncBaseRequest;
import sjtu.ishare.ishare_passenger.tools.network.IShare_HttpThreadPool;

/***
 * this class is use to finish activity and remove the request
 * onDestroy: close the BaseActivity
 * onPause: cancel the requests started by the BaseActivity
 * **/
public class IShare_BaseActivity extends Activity
{
	/**
	 * Shared handler, thread pool and request list for every screen that extends this class.
	 */
	protected Handler mHandler;
	protected IShare_HttpThreadPool mDefaultThreadPool;//request thread pool
	protected List<IShare_AsyncBaseRequest<?>> mAsyncRequests;//list of requests
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		IShare_App.getInstance().addActivity(this);//add the activity to the activity stack
		// Each activity gets its own request list, and cancelAllRequest empties it on every pause
		// and destroy.
		mAsyncRequests = new ArrayList<IShare_AsyncBaseRequest<?>>();
		this.mDefaultThreadPool = IShare_HttpThreadPool.getInstance();
	}

	/***
	 * close the requests which access network
	 * mark every request as interrupted and disconnect its connection
	 * **/
	private void cancelAllRequest()
	{
		// A null or empty list means there is nothing to cancel. The iterator lets each request be
		// removed while the list is walked.
		if(this.mAsyncRequests != null && this.mAsyncRequests.size() > 0)
		{
			try
			{
				Iterator<IShare_AsyncBaseRequest<?>> iterator = this.mAsyncRequests.iterator();
				while (iterator.hasNext())// iterate the list of requests
				{
					IShare_AsyncBaseRequest<?> request = iterator.next();
					Thread thread = new Thread(request);
					//if the thread is alive or the current thread was not interrupted
					if(thread.isAlive() || !thread.interrupted())
					{
						request.setInterrupted(true);
					}
					//disconnect the connection between server and client
					HttpURLConnection conn = request.getRequestConn();
					// A request with no connection only gets its flag set. Null is skipped.
					if(conn != null)
					{
						conn.disconnect();
						System.err.println("onDestroy disconnect URL: " + conn.getURL());
					}
					//remove the request from the list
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
		// Requests are cancelled before the superclass teardown. The activity leaves the app's
		// activity stack last.
		this.cancelAllRequest();
		super.onDestroy();
		IShare_App.getInstance().finishActivity(this); //move the activity out of the activity stack
	}

	/***
	 * cancel all requests when the activity is paused
	 * **/
	@Override
	protected void onPause()
	{
		// Cancelled requests are removed from the list, so nothing in this class starts them again
		// on resume.
		this.cancelAllRequest();//cancel all request
		super.onPause();
	}
}
