package john.safehide;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Pass-through shadow: the real TabHost.TabSpec runs, so its content activity is started. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
