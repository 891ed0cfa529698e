/*
 * Fragment base that holds a reference to its hosting IShare_FragmentBaseActivity; the reference
 * stays null until setIShareActivity is called.
 */
package sjtu.ishare.ishare_passenger.app;

import android.support.v4.app.Fragment;

public class IShare_Fragment extends Fragment {
	protected IShare_FragmentBaseActivity activity;
	
	public void setIShareActivity(IShare_FragmentBaseActivity activity)
	{
		this.activity = activity;
	}
	
	public IShare_FragmentBaseActivity getIShareActivity()
	{
		return activity;
	}
}
