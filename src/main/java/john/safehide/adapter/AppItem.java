package john.safehide.adapter;

import android.graphics.drawable.Drawable;

/**
 * One app in the app locker's lists. In the Share tab packageName holds the APK path.
 */
public class AppItem {

	String name;
	String packageName;
	Drawable icon;
	boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
