// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config),
// which is not available to this build. No network: the "server" is an in-memory map that stays
// empty unless a test fills it with setServerValue. fetchAndActivate makes the server values the
// active ones; getString gives the active value, else the default from setDefaultsAsync, else "".
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();
    private static final Map<String, String> serverValues = new HashMap<>();

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activeValues = new HashMap<>();

    public static FirebaseRemoteConfig getInstance() {
        // Always returns the one instance without any FirebaseApp; the real getInstance throws
        // IllegalStateException when the default FirebaseApp has not been initialized.
        return INSTANCE;
    }

    /** For tests: puts a value on the stand-in's server side, for the next fetchAndActivate. */
    public static synchronized void setServerValue(String key, String value) {
        serverValues.put(key, value);
    }

    /** For tests: empties the server side; the next fetchAndActivate then drops active values. */
    public static synchronized void clearServerValues() {
        serverValues.clear();
    }

    /** The settings only set a fetch interval, which this stand-in does not need. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        // The settings are ignored and the task is already complete; the real call applies the
        // fetch interval and timeout to later fetches.
        return Tasks.forResult(null);
    }

    /**
     * Replaces the defaults with the entries of an XML resource of the app:
     * <defaultsMap><entry><key/><value/></entry></defaultsMap>.
     */
    public Task<Void> setDefaultsAsync(int xmlResId) {
        Map<String, String> read = new HashMap<>();
        XmlResourceParser parser = null;
        try {
            parser = appContext().getResources().getXml(xmlResId);
            String tag = null;
            String key = null;
            String value = "";
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT;
                    event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.TEXT && "key".equals(tag)) {
                    key = parser.getText().trim();
                } else if (event == XmlPullParser.TEXT && "value".equals(tag)) {
                    value = parser.getText();
                } else if (event == XmlPullParser.END_TAG) {
                    tag = null;
                    if ("entry".equals(parser.getName())) {
                        if (key != null) {
                            read.put(key, value);
                        }
                        key = null;
                        value = "";
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read remote config defaults " + xmlResId, e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        synchronized (FirebaseRemoteConfig.class) {
            defaults.clear();
            defaults.putAll(read);
        }
        return Tasks.forResult(null);
    }

    /** Completes with true when the activated values differ from the ones active before. */
    public Task<Boolean> fetchAndActivate() {
        synchronized (FirebaseRemoteConfig.class) {
            boolean changed = !activeValues.equals(serverValues);
            activeValues.clear();
            activeValues.putAll(serverValues);
            // The task is already complete when returned and no network is used; the real fetch
            // completes later and can fail, for example when offline or throttled.
            return Tasks.forResult(changed);
        }
    }

    public String getString(String key) {
        synchronized (FirebaseRemoteConfig.class) {
            if (activeValues.containsKey(key)) {
                return activeValues.get(key);
            }
            return defaults.containsKey(key) ? defaults.get(key) : "";
        }
    }

    /** The running application, found without a caller handing in a Context. */
    private static Context appContext() throws ReflectiveOperationException {
        return (Context) Class.forName("android.app.ActivityThread")
                .getMethod("currentApplication").invoke(null);
    }
}
