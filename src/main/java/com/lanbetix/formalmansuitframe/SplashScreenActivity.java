/*
 * Runs the launch screen. It sets up tracking, then, if the device reports a network, posts the
 * app's package id to the ads endpoint, stores the response and loads it into the shared promo
 * lists in AppSettings. On the first run only, it then fetches the default config, stores it where
 * ReminderReceiver reads it, and sets a first reminder an hour ahead if the config enables the
 * service. Each path ends by opening MainActivity, unless back was pressed first. Without a
 * network, it opens MainActivity after three seconds.
 */
package com.lanbetix.formalmansuitframe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CrashReporter;
import unnamed.EventTracker;
import unnamed.ServiceInitializer;
import unnamed.AppSettings;
import unnamed.ReminderConfig;
import unnamed.AdsDatabaseHelper;
import unnamed.DefaultConfigDatabaseHelper;
import unnamed.ReminderScheduler;

public class SplashScreenActivity extends Activity {

    AdsDatabaseHelper adsStore;
    DefaultConfigDatabaseHelper configStore;
    /**
     * Set by onBackPressed. Both fetch callbacks check it so they do not start MainActivity after
     * the user has left.
     */
    boolean exitRequested;
    Handler handler;
    Runnable launchRunnable;

    /**
     * Holds the application context, not this activity, so keeping it in a static field does not
     * hold the activity in memory.
     */
    public static Context appContext;

    /**
     * Rebuilds the five promo lists in AppSettings from scratch. An entry is added only when all
     * five keys are present, so each list stays the same length and one index refers to the same
     * app across all five.
     */
    public void loadAdLists(String catitems) {
        AppSettings.promoPackageNames = new ArrayList<>();
        AppSettings.promoAppNames = new ArrayList<>();
        AppSettings.promoIconUrls = new ArrayList<>();
        AppSettings.promoDescriptions = new ArrayList<>();
        AppSettings.promoBannerUrls = new ArrayList<>();

        if (catitems.length() != 0) {
            try {

                JSONObject catItemsobjects = new JSONObject(catitems);
                // Starts at index 1, so the first key in names() order is not read.
                for (int v = 1; v < catItemsobjects.length(); v++) {
                    JSONObject adcatObjects = new JSONObject(catItemsobjects.get(catItemsobjects.names().getString(v)).toString());
                    for (int g = 0; g < adcatObjects.length(); g++) {
                        JSONArray adObjInternal = adcatObjects.getJSONArray(adcatObjects.names().getString(g));
                        for (int t = 0; t < adObjInternal.length(); t++) {
                            JSONObject appObject = new JSONObject(adObjInternal.get(t).toString());
                            try {
                                if (appObject.has("pkg_name") && appObject.has("app_name") && appObject.has("icon_url")
                                        && appObject.has("app_desc") && appObject.has("banner_url")) {
                                    AppSettings.promoPackageNames.add("" + appObject.get("pkg_name").toString());
                                    AppSettings.promoAppNames.add("" + appObject.get("app_name").toString());

                                    AppSettings.promoIconUrls.add("" + appObject.get("icon_url").toString());
                                    AppSettings.promoDescriptions.add("" + appObject.get("app_desc").toString());

                                    AppSettings.promoBannerUrls.add("" + appObject.get("banner_url").toString());
                                }

                            } catch (Exception e) {

                            }
                        }

                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Parses the config the same way as ReminderReceiver.parseConfig, and any parse failure gives
     * defaultConfig. An empty "time_rollout" array is kept as an empty list.
     */
    public ReminderConfig parseConfig(String jsonData) {

        ReminderConfig config;
        ArrayList<String> trigger_times_array = new ArrayList<String>();
        try {
            JSONObject configJsonObject = new JSONObject(jsonData);
            String is_service_enabled = configJsonObject.get("is_service_enabled").toString();
            boolean service_enabled = is_service_enabled.matches("true");
            int total_sent_day = Integer.parseInt(configJsonObject.get("total_in_day").toString());

            JSONArray triggers_array_json = new JSONArray(configJsonObject.get("time_rollout").toString());
            for (int i = 0; i < triggers_array_json.length(); i++)
                trigger_times_array.add("" + triggers_array_json.get(i).toString());

            config = new ReminderConfig(service_enabled, total_sent_day, trigger_times_array);

        } catch (JSONException e) {
            config = defaultConfig();
        } catch (Exception e) {
            config = defaultConfig();
        }
        return config;

    }

    /**
     * Fallback config: enabled, one notification a day, with rollout hours 9, 13 and 20.
     */
    public ReminderConfig defaultConfig() {

        ArrayList<String> trigger_times_array = new ArrayList<String>();
        trigger_times_array.add("9");
        trigger_times_array.add("13");
        trigger_times_array.add("20");
        return new ReminderConfig(true, 1, trigger_times_array);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        appContext = getApplicationContext();

        // Tracking is set up before any fetch, because the notification code logs events through
        // EventTracker.
        ServiceInitializer.init(this, new EventTracker(), new CrashReporter());

        adsStore = new AdsDatabaseHelper(SplashScreenActivity.this);
        configStore = new DefaultConfigDatabaseHelper(SplashScreenActivity.this);

        // Only the online path goes through the fetch tasks. On that path handler and
        // launchRunnable stay null.
        if (isNetworkAvailable()) {
            AdsFetchTask newAdsTask = new AdsFetchTask();
            newAdsTask.execute(new String[]{"https://appserver.example/www/serverdata/getadsdata.php"});

        } else {
            handler = new Handler();
            launchRunnable = new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                    SplashScreenActivity.this.finish();

                }
            };
            // Opens MainActivity after a 3000 ms delay. onBackPressed can cancel this.
            handler.postDelayed(launchRunnable, 3 * 1000);
        }
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // True whenever any active network exists, even one that is not yet connected.
        return activeNetworkInfo != null;
    }

    @Override
    public void onBackPressed() {

        try {
            // On the online path handler is null, and the catch absorbs the resulting exception,
            // so setting exitRequested still happens.
            handler.removeCallbacks(launchRunnable);
        } catch (Exception e) {

        }
        exitRequested = true;

        super.onBackPressed();
    }

    /**
     * Sets the reminder for one hour from now, at the minute from AppSettings.reminderMinute.
     * Calendar.add carries over, so at 23:30 the alarm falls on the next day's date at hour 0.
     */
    public void scheduleNextReminder() {
        Calendar mcurrentTime = Calendar.getInstance(TimeZone.getDefault());
        mcurrentTime.add(Calendar.HOUR_OF_DAY, 1);
        ReminderScheduler.scheduleDaily(SplashScreenActivity.this,
                mcurrentTime.get(Calendar.YEAR),
                mcurrentTime.get(Calendar.MONTH),
                mcurrentTime.get(Calendar.DAY_OF_MONTH),
                mcurrentTime.get(Calendar.HOUR_OF_DAY),
                AppSettings.reminderMinute);

        // Enabling the boot receiver is meant to let the reminder be set again after a restart.
        ReminderScheduler.enableBootReceiver(SplashScreenActivity.this);
    }

    class AdsFetchTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            String[] args = (String[]) objects;
            return fetchAdsData(args);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleAdsResponse((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * POSTs a form whose single field, pkg_id, holds this app's package name. It returns the
         * trimmed body, or null if the request fails or has no entity.
         */
        protected String fetchAdsData(String... params) {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(params[0]);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("pkg_id", "" + getPackageName()));
            try {
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            HttpResponse response = null;
            try {
                response = httpclient.execute(httpPost);
            } catch (IOException e) {
                e.printStackTrace();
            }
            HttpEntity entity = response != null ? response.getEntity() : null;
            String postResult = null;
            if (entity != null) {
                try {
                    postResult = EntityUtils.toString(entity).trim();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.v("msg", "Response: " + postResult);
            }
            return postResult;
        }

        protected void handleAdsResponse(String response) {
            super.onPostExecute(response);
            // A failed fetch keeps the stored data and the lists as they are.
            if (response != null) {
                // The raw response is saved before parsing. ReminderReceiver later reads this
                // stored copy to choose what to advertise.
                adsStore.saveServerData(response);
                loadAdLists(response);
            }
            Log.w("msg", "" + response);
            SharedPreferences pref = getSharedPreferences(AppSettings.prefsName, MODE_PRIVATE);
            int isFrist = pref.getInt("isFrist", 1);
            Log.w("msg", "Post Execute");
            // "isFrist" defaults to 1, so only the first run fetches the config. It is set to 0
            // before the fetch, so a failed config download is not retried on later launches.
            if (isFrist == 1) {
                SharedPreferences.Editor editor = getSharedPreferences(AppSettings.prefsName, MODE_PRIVATE).edit();
                editor.putInt("isFrist", 0);
                editor.apply();
                ConfigFetchTask newConfigTask = new ConfigFetchTask();
                newConfigTask.execute(new String[]{"https://appserver.example/www/serverdata/defaultconfiguration.php"});
            } else if (!exitRequested) {
                startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                SplashScreenActivity.this.finish();
            }
        }
    }

    class ConfigFetchTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {
            String[] args = (String[]) objects;
            return downloadString(args);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleConfigResponse((String)o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        /**
         * Performs a plain GET and joins the body's lines with "\n". It returns null on any
         * failure.
         */
        protected String downloadString(String... params) {
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;
            String resultJson = null;
            try {
                URL url = new URL(params[0]);
                Log.w("msg", url + "");
                // Creating an http connection to communicate with url
                urlConnection = (HttpURLConnection) url.openConnection();
                // Connecting to url
                urlConnection.connect();
                // Reading data from url
                InputStream iStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(iStream));
                StringBuffer sb = new StringBuffer();
                String line = "";
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                    Log.d("Response: ", "> " + line);
                }
                resultJson = sb.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return resultJson;
        }


        protected void handleConfigResponse(String response){
            super.onPostExecute(response);
            // The config is saved before parsing, so the first row ReminderReceiver reads is this
            // raw response.
            configStore.saveConfig(response);

            Log.w("msg", "" + response);
            // A response that cannot be parsed gives defaultConfig, which is enabled, so a
            // reminder is still set in that case.
            ReminderConfig configObject = parseConfig(response);
            if (configObject.isServiceEnabled()) {
                scheduleNextReminder();
            }

            if (!exitRequested) {
                startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
                SplashScreenActivity.this.finish();
            }

        }
    }

}
