/*
 * Runs the app from its loading screen: the activity the loading screen starts is opened by class
 * name with that same intent, and its visible view tree is printed depth first.
 */
package sjtu.ishare.ishare_passenger;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import sjtu.ishare.ishare_passenger.activity.IShare_LoadingActivity;

/**
 * The start command: the host's part only. Launches the loading screen against the backend
 * stand-in, lets it run, and prints the screen that it lands on with the texts that it shows.
 */
public class StartExample extends IShare_TestBase {

	@Test
	public void start() throws Exception {
		open(IShare_LoadingActivity.class);
		Intent next = nextStarted();
		@SuppressWarnings("unchecked")
		Activity screen = open((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
		System.out.println("Landed on " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// A hidden view skips its whole subtree, because the return comes before the recursion. A
		// TextView, buttons and edit fields included, prints its text, or its hint in brackets
		// when the text is empty, as in "  EditText: (name)"; with neither, it prints nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "(" + text.getHint() + ")";
			if (!shown.isEmpty()) {
				System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
