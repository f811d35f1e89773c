/*
 * Client for a form-encoded HTTP POST API. Each public method packs its arguments into a list of
 * NameValuePair2 entries, picks a command name and hands both to one of the postRequestTo*Result
 * helpers, which turn the reply into a string, boolean, status code, APIResponse or DOM Document.
 * The helpers go through executeRequest or executeUserIdRequest, which enqueue a Callable on
 * TaskManager and block on its FutureTask until sendHttpPost has run. sendHttpPost puts command,
 * session key and app version at the front, appends affiliate credentials, encodes the body and
 * posts it to serverUrl with the session key as a jsessionid path parameter. Session state is the
 * sessionKey field plus a cookie list taken from the first successful reply; resetSession clears
 * the cookies, and each login method calls it before asking for a new session.
 */
package com.belmevia.sdk.lib.sip;

import android.os.Build;
import android.util.Base64;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.core.management.affiliate.AffiliateManager;
import com.belmevia.sdk.lib.common.XmlResponse;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.lib.events2.HashUtils;
import com.belmevia.sdk.lib.events2.StringInputStream;
import com.belmevia.sdk.lib.runtime.TaskManager;
import com.belmevia.sdk.pub.affiliate.AffiliateCredentials;
import com.belmevia.sdk.pub.billing.util.SCBillingReceipt;
import com.belmevia.sdk.pub.client.APIResponse;
import com.belmevia.sdk.pub.client.APIResponseInfoAsList;
import com.belmevia.sdk.pub.client.CreditResponse;
import com.belmevia.sdk.pub.common.SCCredit;
import com.belmevia.sdk.pub.common.SCRegistrationData;
import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.eventbus.events.SCRequestForbiddenEvent;
import com.belmevia.sdk.thirdparty.eventbus.EventBus;
import com.belmevia.sdk.thirdparty.facebook.FacebookManager;
import com.belmevia.sdk.thirdparty.fbconnect.FbRegistrationData;
import com.belmevia.sdk.thirdparty.flurry.Flurry;
import com.belmevia.sdk.thirdparty.flurry.FlurryEventType;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * One instance holds one session: the key in sessionKey and the cookies in cookies are read by
 * every request it sends. Request methods block their caller until the enqueued task finishes, so
 * they are meant to be called off any thread that must stay responsive. Only
 * postRequestToDocumentResult is synchronized; other requests on the same instance can run at the
 * same time.
 */
public class C2CallConnection {

    /**
     * One form field. The value is kept raw and is URL-encoded as UTF-8 by sendHttpPost when the
     * body is built. The name is written into the body without encoding, so names must already be
     * form-safe, as all the literal names in this class are.
     */
    public static class NameValuePair2 {

        protected String name;
        protected String value;

        public NameValuePair2(String name, String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return this.name;
        }

        public String getValue() {
            return this.value;
        }

    }

    /**
     * Result of one finished request. The body is read completely in create, and the connection is
     * kept so the postRequestTo* method that receives it can disconnect it in its finally block
     * once status and body have been used.
     */
    public static class HttpResponse2 {
        public int statusCode;
        public String body;
        public HttpURLConnection connection;

        /**
         * Returns null for a null connection or when reading fails; in that case the connection is
         * disconnected here. HttpURLConnection.getInputStream throws for statuses of 400 and
         * above, so such replies normally end here as null, and callers treat them the same as a
         * network failure.
         */
        public static HttpResponse2 create(HttpURLConnection connection) {
            HttpResponse2 response = null;
            if (connection == null) {
                Ln.w("c2app", "* * * Warning: HttpResponse.create() - connection is null!");
            } else {
                try {
                    HttpResponse2 created = new HttpResponse2();
                    created.connection = connection;
                    // The body is read before getResponseCode. readStream gets null as its
                    // encoding, so the text is decoded as UTF-8 whatever the Content-Type header
                    // says.
                    created.body = C2CallConnection.readStream(connection
                            .getInputStream(), null);
                    created.statusCode = connection.getResponseCode();
                    response = created;
                } catch (Exception exc) {
                    exc.printStackTrace();
                    connection.disconnect();
                }
            }
            return response;
        }
    }

    /**
     * Sent twice per request: as the sessionkey form field and in the URL after ;jsessionid=.
     * Changed only by setSessionKey, which getSessionInfo also calls; every later request on this
     * instance then carries the new value.
     */
    protected String sessionKey = null;
    protected String serverUrl = null;
    /**
     * Set-Cookie values from the first successful reply since construction or the last
     * resetSession. addCookies replays each entry as a Cookie header on every later request until
     * resetSession sets the list back to null.
     */
    private List<String> cookies = null;

    /**
     * Static, so a change applies to every instance at once. sendHttpPost reads them through
     * getConnectTimeout and getReadTimeout for each new connection, in milliseconds as
     * HttpURLConnection expects.
     */
    protected static int connectTimeoutMs = 30000;
    protected static int readTimeoutMs = 60000;

    /**
     * Command names for number ordering, session info, smart dial, access numbers and web
     * callbacks. They are non-final statics, so any subclass or same-package code can reassign
     * them for the whole process; the methods below read them at call time, not at construction.
     */
    protected static String didOrderNumberCmd = "CMD_DID_ORDER_NUMBER";
    protected static String didOrderReservedNumberCmd = "CMD_DID_ORDER_RESERVED_NUMBER";
    protected static String didReorderNumberCmd = "CMD_DID_REORDER_NUMBER";
    protected static String didExtendNumberCmd = "CMD_DID_EXTEND_NUMBER";
    protected static String didCancelNumberCmd = "CMD_DID_CANCEL_NUMBER";
    protected static String didReserveNumberCmd = "CMD_DID_RESERVE_NUMBER";
    protected static String didTarifInfoCmd = "CMD_DID_GET_TARIFINFO";
    protected static String didInfoCmd = "CMD_DID_GET_INFO";
    protected static String sessionInfoCmd = "CMD_SESSIONINFO";
    protected static String smartDialNumberCmd = "CMD_GET_SMARTDIALNUMBER";
    protected static String accessNumberCountriesCmd = "CMD_GET_ACCESSNUMBER_COUNTRIES";
    protected static String tollFreeAccessNumbersCmd = "CMD_GET_TOLLFREE_ACCESSNUMBERS";
    protected static String webCallbackCmd = "CMD_WEB_CALLBACK";
    protected static String cancelWebCallbackCmd = "CMD_CANCEL_WEB_CALLBACK";


    /**
     * Starts with an empty session key, the state the login methods expect before a session
     * exists; affiliate fields are still sent because an empty key is not null.
     */
    public C2CallConnection(String url) {
        this(url, "");
    }

    public C2CallConnection(String url, String sessionKey) {
        super();
        this.sessionKey = sessionKey;
        this.serverUrl = url;

        // configureConnection sets Accept-Language again on each connection, so every request
        // carries the tag from getLanguageTag regardless of this default. A null tag, from an
        // empty locale language, skips both.
        String lang = getLanguageTag();
        if (lang != null) {
            HttpURLConnection.setDefaultRequestProperty("Accept-Language", lang);
        }

        // endpoint check without any effect
        if (!this.serverUrl.contains("staging.example") && !this.serverUrl.contains("https://backend.example")
                && !this.serverUrl.contains("https://www1.example") && this.serverUrl.contains("https://www2.example")) {
        }
    }

    /**
     * Changes the caller's list in place. The three addFirst calls run in reverse, so the body
     * starts with command, sessionkey, versionCode in that order, and addAffiliateParams appends
     * its fields at the end. Because of this, a list must not be reused for a second request or
     * those fields would appear twice. The returned flag is the result of addAffiliateParams; an
     * exception while encoding or reading the version code is printed and leaves it false.
     */
    protected boolean postCommandWithSession(String command,
                                             LinkedList<NameValuePair2> attributeList) {
        boolean bCancelled = false;
        try {
            attributeList.addFirst(new NameValuePair2("versionCode", "" + DeviceInfo.getVersionCode(C2CallSdk.context())));
            // With a null sessionKey URLEncoder.encode throws, the catch below prints it, and the
            // body goes out with versionCode but without command, session key or affiliate fields.
            attributeList.addFirst(new NameValuePair2("sessionkey", URLEncoder.encode(
                    this.sessionKey, "UTF-8")));
            attributeList.addFirst(new NameValuePair2("command", command));

            bCancelled = addAffiliateParams(attributeList);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bCancelled;
    }

    /**
     * Returns true whenever C2CallSdk has affiliate credentials, even when sessionKey is null and
     * nothing is appended. Returns false when there are no credentials or an exception occurs. The
     * id, app id and secret are appended after the caller's own fields.
     */
    protected boolean addAffiliateParams(LinkedList<NameValuePair2> params) {
        boolean ret = false;
        try {
            AffiliateCredentials ac = C2CallSdk.instance()
                    .getAffiliateCredentials();
            if (ac == null) {
                Ln
                        .w("fc_tmp",
                                "AndroidC2CallConnection.addCommonHttpParameters(..) -  AffiliateCredentials is 'null'");
            } else {
                // The check is for null only, so an empty session key, as set by the one-argument
                // constructor, still sends the affiliate id, app id and secret.
                if (this.sessionKey != null) {
                    params.add(new NameValuePair2(
                            "affiliateid", URLEncoder
                            .encode(ac.getAffiliateId(), "UTF-8")));
                    params.add(new NameValuePair2("appid",
                            URLEncoder.encode(ac.getAppId(), "UTF-8")));
                    params.add(new NameValuePair2("secret",
                            URLEncoder.encode(ac.getSecret(), "UTF-8")));
                }
                ret = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Succeeds only when the body is exactly "true", case included. A null body from a failed
     * request or an error status, any other text, and "TRUE" all give false.
     */
    public boolean sendPasswordEmail(String email) {
        boolean ret = false;

        LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();

        nameValuePairs.add(new NameValuePair2("email", email));

        String res = this.postRequestToStringResult("CMD_SENDFORGOTPASSWORD", nameValuePairs, 2);
        if (res == null) {
            Ln.d("fc_connection",
                    "sendPasswordEmail(..) - postRequestToStringResult returned 'null'");
        } else
            ret = res.equals("true");

        return ret;
    }

    /**
     * Registration without a social-network id; all the work and the return value come from
     * registerNewUser.
     */
    public String registerUser(String xmlData, boolean bConfirm, String googleToken) {

        return registerNewUser(xmlData, null, bConfirm, googleToken);
    }

    /**
     * Returns the raw reply body, or null on failure. googleAuthToken and fb_id are sent only when
     * non-null, and autoConfirm=1 only when bConfirm is true; clientType is fixed to "Android" and
     * clientVersion is the OS release string.
     */
    public String registerNewUser(String xmlData, String fbId, boolean bConfirm, String googleToken) {

        LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();
        nameValuePairs.add(new NameValuePair2("xmlobject", xmlData));
        nameValuePairs.add(new NameValuePair2("clientType", "Android"));
        nameValuePairs.add(new NameValuePair2("clientVersion", Build.VERSION.RELEASE));
        if (googleToken != null) {
            Ln.d("fc_connection", "AndroidC2CallConnection.registerNewUser() - googleAuthToken present");
            nameValuePairs.add(new NameValuePair2("googleAuthToken", googleToken));
        }

        if (fbId != null) {
            nameValuePairs.add(new NameValuePair2("fb_id", fbId));
        }
        if (bConfirm == true) {
            Ln.d("fc_connection", "registerNewUser - auto-confirm: %s", xmlData);
            nameValuePairs.add(new NameValuePair2("autoConfirm", "1"));
        }

        String ret = postRequestToStringResult("CMD_USERREGISTRATION", nameValuePairs, 2);

        Ln.d("fc_connection", "Register user: \n");
        for (NameValuePair2 pair : nameValuePairs) {
            // values are left out, the list then also holds session key and app secret
            Ln.d("fc_connection", "%s", pair.getName());
        }

        Ln.d("fc_connection", "registerNewUser - result: %s", ret);

        return ret;
    }

    /**
     * Case-insensitive match against "true". A null reply from a failed request gives false, the
     * same answer as for an unknown user.
     */
    public boolean isExistingUser(String user) {

        LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();
        nameValuePairs.add(new NameValuePair2("email", user));

        String ret = postRequestToStringResult("CMD_EXISTINGUSER", nameValuePairs, 2);

        return "true".equalsIgnoreCase(ret);
    }

    /**
     * Shares CMD_EXISTINGUSER with isExistingUser but sends a phone field instead of email.
     * Returns the reply body unless it equals "false" in any case, so a caller gets null both for
     * a negative answer and for a failed request, and any other text as is.
     */
    public String checkExistingPhone(String phone) {

        LinkedList<NameValuePair2> nvps = new LinkedList<NameValuePair2>();
        nvps.add(new NameValuePair2("phone", phone));

        String ret = postRequestToStringResult("CMD_EXISTINGUSER", nvps, 2);


        if ("false".equalsIgnoreCase(ret)) {
            ret = null;
        }
        return ret;
    }

    /**
     * Returns the reply body unchanged, or null on failure. The value is sent as a decimal string,
     * e.g. 500 becomes "500", and the com argument goes out as the language field.
     */
    public String getSaferPayUrl(String currency, int value, String com) {

        String saferPayUrl = "";

        LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();
        nameValuePairs.add(new NameValuePair2("currency", currency));
        nameValuePairs.add(new NameValuePair2("value", "" + value));
        nameValuePairs.add(new NameValuePair2("language", com));
        nameValuePairs.add(new NameValuePair2("client", "Android"));

        String ret = postRequestToStringResult("CMD_GETSAFERPAYURL", nameValuePairs, 2);

        saferPayUrl = ret;
        return saferPayUrl;
    }

    /**
     * The result only says whether an exception escaped postRequestToStringResult; the reply body
     * and HTTP status are not looked at, so a failed request that returns null still yields true.
     */
    public boolean setCallMeLinkActive(boolean active) {
        boolean bRet = true;
        LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();

        nameValuePairs.add(new NameValuePair2("active", Boolean
                .toString(active)));

        try {
            postRequestToStringResult("CMD_SETCALLMELINKACTIVE", nameValuePairs, 2);
        } catch (Exception e) {
            bRet = false;
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Passes 3 as the TaskManager timeout argument, as getUser, getProfileXml and renewSession do;
     * most other calls pass 2 and the session requests pass 4.
     */
    public String updateUserProfile(String userXml) {

        LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();
        nameValuePairs.add(new NameValuePair2("userxml", userXml));

        return postRequestToStringResult("CMD_UPDATEUSERPROFILE", nameValuePairs, 3);
    }

    /**
     * A null password sends nothing and returns false. Otherwise the body is parsed as XmlResponse
     * and only a status code of exactly 0 counts as success; a null body or a missing status gives
     * false.
     */
    public boolean changePassword(String newPassword) {
        boolean bRet = false;
        if (newPassword != null) {
            LinkedList<NameValuePair2> nvps = new LinkedList<NameValuePair2>();
            nvps.add(new NameValuePair2("password", newPassword));
            String res = this.postRequestToStringResult("CMD_CHANGEPASSWORD", nvps, 2);
            Ln.d("fc_connection", "AndroidC2CallConnection.changePassword() - res: %s", res);
            if (res != null) {
                XmlResponse resp = new XmlResponse(res);
                Integer status = resp.getStatusCode();
                bRet = (status == null ? false : status == 0);
            }
        }
        return bRet;
    }

    /**
     * Returns the raw reply body for an empty request; the same command and timeout argument as
     * getProfileXml.
     */
    public String getUser() {
        return this.postRequestToStringResult("CMD_GETUSER", new LinkedList<NameValuePair2>(), 3);
    }


    /**
     * setCallForward and unsetCallForward share CMD_CALLFORWARD; the callforward field selects
     * "set" or "unset", and set also carries the target number. Both return the raw body or null.
     */
    public String setCallForward(String phoneNumber) {
        LinkedList<NameValuePair2> nvps = new LinkedList<NameValuePair2>();
        nvps.add(new NameValuePair2("callforward", "set"));
        nvps.add(new NameValuePair2("number", phoneNumber));

        return this.postRequestToStringResult("CMD_CALLFORWARD", nvps, 2);
    }

    public String unsetCallForward() {
        LinkedList<NameValuePair2> nvps = new LinkedList<NameValuePair2>();
        nvps.add(new NameValuePair2("callforward", "unset"));

        return this.postRequestToStringResult("CMD_CALLFORWARD", nvps, 2);
    }

    // Brain Tree
    public String getBrainTreeToken() {
        Ln.d("fc_connection", "AndroidC2CallConnection.getBrainTreeToken()");
        LinkedList<NameValuePair2> data = new LinkedList<C2CallConnection.NameValuePair2>();
        // Sends no fields of its own besides the common ones. Returns the clientToken info from
        // the parsed reply, or null when APIResponse.create yields null.
        String response = postRequestToStringResult("CMD_BTCLIENT_TOKEN", data, 2);
        APIResponse apiResponse = APIResponse.create(response);
        Ln.d("fc_connection", "AndroidC2CallConnection.getBrainTreeToken() - result: %s -> %s", response, apiResponse);
        Ln.d("fc_connection", "AndroidC2CallConnection.getBrainTreeToken() - parsed ApiResponse: %s", apiResponse);
        return apiResponse != null ? apiResponse.getInfo("clientToken") : null;
    }

    /**
     * The "" + prefix turns a null currency, nonce or channel into the text "null" instead of
     * failing in URL encoding. Success means a status code of 0 in the parsed reply.
     */
    public boolean verifyBrainTreeCredit(int value, String currency, String nonce, String channel) {
        Ln.d("fc_connection", "AndroidC2CallConnection.addBrainTreeCredit() - value: %d, currency: %s, channel: %s, nonce: %s", value, currency, channel, nonce);

        LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();

        nameValuePairs.add(new NameValuePair2("value", "" + value));
        nameValuePairs.add(new NameValuePair2("currency", "" + currency));
        nameValuePairs.add(new NameValuePair2("nonce", "" + nonce));
        nameValuePairs.add(new NameValuePair2("channel", "" + channel));

        String result = postRequestToStringResult("CMD_BTPAYMENT_TRANSACTION", nameValuePairs, 2);
        Ln.d("fc_connection", "AndroidC2CallConnection.getBrainTreeToken() - result (raw): %s", result);

        APIResponse apiResponse = APIResponse.create(result);
        Ln.d("fc_connection", "AndroidC2CallConnection.getBrainTreeToken() - result (ApiResponse): %s", apiResponse);

        return apiResponse.getStatusCode() == 0;
    }


    /**
     * Login with user name and authentication key. resetSession drops stored cookies first, so the
     * new session does not reuse the previous one's cookies. The advertising id is added as
     * deviceid only when it could be read and is non-empty. The reply is returned as an
     * APIResponse for the caller to take the session key from; this method does not store it.
     */
    public APIResponse getSessionKey(String loginName, String authKey,
                                      String clientType) {
        Ln.d("fc_connection", "Get new session");

        resetSession();
        String deviceid = null;
        try {
            deviceid = DeviceInfo
                    .getAdvertisingId(C2CallSdk.instance().getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ln.d("fc_connection",
                "AndroidC2callConnection.getSessionKey(user, pass) - deviceid: %s",
                deviceid);
        LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();

        String clientVersion = DeviceInfo.getDeviceSummaryLine(C2CallSdk
                .instance().getContext());

        Ln.d("fc_connection",
                "AndroidC2callConnection.getSessionKey() - clientVersion: %s",
                clientVersion);

        nameValuePairs.add(new NameValuePair2("email", loginName));
        nameValuePairs.add(new NameValuePair2("authkey", authKey));
        nameValuePairs.add(new NameValuePair2("clientType", clientType));
        nameValuePairs.add(new NameValuePair2("clientVersion",
                clientVersion));
        // xversion is the literal "2" here and in the other session requests.
        nameValuePairs.add(new NameValuePair2("xversion", Integer
                .toString(2)));
        if (StringExtra2.isEmpty(deviceid) == false) {
            nameValuePairs.add(new NameValuePair2("deviceid", deviceid));
            Ln.d("fc_connection",
                    "AndroidC2callConnection.getSessionKey() - added param deviceid: %s",
                    deviceid);
        }

        // Records an analytics event before the request, so it is logged even when the request
        // then fails.
        Flurry.onEvent(FlurryEventType.GetUserSession);

        // Timeout argument 4, shared by all session requests and getAffiliateInfo.
        String stringResponse = postRequestToStringResult(
                "CMD_USERSESSION", nameValuePairs, 4);

        Ln.d("fc_connection",
                "AndroidC2callConnection.getSessionKey() - response: "
                        + stringResponse);

        return APIResponse.create(stringResponse);
    }

    /**
     * Same flow as getSessionKey, but authenticates with a login token instead of email and auth
     * key; cookies are cleared first and deviceid is added only when non-empty.
     */
    public APIResponse getSessionKeyWithLoginToken(String loginToken,
                                                   String clientType) {
        Ln.d("fc_connection",
                "AndroidC2CallConnection.getSessionKeyWithLoginToken() - clientType: %s",
                clientType);

        resetSession();
        String deviceid = null;
        try {
            deviceid = DeviceInfo
                    .getAdvertisingId(C2CallSdk.instance().getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ln.d("fc_connection",
                "AndroidC2callConnection.getSessionKeyWithLoginToken() - deviceid: %s",
                deviceid);
        LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();

        String clientVersion = DeviceInfo.getDeviceSummaryLine(C2CallSdk
                .instance().getContext());

        Ln.d("fc_connection",
                "AndroidC2callConnection.getSessionKeyWithLoginToken() - clientVersion: %s",
                clientVersion);

        nameValuePairs.add(new NameValuePair2("loginToken", loginToken));
        nameValuePairs.add(new NameValuePair2("clientType", clientType));
        nameValuePairs.add(new NameValuePair2("clientVersion",
                clientVersion));
        nameValuePairs.add(new NameValuePair2("xversion", Integer
                .toString(2)));
        if (StringExtra2.isEmpty(deviceid) == false) {
            nameValuePairs.add(new NameValuePair2("deviceid", deviceid));
            Ln.d("fc_connection",
                    "AndroidC2callConnection.getSessionKeyWithLoginToken() - added param deviceid: %s",
                    deviceid);
        }

        Flurry.onEvent(FlurryEventType.GetUserSession);

        String stringResponse = postRequestToStringResult(
                "CMD_USERSESSION", nameValuePairs, 4);

        Ln.d("fc_connection",
                "AndroidC2callConnection.getSessionKeyWithLoginToken() - response: "
                        + stringResponse);

        return APIResponse.create(stringResponse);
    }


    /**
     * Unlike the other session requests, this adopts the given key through setSessionKey before
     * posting, so this request and every later one on the instance carry it in the sessionkey
     * field and in the URL. It posts sessionInfoCmd rather than CMD_USERSESSION and returns the
     * parsed reply.
     */
    public APIResponse getSessionInfo(String sessionKey, String clientType) {
        Ln.d("fc_connection",
                "AndroidC2CallConnection.getSessionInfo() - clientType: %s",
                clientType);

        resetSession();
        String deviceid = null;
        try {
            deviceid = DeviceInfo
                    .getAdvertisingId(C2CallSdk.instance().getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Ln.d("fc_connection",
                "AndroidC2callConnection.getSessionInfo() - deviceid: %s",
                deviceid);
        LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();

        String clientVersion = DeviceInfo.getDeviceSummaryLine(C2CallSdk
                .instance().getContext());

        Ln.d("fc_connection",
                "AndroidC2callConnection.getSessionInfo() - clientVersion: %s",
                clientVersion);

        setSessionKey(sessionKey);
        nameValuePairs.add(new NameValuePair2("clientType", clientType));
        nameValuePairs.add(new NameValuePair2("clientVersion",
                clientVersion));
        nameValuePairs.add(new NameValuePair2("xversion", Integer
                .toString(2)));
        if (StringExtra2.isEmpty(deviceid) == false) {
            nameValuePairs.add(new NameValuePair2("deviceid", deviceid));
            Ln.d("fc_connection",
                    "AndroidC2callConnection.getSessionInfo() - added param deviceid: %s",
                    deviceid);
        }

        Flurry.onEvent(FlurryEventType.GetUserSession);

        String stringResponse = postRequestToStringResult(sessionInfoCmd, nameValuePairs, 4);

        Ln.d("fc_connection",
                "AndroidC2callConnection.getSessionInfo() - response: "
                        + stringResponse);

        return APIResponse.create(stringResponse);
    }

    /**
     * Returns the reply parsed as a DOM Document; null on failure, on a non-200 status, on an
     * empty body or on a parse error.
     */
    public Document getCallMeLink() {
        LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();

        Document doc = this
                .postRequestToDocumentResult(
                        "CMD_GETCALLMELINK",
                        nameValuePairs,
                        2);

        return doc;
    }


    /**
     * Opens a session with a Facebook access token. If the reply carries a non-empty fb_id, the
     * account is registered through registerNewFacebookUser and the parsed registration data is
     * attached to the response; a null registration result makes the whole result null. Any
     * exception inside is caught and also yields null.
     */
    public APIResponse getSessionKeyFacebook(String accessToken) {
        APIResponse apiResponse = null;
        try {
            resetSession();
            System.out.println("Get new session (facebook connect)!");
            String clientVersion = DeviceInfo.getDeviceSummaryLine(C2CallSdk
                    .instance().getContext());

            Ln.d("fc_connection",
                    "AndroidC2callConnection.getSessionKey() - clientVersion : %s",
                    clientVersion);

            LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();

            String deviceid = null;
            try {
                deviceid = DeviceInfo.getAdvertisingId(C2CallSdk.instance()
                        .getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

            Ln.d("fc_connection",
                    "AndroidC2callConnection.getSessionKey() - deviceid: %s",
                    deviceid);

            nameValuePairs.add(new NameValuePair2("type", "fb"));
            nameValuePairs.add(new NameValuePair2("fbtoken", accessToken));
            // clientType is fixed to "Android" here, while getSessionKey and
            // getSessionKeyWithLoginToken take it as an argument.
            nameValuePairs.add(new NameValuePair2("clientType", "Android"));
            nameValuePairs.add(new NameValuePair2("xversion", Integer
                    .toString(2)));
            nameValuePairs.add(new NameValuePair2("clientVersion", clientVersion));
            if (StringExtra2.isEmpty(deviceid) == false) {

                Ln.d("fc_connection",
                        "AndroidC2callConnection.getSessionKey() - added parem deviceid: %s",
                        deviceid);

                nameValuePairs.add(new NameValuePair2("deviceid", deviceid));
            }

            Flurry.onEvent(FlurryEventType.GetUserSessionFB);
            String stringResponse = postRequestToStringResult(
                    "CMD_USERSESSION", nameValuePairs, 4);

            apiResponse = APIResponse.create(stringResponse);

            System.out.println("getSessionKey() - " + stringResponse);
            // regData is null when the reply or its info map is null; the next line then throws,
            // and the outer catch turns that into a null result. An empty fb_id skips registration
            // and returns the login reply unchanged.
            FbRegistrationData regData = parseFbRegistrationData(apiResponse);
            System.out.println(regData.toString());
            // Register new facebook user
            if (StringExtra2.isEmpty(regData.id) == false) {
                String regResult = this.registerNewFacebookUser(regData);
                if (regResult != null) {
                    apiResponse.setFbRegData(regData);
                } else {
                    apiResponse = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            apiResponse = null;
        }

        return apiResponse;
    }

    /**
     * Builds the registration XML from FacebookManager's data plus the advertising id and posts it
     * under CMD_USERREGISTRATION, the same command registerNewUser uses. Returns the raw body, or
     * null on failure.
     */
    private String registerNewFacebookUser(FbRegistrationData regData) {

        Ln.d("fc_connection", "------ registerNewFacebookUser()");

        LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();

        SCRegistrationData data = FacebookManager.instance().generateRegistrationData();
        data.setDeviceId(DeviceInfo.getAdvertisingId(C2CallSdk.instance().getContext()));
        String xmlData = data.toXml();

        Ln.d("fc_connection", "------ Facebook registration data: " + xmlData);

        nameValuePairs.add(new NameValuePair2("xmlobject", xmlData));
        nameValuePairs.add(new NameValuePair2("clientType", "Android"));
        nameValuePairs.add(new NameValuePair2("clientVersion", Build.VERSION.RELEASE));

        Ln.d("fc_connection", "*** Register new facebook user.");
        Flurry.onEvent(FlurryEventType.RegisterFacebook);
        String result = postRequestToStringResult("CMD_USERREGISTRATION", nameValuePairs, 2);

        Ln.d("fc_connection", "Register user: \n");
        for (NameValuePair2 pair : nameValuePairs) {
            // values are left out, the list then also holds session key and app secret
            Ln.d("fc_connection", "%s", pair.getName());
        }

        Ln.d("fc_connection", "registerNewUser - result: " + result);

        return result;
    }

    /**
     * Copies fb_firstName, fb_lastName, fb_email and fb_id from the reply's info map; absent keys
     * become null fields. Returns null when the response or its info map is null.
     */
    private FbRegistrationData parseFbRegistrationData(APIResponse response) {
        FbRegistrationData regData = null;
        if (response != null) {
            if (response.getInfos() != null) {
                String firstName = null;
                String lastName = null;
                String email = null;
                String fbId = null;
                Map<String, String> map = response.getInfos();
                firstName = map.get("fb_firstName");
                lastName = map.get("fb_lastName");
                email = map.get("fb_email");
                fbId = map.get("fb_id");
                regData = new FbRegistrationData(firstName, lastName, email, fbId);
            }
        }

        return regData;

    }

    /**
     * Wraps postRequestToStringResult; the int reaches executeRequest as its timeout argument. A
     * failed request hands null to APIResponse.create.
     */
    public APIResponse postRequestToApiResponse(String cmd, LinkedList<NameValuePair2> parameters, int version) {
        String result = postRequestToStringResult(cmd, parameters, version);
        Ln.d("fc_connection", "AndroidC2CallConnection.postRequestToApiResponse() - cmd: %s, result: %s", cmd, result);
        return APIResponse.create(result);
    }

    public APIResponseInfoAsList postRequestToApiResponseInfoAsList(String cmd, LinkedList<NameValuePair2> parameters, int version) {
        String result = postRequestToStringResult(cmd, parameters, version);
        Ln.d("fc_connection", "AndroidC2CallConnection.postRequestToApiResponseInfoAsList() - cmd: %s, result: %s", cmd, result);
        return APIResponseInfoAsList.create(result);
    }


    /**
     * Returns -1 when no APIResponse could be built; see postRequestToStatusCodeOrDefault.
     */
    public int postRequestToStatusCode(String cmd, LinkedList<NameValuePair2> parameters, int version) {
        int defaultStatus = -1;
        return postRequestToStatusCodeOrDefault(cmd, parameters, defaultStatus, version);
    }

    /**
     * Only a null APIResponse falls back to defaultStatus; otherwise the parsed status code is
     * returned whatever its value, so a server code equal to the default cannot be told apart from
     * a failure.
     */
    public int postRequestToStatusCodeOrDefault(String cmd, LinkedList<NameValuePair2> parameters, int defaultStatus, int version) {
        int ret = defaultStatus;
        APIResponse response = postRequestToApiResponse(cmd, parameters, version);

        if (response != null) {
            ret = response.getStatusCode();
        }
        return ret;
    }

    /**
     * Ids become numbered fields in list order, e.g. ["a","b"] gives callid0=a and callid1=b; an
     * empty list sends only the common fields. True means HTTP 200, not a server-side status.
     */
    public boolean removeCallHistory(List<String> callIds) {
        LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();
        int idx = 0;
        for (String id : callIds) {
            String tag = "callid" + idx;
            nameValuePairs.add(new NameValuePair2(tag, id));
            ++idx;
        }
        return postRequestToBooleanResult("CMD_REMOVECALLHISTORY",
                nameValuePairs, 2);
    }

    /**
     * Same numbering as removeCallHistory with the msgid prefix; recallMessage reuses this command
     * with a single msgid0 field.
     */
    public boolean removeMessageHistory(List<String> msgIds) {
        LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();
        int idx = 0;
        for (String id : msgIds) {
            String tag = "msgid" + idx;
            nameValuePairs.add(new NameValuePair2(tag, id));
            ++idx;
        }
        return postRequestToBooleanResult("CMD_REMOVEMSGHISTORY",
                nameValuePairs, 2);
    }

    /**
     * True means HTTP 200; the body is not looked at.
     */
    public boolean removeChatHistory(String friendId) {
        LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();
        nameValuePairs.add(new NameValuePair2("friendid", friendId));

        return postRequestToBooleanResult("CMD_REMOVECHATHISTORY",
                nameValuePairs, 2);
    }

    /**
     * src is always "2". Success needs an XmlResponse status of 0; a null status, a failed request
     * or any exception while parsing gives false.
     */
    public boolean commitAddresses(String xmlAddresses) {
        boolean ret = false;
        try {
            LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();
            nameValuePairs.add(new NameValuePair2("src", "2"));
            nameValuePairs.add(new NameValuePair2("addresses", xmlAddresses));
            String result = postRequestToStringResult(
                    "CMD_COMMITADDRESSES",
                    nameValuePairs, 2);
            XmlResponse response = new XmlResponse(result);
            Integer statusCode = response.getStatusCode();

            ret = statusCode == null ? false : statusCode == 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Returns the raw reply body for the device name, or null on failure or exception.
     */
    public String getDeviceSettings(String deviceName) {
        String ret = null;
        try {

            LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();
            nameValuePairs.add(new NameValuePair2("devicename", deviceName));

            ret = postRequestToStringResult(
                    "CMD_CHECKANDROIDDEVICE",
                    nameValuePairs, 2);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Sends only the common fields and returns the raw reply body, or null.
     */
    public String requestRelationEvents() {
        String ret = null;

        try {

            LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();

            ret = postRequestToStringResult(
                    "CMD_GETRELATIONEVENTS",
                    nameValuePairs, 2);

            Ln.d("fc_connection", "****Relations result: %s", ret);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * True only for HTTP 200; a failed request or an exception gives false.
     */
    public boolean updateRelationEvents(String eventsXml) {
        boolean ret = false;
        try {

            LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();

            nameValuePairs.add(new NameValuePair2("eventset",
                    eventsXml));

            ret = postRequestToBooleanResult("CMD_UPDATERELATIONEVENTS",
                    nameValuePairs, 2);

            Ln.d("fc_connection", "****UpdateRelation events result: %s", ret);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * promotion is fixed to "Android". Success needs an XmlResponse status of exactly 0; a missing
     * status gives false.
     */
    public boolean redeemVoucher(String voucher) {
        LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();

        nameValuePairs.add(new NameValuePair2("voucher", voucher));
        nameValuePairs
                .add(new NameValuePair2("promotion", "Android"));

        String result = postRequestToStringResult(
                "CMD_REDEEMVOUCHER", nameValuePairs, 2);
        XmlResponse response = new XmlResponse(result);
        Integer statusCode = response.getStatusCode();

        return statusCode == null ? false : statusCode == 0;
    }

    /**
     * sms selects the command: true asks for a text-message price, false for a call price. The
     * version argument goes out as the vat field. Returns the raw body or null.
     */
    public String getPriceInfoXml(String destination, String currency,
                                  String version, boolean sms) {
        String ret = null;
        LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();
        nameValuePairs.add(new NameValuePair2("number", destination));
        nameValuePairs.add(new NameValuePair2("currency", currency));
        nameValuePairs.add(new NameValuePair2("vat", version));

        String cmd = sms ? "CMD_GETPRICEFORSMS" : "CMD_GETPRICEFORNUMBER";

        ret = postRequestToStringResult(cmd, nameValuePairs, 2);

        Ln.d("fc_connection",
                "AndroidC2CallConnetion.getPriceInfoXML() - number: %s, result: %s",
                destination, ret);

        return ret;
    }

    /**
     * Registers a push token. A null or empty token returns false before any request. appId comes
     * from AffiliateManager, with a fixed fallback when it is null; type and service are sent as
     * decimal strings, e.g. 1 becomes "1". Success is HTTP 200.
     */
    public boolean registerAps(int type, int service, String token) {

        Ln.d(
                "fc_connection",
                "AndroidC2CallConnetion.registerAps() - type: %d, servivce: %d, token: %s",
                type, service, token);

        boolean res = false;
        if (StringExtra2.isEmpty(token)) {
            return false;
        }

        LinkedList<NameValuePair2> params = new LinkedList<NameValuePair2>();

        String appId = AffiliateManager.instance().getAppId();
        if (appId == null)
            appId = "com.example.app.gcm";

        params.add(new NameValuePair2("appId", appId));
        params.add(new NameValuePair2("notificationType", Integer
                .toString(type)));
        params.add(new NameValuePair2("notificationService", Integer
                .toString(service)));
        params.add(new NameValuePair2("deviceToken", token));

        Ln.d(
                "fc_connection",
                "AndroidC2CallConnetion.registerAps() - appid: %s, type: %d, token: %s",
                appId, type, token);
        res = postRequestToBooleanResult(
                "CMD_REGISTER_APS", params, 2);

        Ln.d("fc_connection",
                "AndroidC2CallConnetion.registerAps() - success: %b", res);

        return res;
    }

    /**
     * A null or empty token returns false with no request; otherwise success is HTTP 200.
     */
    public boolean unregisterAps(String token) {
        if (StringExtra2.isEmpty(token) == true) {
            return false;
        }
        LinkedList<NameValuePair2> params = new LinkedList<NameValuePair2>();
        params.add(new NameValuePair2("deviceToken", token));
        return this.postRequestToBooleanResult(
                "CMD_UNREGISTER_APS", params, 2);
    }

    /**
     * Asks for a shortened URL for the given key. Returns the URL info only when the XmlResponse
     * status is 0; an empty key sends nothing and returns null, as does a null body.
     */
    public String getRichMessageUrl(String url) {
        String ret = null;
        if (StringExtra2.isEmpty(url) == false) {
            LinkedList<NameValuePair2> params = new LinkedList<NameValuePair2>();
            params.add(new NameValuePair2("key", url));
            params.add(new NameValuePair2("shorten", "true"));

            String result = this.postRequestToStringResult(
                    "CMD_GETRICHMSGURL", params, 2);

            if (result != null) {
                XmlResponse response = new XmlResponse(result);
                if (response.getStatusCode() == 0)
                    ret = response.getInfo("URL");
            }

        }
        return ret;
    }

    /**
     * Returns -1 when the request fails; otherwise the tstamp info from the reply, parsed as a
     * decimal long.
     */
    public long getServerTime() {
        long ret = -1L;
        String result = this.postRequestToStringResult(
                "CMD_GETTSTAMP",
                new LinkedList<NameValuePair2>(), 2);
        if (result == null)
            return ret;

        XmlResponse response = new XmlResponse(result);
        String tstamp = response.getInfo("tstamp");
        ret = Long.parseLong(tstamp);

        Ln.d("fc_connection", "- - -  --- - - - ServerTime: %d - %s", ret,
                result);

        return ret;
    }

    /**
     * Sends the offer with encryption "none". Returns null for an empty offer, a failed request, a
     * non-zero status, or when getFilteredAdlist is false even on success. With the flag set it
     * returns "" for an empty AdList and otherwise the AdList decoded from Base64 and read as
     * UTF-8 text. Exceptions while parsing or decoding are printed and leave null.
     */
    public String submitOfferXml(String xmlOffer, boolean getFilteredAdlist) {
        String ret = null;
        if (StringExtra2.isEmpty(xmlOffer) == false) {
            LinkedList<NameValuePair2> params = new LinkedList<NameValuePair2>();
            params.add(new NameValuePair2("offerxml", xmlOffer));
            params.add(new NameValuePair2("encryption", "none"));
            params.add(new NameValuePair2("get_filtered_adlist", Boolean
                    .toString(getFilteredAdlist)));
            String result = this.postRequestToStringResult("CMD_SETOFFERXML",
                    params, 2);
            try {
                XmlResponse response = new XmlResponse(result);
                if (response.getStatusCode() == 0) {
                    if (getFilteredAdlist) {
                        String filteredAdList = response.getInfo("AdList");
                        if (StringExtra2.isEmpty(filteredAdList) == true)
                            ret = "";
                        else {
                            byte[] data = Base64.decode(filteredAdList,
                                    Base64.DEFAULT);
                            ret = new String(data, "UTF-8");
                        }
                    }
                }
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * Needs at least one of user id or email; with both null it returns null without a request.
     * Each non-null one is sent, and the raw body is returned.
     */
    public String getUserInfo(String strUserId, String email) {
        Ln.d("fc_connection", "getUserInfo() - user: %s / %s", strUserId, email);
        if ((strUserId == null) && (email == null)) {

            return null;
        }

        LinkedList<NameValuePair2> strArrayOfParam = new LinkedList<NameValuePair2>();

        if (strUserId != null) {

            strArrayOfParam.add(new NameValuePair2("userid", strUserId));
        }
        if (email != null) {

            strArrayOfParam.add(new NameValuePair2("email", email));
        }

        String strResponse = postRequestToStringResult(
                "CMD_GETUSERINFO", strArrayOfParam, 2);

        Ln.d("fc_connection", "getUserInfo() - res: %s", strResponse);

        return strResponse;
    }

    /**
     * Returns the GroupId info when the XmlResponse status is 0, otherwise null.
     */
    public String createGroup(String groupXml) {
        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        strNVPList.add(new NameValuePair2("groupxml", groupXml));

        String strResponse = postRequestToStringResult(
                "CMD_CREATEGROUP", strNVPList, 2);

        String groupId = null;
        final XmlResponse response = new XmlResponse(strResponse);

        Ln.d("fc_tmp", "AndroidC2callConnection.createGroup() - res: \n %s",
                strResponse);

        if (response != null && response.getStatusCode() == 0)
            groupId = response.getInfo("GroupId");

        return groupId;
    }

    /**
     * True means HTTP 200; the reply body is not parsed.
     */
    public boolean updateGroup(String strGroupXml) {
        Ln.d("fc_connection", "AnrdoidC2CallConnection.updateGroup() - %s",
                strGroupXml);

        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        strNVPList.add(new NameValuePair2("groupxml", strGroupXml));

        boolean res = postRequestToBooleanResult(
                "CMD_UPDATEGROUP", strNVPList, 2);

        return res;
    }

    /**
     * Success means an APIResponse with status code 0; a failed request gives false.
     */
    public boolean deleteGroup(String groupId) {
        boolean ret = false;

        Ln.d("fc_connection",
                "AnrdoidC2CallConnection.deleteGroup() - groupId: %s",
                groupId);

        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        strNVPList.add(new NameValuePair2("groupid", groupId));

        String respString = postRequestToStringResult(
                "CMD_DELETEGROUP", strNVPList, 2);
        Ln.d("fc_connection",
                "AnrdoidC2CallConnection.deleteGroup() - response: %s",
                respString);

        APIResponse response = APIResponse.create(respString);
        if (response != null) {
            ret = response.getStatusCode() == 0;
        }

        return ret;
    }


    public String getGroup(String groupId) {
        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        strNVPList.add(new NameValuePair2("groupid", groupId));

        String strResponse = postRequestToStringResult("CMD_GETGROUP",
                strNVPList, 2);

        return strResponse;
    }


    /**
     * Sends the broadcast XML as bcastxml and silent as "true" or "false". Returns the GroupId
     * info when the status is 0, otherwise null.
     */
    public String createBroadcast(String xmlBroadcastData, boolean silent) {
        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        strNVPList.add(new NameValuePair2("bcastxml", xmlBroadcastData));

        strNVPList.add(new NameValuePair2("silent", Boolean
                .toString(silent)));

        APIResponse response = postRequestToApiResponse(
                "CMD_CREATEGROUP", strNVPList, 2);

        String groupId = null;

        if (response != null && response.getStatusCode() == 0)
            groupId = response.getInfo("GroupId");

        return groupId;
    }


    /**
     * Sends groupxml and silent as "true" or "false"; true means HTTP 200.
     */
    public boolean updateBroadcast(String strGroupXml, boolean silent) {
        Ln.d("fc_connection",
                "AnrdoidC2CallConnection.updateBroadcast() - %s", strGroupXml);

        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        strNVPList.add(new NameValuePair2("groupxml", strGroupXml));
        strNVPList.add(new NameValuePair2("silent", "" + silent));

        boolean res = this.postRequestToBooleanResult(
                "CMD_CREATEBROADCAST", strNVPList, 2);

        return res;
    }


    /**
     * Success means an APIResponse with status code 0; a failed request gives false.
     */
    public boolean deleteBroadcast(String groupId) {
        boolean ret = false;

        Ln.d("fc_connection",
                "AnrdoidC2CallConnection.deleteBroadcast() - groupId: %s",
                groupId);

        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        strNVPList.add(new NameValuePair2("groupid", groupId));

        APIResponse response = this.postRequestToApiResponse(
                "CMD_DELETEBROADCAST", strNVPList, 2);
        if (response != null) {
            ret = response.getStatusCode() == 0;
        }

        return ret;
    }


    /**
     * Returns the server's status code, or -1 when no APIResponse could be built.
     */
    public int joinBroadcast(String groupId) {
        Ln.d("fc_connection",
                "AnrdoidC2CallConnection.joinBroadcast() - gorupid: %s",
                groupId);

        int ret = -1;

        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        strNVPList.add(new NameValuePair2("groupid", groupId));

        APIResponse response = postRequestToApiResponse(
                "CMD_JOINBROADCAST", strNVPList, 2);

        if (response != null) {
            ret = response.getStatusCode();
        }

        return ret;
    }


    /**
     * Paging request: after carries startPoint and limit carries count, both as decimal strings,
     * e.g. (true, 0, 20) sends isAlive=true, after=0 and limit=20. Returns the raw body or null.
     */
    public String getBroadcasts(boolean isAlive, long startPoint, int count) {
        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        strNVPList.add(new NameValuePair2("isAlive", Boolean
                .toString(isAlive)));
        strNVPList.add(new NameValuePair2("after", Long
                .toString(startPoint)));
        strNVPList.add(new NameValuePair2("limit", Integer
                .toString(count)));

        String strResponse = postRequestToStringResult(
                "CMD_LISTBROADCAST", strNVPList, 2);

        return strResponse;
    }


    /**
     * Returns the status code from the reply, or -1 when the request fails.
     */
    public int addBroadcastMember(String groupId, String userId) {
        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        strNVPList.add(new NameValuePair2("groupid", groupId));
        strNVPList.add(new NameValuePair2("userid", userId));

        return postRequestToStatusCode("CMD_ADDBROADCASTMEMBER", strNVPList, 2);
    }


    /**
     * enabled goes out as "true" or "false"; returns the status code, or -1 when the request
     * fails.
     */
    public int setBroadcastOption(String groupId, String option, boolean enabled) {
        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        strNVPList.add(new NameValuePair2("groupid", groupId));
        strNVPList.add(new NameValuePair2("option", option));
        strNVPList.add(new NameValuePair2("enabled", Boolean.toString(enabled)));

        return postRequestToStatusCode("CMD_SETBROADCASTOPTION", strNVPList, 2);
    }


    public String getBroadcast(String groupId) {
        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        strNVPList.add(new NameValuePair2("groupid", groupId));

        String strResponse = postRequestToStringResult(
                "CMD_GETBROADCAST", strNVPList, 2);

        return strResponse;
    }


    /**
     * Sends only the common fields and returns the raw body, or null.
     */
    public String getC2dmId() {
        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        String strResponse = postRequestToStringResult("CMD_GETC2DM_ID",
                strNVPList, 2);

        return strResponse;
    }

    /**
     * Uses timeout argument 4 like the session requests; returns the raw body or null.
     */
    public String getAffiliateInfo() {
        Ln.d("fc_connection", "AnrdoidC2CallConnection.getAffiliateInfo()");
        LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();
        String response = this.postRequestToStringResult(
                "CMD_AFFILIATE_INFO", nameValuePairs, 4);
        return response;
    }


    /**
     * The receipt, when non-empty, is sent twice: as receipt and as googleAuthToken. clientType is
     * the lowercase "android". Success is HTTP 200.
     */
    public boolean addCredit(int value, String currency, String token,
                             String tid, String receipt) {
        boolean res = false;
        LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();

        nameValuePairs.add(new NameValuePair2("value", "" + value));
        nameValuePairs.add(new NameValuePair2("currency", currency));
        nameValuePairs.add(new NameValuePair2("token", token));
        nameValuePairs.add(new NameValuePair2("tid", tid));
        nameValuePairs.add(new NameValuePair2("clientType",
                "android"));

        if (StringExtra2.isEmpty(receipt) == false) {
            nameValuePairs.add(new NameValuePair2("receipt", receipt));
            nameValuePairs.add(new NameValuePair2("googleAuthToken", receipt));
        }

        Ln.d(
                "fc_connection",
                "AnrdoidC2CallConnection.addCredit() - \n\tvalue:%d \n\tcurrency: %s \n\ttoken: %s\n\t tid: %s \n\treceipt: %s",
                value, currency, token, tid, receipt);

        res = this.postRequestToBooleanResult(
                "CMD_ADD_CREDIT", nameValuePairs, 2);

        return res;
    }


    /**
     * Returns an SCCredit built from the CreditResponse, or null when CreditResponse.create yields
     * null. value, currency and token are prefixed with "" so a null becomes "null"; sku, receipt,
     * orderid, serviceEmail and prvkey are passed as given, and a null among them makes URL
     * encoding in sendHttpPost throw, so the method returns null. deviceid is added only when
     * non-empty.
     */
    public SCCredit addCreditGooglePlay(int value, String currency, String token, String sku,
                                        String serviceEmail, String orderid, String receipt, String prvkey) {
        SCCredit credit = null;
        LinkedList<NameValuePair2> nameValuePairs = new LinkedList<NameValuePair2>();

        nameValuePairs.add(new NameValuePair2("value", "" + value));
        nameValuePairs.add(new NameValuePair2("currency", "" + currency));
        nameValuePairs.add(new NameValuePair2("token", "" + token));
        nameValuePairs.add(new NameValuePair2("sku", sku));

        nameValuePairs.add(new NameValuePair2("receipt", receipt));

        nameValuePairs.add(new NameValuePair2("orderid", orderid));

        nameValuePairs.add(new NameValuePair2("serviceemail", serviceEmail));
        nameValuePairs.add(new NameValuePair2("billingtype",
                "googleplay"));

        nameValuePairs.add(new NameValuePair2("prvkey", prvkey));

        String deviceid = null;
        try {
            deviceid = DeviceInfo
                    .getAdvertisingId(C2CallSdk.instance().getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (StringExtra2.isEmpty(deviceid) == false) {
            nameValuePairs.add(new NameValuePair2("deviceid", deviceid));
            Ln.d("fc_connection",
                    "AndroidC2callConnection.addCreditGooglePlay() - added param deviceid: %s",
                    deviceid);
        }

        Ln.d(
                "fc_connection",
                "AnrdoidC2CallConnection.addCreditGooglePlay() - \n\tvalue:%d \n\tcurrency: %s\n\tsku: %s\n\tserviceEmail: %s\n\ttoken: %s\n\t tid: %s \n\treceipt: %s",
                value, currency, sku, serviceEmail, token, orderid, receipt);

        String result = this.postRequestToStringResult(
                "CMD_ADD_CREDIT", nameValuePairs, 2);
        Ln.d(
                "fc_connection",
                "AnrdoidC2CallConnection.addCreditGooglePlay() - result: %s",
                result);
        CreditResponse creditResult = CreditResponse.create(result);
        Ln.d(
                "fc_connection",
                "AnrdoidC2CallConnection.addCreditGooglePlay() - result (converted): %s",
                creditResult);

        if (creditResult != null) {
            credit = creditResult.toSCCredit();
        }

        return credit;
    }


    /**
     * Returns the status code from the parsed reply, or -1 when no APIResponse could be built.
     */
    public int joinGroup(String groupId) {
        int ret = -1;

        Ln.d("fc_connection",
                "AnrdoidC2CallConnection.joinGroup() - gorupid: %s", groupId);

        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        strNVPList.add(new NameValuePair2("groupid", groupId));

        String respString = postRequestToStringResult(
                "CMD_JOINGROUP", strNVPList, 2);

        Ln.d("fc_connection",
                "AnrdoidC2CallConnection.joinGroup() - respString: %s",
                respString);

        APIResponse response = APIResponse.create(respString);
        if (response != null)
            ret = response.getStatusCode();

        return ret;
    }

    /**
     * Reuses CMD_REMOVEMSGHISTORY with one msgid0 field plus remoteUser taken from betaKey.
     * Returns the status code, or -1 on failure.
     */
    public int recallMessage(String messageId, String betaKey) {
        int ret = -1;

        Ln.d(
                "fc_connection",
                "AnrdoidC2CallConnection.recallMessage() - remoteUser: %s",
                betaKey);

        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        strNVPList.add(new NameValuePair2("msgid0", messageId));
        strNVPList.add(new NameValuePair2("remoteUser", betaKey));

        String respString = postRequestToStringResult(
                "CMD_REMOVEMSGHISTORY", strNVPList, 2);
        Ln.d("fc_connection",
                "AnrdoidC2CallConnection.recallMessage() - respString: %s",
                respString);

        APIResponse response = APIResponse.create(respString);
        if (response != null)
            ret = response.getStatusCode();

        return ret;
    }


    /**
     * Returns the raw reply body for the group, or null.
     */
    public String createGroupLink(String groupId) {
        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        strNVPList.add(new NameValuePair2("groupid", groupId));

        String strResponse = postRequestToStringResult(
                "CMD_CREATEGROUPLINK", strNVPList, 2);

        return strResponse;
    }

    /**
     * useDeletedAPI is sent only when true; false sends no flag at all rather than "false".
     */
    public String requestMessageHistory(boolean boolUseDeletedAPI) {
        Ln.d(
                "fc_connection",
                "AnrdoidC2CallConnection.getMSGHistoryXML() - useDeletedAPI: %b",
                boolUseDeletedAPI);

        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        if (boolUseDeletedAPI == true)
            strNVPList.add(new NameValuePair2("useDeletedAPI", "true"));

        String strResponse = postRequestToStringResult(
                "CMD_GETMSGHISTORY", strNVPList, 2);

        return strResponse;
    }

    /**
     * Makes sure the message has a %PIN placeholder: null or empty becomes "PIN: %PIN", and text
     * without it gets it appended, e.g. "Code " becomes "Code %PIN". The device language code goes
     * along as lang and forcePinCall as "true" or "false". Returns the status code, or -1 on
     * failure.
     */
    public int numberVerify(String phoneNumber, String messageTxt,
                            boolean forcePinCall) {
        int ret = -1;
        String defaultMsg = "PIN: %PIN";

        if (StringExtra2.isEmpty(messageTxt) == true)
            messageTxt = defaultMsg;

        if (messageTxt.indexOf("%PIN") < 0)
            messageTxt += "%PIN";

        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        strNVPList.add(new NameValuePair2("phoneNumber", "" + phoneNumber));
        strNVPList.add(new NameValuePair2("pinMessage", "" + messageTxt));
        strNVPList.add(new NameValuePair2("forcePinCall", ""
                + forcePinCall));

        String strLangCode = Locale.getDefault().getLanguage();
        strNVPList.add(new NameValuePair2("lang", ""
                + strLangCode));

        Ln.d(
                "fc_connection",
                "AnrdoidC2CallConnection.numberVerify() - number: %s, message: %s, forcePinCall: %b",
                phoneNumber, messageTxt, forcePinCall);

        String respString = postRequestToStringResult(
                "CMD_NUMBER_VERIFY", strNVPList, 2);
        Ln.d("fc_connection",
                "AnrdoidC2CallConnection.numberVerify() - response: %s",
                respString);

        APIResponse response = APIResponse.create(respString);
        if (response != null)
            ret = response.getStatusCode();

        return ret;
    }

    /**
     * Posts didOrderNumberCmd. resellerId goes out as didnum and sessionID, when non-null, as
     * receipt. Returns the status code, or -1 when the request fails.
     */
    public int createBroadcastOrder(int resellerId, String country, String areaCode,
                        String priceModel, String sessionID) {
        LinkedList<NameValuePair2> paramsList = new LinkedList<NameValuePair2>();
        paramsList.add(new NameValuePair2("didnum", "" + resellerId));
        paramsList.add(new NameValuePair2("country", country));
        paramsList.add(new NameValuePair2("areacode", areaCode));
        paramsList.add(new NameValuePair2("pricemodel", priceModel));
        if (sessionID != null)
            paramsList.add(new NameValuePair2("receipt", sessionID));

        return this.postRequestToStatusCode(didOrderNumberCmd, paramsList, 2);
    }

    /**
     * Orders a reserved number through didOrderReservedNumberCmd. The auth token is added when
     * non-null, and the billing receipt's fields with billingtype googleplay when a receipt is
     * given. Returns the status code, or -1.
     */
    public int verifyPurchase(int resellerId, String country, String number, String priceModel, SCBillingReceipt receipt, String token) {
        LinkedList<NameValuePair2> paramsList = new LinkedList<NameValuePair2>();
        paramsList.add(new NameValuePair2("didnum", "" + resellerId));
        paramsList.add(new NameValuePair2("country", country));
        paramsList.add(new NameValuePair2("reserveddid", number));
        paramsList.add(new NameValuePair2("pricemodel", priceModel));
        paramsList.add(new NameValuePair2("clientType", "android"));

        if (token != null) {
            paramsList.add(new NameValuePair2("googleAuthToken", token));
        }

        if (receipt != null) {
            paramsList.add(new NameValuePair2("receipt", receipt.receipt));
            paramsList.add(new NameValuePair2("token", receipt.token));
            paramsList.add(new NameValuePair2("sku", receipt.sku));
            paramsList.add(new NameValuePair2("orderid", receipt.orderid));
            paramsList.add(new NameValuePair2("serviceemail", receipt.serviceEmail));
            paramsList.add(new NameValuePair2("prvkey", receipt.prvkey));
            paramsList.add(new NameValuePair2("billingtype", "googleplay"));
        }

        return this.postRequestToStatusCode(didOrderReservedNumberCmd, paramsList, 2);
    }

    /**
     * Posts didExtendNumberCmd with the same receipt fields as the other overload, but with no
     * reserved number, client type or auth token.
     */
    public int verifyPurchase(int resellerId, String country, String priceModel, SCBillingReceipt receipt) {
        LinkedList<NameValuePair2> paramsList = new LinkedList<NameValuePair2>();
        paramsList.add(new NameValuePair2("didnum", "" + resellerId));
        paramsList.add(new NameValuePair2("country", country));
        paramsList.add(new NameValuePair2("pricemodel", priceModel));
        if (receipt != null) {
            paramsList.add(new NameValuePair2("receipt", receipt.receipt));
            paramsList.add(new NameValuePair2("token", receipt.token));
            paramsList.add(new NameValuePair2("sku", receipt.sku));
            paramsList.add(new NameValuePair2("orderid", receipt.orderid));
            paramsList.add(new NameValuePair2("serviceemail", receipt.serviceEmail));
            paramsList.add(new NameValuePair2("prvkey", receipt.prvkey));
            paramsList.add(new NameValuePair2("billingtype", "googleplay"));
        }

        return this.postRequestToStatusCode(didExtendNumberCmd, paramsList, 2);
    }


    /**
     * Returns the status code of didCancelNumberCmd for the given didnum, or -1.
     */
    public int cancelDid(int resellerId) {
        LinkedList<NameValuePair2> paramsList = new LinkedList<NameValuePair2>();
        paramsList.add(new NameValuePair2("didnum", "" + resellerId));

        return this.postRequestToStatusCode(didCancelNumberCmd, paramsList, 2);
    }

    /**
     * Returns the status code of didReorderNumberCmd for the given didnum, or -1.
     */
    public int reorderDid(int resellerId) {
        LinkedList<NameValuePair2> paramsList = new LinkedList<NameValuePair2>();
        paramsList.add(new NameValuePair2("didnum", "" + resellerId));

        return this.postRequestToStatusCode(didReorderNumberCmd, paramsList, 2);
    }


    /**
     * Returns the raw didInfoCmd reply for the given didnum, or null.
     */
    public String getDidInfo(int resellerId) {
        String response = null;
        LinkedList<NameValuePair2> paramsList = new LinkedList<NameValuePair2>();
        paramsList.add(new NameValuePair2("didnum", "" + resellerId));

        response = this.postRequestToStringResult(didInfoCmd, paramsList, 2);
        Ln.d("fc_connection", "AndroidC2CallConnection.didInfo() - result: %s",
                response);
        return response;
    }


    /**
     * Returns the Number info from the reply, or null when the request fails. The auth token is
     * added only when non-null.
     */
    public String reserveDid(String countryCode, String areaCode, String token) {
        Ln.d(
                "fc_tmp",
                "AndroidC2CallConnection.didReserveNumber() - countryCode: %s, areaCode: %s",
                countryCode, areaCode);

        LinkedList<NameValuePair2> params = new LinkedList<NameValuePair2>();
        params.add(new NameValuePair2("countryCode", countryCode));
        params.add(new NameValuePair2("areaCode", areaCode));

        if (token != null) {
            params.add(new NameValuePair2("googleAuthToken", token));
        }

        APIResponse response = this.postRequestToApiResponse(
                didReserveNumberCmd, params, 2);

        return response == null ? null : response.getInfo("Number");
    }


    /**
     * Sends only the common fields under didTarifInfoCmd and returns the raw body, or null.
     */
    public String getDidTarifInfo() {
        String response = null;
        LinkedList<NameValuePair2> paramsList = new LinkedList<NameValuePair2>();
        response = this.postRequestToStringResult(didTarifInfoCmd, paramsList, 2);
        Ln.d("fc_connection",
                "AndroidC2CallConnection.didTarifInfo() - result: %s", response);
        return response;
    }


    /**
     * Affects all later requests on this instance: both the sessionkey field and the jsessionid in
     * the URL use it. Stored cookies are left as they are.
     */
    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }


    /**
     * True means HTTP 200; the body is not parsed.
     */
    public boolean writeContact(String contact) {
        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        strNVPList.add(new NameValuePair2("contact", contact));

        return this.postRequestToBooleanResult("CMD_WRITECONTACT",
                strNVPList, 2);
    }

    /**
     * Sends the contact as xmlobject and returns the raw body, or null.
     */
    public String invite(String contact) {
        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        strNVPList.add(new NameValuePair2("xmlobject", contact));

        return this.postRequestToStringResult("CMD_INVITE", strNVPList, 2);
    }

    public boolean removeContact(String contact) {
        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        strNVPList.add(new NameValuePair2("contact", contact));

        return this.postRequestToBooleanResult(
                "CMD_REMOVECONTACT", strNVPList, 2);
    }

    public boolean removeFriend(String friendId) {
        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        strNVPList.add(new NameValuePair2("friendid", friendId));

        return this.postRequestToBooleanResult("CMD_REMOVEFRIEND",
                strNVPList, 2);
    }

    /**
     * ipaddr is sent only when given; timeout argument 3; true means HTTP 200.
     */
    public boolean renewSession(String ipAddr) {
        LinkedList<NameValuePair2> paramsList = new LinkedList<NameValuePair2>();

        if (ipAddr != null)
            paramsList.add(new NameValuePair2("ipaddr", ipAddr));

        return this.postRequestToBooleanResult(
                "CMD_RENEWSESSION", paramsList, 3);
    }

    /**
     * Same command and timeout argument as getUser; returns the raw body or null.
     */
    public String getProfileXml() {
        return postRequestToStringResult("CMD_GETUSER",
                new LinkedList<NameValuePair2>(), 3);

    }

    public String requestCalls() {
        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        String strResponse = postRequestToStringResult(
                "CMD_GETC2HISTORY", strNVPList, 2);
        return strResponse;
    }

    public String getCreditsXml() {
        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        String strResponse = postRequestToStringResult("CMD_GETCREDITS",
                strNVPList, 2);
        return strResponse;
    }


    public String requestFriends() {
        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        String strResponse = postRequestToStringResult("CMD_GETFRIENDS",
                strNVPList, 2);

        return strResponse;
    }


    public String requestContacts() {
        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        String strResponse = postRequestToStringResult(
                "CMD_GETCONTACTS", strNVPList, 2);

        return strResponse;
    }


    public String requestOpenInvites() {
        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        String strResponse = postRequestToStringResult(
                "CMD_GETFRIENDSNOTCONFIRMED", strNVPList, 2);

        return strResponse;
    }


    /**
     * Goes through postUserIdsToStringResult, which sends the ids as userid0, userid1 and so on
     * after the common fields. Returns the raw body or null.
     */
    public String confirmFriends(String[] ids) {
        String strResponse = postUserIdsToStringResult(
                "CMD_CONFIRMFRIENDS", ids, 2);

        return strResponse;
    }

    /**
     * Same path as confirmFriends with CMD_REMOVEFRIENDS; returns the raw body or null.
     */
    public String removeFriends(String[] ids) {
        String strResponse = postUserIdsToStringResult(
                "CMD_REMOVEFRIENDS",
                ids, 2);

        return strResponse;
    }


    /**
     * Returns the DID info from the reply, or null when the request fails.
     */
    public String getSmartDialNumber(String country, String number,
                                     String description) {

        String did = null;

        LinkedList<NameValuePair2> strNVPList = new LinkedList<NameValuePair2>();

        strNVPList.add(new NameValuePair2("country", country));
        strNVPList.add(new NameValuePair2("number", number));
        strNVPList.add(new NameValuePair2("description", description));

        APIResponse result = this.postRequestToApiResponse(
                smartDialNumberCmd,
                strNVPList, 2);

        if (result != null) {
            did = result.getInfo("DID");
        }
        return did;
    }

    /**
     * Asks for a call joining two numbers. Returns the CallbackId that cancelWebCallback needs, or
     * null.
     */
    public String requestWebCallback(String numberA, String numberB) {
        LinkedList<NameValuePair2> params = new LinkedList<NameValuePair2>();

        params.add(new NameValuePair2("number1", numberA));
        params.add(new NameValuePair2("number2", numberB));

        APIResponse result = this.postRequestToApiResponse(webCallbackCmd,
                params, 2);

        Ln.d("fc_tmp",
                "AndroidC2CallConnection.requestWebCallbackForNumber() - response: %s",
                result);

        return result == null ? null : (result.getInfo("CallbackId"));
    }

    /**
     * Success means an APIResponse with status code 0; a failed request gives false.
     */
    public boolean cancelWebCallback(String callbackId) {
        boolean ret = false;

        Ln.d("fc_tmp",
                "AndroidC2CallConnection.cancelWebCallback() - callbackId: %s",
                callbackId);

        LinkedList<NameValuePair2> params = new LinkedList<NameValuePair2>();

        params.add(new NameValuePair2("CallbackId", callbackId));

        APIResponse response = this.postRequestToApiResponse(
                cancelWebCallbackCmd, params, 2);

        Ln.d("fc_tmp",
                "AndroidC2CallConnection.cancelWebCallback() - response: %s",
                response);

        if (response != null) {
            ret = response.getStatusCode() == 0;
        }
        return ret;
    }

    /**
     * Uses the list form of the response, since one reply can hold several Country entries.
     * Returns null when the request fails.
     */
    public List<String> getAccessNumberCountries() {
        List<String> ret = null;

        LinkedList<NameValuePair2> params = new LinkedList<NameValuePair2>();

        APIResponseInfoAsList listData = this.postRequestToApiResponseInfoAsList(accessNumberCountriesCmd, params, 2);
        if (listData != null) {
            Ln.d("fc_tmp", "AndroidC2CallConnection.getCountriesForAccessNumbers() - response: %s", listData);
            ret = listData.getInfos("Country");
        }

        return ret;
    }

    /**
     * Returns the whole info map of the reply, or null when the request fails.
     */
    public Map<String, String> getTollFreeAccessNumbers() {
        Map<String, String> ret = null;

        LinkedList<NameValuePair2> params = new LinkedList<NameValuePair2>();

        APIResponse response = this.postRequestToApiResponse(tollFreeAccessNumbersCmd,
                params, 2);
        if (response != null) {
            ret = response.getInfos();
        }

        return ret;
    }

    /**
     * provider goes out as digitsOAuth, userId as digitsProvider and phoneNumberType as
     * additionalNumber. Returns the string form of the APIResponse, or null.
     */
    public String verifyExternalNumber(int phoneNumberType, String phoneNumber, String provider, String userId) {
        LinkedList<NameValuePair2> params = new LinkedList<NameValuePair2>();
        params.add(new NameValuePair2("phoneNumber", phoneNumber));
        params.add(new NameValuePair2("digitsOAuth", provider));
        params.add(new NameValuePair2("digitsProvider", userId));
        params.add(new NameValuePair2("additionalNumber", "" + phoneNumberType));
        APIResponse response = postRequestToApiResponse("CMD_EXTERNAL_NUMBER_VERIFY", params, 2);
        return response == null ? null : response.toString();
    }


    /**
     * Builds language[-variant] from the default locale, e.g. language "de" with no variant gives
     * "de", and "en" with variant "POSIX" gives "en-POSIX". An empty language gives null, so no
     * Accept-Language header is set. The country is not part of the tag.
     */
    protected String getLanguageTag() {
        String lang = Locale.getDefault().getLanguage();
        String variant = Locale.getDefault().getVariant();

        String ret = null;
        if (lang.length() == 0) {
            ret = null;
        } else {
            // Capacity fits language, dash and variant exactly, e.g. 2 + 5 + 1 = 8 for en-POSIX.
            StringBuilder builder = new StringBuilder(lang.length()
                    + variant.length() + 1);
            builder.append(lang);
            if (variant.length() > 0) {
                builder.append("-").append(variant);
            }

            ret = builder.toString();
        }
        return ret;
    }

    /**
     * Must run before connect, because request properties cannot be changed afterwards. It sets
     * method, Content-Length from the already built body, the form content type, Accept-Language
     * and stored cookies. Returns true whenever it returns; a ProtocolException from
     * setRequestMethod propagates to sendHttpPost.
     */
    protected boolean configureConnection(HttpURLConnection urlConnection,
                                          ByteArrayOutputStream postParms) throws ProtocolException {
        boolean bRet = false;

        urlConnection.setRequestMethod("POST");

        // Content-Length is the byte count of the encoded body, so the body must be complete
        // before this call.
        urlConnection.setRequestProperty("Content-Length", ""
                + postParms.size());

        urlConnection.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded; charset=utf-8");

        String acceptLanguage = getLanguageTag();
        if (acceptLanguage != null)
            urlConnection.setRequestProperty("Accept-Language", acceptLanguage);

        Ln.d("fc_mediator", "Http property Accept-Language: %s",
                acceptLanguage);

        addCookies(urlConnection);

        bRet = true;

        return bRet;
    }

    /**
     * Same as executeRequest, but the task id is the command alone, so all user-id requests for
     * one command share an id whatever ids they send. Blocks the caller until the task completes;
     * interruption or an exception in the task gives null.
     */
    private C2CallConnection.HttpResponse2 executeUserIdRequest(
            final String command,
            final String[] userIds, 
            int timeout) {
        
        Callable<HttpResponse2> task = (new Callable<HttpResponse2>() {
            @Override
            public HttpResponse2 call() throws Exception {
                return doRequest();
            }            
            public HttpResponse2 doRequest() throws Exception {
                    return sendHttpPost(command, null, userIds);
            }            
        });        
        String taskId = command;
        FutureTask futureTask = TaskManager.getInstance().enqueue(task, timeout, taskId);
        HttpResponse2 statusCode = null;
        try {
            // get() waits without a limit of its own.
            statusCode = (HttpResponse2) futureTask.get();
        } catch (InterruptedException e) {
            statusCode = null;
            e.printStackTrace();
        } catch (ExecutionException e) {
            statusCode = null;
            e.printStackTrace();
        }
        return statusCode;
    }


    /**
     * The signature is computed before the task runs because sendHttpPost will later add command,
     * session and affiliate fields to the same list. The task id is command#md5, e.g. CMD_GETGROUP
     * with groupid=42 gives "CMD_GETGROUP#" plus md5 of "groupid:42", so identical requests get
     * identical ids. Blocks until the task finishes; interruption or a task exception gives null.
     */
    private C2CallConnection.HttpResponse2 executeRequest(
            final String command,
            final LinkedList<C2CallConnection.NameValuePair2> params,
            int timeout) {
        
        String signature = computeSignature(params);        
        Callable<HttpResponse2> task = (new Callable<HttpResponse2>() {
            @Override
            public HttpResponse2 call() throws Exception {
                return doRequest();
            }            
            public HttpResponse2 doRequest() throws Exception {
                return sendHttpPost(command, params, null);
            }
        });        
        String taskId = command + "#" + signature;
        FutureTask futureTask = TaskManager.getInstance().enqueue(task, timeout, taskId);
        HttpResponse2 statusCode = null;
        try {
            statusCode = (HttpResponse2) futureTask.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            statusCode = null;
        } catch (ExecutionException e) {
            e.printStackTrace();
            statusCode = null;
        }
        return statusCode;
    }

    /**
     * Runs inside the TaskManager task. Builds the form body, opens a POST to serverUrl with
     * ;jsessionid= and the key appended, writes the body and wraps the reply through
     * HttpResponse2.create. A 403 is announced on the EventBus first; only a 200 reply stores
     * cookies. Any exception is printed and gives null.
     */
    protected HttpResponse2 sendHttpPost(String strPage, LinkedList<NameValuePair2> strArrayOfParam, String[] userIds) {

        // The user-id path passes null, so a new list is made to carry the common fields.
        if(strArrayOfParam == null) {
            strArrayOfParam = new LinkedList<NameValuePair2>();
        }

        // Adds command, session and affiliate fields in place; it must come before the encoding
        // loop so they are part of the body.
        postCommandWithSession(strPage, strArrayOfParam);

        Ln.d("fc_tmp", "internalPostRequest(): %s", strPage);
        String url = serverUrl + ";jsessionid=" + sessionKey;
        // the session id is kept out of the log
        Ln.d("fc_tmp", "Url: " + serverUrl);

        try {

            ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            PrintStream port = new java.io.PrintStream(baos);

            // Fields are joined with & in list order; only values are URL-encoded as UTF-8, e.g. a
            // value "a b" is written as "a+b".
            for (int idx = 0; idx < strArrayOfParam.size(); idx++) {
                String name = strArrayOfParam.get(idx).name;
                String value = strArrayOfParam.get(idx).value;

                if (idx != 0) {
                    port.print("&");
                }
                port.print(name + "=" + URLEncoder.encode(value, "UTF-8"));

            }

            // User ids follow the fields, each with a leading &, e.g. ["u1","u2"] appends
            // &userid0=u1&userid1=u2.
            if (userIds != null) {
                for (int idx = 0; idx < userIds.length; idx++) {
                    String name = "userid" + idx;
                    port.print("&" + name + "="
                            + URLEncoder.encode(userIds[idx], "UTF-8"));
                }
            }

            // Closing the PrintStream pushes everything into baos, whose size configureConnection
            // uses as Content-Length.
            port.flush();
            port.close();

            // the body holds session key and app secret, so only the command is logged
            Ln.d("fc_tmp",
                    "C2CallConnection.postRequestToStringResult() - POST: %s",
                    strPage);

            HttpURLConnection urlConnection = (HttpURLConnection) (new URL(url))
                    .openConnection();
            Ln.d("fc_tmp",
                    "C2CallConnection.postRequestToStringResult() - http connection: %s",
                    urlConnection);

            // Timeouts are set per connection from the static values, 30000 ms to connect and
            // 60000 ms per read unless changed.
            urlConnection.setReadTimeout(getReadTimeout());
            urlConnection.setConnectTimeout(getConnectTimeout());

            urlConnection.setRequestMethod("POST");

            configureConnection(urlConnection, baos);

            urlConnection.setDoOutput(true);

            // The body is written after connect; getResponseCode below then waits for the server's
            // reply.
            urlConnection.connect();

            urlConnection.getOutputStream().write(baos.toByteArray());

            // A 403 posts SCRequestForbiddenEvent with command, code and message so subscribers
            // learn which request was refused. The wrapped response is returned without storing
            // cookies; for error codes it is normally null, because getInputStream cannot be read.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                Ln.w(
                        "fc_tmp",
                        "* * * Warning: AndroidC2CallConnection.internalPostRequest() - requset forbidden: %s, msg: %s",
                        strPage, urlConnection.getResponseMessage());

                EventBus.getDefault().post(
                        new SCRequestForbiddenEvent(strPage,
                                urlConnection.getResponseCode(),
                                urlConnection.getResponseMessage()));
                return HttpResponse2.create(urlConnection);
            } else if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Ln.d("fc_tmp", "Error Response : " + strPage + " / "
                        + urlConnection.getResponseCode() + " / "
                        + urlConnection.getResponseMessage());
                return HttpResponse2.create(urlConnection);
            }

            // Cookies are taken only from 200 replies, and storeCookies keeps the first set until
            // resetSession.
            storeCookies(urlConnection);

            return HttpResponse2.create(urlConnection);

        } catch (Exception exc) {
            exc.printStackTrace();
            return null;
        }

    }


    /**
     * True only for HTTP 200; the body is ignored. A null response from a failed request returns
     * false before the try.
     */
    protected boolean postRequestToBooleanResult(String command, LinkedList<NameValuePair2> params, int timeout) {
        boolean bRet = false;

        HttpResponse2 response = executeRequest(command, params, timeout);
        if (response == null) {
            Ln.w("fc_tmp",
                    "* * * Warning: AndroidC2CallConnection.postRequestToBooleanResult() - HttpConnection is null!");
            return false;
        }

        try {

            bRet = response.statusCode == HttpURLConnection.HTTP_OK;
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            // The body was already read in HttpResponse2.create, so disconnecting here loses
            // nothing.
            response.connection.disconnect();
        }

        return bRet;
    }

    /**
     * Returns the body for HTTP 200 and null for any other status or a failed request; the
     * connection is disconnected in finally once the body is taken.
     */
    protected String postRequestToStringResult(String command, LinkedList<NameValuePair2> params, int timeout) {

        String ret = null;

        HttpResponse2 response = executeRequest(command, params, timeout);

        if (response == null) {
            Ln.w("fc_tmp",
                    "* * * Warning: AndroidC2CallConnection.postRequestToStringResult() - HttpConnection is null!");
            return null;
        }

        try {

            if(response.statusCode == HttpURLConnection.HTTP_OK) {
                ret = response.body;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            response.connection.disconnect();
        }
        return ret;
    }


    /**
     * Same result rules as postRequestToStringResult, but the ids go out as numbered userid fields
     * through executeUserIdRequest.
     */
    protected String postUserIdsToStringResult(String command, String[] userIds, int timeout) {
        String ret = null;

        HttpResponse2 response = this.executeUserIdRequest(command, userIds, timeout);

        if (response == null) {
            Ln.w("fc_tmp",
                    "* * * Warning: AndroidC2CallConnection.postRequestToStringResult() - HttpConnection is null!");
            return null;
        }

        try {
            if(response.statusCode == HttpURLConnection.HTTP_OK) {
                ret = response.body;
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            response.connection.disconnect();
        }
        return ret;
    }


    /**
     * synchronized, so document requests on one instance run one after another, though other
     * request methods are not held back by it. Returns null for a failed request, a non-200
     * status, an empty body or a parse error.
     */
    protected synchronized Document postRequestToDocumentResult(String command, LinkedList<NameValuePair2> params, int timeout) {
        Document doc = null;

        HttpResponse2 response = this.executeRequest(command, params, timeout);

        if (response == null) {
            Ln.w("fc_tmp",
                    "* * * Warning: AndroidC2CallConnection.postRequestToDocumentResult() - HttpConnection is null!");
            return null;
        }

        try {

            if(response.statusCode == HttpURLConnection.HTTP_OK) {
                doc = parseDocument(response.body);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        } finally {
            response.connection.disconnect();
        }
        return doc;
    }

    /**
     * Returns the stored list itself, or null before the first successful reply and after
     * resetSession.
     */
    public List<String> getCookies() {
        return cookies;
    }

    /**
     * Each stored value becomes its own Cookie header line; with none stored nothing is added.
     */
    protected void addCookies(HttpURLConnection connection) {
        if (cookies != null) {
            for (String cookie : cookies) {
                connection.addRequestProperty("Cookie", cookie);
            }
        }

    }

    /**
     * Fills the list only while it is null, so later Set-Cookie headers are ignored until
     * resetSession. The list comes straight from the header map; a reply without Set-Cookie leaves
     * it null, and the next successful reply is tried again.
     */
    protected void storeCookies(HttpURLConnection connection) {
        try {
            if (connection != null) {
                Map<String, List<String>> fields = connection
                        .getHeaderFields();
                if (fields != null) {
                    if (cookies == null) {
                        cookies = fields.get("Set-Cookie");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Clears only the cookies; the session key stays until setSessionKey or getSessionInfo changes
     * it.
     */
    public void resetSession() {
        Ln.d("fc_tmp", "-> C2CallConnection.reset()");
        this.cookies = null;
    }

    /**
     * @return the readTimeoutMs
     */
    public int getReadTimeout() {
        return readTimeoutMs;
    }

    /**
     * @return the connectTimeoutMs
     */
    public int getConnectTimeout() {
        return connectTimeoutMs;
    }

    /**
     * Reads byte by byte until end of stream and decodes with the given charset, UTF-8 when null.
     * Returns null on any read or decode error; the stream is not closed here.
     */
    protected static String readStream(InputStream is, String contentEncoding) {
        if (contentEncoding == null) {
            contentEncoding = "UTF-8";
        }
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try {
            int i = is.read();
            while (i != -1) {
                bo.write(i);
                i = is.read();
            }
            return bo.toString(contentEncoding);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return null;
    }

    /**
     * Null or empty content returns null without parsing; parse errors are printed and also give
     * null. Uses a default DocumentBuilder, which is not namespace-aware.
     */
    protected Document parseDocument(String contents) {
        Document d = null;

        try {
            if (StringExtra2.isEmpty(contents) == true) {
                Ln.d("fc_tmp", "no data from InputStream");

            } else {
                d = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new StringInputStream(contents));
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        return d;
    }


    /**
     * Joins name:value for each pair with nothing between pairs and returns the md5 of that text
     * from HashUtils, e.g. [(a,1),(b,2)] hashes "a:1b:2". A null or empty list returns an empty
     * string without hashing.
     */
    public static String computeSignature(List<NameValuePair2> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (NameValuePair2 pair : params) {
            sb.append(pair.getName()).append(":").append(pair.getValue());
        }
        return HashUtils.md5(sb.toString());
    }

}
