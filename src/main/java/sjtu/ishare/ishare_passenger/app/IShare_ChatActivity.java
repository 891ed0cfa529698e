/*
 * Activity that notifies the EMChatManager chat client each time it resumes.
 */
package sjtu.ishare.ishare_passenger.app;

import com.easemob.chat.EMChatManager;

public class IShare_ChatActivity extends IShare_BaseActivity {
	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
	}
}
