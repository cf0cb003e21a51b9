package john.safehide.pattern;

import android.view.View;

/**
 * Forwards text to View.announceForAccessibility, which exists from API level 16.
 */
public class ViewCompat_v16 {
	public static void announceForAccessibility(View view, CharSequence text) {
		view.announceForAccessibility(text);
	}
}
