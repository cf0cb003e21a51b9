/*
 * Shows an untitled dialog on a transparent window whose only content is one image, and spins that
 * image while the dialog is up. The constructor builds the window and its single view, and each
 * show() starts a linear one-second full turn about the image's centre that repeats without end.
 */
package john.safehide.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A progress dialog without title or frame: only the given drawable, turning while it is shown.
 */
public class TransparentProgressDialog extends Dialog {

	ImageView imageView;

	public TransparentProgressDialog(Context context, int drawableRes) {
		super(context);
		// The title feature has to be requested before setContentView below, since the platform
		// refuses window features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		imageView = new ImageView(context);
		imageView.setImageResource(drawableRes);
		setContentView(imageView);
	}

	@Override
	public void show() {
		super.show();
		// Both pivots are half of the image's own size, so the image turns in place about its
		// centre.
		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(1000);
		imageView.startAnimation(anim);
	}
}
