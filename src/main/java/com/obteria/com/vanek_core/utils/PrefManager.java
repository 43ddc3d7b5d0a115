/*
 * Wraps one private SharedPreferences file behind typed getters and setters, one key per setting.
 * Plain values go straight to the file. Objects go through read and write as JSON made by one
 * shared Jackson mapper, and dates go through readDate and writeDate as epoch milliseconds. Each
 * write uses apply, so the in-memory preferences change at once and the disk write follows later.
 * getInstance hands out one process-wide object, and provider params are also cached in a field
 * once they are read or set.
 */
package com.obteria.com.vanek_core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.kotlin.ExtensionsKt;
import com.obteria.com.vanek_core.model.ExtendedColors;
import com.obteria.com.vanek_core.model.ProviderColors;
import com.obteria.com.vanek_core.model.login.UserCredentials;
import com.obteria.com.vanek_core.model.provider.ContractInfos;
import com.obteria.com.vanek_core.model.provider.ProviderParams;
import com.obteria.com.vanek_core.model.streaming.StreamingSettingQuality;

import org.joda.time.DateTime;

/**
 * The app's stored settings and login, kept in one SharedPreferences file; objects are stored as JSON.
 * Image URLs are the server's image folders under the stored domain.
 */
public class PrefManager {
    /**
     * Created on the first getInstance call; later context arguments are ignored.
     */
    private static PrefManager instance;

    private final SharedPreferences preferences;
    /**
     * Unknown JSON properties are skipped, so stored JSON with fields the model no longer has
     * still reads; the Kotlin module lets Kotlin classes be built from JSON.
     */
    private final ObjectMapper mapper = ExtensionsKt.jacksonObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    private ProviderParams providerParams;

    private PrefManager(Context context) {
        // Only the application context is kept, so the singleton holds no activity.
        preferences = context.getApplicationContext().getSharedPreferences("vanek_core", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling at once for the first time get the same object.
     */
    public static synchronized PrefManager getInstance(Context context) {
        if (instance == null) instance = new PrefManager(context);
        return instance;
    }

    /**
     * Returns null both for a missing key and for JSON that does not parse into type, so callers
     * cannot tell the two apart.
     */
    private <T> T read(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        try {
            return json == null ? null : mapper.readValue(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    private void write(String key, Object value) {
        try {
            // A null value stores a null string, which SharedPreferences treats as removing the
            // key; a value Jackson cannot serialize throws IllegalStateException.
            preferences.edit().putString(key, value == null ? null : mapper.writeValueAsString(value)).apply();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private DateTime readDate(String key) {
        // -1 marks no date, so any stored negative value, meaning a date before 1970, reads as
        // null; 0 gives the epoch itself.
        long millis = preferences.getLong(key, -1);
        return millis < 0 ? null : new DateTime(millis);
    }

    private void writeDate(String key, DateTime date) {
        // Null is stored as the -1 marker that readDate turns back into null.
        preferences.edit().putLong(key, date == null ? -1 : date.getMillis()).apply();
    }

    public String getDomain() { return preferences.getString("domain", null); }
    public void setDomain(String domain) { preferences.edit().putString("domain", domain).apply(); }

    public String getContractId() { return preferences.getString("contractId", null); }
    public void setContractId(String contractId) { preferences.edit().putString("contractId", contractId).apply(); }

    public UserCredentials getUserForDirectLogin() { return read("userForDirectLogin", UserCredentials.class); }
    /**
     * Reads the same key as getUserForDirectLogin.
     */
    public UserCredentials getUserCredentialForDirectLogin() { return getUserForDirectLogin(); }
    public void setUserCredentialForDirectLogin(UserCredentials credentials) { write("userForDirectLogin", credentials); }

    /** Kept in memory too, so that a change of sdFallbackValue on it holds for the whole run. */
    public ProviderParams getProviderParams() {
        // Cached only once a non-null value is read, so a missing or unreadable entry is looked up
        // again on the next call.
        if (providerParams == null) providerParams = read("providerParams", ProviderParams.class);
        return providerParams;
    }
    /**
     * The cache is set before the disk write, so readers in this run see the new object at once.
     */
    public void setProviderParams(ProviderParams params) { providerParams = params; write("providerParams", params); }

    /** The user's contract infos from the launch (LaunchActivity); nothing reads them back yet. */
    public void setContractInfos(ContractInfos infos) { write("contractInfos", infos); }

    public ProviderColors getProviderColors() { return read("providerColors", ProviderColors.class); }
    public void setProviderColors(ProviderColors colors) { write("providerColors", colors); }

    public ExtendedColors getExtendedColors() {
        ExtendedColors colors = read("extendedColors", ExtendedColors.class);
        // A missing or unreadable entry gives a fresh ExtendedColors, so callers never get null.
        return colors != null ? colors : new ExtendedColors();
    }
    public void setExtendedColors(ExtendedColors colors) { write("extendedColors", colors); }

    public String getChromeCastAppId() { return preferences.getString("chromecastAppId", null); }
    public void setChromecastAppId(String id) { preferences.edit().putString("chromecastAppId", id).apply(); }

    /**
     * Defaults to true, so the question is asked until the user turns it off.
     */
    public boolean askForSDFallback() { return preferences.getBoolean("askForSDFallback", true); }
    public void setAskForSDFallback(boolean ask) { preferences.edit().putBoolean("askForSDFallback", ask).apply(); }

    public boolean isMobileNetworkEnabled() { return preferences.getBoolean("mobileNetworkEnabled", false); }
    public void setMobileNetworkIsEnabled(boolean enabled) { preferences.edit().putBoolean("mobileNetworkEnabled", enabled).apply(); }

    public StreamingSettingQuality getMobileNetworkQuality() {
        // Defaults to MEDIUM. The quality is stored by enum name, so a name that matches no
        // constant makes valueOf throw.
        return StreamingSettingQuality.valueOf(preferences.getString("mobileNetworkQuality", StreamingSettingQuality.MEDIUM.name()));
    }
    public void setMobileNetworkQuality(StreamingSettingQuality quality) {
        preferences.edit().putString("mobileNetworkQuality", quality.name()).apply();
    }

    /**
     * Like the beta menu and mobile network flags below, this one is off until set.
     */
    public boolean showVideoAnalytics() { return preferences.getBoolean("showVideoAnalytics", false); }
    public void setShowVideoAnalytics(boolean show) { preferences.edit().putBoolean("showVideoAnalytics", show).apply(); }

    public boolean isBetaMenuEnabled() { return preferences.getBoolean("betaMenu", false); }
    public void setBetaMenu(boolean enabled) { preferences.edit().putBoolean("betaMenu", enabled).apply(); }

    public boolean isPictureInPictureModeEnabled() { return preferences.getBoolean("pictureInPicture", true); }
    public void setPictureInPictureMode(boolean enabled) { preferences.edit().putBoolean("pictureInPicture", enabled).apply(); }

    /** Minutes without input before the player stops to save power. */
    public int getPowersafemodeTime() { return preferences.getInt("powersafemodeTime", 240); }
    /**
     * With the default of 240, the player stops after four hours without input.
     */
    public void setPowersafemodeTime(int minutes) { preferences.edit().putInt("powersafemodeTime", minutes).apply(); }

    public int getParentalControlPinAttemptsFailed() { return preferences.getInt("pinAttemptsFailed", 0); }
    /**
     * Counts failed parental-control PIN entries; it starts at 0.
     */
    public void setParentalControlPinAttemptsFailed(int attempts) { preferences.edit().putInt("pinAttemptsFailed", attempts).apply(); }

    /**
     * Null when no reset date has been stored, through the -1 marker.
     */
    public DateTime getParentControlPinFailedReset() { return readDate("pinFailedReset"); }
    public void setParentalControlPinFailedReset(DateTime date) { writeDate("pinFailedReset", date); }

    /**
     * Stored with the same -1 marker as the failed-attempts reset, so null means none is set.
     */
    public DateTime getParentControlPinLockedReset() { return readDate("pinLockedReset"); }
    public void setParentalControlPinLockedReset(DateTime date) { writeDate("pinLockedReset", date); }

    /**
     * With a stored domain D, folder epg gives D/dri/v2/images/epg/, and the trailing slash lets
     * callers append an image name.
     */
    private String imageUrl(String folder) { return getDomain() + "/dri/v2/images/" + folder + "/"; }
    public String getEpgImageUrl() { return imageUrl("epg"); }
    public String getLogoImageUrl() { return imageUrl("logo"); }
    public String getVodImageUrl() { return imageUrl("vod"); }
    public String getLocalImageUrl() { return imageUrl("local"); }
    public String getQrImageUrl() { return imageUrl("qr"); }
}
