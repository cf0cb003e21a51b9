package john.safehide;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Pass-through shadow: the real TabActivity runs, with its LocalActivityManager. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
