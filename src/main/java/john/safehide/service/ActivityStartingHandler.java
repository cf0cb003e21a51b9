/*
 * Decides, each time an activity start is reported, whether to cover it with the lock screen.
 * onActivityStarting skips the package last let through, loads the blocked packages from blockList
 * and, for a blocked one, reads today's weekday column from blockListTimer. With no timer row, or
 * a current time outside the stored "HH:MM,HH:MM" window, it launches LockScreenActivity. Inside
 * the window it schedules a reset of lastRunningPackage for shortly before the window ends.
 * lastRunningPackage is shared by unblocked starts, the pass broadcast receiver and that delayed
 * reset.
 */
package john.safehide.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import john.safehide.DatabaseHelper;
import john.safehide.LockScreenActivity;

public class ActivityStartingHandler implements ActivityStartingListener {

    private Context mContext;
    private ActivityManager mAm;
    /**
     * Package let through most recently; a repeated start for it is not checked again.
     */
    private String lastRunningPackage;
    /**
     * Created with no Looper argument, so it posts to the constructing thread's looper; it holds
     * at most the pending reset runnable.
     */
    private Handler handler;
    /** Held by this app alone (signature level); LockScreenActivity sends the pass with it. */
    public static final String PASSED_PERMISSION = "john.safehide.permission.APPLICATION_PASSED";

    DatabaseHelper db;
    SQLiteDatabase sdb;
    /**
     * Rebuilt from blockList on every checked start.
     */
    ArrayList<String> list=new ArrayList<String>();

    public ActivityStartingHandler(Context mContext) {
        this.mContext = mContext;
        handler = new Handler();
        mAm = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Seeding with the current foreground package keeps the app already on screen from being
        // locked as soon as the handler is created.
        lastRunningPackage = getRunningPackage();

        BroadcastReceiver passedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // After a pass on the lock screen, the named package becomes the last allowed one,
                // so its following starts skip the check.
                lastRunningPackage = intent.getStringExtra("com.john.safehide.extra.package.name");
            }
        };
        IntentFilter passedFilter = new IntentFilter("com.john.safehide.applicationpassedtest");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(passedReceiver, passedFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13 the receiver is exported: only senders holding the app's
            // signature permission reach it.
            mContext.registerReceiver(passedReceiver, passedFilter, PASSED_PERMISSION, null);
        }
    }

    private String getRunningPackage() {
        // Asking for one task returns at most the top task; with none, the result is null.
        List<ActivityManager.RunningTaskInfo> mTaskList = mAm.getRunningTasks(1);
        if (mTaskList.size() < 1) {
            return null;
        } else {
            ActivityManager.RunningTaskInfo rt = mTaskList.get(0); //最顶部的任务
            return rt.topActivity.getPackageName();
        }
    }



    @Override
    public void onActivityStarting(String packageName, String activityName) {
        synchronized (this){
            // Moving between screens of the same allowed package does not lock it again;
            // packageName must be non-null.
            if (packageName.equals(lastRunningPackage)){
                return;
            }

            try {
                // Any new checked start cancels a reset still pending from an earlier window.
                handler.removeCallbacksAndMessages(null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            //open db, once for all checks
            try {
                // The helper is built once and reused, but the database is fetched on every call.
                // If this fails, sdb keeps its earlier value, which is null on the first call.
                if(db==null)
                    db=new DatabaseHelper(mContext,"safehide.db",null,14);
                sdb=db.getWritableDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The app's own activities, the lock screen included, return here before
            // lastRunningPackage changes.
            if (packageName.equals(mContext.getPackageName())){
                return;
            }
            list=new ArrayList<String>();

            Cursor cursor=sdb.rawQuery("select * from blockList",null);
            if(cursor.getCount() == 0){
                //no blocked apps
            }else{
                // Copies the apps column of each row into list.
                cursor.moveToFirst();
                for(int k = 0 ; k < cursor.getCount() ; k++){
                    list.add(cursor.getString(cursor.getColumnIndex("apps")));
                    cursor.moveToNext();
                }
            }
            cursor.close();

            for(int i=0;i<list.size();i++){
                // The first match ends the method at the return below, so a blocked package never
                // becomes lastRunningPackage here, whether it is locked or not.
                if(list.get(i).equals(packageName)){  //app被屏蔽
                    Cursor mCursor = sdb.rawQuery("select * from blockListTimer where apps=?",new String[]{packageName});
                    // No timer row means the package is locked at any time.
                    if(mCursor.getCount() == 0){  //timer 不存在
                        blockActivity(packageName, activityName);
                    }else{//timer 存在
                        mCursor.moveToFirst();
                        String weekDay = "";
                        try {
                            // Short English weekday name, matched against
                            // "Sun".."Sat" below.
                            SimpleDateFormat sdFormat = new SimpleDateFormat("E", Locale.ENGLISH);
                            Calendar c = Calendar.getInstance();
                            weekDay = sdFormat.format(c.getTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // For example, "Wed" selects the wednesday column.
                        String dayColumn = getDayColumn(weekDay);
                        String timeString = mCursor.getString(mCursor.getColumnIndex(dayColumn));
                        // A null or empty cell means no window today; the start passes with no
                        // lock and no reset scheduled.
                        if ((timeString != null) && (!(timeString.equals("")))) {  //this day has timer
                            if (isRestrictedTime(timeString)) {
                                blockActivity(packageName, activityName);
                            } else {
                                // Inside the allowed window the app opens. When this fires,
                                // lastRunningPackage becomes empty, so any package passed earlier
                                // is checked again on its next start.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        lastRunningPackage = "";
                                        try {
                                            handler.removeCallbacksAndMessages(null);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, getTimeOut(timeString));
                            }
                        }
                    }
                    mCursor.close();
                    //return 一定要在for 里面
                    return;
                }
            }
            lastRunningPackage = packageName;
        }

    }

    /**
     * Returns milliseconds from now until one minute before the window's end time. For example,
     * end "17:30" at 16:45 gives (17-16)*60 + (30-45) - 1 = 44 minutes, or 2,640,000 ms.
     */
    private long getTimeOut(String timeString) {
        String[] strings = timeString.split(",");
        String toTime = strings[1];

        String[] tStrings = toTime.split(":");

        int toHour = Integer.parseInt(tStrings[0]);
        int toMinutes = Integer.parseInt(tStrings[1]);   //need -1

        //get current Date
        Calendar c = Calendar.getInstance();
        int currentHour = c.get(Calendar.HOUR_OF_DAY);  //小时
        int currentMinute = c.get(Calendar.MINUTE);     //分钟
        //取时分的差值。不需要“>=”，因为如果在相等的时间段，则直接被block
        int totHour = (toHour - currentHour) * 60;
        int totMinutes = (toMinutes - currentMinute);

        // The minus one matches isRestrictedTime, which treats the end minute as already outside
        // the window.
        int total = totHour + totMinutes - 1;

        return total * 60 * 1000L;    //minutes converted into milliseconds
    }

    /**
     * Returns true when the current time is outside from..to, with the end minute itself counted
     * as outside. For "09:00,17:30", toMinutes is 29: 08:59 gives true because the hour is before
     * 9, 17:30 gives true because 30 > 29, and 12:10 falls through to false.
     */
    private boolean isRestrictedTime(String timeString) {
        //need lock
        String[] strings = timeString.split(",");
        String fromTime = strings[0];
        String toTime = strings[1];

        String[] fStrings = fromTime.split(":");
        String[] tStrings = toTime.split(":");

        int fromHour = Integer.parseInt(fStrings[0]);
        int fromMinutes = Integer.parseInt(fStrings[1]);
        int toHour = Integer.parseInt(tStrings[0]);
        int toMinutes = Integer.parseInt(tStrings[1]) - 1;

        //get current Date
        Calendar c = Calendar.getInstance();
        int currentHour = c.get(Calendar.HOUR_OF_DAY);  //小时
        int currentMinute = c.get(Calendar.MINUTE);     //分钟

        //compare date with 3 different situations. ** sign at the back doesn't matter, when it becomes another situation, the whole thing_block turn false
        if (currentHour < fromHour) {
            return true;
        } else if (currentHour > toHour) {
            return true;
        } else if(currentHour == fromHour){                                         //** current hour过渡到了from hour
            if(currentMinute < fromMinutes){          //current minute also prior to from minutes，需要继续等待。return true
                return true;
            }else if((currentHour == toHour) && (currentMinute > toMinutes)){            //如果time hour也等于from hour。（因为latter condition，前面隐藏的条件是currentHour>=fromhour）。（** sign，尽管后面还有一个hour，但是当current到了from的时候，as long as满足下班时间，说明超过了from to的限制了，直接block！）
                //case1:from 6 to 6 ... now6 44  需要exit
                //case2:from 2:00 to 3:00  now 2:05
                //case3:from 2:00 to 3:00  now 2:66
                return true;
                //重要的是，这里时间不交叉的用法，from > to的情况，不满足上面的第二个条件，因为第一个条件本身已经不满足
            }
        } else if((currentHour == toHour) && (currentMinute > toMinutes)){  //止于to中不含的某一个分钟，return true～
            return true;
        }
        return false;  //4种情况，只要在里面的hour，那么肯定在时间段之内。hahaha～
    }

    /**
     * Maps the English short weekday to its column name. Any other input, such as the empty string
     * left when formatting fails, yields "".
     */
    private String getDayColumn(String weekDay) {
        return weekDay.equals("Sun") ? "sunday" :
                weekDay.equals("Mon") ? "monday" :
                        weekDay.equals("Tue") ? "tuesday" :
                                weekDay.equals("Wed") ? "wednesday" :
                                        weekDay.equals("Thu") ? "thursday" :
                                                weekDay.equals("Fri") ? "friday" :
                                                        weekDay.equals("Sat") ? "saturday" : "";
    }

    private void blockActivity(String packageName, String activityName) {
        Intent lockIntent = new Intent(mContext, LockScreenActivity.class);
        // A new task is required because mContext need not be an activity.
        lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // These extras tell LockScreenActivity which package and activity it is covering.
        lockIntent.putExtra("locked activity name", activityName)
                .putExtra("locked package name", packageName);
        mContext.startActivity(lockIntent);
    }
}
