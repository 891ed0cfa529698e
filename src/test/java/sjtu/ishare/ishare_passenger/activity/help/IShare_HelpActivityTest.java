/*
 * Opens the help screen and, for each of its three buttons in turn, clicks it, runs the main
 * looper's pending work and checks that the detail WebView loaded the matching bundled asset page,
 * then presses Back so the next button is clicked from the main help page.
 */
package sjtu.ishare.ishare_passenger.activity.help;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;

import sjtu.ishare.ishare_passenger.IShare_TestBase;
import sjtu.ishare.ishare_passenger.R;

public class IShare_HelpActivityTest extends IShare_TestBase {

	@Test
	public void eachButtonShowsItsPage() {
		IShare_HelpActivity help = open(IShare_HelpActivity.class);
		int[] buttons = { R.id.button_help_main_to_agreement, R.id.button_help_main_to_intro,
				R.id.button_help_main_to_about };
		// Paired by index with buttons: the intro button loads aboutpro and the about button loads
		// aboutus.
		String[] pages = { "agreement", "aboutpro", "aboutus" };
		for (int i = 0; i < buttons.length; i++) {
			help.findViewById(buttons[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			WebView page = (WebView) help.findViewById(R.id.webview_help_specific_info);
			assertEquals("file:///android_asset/" + pages[i] + ".html", shadowOf(page).getLastLoadedUrl());
			help.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
