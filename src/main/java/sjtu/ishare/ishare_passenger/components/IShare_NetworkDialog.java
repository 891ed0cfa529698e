/*
 * Single shared progress dialog for network work, driven entirely through static methods. show
 * builds the dialog only when none exists, inflates its layout, and starts it in the working state
 * with the spinner visible and the OK button hidden. setStateDoing and setStateOk switch between
 * the spinner and the OK button and update the message, but only while the dialog is showing.
 * Pressing OK dismisses the dialog and then runs the optional callback.
 */
package sjtu.ishare.ishare_passenger.components;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import sjtu.ishare.ishare_passenger.R;

public class IShare_NetworkDialog extends AlertDialog
{
	/**
	 * These static fields hold the one dialog and its views; they are replaced each time show
	 * builds a new dialog.
	 */
	private static IShare_NetworkDialog singleInstance = null;
	private static TextView info = null;
	private static Button ok;
	private static ProgressBar progressBar;
	
	private IShare_NetworkDialog(Context context)
	{
		super(context);
	}
	
	public static void clear()
	{
		if (singleInstance != null)
		{
			singleInstance.dismiss();
			singleInstance = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	public static void show(Context context, final IShare_NetworkDialog_Done doneCallback)
	{
		// A call made while a dialog already exists does nothing, even if it passes a different
		// context or callback.
		if (singleInstance == null)
		{
			singleInstance = new IShare_NetworkDialog(context);
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.ishare_network_dialog_layout, null);
			info = (TextView) view.findViewById(R.id.textview_network_dialog_info);
			ok = (Button) view.findViewById(R.id.button_network_dialog_ok);
			progressBar = (ProgressBar) view.findViewById(R.id.progressbar_network_dialog);
			ok.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			ok.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					singleInstance.dismiss();
					if(doneCallback != null)
					{
						doneCallback.done();
					}
					singleInstance = null;
				}
			});
			// Width is fixed at 550 pixels and height fills the parent.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(550, LinearLayout.LayoutParams.FILL_PARENT);
			singleInstance.show();
			singleInstance.setCanceledOnTouchOutside(false);
			singleInstance.addContentView(view, params);
		}
	}

	@Override
	public void dismiss()
	{
		// Clearing the singleton lets the next show call build a fresh dialog; both clear and the
		// OK button go through this method.
		super.dismiss();
		singleInstance = null;
	}

	public static void setStateDoing(String infos)
	{
		// Calls made when no dialog is showing are ignored.
		if (singleInstance != null && singleInstance.isShowing())
		{
			ok.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			info.setText(infos);
		}
	}

	public static void setStateOk(String infos)
	{
		if (singleInstance != null && singleInstance.isShowing())
		{
			ok.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			info.setText(infos);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is not handled here; other keys get the dialog's default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && singleInstance != null && singleInstance.isShowing())
			return false;
		return super.onKeyDown(keyCode, event);
	}
}
