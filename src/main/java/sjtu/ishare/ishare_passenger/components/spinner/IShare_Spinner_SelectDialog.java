/*
 * An AlertDialog subclass that the spinner uses as its selection popup; it adds no behaviour, only
 * a themed and a plain constructor and an onCreate that defers to the parent.
 */
package sjtu.ishare.ishare_passenger.components.spinner;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 
 * @Package sjtu.ishare.ishare_passenger.components.spinner 
 * @ClassName IShare_Spinner_SelectDialog
 * @Description IShare_spinner的选择列表Dialog
 */
public class IShare_Spinner_SelectDialog extends AlertDialog {

	public IShare_Spinner_SelectDialog(Context context, int theme) {
		super(context, theme);
	}

	public IShare_Spinner_SelectDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
