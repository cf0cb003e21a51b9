package john.safehide;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Pass-through shadow: the real TabHost runs (Robolectric's own only records the tabs). */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
}
