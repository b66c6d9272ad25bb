package shadows;

import android.app.Activity;
import android.app.FragmentManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part: Back on a screen as Android does it, over Robolectric's own shadow. Android's
 * Activity.onBackPressed first pops the screen's fragment back stack (android.app.FragmentManager)
 * and closes the screen only when that holds nothing; Robolectric's only closes it.
 */
@Implements(Activity.class)
public class ShadowHostActivity extends ShadowActivity {

	@Implementation
	protected void onBackPressed() {
		// Android first collapses an expanded action bar view.
		FragmentManager fragments = realActivity.getFragmentManager();
		if (fragments.isStateSaved() || !fragments.popBackStackImmediate()) {
			finish();
		}
	}
}
