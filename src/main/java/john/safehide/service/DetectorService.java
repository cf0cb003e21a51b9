package john.safehide.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;

/**
 * Watches the app in front while it runs: about once a second the top activity of the top task
 * is handed to one ActivityStartingHandler, which skips repeats and starts the lock screen for a
 * protected app.
 */
public class DetectorService extends Service {

	ActivityManager activityManager;
	ActivityStartingListener activityStartingListener;
	Handler handler = new Handler();

	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			List<ActivityManager.RunningTaskInfo> taskList = activityManager
					.getRunningTasks(1);
			if (taskList.size() > 0) {
				ActivityManager.RunningTaskInfo taskInfo = taskList.get(0);
				activityStartingListener.onActivityStarting(
						taskInfo.topActivity.getPackageName(),
						taskInfo.topActivity.getClassName());
			}
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityStartingListener = new ActivityStartingHandler(this);
		// Polling starts here, once per service; a later startService only reaches
		// onStartCommand.
		handler.postDelayed(runnable, 1000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
