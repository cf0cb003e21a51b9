/*
 * Callback that receives the package and activity name of each reported start.
 */
package john.safehide.service;

public interface ActivityStartingListener {
    void onActivityStarting(String packageName, String activityName);
}
