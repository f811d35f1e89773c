/*
 * Static helpers that read device, telephony, screen, storage and package facts from Android
 * system services and the Build constants. Most lookups sit in a try/catch that prints the stack
 * trace and falls back to a default such as null, the empty string, -1, 0 or "us". getCountryCode
 * combines four inputs into one lower-case code: the telephony service, the last known network
 * location passed through the reverse geocoder, and the default locale. getSCCountry then hands
 * that code to the country registry. getDeviceSummary and getDeviceSummaryLine build their text
 * from the other getters, so changing a getter's fallback changes what they print.
 */
package com.belmevia.sdk.lib.contact2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.belmevia.lib.android.cpufeatures.NativeCpuFeatures;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.core.management.affiliate.AffiliateManager;
import com.belmevia.sdk.lib.reflect.account.AccountFields;
import com.belmevia.sdk.lib.reflect.account.AccountManagerReflect;
import com.belmevia.sdk.lib.country2.CountryRegistry;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.core.IAdvertisingIdProvider;
import com.belmevia.sdk.pub.util.Dimension;
import com.belmevia.sdk.pub.util.Out;
import com.belmevia.sdk.pub.util.SCCountry;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

/**
 * Device Information such as screen dimension and density, device name, country etc.
 */
public class DeviceInfo {

    // Country resolve sources for location heuristics used in getCountryCode(...)
    public static enum CountrySource {
        /**
         * Ranks grow with the priority getCountryCode gives each source: Sim (4) is tried first
         * and Locale (0) last. None (-1) is reported when nothing matched or the lookup threw.
         */
        None(-1),
        Locale(0),
        LocNetwork(2),
        Network(3),
        Sim(4);

        private final int rank;

        private CountrySource(int rank) {
            this.rank = rank;
        }
    }


    /**
     * Screen density classifiers
     *
     */
    public static enum DisplayDensity {
        /**
         * Each constant holds the display-metrics density scale it stands for, and fromDensity
         * uses it as the lower bound of that bucket; fromDensity never returns None.
         */
        None(-1f), LDPI(0.75f), MDPI(1.0f), HDPI(1.5f), XHDPI(2.0f);

        private final float scale;

        private DisplayDensity(float scale) {
            this.scale = scale;
        }

        public float getScale() {
            return this.scale;
        }

        /**
         * Buckets by half-open ranges: anything below 1.0 gives LDPI, [1.0, 1.5) gives MDPI, [1.5,
         * 2.0) gives HDPI, and 2.0 or more falls through to XHDPI. For example, 1.33 passes the
         * first two tests and lands in MDPI, while 3.0 gives XHDPI.
         */
        public static DisplayDensity fromDensity(float density) {
            if (density < LDPI.getScale()) {
                return LDPI;
            }
            else if (density < MDPI.getScale()) {
                return LDPI;
            }
            else if (density >= MDPI.getScale() && density < HDPI.getScale()) {
                return MDPI;
            }
            else if (density >= HDPI.getScale() && density < XHDPI.getScale()) {
                return HDPI;
            }
            return XHDPI;
        }
    }


    public static String getPhoneNumber(Context context) {
        String number = null;
        try {
            number = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return number;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * Prefers the advertising-id provider registered with the SDK instance and passes its result
     * through unchanged. Only when no provider is registered does it read
     * Settings.Secure.ANDROID_ID, and a failure there leaves the empty string.
     */
    public static String getAdvertisingId(Context context) {
        IAdvertisingIdProvider provider = C2CallSdk.instance().getAdvertisingIdProvider();
        String advertisingId = "";
        if (provider != null) {
            advertisingId = provider.getAdvertisingId(context);
        }
        else {
            try {
                advertisingId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return advertisingId;
    }


    /**
     * Avoids repeating the maker when the model already starts with the manufacturer string; the
     * prefix test is case-sensitive. Manufacturer "maker" with model "maker X1" gives the
     * capitalized model alone, while model "X1" gives the capitalized manufacturer, a space and
     * "X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if(model.startsWith(manufacturer)) {
            return StringExtra2.capitalize(model);
        } else {
            return StringExtra2.capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * This telephony call has no try/catch, so an exception from the service reaches the caller.
     */
    public static String getDeviceId(Context context) {
        return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    /**
     * Resolve ISO2 country code (e.g. DE, US...) from a location using reverse geocoder.
     * @param context   application context
     * @param location  Location object (if unknown then null)
     * @return ISO2 country code (if unknown or error null)
     */
    private static String getCountryCodeFromLocation(Context context, Location location) {
        // A null location returns before any Geocoder is created.
        if (location == null) {
            return null;
        }
        String country = null;

        try {
            Geocoder gcd = new Geocoder(context);

            // Asks for at most one address; an empty list leaves the code null, and any geocoder
            // exception is printed and also gives null.
            List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);

            if (addresses.size() > 0) {
                country = (addresses.get(0).getCountryCode());
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return country;
    }

    /**
     * Try to resolve the user's country code.
     * Country Code Determination Heuristics (in this order):
     * 1. SIM country (highest rank)
     * 2. Cellular Network country
     * 3. Country of the last known network location
     * 4. Locale country (lowest rank)
     *
     * The first one found is used. If none is found or an error occurs, "us" is returned.
     *
     * @return  Country ISO ALPHA2 country code (e.g. "de")
     */
    public static String getCountryCode(Context context, Out<CountrySource> outSource) {
        // Default used when no source yields a non-empty code; it is already lower case to match
        // the lowered results below.
        String country = "us";      // lower case
        CountrySource source = CountrySource.None;

        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);

            // All four candidates are read up front, including the geocoder lookup, even when the
            // SIM code alone decides the result; the log line below shows all of them.
            String simCountryCode     = tm.getSimCountryIso();
            String networkCountryCode = tm.getNetworkCountryIso();
            String localeCountryCode  = Locale.getDefault().getCountry();

            // Only the last known network location is used, no new location is requested
            Location loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            String locNetworkCountryCode= getCountryCodeFromLocation(context, loc);

            Ln.d("fc_tmp", "--- Location heuristics (sim/net/locNet/locale/): %s / %s / %s / %s",
                            simCountryCode, networkCountryCode, locNetworkCountryCode, localeCountryCode);

            // Priority comes from this if/else order: SIM, network, geocoded location, then
            // locale. An empty SIM code with network "DE" gives "de" and source Network, and if
            // all four are empty the "us"/None defaults stay.
            if (!StringExtra2.isEmpty(simCountryCode)) {
                source = CountrySource.Sim;
                country = simCountryCode.toLowerCase(Locale.getDefault());
            }
            else if (!StringExtra2.isEmpty(networkCountryCode)) {
                source = CountrySource.Network;
                country = networkCountryCode.toLowerCase(Locale.getDefault());
            }
            else if (!StringExtra2.isEmpty(locNetworkCountryCode)) {
                source = CountrySource.LocNetwork;
                country = locNetworkCountryCode.toLowerCase(Locale.getDefault());
            }
            else if (!StringExtra2.isEmpty(localeCountryCode)) {
                source = CountrySource.Locale;
                country = localeCountryCode.toLowerCase(Locale.getDefault());
            }
        }
        catch (Exception ex) {
            // Any exception, for example from a null system service, discards partial results and
            // restores the "us"/None defaults.
            ex.printStackTrace();
            source = CountrySource.None;
            country = "us";
        }
        finally {
            // The source is written in finally so a caller passing an Out always gets a value,
            // even after an exception; outSource may be null when the caller does not need it.
            if (outSource != null) {
                outSource.value = source;
            }
        }

        return country;
    }


    /**
     * Goes through getCountryCode, so the registry lookup always receives a non-null lower-case
     * code, "us" at worst.
     */
    public static SCCountry getSCCountry(Context context,  Out<CountrySource> outSource) {
        String code = getCountryCode(context, outSource);
        return CountryRegistry.getInstance().findByIso2(context, code);
    }

    /**
     * True only when id exactly equals (case-sensitive) the name of some account returned by the
     * reflective account lookup. An empty id, a null or empty account array, or any exception
     * gives false.
     */
    public static boolean isInList(Context context, String id) {
        boolean res = false;

        try {
            if(StringExtra2.isEmpty(id)) {
                return false;
            }

            Object[] oAccounts = AccountManagerReflect.getAccounts(context);

            if(oAccounts == null || oAccounts.length == 0) {
                return false;
            }

            for(Object acc: oAccounts) {
                String accName = AccountFields.getAccountName(acc);

                if(id.equals(accName)) {
                    return true;
                }
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return res;
    }

    public static String getModel() {
        return android.os.Build.MODEL;
    }


    /**
     * Get the CPU core count from the native CPU features, falling back to the Java runtime.
     * @return number of CPU cores
     */
    private static int getCpuCount() {
        // Starts from 1, but either the native count or the Java runtime count replaces it. The
        // runtime count is used when the native call throws anything, including a linkage Error.
        int coreCount = 1;

        try {
            coreCount = NativeCpuFeatures.instance().safeGetCpuCount();
        }
        catch (Throwable t) {
            t.printStackTrace();
            coreCount = Runtime.getRuntime().availableProcessors();
        }

        return coreCount;
    }


    /**
     * Builds a multi-line "Label : value" report. If something throws while lines are being
     * appended, the lines added so far are still returned. A failure before the first append, such
     * as in getPackageInfo, gives an empty string.
     */
    public static String getDeviceSummary(Context context) {
        String summary = "";

        try {
            PackageManager pkgManager = context.getPackageManager();
            PackageInfo pkgInfo = pkgManager.getPackageInfo(context.getPackageName(), 0);

            final String version         = pkgInfo.versionName;
            final String packageName     = pkgInfo.packageName;
            final String androidVersion  = Build.VERSION.RELEASE;
            final String manufacturer    = Build.MANUFACTURER;
            final String board           = Build.BOARD;
            final String brand           = Build.BRAND;
            final String device          = Build.DEVICE;
            final String display         = Build.DISPLAY;
            final String fingerprint     = Build.FINGERPRINT;
            final String host            = Build.HOST;
            final String id              = Build.ID;
            final String model           = Build.MODEL;
            final String product         = Build.PRODUCT;
            final String tags            = Build.TAGS;
            final long   time            = Build.TIME;
            final String type            = Build.TYPE;
            final String user            = Build.USER;
            final String path            = context.getFilesDir().getAbsolutePath();

            final boolean isNeon  = NativeCpuFeatures.instance().safeIsNEON();
            final boolean isArm7  = NativeCpuFeatures.instance().safeIsARMv7();
            final boolean isVfpv3 = NativeCpuFeatures.instance().safeIsVFPv3();
            final int cpuCount    = getCpuCount();

            final String screenDensity = context.getString(R.string.screen_density);

            summary += "";
            summary += "Version : " + version + "\n";
            summary += "Package : " + packageName + "\n";
            summary += "FilePath : " + path + "\n";
            summary += "Android Version : " + androidVersion + "\n";
            summary += "Manufacturer : " + manufacturer + "\n";
            summary += "Board : " + board + "\n";
            summary += "Brand : " + brand + "\n";
            summary += "Device : " + device + "\n";
            summary += "Display : " + display + "\n";
            summary += "Finger Print : " + fingerprint + "\n";
            summary += "Host : " + host + "\n";
            summary += "ID : " + id + "\n";
            summary += "Model : " + model + "\n";
            summary += "Product : " + product + "\n";
            summary += "Tags : " + tags + "\n";
            summary += "Time : " + time + "\n";
            summary += "Type : " + type + "\n";
            summary += "User : " + user + "\n";
            summary += "ARMv7 : " + isArm7 + "\n";
            summary += "NEON : " + isNeon + "\n";
            summary += "VFPv3 : " + isVfpv3 + "\n";
            // Both memory figures are byte counts for the data partition from the StatFs helpers
            // below.
            summary += "Total Internal memory : " + getTotalInternalMemory() + "\n";
            summary += "Available Internal memory : " + getAvailableInternalMemory() + "\n";

            summary += "Number Cores : " + cpuCount + "\n";
            if (screenDensity != null) {
                summary += "Screen Density : " + screenDensity + "\n";
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return summary;
    }

    /**
     * Block size and block count are stored in long variables before multiplying, so large
     * partitions do not overflow int. For example, 1,000,000 blocks of 4096 bytes gives
     * 4,096,000,000 bytes, above the int maximum.
     */
    public static long getAvailableInternalMemory() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Same computation as getAvailableInternalMemory but over all blocks, giving the partition's
     * total size in bytes.
     */
    public static long getTotalInternalMemory() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Runs logcat in dump mode (-d), so the process exits after printing the current buffer and
     * the read loop ends. Each line is rejoined with the platform line separator. Any failure
     * returns null, and an empty buffer gives an empty string.
     */
    public static String getLogcat() {
        BufferedReader bufferedReader   = null;
        String log = null;

        try {
            String line;

            final String LINE_SEPARATOR = System.getProperty("line.separator");
            final String meth = "logcat -d -v threadtime '*:V'";

            Process process = Runtime.getRuntime().exec(meth);

            bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            StringBuilder builder = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line).append(LINE_SEPARATOR);
            }
            log = builder.toString();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if(bufferedReader != null) {
                try {
                    bufferedReader.close();
                }
                catch (Exception ex2) {
                    ex2.printStackTrace();
                }
            }
        }
        return log;
    }

    /**
     * Returns the longer side in pixels, so the value is the same in portrait and landscape;
     * 720x1280 gives 1280 either way.
     */
    public static int getScreenSize(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return Math.max(display.getWidth(), display.getHeight());
    }

    /**
     * Unlike getScreenSize, width and height keep the current orientation.
     */
    public static Dimension getScreenDimension(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        return new Dimension(display.getWidth(), display.getHeight());
    }


    /**
     * The masked size values are ordered, so this matches only xlarge, while isLargeScreen's >=
     * LARGE also accepts xlarge screens.
     */
    public static boolean isXLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Pass a Configuration.SCREENLAYOUT_SIZE_* constant; an undefined layout size (0) fails for
     * any positive argument.
     */
    public static boolean isScreenLayoutAtLeast(Context context, int layoutSize) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= layoutSize;
    }


    public static DisplayDensity getDisplayDensity(Context context) {
        return DisplayDensity.fromDensity(context.getResources().getDisplayMetrics().density);
    }


    /**
     * && binds tighter than ||, so this is true in vibrate mode, or in normal mode when the
     * vibrate setting for stream is on; silent mode returns false.
     */
    public static boolean isRingerMuted(Context context, int stream) {
        AudioManager audiomanage = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int ringermode = audiomanage.getRingerMode();
        int vibrateMode = audiomanage.getVibrateSetting(stream);
        return ringermode == AudioManager.RINGER_MODE_VIBRATE
                || ringermode == AudioManager.RINGER_MODE_NORMAL
                && vibrateMode == AudioManager.VIBRATE_SETTING_ON;
    }

    /**
     * Needs both the telephony feature and a SIM state of READY, so a locked or absent SIM counts
     * as none. The feature check short-circuits, so devices without telephony never query the
     * telephony service.
     */
    public static boolean hasSimCard(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
                && ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState()
                   == TelephonyManager.SIM_STATE_READY;
    }


    /**
     * A null context or empty permission name returns false before any check;
     * checkCallingOrSelfPermission also counts a permission held by the calling IPC process.
     */
    public static boolean hasPermission(Context context, String permission) {
        return (context != null
                && !StringExtra2.isEmpty(permission)
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Returns only the size bits of screenLayout, 0 when undefined or on error; this is the number
     * printed in getDeviceSummaryLine.
     */
    public static int getScreenLayoutSize(Context context) {
        int code = 0;
        try {
            int screenLayout = context.getResources().getConfiguration().screenLayout;
            code = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return code;
    }


    /**
     * With an affiliate id the tag is "SDK_<affiliateId>#<appId>", so id 42 and app 7 give
     * "SDK_42#7". With an empty id, or any exception from the affiliate manager, a fixed default
     * tag is used.
     */
    public static String getAffiliateTag(Context context) {
        String tag = "";
        try {
            tag = StringExtra2.isEmpty(AffiliateManager.instance().getAffiliateId()) ?
                  "FriendCallerAndroid" : String.format("SDK_%s#%s", AffiliateManager.instance().getAffiliateId(), AffiliateManager.instance().getAppId());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            tag = "FriendCallerAndroid";
        }

        return tag;
    }

    /**
     * Returns -1 only when the app's own package cannot be found, the one exception caught here.
     */
    public static int getVersionCode(Context context) {
        int code = -1;

        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info       = manager.getPackageInfo(context.getPackageName(), 0);

            code = info.versionCode;
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Joins seven fields with "::" in this order: affiliate tag, data folder name, model, SDK
     * level, layout size code, density enum name and SIM flag. An example is
     * "tag::folder::X1::30::2::XHDPI::true". Any exception yields a fixed placeholder line
     * instead.
     */
    public static String getDeviceSummaryLine(Context context) {
        String line = "";

        try {
            line = String.format(Locale.getDefault(), "%s::%s::%s::%d::%d::%s::%b",
                    getAffiliateTag(context),
                    DataFolderNames.getFolderName(context),
                    getModel(),
                    getSdkVersion(),
                    getScreenLayoutSize(context),
                    getDisplayDensity(context),
                    DeviceInfo.hasSimCard(context)
            );
        }
        catch (Exception ex) {
            ex.printStackTrace();

            line = "FriendCallerAndroid::???::???::???::???::???::???::???";
        }
        return line;
    }

    /**
     * Converts the Surface rotation constant to degrees; any value outside the four cases leaves
     * 0.
     */
    public static int getScreenRotation(Context context) {
        int rotation = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;

            case Surface.ROTATION_90:
                rotation = 90;
                break;

            case Surface.ROTATION_180:
                rotation = 180;
                break;

            case Surface.ROTATION_270:
                rotation = 270;
                break;
        }
        return rotation;
    }


    /**
     * ok is true only when the app's meta-data holds a non-empty maps API key. If the app has no
     * meta-data, bundle is null and the resulting exception also gives false.
     */
    public static boolean hasMapsApiKey(Context context) {
        boolean ok = true;

        Ln.d("fc_tmp", "DeviceExtra.isMapsV2()... ");

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            String apiKey = bundle.getString("com.google.android.geo.API_KEY");
            Ln.d("fc_tmp", "DeviceExtra.isMapsV2() - apiKey: %s", apiKey);

            ok = (!StringExtra2.isEmpty(apiKey));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ok = false;
        }
        finally {
            Ln.d("fc_tmp", "DeviceExtra.isMapsV2()... - done.");
        }

        return ok;
    }

    /**
     * Does nothing for a null context; otherwise toggles the soft keyboard with HIDE_NOT_ALWAYS,
     * and any exception is printed.
     */
    public static void toggleKeyboard(Context context) {
        try {

            if(context != null) {
                InputMethodManager imm = (InputMethodManager)context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

}
