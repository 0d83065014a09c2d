/*
 * Sends the app name to a remote endpoint as a form POST on a launch that has a network
 * connection, and only while a stored flag is 0. The flag is an int kept in a private
 * SharedPreferences file named after the setting key itself. trackLaunch reads it and sets it to 1
 * right after starting the background upload, without waiting for the result, while the upload
 * task can put it back to 0 from its worker thread.
 */
package com.syneno.newacc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class GcmLaunchTracker {
    static int launchCount = 0;

    /**
     * Each setting lives in its own preferences file with the same name as its key, and an absent
     * value reads as 0.
     */
    private static int getPrefInt(String settingName, Activity activity) {
        return activity.getSharedPreferences(settingName, Context.MODE_PRIVATE).getInt(settingName, 0);
    }

    // Posts the app name once, on the first launch that has a network connection.
    public static void trackLaunch(Activity activity, String setting, String appName) {
        // Writes back 0 for a stored 0 and 1 for any other value, so a nonzero flag is normalised
        // to 1 before the send check.
        launchCount = getPrefInt(setting, activity);
        if (launchCount == 0) {
            setPrefInt(setting, 0, activity);
        } else {
            setPrefInt(setting, 1, activity);
        }
        // Setting the flag just after starting the task means a later launch during a slow upload
        // reads 1 and does not send a second time.
        if (isNetworkConnected(activity) && launchCount == 0) {
            sendAppNameToServer(appName, setting, activity);
            setPrefInt(setting, 1, activity);
        }
    }

    private static void sendAppNameToServer(final String appName, final String setting, final Activity activity) {
        class RegisterTask extends AsyncTask {
            RegisterTask() {
            }

            protected String uploadAppName(String... params) {
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair("appname", appName));
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost("http://tracker.example/GCM/customegcmusers2.php");
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // The body is consumed unread, so any HTTP status that completes counts as
                    // success.
                    EntityUtils.consume(httpClient.execute(httpPost).getEntity());
                    httpClient.getConnectionManager().shutdown();
                    Log.e("GCM Successfully", "GCM Successfully!");
                    return "success";
                } catch (ClientProtocolException e) {
                } catch (IOException e2) {
                }
                // not sent: the next launch with a network sends it again
                setPrefInt(setting, 0, activity);
                return "failure";
            }

            protected void finishPost(String resp) {
                super.onPostExecute(resp);
            }

            protected Object doInBackground(Object[] params) {
                // execute receives a String[] as its varargs array, so the Object[] arriving here
                // is that same array and the cast holds.
                return uploadAppName((String[]) params);
            }

            protected void onPostExecute(Object resp) {
                finishPost((String) resp);
            }
        }
        new RegisterTask().execute(new String[]{appName});
    }

    private static void setPrefInt(String settingName, int value, Activity activity) {
        SharedPreferences.Editor sp_editor = activity.getSharedPreferences(settingName, Context.MODE_PRIVATE).edit();
        sp_editor.putInt(settingName, value);
        // commit writes synchronously, so the flag is stored before trackLaunch moves on to its
        // next step.
        sp_editor.commit();
    }

    private static boolean isNetworkConnected(Activity activity) {
        NetworkInfo activeNetwork = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as offline.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            return false;
        }
        return true;
    }
}
