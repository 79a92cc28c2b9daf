package com.quadador.magellanactive.webservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garmin.fit.ActivityMesg;
import com.garmin.fit.ActivityMesgListener;
import com.garmin.fit.Decode;
import com.garmin.fit.LapMesg;
import com.garmin.fit.LapMesgListener;
import com.garmin.fit.MesgBroadcaster;
import com.garmin.fit.SessionMesg;
import com.garmin.fit.SessionMesgListener;
import com.quadador.magellanactive.data.Active;
import com.quadador.magellanactive.data.Goal;
import com.quadador.magellanactive.data.Lap;
import com.quadador.magellanactive.data.Profile;
import com.quadador.magellanactive.data.parser.DataParser;
import com.quadador.magellanactive.data.parser.PassiveFileParser;
import com.quadador.magellanactive.data.parser.SleepFileParser;
import com.quadador.magellanactive.ui.settings.CommProfileUIActivity;
import com.ralrevio.common.io.FileHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client of the cloud API. Every request carries "Authorization: Bearer <token>" and runs on its
 * own worker thread; each call ends in exactly one ResponseListener callback, delivered on the main
 * thread (the callers update views and issue the next request from there).
 *
 * Requests (base URL: prefs "active"/"ServerUrl" when set, else the staging or production host):
 *   GET  /api/user                                    -> user JSON (see profileToJson)
 *   PUT  /api/user                                    <- user JSON
 *   GET  /api/{activities|passive|sleep}?from=&to=&order=asc|desc
 *                                                     -> [{"id":..., "name":...}], from/to epoch ms
 *   GET  /api/activities/{id}                         -> FIT file
 *   GET  /api/passive/{name}, /api/sleep/{name}       -> passive / sleep file
 *   POST /api/{activities|passive|sleep}/{file name}  <- file bytes
 * A reply other than 2xx (401 for an unknown token) gives null or false.
 */
public class ActiveInterface {

    private static final String TAG = "echo_ActiveInterface";

    private static final String PRODUCTION_URL = "https://api.example";
    private static final String STAGING_URL = "https://api-staging.example";

    private static final String PATH_USER = "/api/user";
    private static final String PATH_ACTIVITIES = "/api/activities";
    private static final String PATH_PASSIVE = "/api/passive";
    private static final String PATH_SLEEP = "/api/sleep";

    private static final int TIMEOUT = 30000;

    private Context mContext;
    private String mToken;
    private ResponseListener mListener = null;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ActiveInterface(Context appContext, String token) {
        mContext = appContext;
        mToken = token;
    }

    public void setResponseListener(ResponseListener listener) {
        mListener = listener;
    }

    /**
     * The "ServerUrl" setting (prefs "active"), e.g. http://127.0.0.1:8080, or null when not set.
     * When set it is the base of every cloud URL the app builds.
     */
    public static String getServerUrl(Context context) {
        SharedPreferences p = context.getSharedPreferences("active", Context.MODE_PRIVATE);
        String url = p.getString("ServerUrl", null);
        return (url == null || url.isEmpty()) ? null : url;
    }

    private String getBaseUrl() {
        String url = getServerUrl(mContext);
        if (url == null) {
            SharedPreferences p = mContext.getSharedPreferences("active", Context.MODE_PRIVATE);
            url = p.getBoolean("StagingMode", false) ? STAGING_URL : PRODUCTION_URL;
        }
        return url;
    }

    // ========================================================================
    // User info

    public void getUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Profile user = null;
                try {
                    Reply reply = request("GET", PATH_USER, null);
                    if (reply.isOk()) {
                        user = jsonToProfile(new JSONObject(reply.text()));
                    }
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "getUserInfo: " + e);
                }
                final Profile result = user;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onGetUserInfo(result);
                        }
                    }
                });
            }
        }).start();
    }

    public void setUserInfo(final Profile user) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    byte[] body = profileToJson(user).toString().getBytes("UTF-8");
                    ok = request("PUT", PATH_USER, body, "application/json").isOk();
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "setUserInfo: " + e);
                }
                final boolean result = ok;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onSetUserInfo(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Missing numbers become -1 and missing names or dates null, which LoginActivity treats as a
     * profile not set up; a missing email becomes "" and missing set times the epoch.
     */
    private static Profile jsonToProfile(JSONObject json) {
        Profile user = new Profile();
        user.setUserId(json.optString("user_id", null));
        user.setUserName(json.optString("user_name", null));
        user.setEmail(json.optString("email", ""));
        user.setGender(json.optInt("gender", -1));
        user.setBirthday(json.has("birthday") ? new Date(json.optLong("birthday")) : null);
        user.setHeight(json.optInt("height", -1));
        user.setHeightUnit(json.optInt("height_unit", -1));
        user.setWeight((float) json.optDouble("weight", -1));
        user.setWeightUnit(json.optInt("weight_unit", -1));
        user.setSetTime(new Date(json.optLong("set_time", 0L)));

        JSONObject g = json.optJSONObject("goal");
        if (g == null) {
            g = new JSONObject();
        }
        Goal goal = new Goal(g.optInt("step_goal", -1), (float) g.optDouble("distance_goal", -1),
                g.optInt("distance_unit", -1), g.optInt("calorie_goal", -1),
                (float) g.optDouble("sleep_goal", -1), new Date(g.optLong("set_time", 0L)), 0);
        user.setGoal(goal);
        return user;
    }

    private static JSONObject profileToJson(Profile user) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("user_id", user.getUserId());
        json.put("user_name", user.getUserName());
        json.put("email", user.getEmail());
        json.put("gender", user.getGender());
        if (user.getBirthday() != null) {
            json.put("birthday", user.getBirthday().getTime());
        }
        json.put("height", user.getHeight());
        json.put("height_unit", user.getHeightUnit());
        json.put("weight", (double) user.getWeight());
        json.put("weight_unit", user.getWeightUnit());
        if (user.getSetTime() != null) {
            json.put("set_time", user.getSetTime().getTime());
        }
        Goal goal = user.getGoal();
        if (goal != null) {
            JSONObject g = new JSONObject();
            g.put("step_goal", goal.getStepGoal());
            g.put("distance_goal", (double) goal.getDistanceGoal());
            g.put("distance_unit", goal.getDistanceUnit());
            g.put("calorie_goal", goal.getCaloriesGoal());
            g.put("sleep_goal", (double) goal.getSleepGoal());
            if (goal.getSetTime() != null) {
                g.put("set_time", goal.getSetTime().getTime());
            }
            json.put("goal", g);
        }
        return json;
    }

    // ========================================================================
    // Search

    public void searchActivity(Date from, Date to, boolean ascending) {
        search(PATH_ACTIVITIES, from, to, ascending, new ListCallback() {
            public void onList(List<Map<String, String>> list) {
                if (mListener != null) {
                    mListener.onGetActivitiesList(list);
                }
            }
        });
    }

    public void searchPassiveData(Date from, Date to, boolean ascending) {
        search(PATH_PASSIVE, from, to, ascending, new ListCallback() {
            public void onList(List<Map<String, String>> list) {
                if (mListener != null) {
                    mListener.onGetPassiveList(list);
                }
            }
        });
    }

    public void searchSleepData(Date from, Date to, boolean ascending) {
        search(PATH_SLEEP, from, to, ascending, new ListCallback() {
            public void onList(List<Map<String, String>> list) {
                if (mListener != null) {
                    mListener.onGetSleepList(list);
                }
            }
        });
    }

    private interface ListCallback {
        void onList(List<Map<String, String>> list);
    }

    /**
     * The reply is a JSON array of {"id", "name"}; each entry becomes a map with those two keys.
     */
    private void search(final String path, final Date from, final Date to, final boolean ascending,
                        final ListCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Map<String, String>> list = null;
                try {
                    Reply reply = request("GET", path + "?from=" + from.getTime() + "&to=" + to.getTime()
                            + "&order=" + (ascending ? "asc" : "desc"), null);
                    if (reply.isOk()) {
                        JSONArray array = new JSONArray(reply.text());
                        list = new ArrayList<Map<String, String>>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.getJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("id", item.getString("id"));
                            map.put("name", item.getString("name"));
                            list.add(map);
                        }
                    }
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "search " + path + ": " + e);
                    list = null;
                }
                final List<Map<String, String>> result = list;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onList(result);
                    }
                });
            }
        }).start();
    }

    // ========================================================================
    // Download

    /**
     * Decodes the FIT file into an Active with its laps, for the current user; the caller stores
     * it.
     */
    public void getActivityInfoById(final String id) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Active activity = null;
                try {
                    Reply reply = request("GET", PATH_ACTIVITIES + "/" + encode(id), null);
                    if (reply.isOk()) {
                        activity = decodeFit(reply.body);
                    }
                } catch (IOException e) {
                    Log.w(TAG, "getActivityInfoById: " + e);
                }
                final Active result = activity;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (mListener != null) {
                            mListener.onGetActivity(result);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The first activity of the file, grouped as FITFileParser does: its sessions give the start
     * (earliest), times, distance and calories; their laps give the laps and the steps (two per
     * cycle). Null when the file is damaged or lacks a field.
     */
    private static Active decodeFit(byte[] bytes) {
        try {
            Decode decode = new Decode();
            if (!decode.checkFileIntegrity(new ByteArrayInputStream(bytes))) {
                Log.e(TAG, "FIT file Integrity error");
                return null;
            }
            final List<ActivityMesg> activities = new ArrayList<ActivityMesg>();
            final List<SessionMesg> sessions = new ArrayList<SessionMesg>();
            final List<LapMesg> laps = new ArrayList<LapMesg>();
            MesgBroadcaster broadcaster = new MesgBroadcaster(decode);
            broadcaster.addListener(new ActivityMesgListener() {
                public void onMesg(ActivityMesg mesg) {
                    activities.add(mesg);
                }
            });
            broadcaster.addListener(new SessionMesgListener() {
                public void onMesg(SessionMesg mesg) {
                    sessions.add(mesg);
                }
            });
            broadcaster.addListener(new LapMesgListener() {
                public void onMesg(LapMesg mesg) {
                    laps.add(mesg);
                }
            });
            broadcaster.run(new ByteArrayInputStream(bytes));

            if (activities.isEmpty()) {
                return null;
            }
            Active active = new Active();
            int sessionCount = Math.min(activities.get(0).getNumSessions(), sessions.size());
            int lapCount = 0;
            for (int i = 0; i < sessionCount; i++) {
                SessionMesg s = sessions.get(i);
                Date start = s.getStartTime().getDate();
                if (active.getStartTime() == null || active.getStartTime().after(start)) {
                    active.setStartTime(new Date(start.getTime()));
                }
                active.setElapsedTime((int) (active.getElapsedTime() + s.getTotalElapsedTime()));
                active.setRecordedTime((int) (active.getRecordedTime() + s.getTotalTimerTime()));
                active.setTotalDistance(active.getTotalDistance() + s.getTotalDistance());
                active.setTotalCalories(active.getTotalCalories() + s.getTotalCalories().intValue());
                lapCount += s.getNumLaps().intValue();
            }
            if (active.getStartTime() == null) {
                return null;
            }
            List<Lap> lapList = new ArrayList<Lap>();
            for (int i = 0; i < Math.min(lapCount, laps.size()); i++) {
                LapMesg l = laps.get(i);
                Lap lap = new Lap();
                lap.setStartTime(l.getStartTime().getDate());
                lap.setElapsedTime(l.getTotalElapsedTime().intValue());
                lap.setRecordedTime(l.getTotalTimerTime().intValue());
                lap.setDistance(l.getTotalDistance());
                lap.setSteps(l.getTotalCycles().intValue() * 2);
                active.setTotalSteps(active.getTotalSteps() + lap.getSteps());
                lap.setCalories(l.getTotalCalories());
                lapList.add(lap);
            }
            active.setLap(lapList);
            active.setUserId(CommProfileUIActivity.user);
            return active;
        } catch (RuntimeException e) {
            Log.e(TAG, "FIT decode error: " + e);
            return null;
        }
    }

    /**
     * Stores the day's passive records through PassiveFileParser; true once it finished.
     */
    public void getPassiveInfoByName(String name) {
        downloadAndParse(PATH_PASSIVE, name, new PassiveFileParser(mContext), new ResultCallback() {
            public void onResult(boolean ok) {
                if (mListener != null) {
                    mListener.onGetPassive(ok);
                }
            }
        });
    }

    /**
     * Stores the sleep record through SleepFileParser; true once it finished.
     */
    public void getSleepInfoByName(String name) {
        downloadAndParse(PATH_SLEEP, name, new SleepFileParser(mContext), new ResultCallback() {
            public void onResult(boolean ok) {
                if (mListener != null) {
                    mListener.onGetSleep(ok);
                }
            }
        });
    }

    private interface ResultCallback {
        void onResult(boolean ok);
    }

    private void downloadAndParse(final String path, final String name, final DataParser parser,
                                  final ResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = null;
                try {
                    Reply reply = request("GET", path + "/" + encode(name), null);
                    // The parsers store nothing (and never call back) without a local user.
                    if (reply.isOk() && CommProfileUIActivity.user > 0) {
                        File dir = new File(mContext.getCacheDir(), "cloud");
                        dir.mkdirs();
                        file = File.createTempFile("download", null, dir);
                        try (OutputStream out = new FileOutputStream(file)) {
                            out.write(reply.body);
                        }
                    }
                } catch (IOException e) {
                    Log.w(TAG, "download " + path + "/" + name + ": " + e);
                    if (file != null) {
                        file.delete();
                        file = null;
                    }
                }
                if (file == null) {
                    postResult(callback, false);
                    return;
                }
                final File parsed = file;
                parser.setListener(new DataParser.DataParserListener() {
                    public void onStartParse() {
                    }

                    public void onProcessParsing(float percentage) {
                    }

                    public void onFinishParse() {
                        parsed.delete();
                        postResult(callback, true);
                    }

                    public void onFailParse() {
                        parsed.delete();
                        postResult(callback, false);
                    }
                });
                parser.parseFile(parsed.getAbsolutePath());
            }
        }).start();
    }

    private void postResult(final ResultCallback callback, final boolean ok) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(ok);
            }
        });
    }

    // ========================================================================
    // Upload

    public void addActivityInfo(String absPath) {
        upload(PATH_ACTIVITIES, absPath, new UploadCallback() {
            public void onUploaded(String file, boolean ok) {
                if (mListener != null) {
                    mListener.onUploadActivity(file, ok);
                }
            }
        });
    }

    public void addPassiveInfo(String absPath) {
        upload(PATH_PASSIVE, absPath, new UploadCallback() {
            public void onUploaded(String file, boolean ok) {
                if (mListener != null) {
                    mListener.onUploadPassive(file, ok);
                }
            }
        });
    }

    public void addSleepInfo(String absPath) {
        upload(PATH_SLEEP, absPath, new UploadCallback() {
            public void onUploaded(String file, boolean ok) {
                if (mListener != null) {
                    mListener.onUploadSleep(file, ok);
                }
            }
        });
    }

    private interface UploadCallback {
        void onUploaded(String file, boolean ok);
    }

    /**
     * Posts the file's bytes under its own name; the callback gets back the path passed in.
     */
    private void upload(final String path, final String absPath, final UploadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    File file = new File(absPath);
                    byte[] body = FileHelper.readBytes(file);
                    ok = body != null && request("POST", path + "/" + encode(file.getName()), body).isOk();
                } catch (IOException e) {
                    Log.w(TAG, "upload " + absPath + ": " + e);
                }
                final boolean result = ok;
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUploaded(absPath, result);
                    }
                });
            }
        }).start();
    }

    // ========================================================================
    // HTTP

    private static class Reply {
        int code;
        byte[] body;

        boolean isOk() {
            return code >= 200 && code < 300;
        }

        String text() throws IOException {
            return new String(body, "UTF-8");
        }
    }

    private Reply request(String method, String pathAndQuery, byte[] body) throws IOException {
        return request(method, pathAndQuery, body, "application/octet-stream");
    }

    private Reply request(String method, String pathAndQuery, byte[] body, String contentType)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(getBaseUrl() + pathAndQuery).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestProperty("Authorization", "Bearer " + mToken);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            Reply reply = new Reply();
            reply.code = conn.getResponseCode();
            InputStream is = reply.isOk() ? conn.getInputStream() : conn.getErrorStream();
            if (is == null) {
                reply.body = new byte[0];
            } else {
                try (is) {
                    reply.body = FileHelper.readAll(is);
                }
            }
            if (!reply.isOk()) {
                Log.w(TAG, method + " " + pathAndQuery + " -> " + reply.code);
            }
            return reply;
        } finally {
            conn.disconnect();
        }
    }

    private static String encode(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
    }

    private void post(Runnable r) {
        mMainHandler.post(r);
    }

    // ========================================================================
    // Callbacks, on the main thread; exactly one per request

    public interface ResponseListener {
        void onSetUserInfo(boolean success);
        void onGetUserInfo(Profile user);

        void onGetActivitiesList(List<Map<String, String>> list);
        void onGetActivity(Active activity);
        void onUploadActivity(String file, boolean isSuccess);

        void onGetPassiveList(List<Map<String, String>> list);
        void onGetPassive(boolean isSuccess);
        void onUploadPassive(String file, boolean isSuccess);

        void onGetSleepList(List<Map<String, String>> list);
        void onGetSleep(boolean isSuccess);
        void onUploadSleep(String file, boolean isSuccess);
    }
}
