package sjtu.ishare.ishare_passenger.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import sjtu.ishare.ishare_passenger.IShare_TestBase;
import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.components.spinner.IShare_Spinner;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;

public class IShare_RouteSeekActivityTest extends IShare_TestBase {
	private IShare_RouteSeekActivity seek;

	@Before
	public void openAsLoggedIn() throws Exception {
		logIn(newUser("小红", "female", "student"));
		seek = open(IShare_RouteSeekActivity.class);
	}

	private String text(int id) {
		return ((TextView) seek.findViewById(id)).getText().toString();
	}

	@Test
	public void aPickedTabAndRowBecomeTheEndPoint() throws Exception {
		seek.findViewById(R.id.textview_route_seek_city_end).performClick();
		ShadowActivity.IntentForResult request = shadowOf(seek).getNextStartedActivityForResult();
		IShare_RouteSelectActivity select = open(IShare_RouteSelectActivity.class, request.intent);
		select.findViewById(R.id.textview_route_select_selector_2).performClick();
		ListView rows = (ListView) select.findViewById(R.id.listview_route_select);
		rows.performItemClick(null, 3, 0);

		assertTrue(select.isFinishing());
		shadowOf(seek).receiveResult(request.intent, shadowOf(select).getResultCode(),
				shadowOf(select).getResultIntent());
		assertEquals(IShare_Constants.SITES[2][3].getAddress(), text(R.id.textview_route_seek_city_end));
		assertEquals(IShare_Constants.SITES[0][0].getAddress(), text(R.id.textview_route_seek_city_start));
	}

	private static void drag(View wheel, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - dy, 0));
	}

	@Test
	public void theWheelsSetTheStartTime() {
		seek.findViewById(R.id.textview_route_seek_start_time).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(seek.timeDialog.isShowing());
		View picker = seek.timeDialog.getContentView();
		AbstractWheel day = (AbstractWheel) picker.findViewById(R.id.wheelpicker_time_picker_dialog_day);
		AbstractWheel hour = (AbstractWheel) picker.findViewById(R.id.wheelpicker_time_picker_dialog_hour);
		AbstractWheel minute = (AbstractWheel) picker.findViewById(R.id.wheelpicker_time_picker_dialog_minute);
		int itemHeight = hour.getHeight() / 5;
		assertTrue(itemHeight > 0);

		drag(hour, itemHeight * 3.5f);
		drag(minute, itemHeight * 2.5f);
		drag(day, -itemHeight);
		assertEquals(3, hour.getCurrentItem());
		assertEquals(2, minute.getCurrentItem());
		assertEquals(0, day.getCurrentItem());
		String content = ((TextView) picker.findViewById(R.id.textview_time_picker_dialog_content)).getText().toString();
		assertTrue(content, content.endsWith(" 3时30分"));

		picker.findViewById(R.id.button_time_picker_dialog_ok).performClick();
		assertFalse(seek.timeDialog.isShowing());
		assertEquals(content.replace("时", ":").replace("分", ""), text(R.id.textview_route_seek_start_time));
	}

	@Test
	public void aPickFromTheSpinnerListBecomesTheCurrentItem() {
		IShare_Spinner seats = (IShare_Spinner) seek.findViewById(R.id.spinner_route_seek_seats);
		seats.findViewById(R.id.spinner_text).performClick();
		ListView list = (ListView) IShare_Spinner.dialog.findViewById(R.id.listview_spinner_performed_info);
		assertEquals("需要座位数目",
				((TextView) IShare_Spinner.dialog.findViewById(R.id.textview_spinner_performed_title)).getText().toString());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

		assertEquals(1, seats.getCurrentItem());
		assertEquals("两人共乘", ((TextView) seats.findViewById(R.id.spinner_text)).getText().toString());
		assertNull(IShare_Spinner.dialog);
	}

	@Test
	public void quickSeekOpensTheFoundRoutes() throws Exception {
		IShare_RouteQuickSeekActivity quick = open(IShare_RouteQuickSeekActivity.class);
		quick.findViewById(R.id.button_route_quick_seek_seekroute).performClick();
		Intent next = nextStarted();
		assertEquals(IShare_RouteFindedActivity.class.getName(), next.getComponent().getClassName());
	}
}
