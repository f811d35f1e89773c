/*
 * Runs a delivery check-in screen where a courier types or scans a tracking number, looks up its
 * order group in the local SQLite table m_trackingid, and opens the next screen. Both the Enter
 * button and onActivityResult put a query into the shared cursor c and start GetTrackingList. If
 * the local table has no matching rows, TrackingIdSync fetches the tracking list from the server,
 * stores it through DataHelper, queries again and hands off to GetTrackingListAfter. Both list
 * tasks fill the b* lists and arrays on a background thread and read them back in onPostExecute,
 * then open TrackingError, SignaturePopup (one tracking number) or MultipleTrackingId (several).
 * The activity also shows a ticking clock and the temperature it was given, ignores Back and the
 * volume keys, and closes system dialogs whenever it loses focus.
 */
package com.mobile.android.sdnd;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.android.sdnd.Internet.ConnectionDetector;
import com.mobile.android.sdnd.database.DataHelper;
import com.mobile.android.sdnd.error.TrackingError;
import com.mobile.android.sdnd.error.TrackingScanError;
import com.mobile.android.sdnd.json.ServiceHandler;
import com.mobile.android.sdnd.json.UnCaughtException;
import com.mobile.android.sdnd.kiosk.PrefUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every lookup shares the single cursor field c. Each path closes the previous cursor before
 * assigning a new query, and the AsyncTasks then read that cursor off the main thread.
 */
public class Delivery  extends Activity
{
    /**
     * Built by onCreateDialog for either dialog id, so it holds whichever spinner was created
     * last.
     */
    private ProgressDialog mProgressDialog;
    ImageView imgLogo,imgBack,imgSign;
    String status;
    private DataHelper dbHelper;
    String substr;
    ConnectionDetector cd;
    Double fah;
    /**
     * Shared result cursor, replaced by every query in this class and read by GetTrackingList,
     * GetTrackingListAfter and GetSignature.
     */
    Cursor c;
    Button btnTrackId,btnAdd;
    EditText etTrack,txtemailss;
    TextView contentTxt, txtDate, txtTime, txtWeather;
    private String codeContent, codeFormat;
    SQLiteDatabase db;
    String fahrenheit;
    /**
     * Scratch values for the server record being parsed in TrackingIdSync.
     */
    String id, trackno, active, ordertype, ordergroupid;
    /**
     * Parallel arrays built by TrackingIdSync, so index i in each array describes the same server
     * record. They are passed together to DataHelper.insertTrackingId.
     */
    String[] mIdArray,mCcodeArray,mTracknoArray,mActiveArray,mOrdertypeArray,mOrdergroupArray;
    /**
     * Name of the SharedPreferences file that holds the PDIN and the stored digital signature.
     */
    public static final String sdd = "sdd";
    SharedPreferences sharedpreferences;
    public static final String Pdin = "pdin";
    String PDIN;
    /**
     * Server lists, cleared at the start of each sync so the m* arrays reflect only the latest
     * response.
     */
    public ArrayList<String> aIdList = new ArrayList<String>();
    public ArrayList<String> aCcodeList = new ArrayList<String>();
    public ArrayList<String> aTracknoList = new ArrayList<String>();
    public ArrayList<String> aOrdertypeList = new ArrayList<String>();
    public ArrayList<String> aActiveList = new ArrayList<String>();
    public ArrayList<String> aOrdergroupList = new ArrayList<String>();
    String etTrackingID = "";
    Boolean isInternetPresent = false;
    String sign_mail,courier;
    String s_signature;
    /**
     * Column values of the last cursor row read. The single-match paths send these values onward.
     */
    String s_trackNo, s_tid, s_orderId, s_orderGroupId, s_orderType, s_ccode, s_active, s_consigner;String
            s_status,s_relatedTrackingID,lookupResult = "0";
    /**
     * Distinct order ids, order groups and tracking numbers from the current cursor. bOrderIdList
     * and bTrackList stay aligned index by index.
     */
    public ArrayList<String> bOrderIdList = new ArrayList<String>();
    public ArrayList<String> bOrderGroupList = new ArrayList<String>();
    public ArrayList<String> bTrackList = new ArrayList<String>();
    public ArrayList<String> bTrackListLast = new ArrayList<String>();
    /**
     * Last five characters of each entry in bTrackListLast, in the same order. These are the short
     * labels shown to the user.
     */
    public ArrayList<String> bbTrackListLast = new ArrayList<String>();
    String[] bOrderIdArray,bOrderGroupArray,bTrackArray,bTrackArrayLast,bbTrackArrayLast;
    String trackstr;
    /**
     * Background thread that refreshes txtTime once a second. It is interrupted in onDestroy.
     */
    Thread myThread;
    /**
     * Raw list of boxed key codes; dispatchKeyEvent swallows any key found here.
     */
    private final List blockedKeys = new ArrayList(Arrays.asList(KeyEvent.KEYCODE_VOLUME_DOWN,
            KeyEvent.KEYCODE_VOLUME_UP));
    Dialog customDialog;
    public ArrayList<String> bSignatureList = new ArrayList<String>();
    /**
     * Comma-terminated order ids and tracking numbers chosen in alertMultipleChoiceItems, sent on
     * by digiSign and Signature.
     */
    String hOrder = "";
    String hTrack = "";
    /**
     * Ids passed to showDialog. onCreateDialog turns each id into a non-cancelable spinner.
     */
    public static final int DIALOG_INTERNAL_DB = 0;
    public static final int DIALOG_SYNC_SERVER = 1;
    public static final String digital_signature = "digital_signature";
    /**
     * Indices into bbTrackArrayLast, which by alignment also index bOrderIdArray and bTrackArray.
     */
    public ArrayList<Integer> mSelectedItems;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Lets this window show above the keyguard without the user unlocking first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.delivery);
        PrefUtils.setKioskModeActive(true, getApplicationContext());
        // The launching intent must carry a numeric "fahrenheit" extra. It is parsed below and
        // forwarded to every screen this activity opens.
        fahrenheit = getIntent().getStringExtra("fahrenheit");
        dbHelper = new DataHelper(this);
        db=openOrCreateDatabase("sdnd", Context.MODE_PRIVATE, null);
        cd = new ConnectionDetector(Delivery.this);
        // Connectivity is checked only once, here. When offline, none of the views are looked up
        // and only the error dialog is shown.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent)
        {
            // get reference to the views
            contentTxt = (TextView) findViewById(R.id.scan_content);
            btnTrackId = (Button) findViewById(R.id.enter);
            etTrack = (EditText) findViewById(R.id.txtentry);
            txtDate         = (TextView) findViewById(R.id.txtdate);
            txtTime         = (TextView) findViewById(R.id.txttime);
            imgLogo         = (ImageView) findViewById(R.id.imgLogo);
            imgBack          = (ImageView) findViewById(R.id.imgBack);
            txtWeather  = (TextView) findViewById(R.id.txtWeather);

            Calendar calendar = Calendar.getInstance();
            // Gives a two-digit month and day separated by dots, with a space on each side.
            SimpleDateFormat mdformat = new SimpleDateFormat(" MM.dd.yyyy ");
            String strDate = "" + mdformat.format(calendar.getTime());
            txtDate.setText(strDate);

            // Starts the clock thread; CountDownRunner calls doWork once a second until onDestroy
            // interrupts it.
            Runnable myRunnableThread = new CountDownRunner();
            myThread = new Thread(myRunnableThread);
            myThread.start();

            // Double.parseDouble throws on a missing or non-numeric extra. "%.0f" rounds to whole
            // degrees, so 72.6 is shown as "73°".
            fah = Double.parseDouble(fahrenheit);
            txtWeather.setText(String.format("%.0f", fah) + "\u00b0");

            // set up the listener for the Tracking ID button
            Common.setCustomFontAvenirMedium(this, btnTrackId, "avenirltstdmedium.otf");
            btnTrackId.setText("Enter");

            sharedpreferences = getSharedPreferences(sdd, Context.MODE_PRIVATE);
            // Read once here. It is sent as the pdin extra to later screens and is built into the
            // TrackingIdSync URL.
            PDIN = sharedpreferences.getString(Pdin, "");
            btnTrackId.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    if (validationSuccess())
                    {
                        // The spinner goes up before the query. GetTrackingList or
                        // GetTrackingListAfter dismisses it.
                        showDialog(DIALOG_INTERNAL_DB);

                        etTrackingID = etTrack.getText().toString();
                        // validationSuccess has already guaranteed at least five characters, so
                        // this cannot throw. Typed "12345678" becomes "12345".
                        etTrackingID = etTrackingID.substring(0,5);
                        // Closes the cursor from any earlier lookup before replacing it.
                        if (c != null) c.close();
                        // The inner query takes the ccode of a row whose trackno ends with the
                        // five characters, because the leading % makes LIKE a suffix match and
                        // backslash is declared as the escape character. The outer query then
                        // returns every distinct row sharing that ccode. With no match, SQLite's
                        // scalar subquery yields NULL and the outer query returns no rows.
                        c = db.rawQuery("SELECT DISTINCT(trackno),t_id,orderid,ordergroupid,ordertype,ccode,active,consigner,status from m_trackingid where ccode=(SELECT ccode FROM m_trackingid where trackno like ? escape '\\')", new String[]{"%" + Unlock.escapeLike(etTrackingID)});
                        // Reads the cursor in the background and decides between a local match and
                        // a server sync.
                        new GetTrackingList().execute();
                    }
                }
            });

            imgLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens HomeScreen without finishing this activity.
                    Intent i = new Intent(Delivery.this, HomeScreen.class);
                    startActivity(i);
                }
            });

            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Delivery.this, HomeScreen.class);
                    startActivity(i);
                }
            });

            LayoutTransition transition= new LayoutTransition();

        }
        else
        {
            // The dialog's OK button restarts this activity, which checks connectivity again.
            showAlertDialog(Delivery.this, "Error", "The internet connection appears to be offline", false);
        }
    }
    // Opens the error screen when the entered tracking ID is shorter than five characters
    private Boolean validationSuccess()
    {
        // Five is the minimum because the click handler then calls substring(0,5), which would
        // throw on shorter text. Returning false stops the click handler from running a lookup.
        Boolean valid = true;

        if (etTrack.getText().toString().length() < 5) {
            Intent intentd = new Intent(Delivery.this, TrackingError.class);
            intentd.putExtra("fahrenheit", fahrenheit);
            startActivity(intentd);
            valid = false;
        }
        return valid;
    }

    /**
     * The "kk" pattern gives the hour from 1 to 24, so a quarter past two in the afternoon reads
     * "14:15".
     */
    private String getCurrentTime() {
        String dateTemplate = "kk:mm";
        return (String) DateFormat.format(dateTemplate, Calendar.getInstance().getTime());
    }

    public void alertMultipleChoiceItems(){
        // A fresh list is made each time the dialog opens, so reopening it after an empty OK
        // clears earlier picks.
        mSelectedItems = new ArrayList();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Related Tracking ID")
                .setMultiChoiceItems(bbTrackArrayLast, null,
                        new DialogInterface.OnMultiChoiceClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                                if (isChecked) {
                                    mSelectedItems.add(which);
                                } else if (mSelectedItems.contains(which)) {
                                    // Boxing with Integer.valueOf makes remove match by value.
                                    // remove(int) would instead remove by position.
                                    mSelectedItems.remove(Integer.valueOf(which));
                                }
                            }
                        })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if (mSelectedItems.isEmpty()) {
                            // With nothing picked, the dialog opens again and a toast explains
                            // why.
                            alertMultipleChoiceItems();
                            Toast.makeText(getApplicationContext(),"Select a tracking number",Toast.LENGTH_SHORT).show();
                        }else{
                            hOrder = "";
                            hTrack = "";
                            // Picking indices 0 and 2 gives hOrder "o0,o2," and hTrack "t0,t2,",
                            // each ending with a trailing comma.
                            for(Integer i : mSelectedItems){
                                hOrder = hOrder+bOrderIdArray[i]+",";
                                hTrack = hTrack+bTrackArray[i]+",";
                            }
                            digiSign();
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancel restarts this activity from its own launch intent and finishes
                        // the current one.
                        startActivity(getIntent());
                        finish();
                    }
                })
                .show();
    }

    //Handle the scan button
    public void scanNow(View view)
    {
        // Uses the ZXing IntentIntegrator; the result comes back through onActivityResult.
        com.google.zxing.integration.android.IntentIntegrator integrator = new com.google.zxing.integration.android.IntentIntegrator(this);
        // Only one-dimensional barcode formats are accepted.
        integrator.setDesiredBarcodeFormats(com.google.zxing.integration.android.IntentIntegrator.ONE_D_CODE_TYPES);
        integrator.setPrompt(getString(R.string.scan_bar_code));
        integrator.setResultDisplayDuration(0);
        integrator.setWide();
        // Asks for camera index 1 rather than the device's default camera.
        integrator.setCameraId(1);  // Use a specific camera of the device
        integrator.initiateScan();
    }

    //retrieve scan result
    @Override
        public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
            // parseActivityResult returns null for results that are not from the scanner, and the
            // else branch below sends those to the scan error screen too.
            com.google.zxing.integration.android.IntentResult scanningResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        try
        {
            if (scanningResult != null)
            {
                codeContent = scanningResult.getContents();
                codeFormat = scanningResult.getFormatName();

                // A scan that returns no contents, or fewer than five characters, opens the scan
                // error screen rather than running a lookup.
                if (codeContent == null || codeContent.length() < 5) {
                    Intent intentd = new Intent(Delivery.this, TrackingScanError.class);
                    intentd.putExtra("fahrenheit", fahrenheit);
                    startActivity(intentd);
                } else {
                    // Scanned contents must be at least five characters. Their last five are
                    // matched, the five a courier types.
                    substr = codeContent.substring(codeContent.length() - 5);
                    // Same lookup as the Enter button, but keyed on the last five scanned
                    // characters held in substr. TrackingIdSync reuses substr if it has to query
                    // again.
                    showDialog(DIALOG_INTERNAL_DB);
                    if (c != null) c.close();
                    c = db.rawQuery("SELECT DISTINCT(trackno),t_id,orderid,ordergroupid,ordertype,ccode,active,consigner,status from m_trackingid where ccode=(SELECT ccode FROM m_trackingid where trackno like ? escape '\\')", new String[]{"%" + Unlock.escapeLike(substr)});
                    new GetTrackingList().execute();
                    // Shows only the five characters used for matching, such as "Tracking ID:
                    // 34567" for a scan ending in 34567.
                    contentTxt.setText("Tracking ID: " + substr);
                }
            }
            else
            {
                Intent intentd = new Intent(Delivery.this, TrackingScanError.class);
                intentd.putExtra("fahrenheit", fahrenheit);
                startActivity(intentd);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // After logging, installs UnCaughtException as the default handler for later uncaught
            // exceptions. The same pattern appears in every catch below.
            Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(Delivery.this));
        }

    }
    /**
     * Shows a cancelable alert with a title and message and no buttons.
     */
    public void showMessage(String title,String message)
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.show();
    }

    /**
     * Used for the offline case. Pressing OK relaunches this activity through its own intent, so
     * connectivity is checked again.
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                startActivity(getIntent());
                finish();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // Whenever the window loses focus, ACTION_CLOSE_SYSTEM_DIALOGS is broadcast to close
        // system dialogs that opened over it.
        if(!hasFocus) {
            Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            sendBroadcast(closeDialog);
        }
    }

    @Override
    public void onBackPressed() {
        // Back button is ignored
    }

    @Override
    protected void onDestroy() {
        // Stops the clock loop; CountDownRunner exits once it sees the interrupt flag.
        if (myThread != null) {
            myThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes volume key events so they never reach the system. The int key
        // code is autoboxed to Integer, so contains matches the boxed list entries.
        if (blockedKeys.contains(event.getKeyCode())) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog calls this only the first time an id is shown. That is why every
        // dismissDialog in this class is followed by removeDialog: the next showDialog then builds
        // a new spinner.
        switch (id) {
            case DIALOG_INTERNAL_DB:
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("Wait a minute.....");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // The spinner cannot be cancelled by the user, so it stays until a task dismisses
                // it.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                return mProgressDialog;
            case DIALOG_SYNC_SERVER:
                mProgressDialog = new ProgressDialog(this);
                mProgressDialog.setMessage("Fetching Tracking details from ParcelCo server.....");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();
                return mProgressDialog;
            default:
                return null;
        }

    }

    /**
     * Loops until interrupted. Interrupting during sleep clears the flag, so the catch sets it
     * again to end the loop, and other exceptions are ignored so the clock keeps running.
     */
    class CountDownRunner implements Runnable{
        public void run() {
            while(!Thread.currentThread().isInterrupted()){
                try {
                    doWork();
                    Thread.sleep(1000); // Pause of 1 Second
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }catch(Exception e){
                }
            }
        }
    }
    /**
     * View updates must run on the UI thread, so the formatting is posted there from the clock
     * thread.
     */
    public void doWork() {
        runOnUiThread(new Runnable() {
            public void run() {
                try{
                    Calendar now = Calendar.getInstance();

                    StringBuffer time = new StringBuffer();
                    // Calendar.HOUR runs from 0 to 11, so 0 is shown as 12: 12:05 in the afternoon
                    // shows as "12:05 PM". Single-digit values are zero-padded, so 9:05 in the
                    // morning shows as "09:05 AM".
                    int hour = now.get(Calendar.HOUR) == 0 ? 12 : now.get(Calendar.HOUR);
                    if (hour > 9){
                        time.append(hour);
                    }else{
                        time.append("0"+hour);
                    }
                    time.append(":");
                    if (now.get(Calendar.MINUTE) > 9)
                        time.append(now.get(Calendar.MINUTE));
                    else
                        time.append("0"+now.get(Calendar.MINUTE));
                    time.append(" ");
                    // AM_PM is 0 for AM and 1 for PM.
                    if (now.get(Calendar.AM_PM) >= 1)
                        time.append("PM");
                    else
                        time.append("AM");

                    txtTime.setText(time);
                }catch(Exception e){}
            }
        });
    }
    /**
     * Asks about a digital signature for the several tracking numbers chosen in
     * alertMultipleChoiceItems, using hTrack and hOrder.
     */
    public void digiSign()
    {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Delivery.this);
        alertDialogBuilder.setMessage("Do you want a digital signature");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("yes",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                // Yes replaces the cursor with the stored signature URLs, which GetSignature
                // reads.
                if (c != null) c.close();
                c = db.rawQuery("select signatureurl from m_signature", null);
                Signature();
            }
        });
        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                // No goes straight to AndroidCameraBefore. sign_mail is whatever an earlier
                // signature popup stored, or null if none was used.
                Intent intentd = new Intent(Delivery.this, AndroidCameraBefore.class);
                intentd.putExtra("trackingid", hTrack);
                intentd.putExtra("orderid", hOrder);
                intentd.putExtra("pdin", PDIN);
                intentd.putExtra("fahrenheit", fahrenheit);
                intentd.putExtra("signemail", sign_mail);
                startActivity(intentd);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.setCancelable(false);


    }
    /**
     * Shows the signature popup for several tracking numbers and loads the signature image into
     * it.
     */
    public void Signature()
    {
        LayoutInflater layoutInflater = getLayoutInflater();
        View customView = layoutInflater.inflate(R.layout.signature_popup, null);
        // Starting the task before imgSign is assigned still works. onPostExecute runs on the UI
        // thread only after this method returns, and by then imgSign is set.
        new GetSignature().execute();
        customDialog = new Dialog(Delivery.this, R.style.CustomDialog);
        customDialog.setContentView(customView);
        customDialog.show();

        Button btnCamera = (Button) customDialog.findViewById(R.id.enter);
        txtemailss = (EditText) customDialog.findViewById(R.id.txtemailss);
        imgSign = (ImageView) customDialog.findViewById(R.id.imgSign);

        btnCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The email is read when the button is pressed, so whatever was typed last is
                // sent.
                sign_mail = txtemailss.getText().toString();
                Intent intentd = new Intent(Delivery.this, AndroidCameraBefore.class);
                intentd.putExtra("trackingid", hTrack);
                intentd.putExtra("orderid", hOrder);
                intentd.putExtra("pdin", PDIN);
                intentd.putExtra("fahrenheit", fahrenheit);
                intentd.putExtra("signemail", sign_mail);
                startActivity(intentd);
            }
        });
        // The popup takes 90% of the screen width and 40% of its height: a 1080×1920 screen gives
        // 972×768.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.40);
        customDialog.getWindow().setLayout(width, height);
        customDialog.setCancelable(false);

    }
    /**
     * Same dialog as digiSign, but for a single match, so it forwards s_trackNo and s_orderId
     * instead of the comma lists.
     */
    public void digiSignSingle()
    {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Delivery.this);
        alertDialogBuilder.setMessage("Do you want a digital signature");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("yes",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                if (c != null) c.close();
                c = db.rawQuery("select signatureurl from m_signature", null);
                SignatureSingle();
            }
        });
        alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intentd = new Intent(Delivery.this, AndroidCameraBefore.class);
                intentd.putExtra("trackingid", s_trackNo);
                intentd.putExtra("orderid", s_orderId);
                intentd.putExtra("pdin", PDIN);
                intentd.putExtra("fahrenheit", fahrenheit);
                intentd.putExtra("signemail", sign_mail);
                startActivity(intentd);
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.setCancelable(false);


    }
    /**
     * Single-match version of Signature. It differs only in the extras sent and a 45% height,
     * which gives 972×864 on a 1080×1920 screen.
     */
    public void SignatureSingle()
    {
        LayoutInflater layoutInflater = getLayoutInflater();
        View customView = layoutInflater.inflate(R.layout.signature_popup, null);
        new GetSignature().execute();
        customDialog = new Dialog(Delivery.this, R.style.CustomDialog);
        customDialog.setContentView(customView);
        customDialog.show();

        Button btnCamera = (Button) customDialog.findViewById(R.id.enter);
        txtemailss = (EditText) customDialog.findViewById(R.id.txtemailss);
        imgSign = (ImageView) customDialog.findViewById(R.id.imgSign);

        btnCamera.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sign_mail = txtemailss.getText().toString();
                Intent intentd = new Intent(Delivery.this, AndroidCameraBefore.class);
                intentd.putExtra("trackingid", s_trackNo);
                intentd.putExtra("orderid", s_orderId);
                intentd.putExtra("pdin", PDIN);
                intentd.putExtra("fahrenheit", fahrenheit);
                intentd.putExtra("signemail", sign_mail);
                startActivity(intentd);
            }
        });
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.45);
        customDialog.getWindow().setLayout(width, height);
        customDialog.setCancelable(false);

    }
    /**
     * Reads the signature URL from the cursor set by the Yes button, then loads it into imgSign.
     */
    private class GetSignature extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                bSignatureList.clear();
                // If m_signature has no rows, the signature saved in preferences under
                // digital_signature is used instead.
                if (c.getCount() == 0) {
                    sharedpreferences = getSharedPreferences(sdd, Context.MODE_PRIVATE);
                    String ssign = sharedpreferences.getString(digital_signature, "");

                    s_signature = ssign;

                    lookupResult = "1";
                }
                StringBuffer sb = new StringBuffer();
                // When several rows exist, the last row's URL wins.
                while (c.moveToNext()) {
                    s_signature = c.getString(0);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(Delivery.this));
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try{
                // Any exception from Picasso while starting the load is caught below.
                Picasso.with(Delivery.this).load(s_signature).into(imgSign);
            }catch (Exception e){
                e.printStackTrace();
                Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(Delivery.this));
            }
        }
    }

    /**
     * Second pass after a server sync. It builds the same lists as GetTrackingList, then dismisses
     * the sync spinner and routes the user.
     */
    private class GetTrackingListAfter extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Clears the lists so results from the first pass do not carry over.
                bOrderIdList.clear();
                bOrderGroupList.clear();
                bTrackList.clear();
                bTrackListLast.clear();
                bbTrackListLast.clear();
                // lookupResult is not reset here. It arrives as "1" from GetTrackingList and
                // changes only to "3" when the new query also found nothing.
                if (c.getCount() == 0) {
                    lookupResult = "3";
                }
                StringBuffer sb = new StringBuffer();
                // Each row overwrites the s_ fields, so after the loop they hold the last row's
                // values.
                while (c.moveToNext()) {
                    s_trackNo = c.getString(0);
                    s_tid = c.getString(1);
                    s_orderId = c.getString(2);
                    s_orderGroupId = c.getString(3);
                    s_orderType = c.getString(4);
                    s_ccode = c.getString(5);
                    s_active = c.getString(6);
                    s_consigner = c.getString(7);
                    s_status = c.getString(8);
                    // The order id list follows the tracking list (one order id per new tracking
                    // number), so both stay aligned index by index for MultipleTrackingId.
                    if (!bTrackList.contains(s_trackNo))
                        bOrderIdList.add(s_orderId);
                    if (!bOrderGroupList.contains(s_orderGroupId))
                        bOrderGroupList.add(s_orderGroupId);
                    // This add must come after the order-id check above. If the tracking number
                    // were added first, that check would always fail and bOrderIdList would stay
                    // empty.
                    if (!bTrackList.contains(s_trackNo))
                        bTrackList.add(s_trackNo);
                    if (!bTrackListLast.contains(s_trackNo))
                        bTrackListLast.add(s_trackNo);

                }

                // toArray fills the pre-sized array and returns it.
                bOrderIdArray = new String[bOrderIdList.size()];
                bOrderIdArray = bOrderIdList.toArray(bOrderIdArray);
                bOrderGroupArray = new String[bOrderGroupList.size()];
                bOrderGroupArray = bOrderGroupList.toArray(bOrderGroupArray);
                bTrackArray = new String[bTrackList.size()];
                bTrackArray = bTrackList.toArray(bTrackArray);


                bTrackArrayLast = new String[bTrackListLast.size()];
                bTrackArrayLast = bTrackListLast.toArray(bTrackArrayLast);



                // Keeps the last five characters of each tracking number: "ABC1234567" becomes
                // "34567". A number shorter than five makes substring throw into the catch below.
                for (int j = 0; j < bTrackArrayLast.length; j++) {
                    trackstr = bTrackArrayLast[j];
                    trackstr = trackstr.substring(trackstr.length() - 5);
                    bbTrackListLast.add(trackstr);

                }
                bbTrackArrayLast = new String[bbTrackListLast.size()];
                bbTrackArrayLast = bbTrackListLast.toArray(bbTrackArrayLast);

            } catch (Exception e) {
                e.printStackTrace();
                Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(Delivery.this));
            }

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try{
                // "3" means the number is still unknown after syncing, so the tracking error
                // screen opens.
                if (lookupResult == "3"){
                    dismissDialog(DIALOG_SYNC_SERVER);
                    removeDialog(DIALOG_SYNC_SERVER);

                    Intent intentd = new Intent(Delivery.this,
                            TrackingError.class);
                    intentd.putExtra("fahrenheit", fahrenheit);
                    startActivity(intentd);
                }else {
                    dismissDialog(DIALOG_SYNC_SERVER);
                    removeDialog(DIALOG_SYNC_SERVER);
                    // One distinct tracking number goes to SignaturePopup with the last row's
                    // values. Several go to MultipleTrackingId.
                    if(bTrackArray.length <= 1) {
                        Intent intentd = new Intent(Delivery.this,
                                SignaturePopup.class);
                        intentd.putExtra("trackingid", s_trackNo);
                        intentd.putExtra("orderid", s_orderId);
                        intentd.putExtra("pdin", PDIN);
                        intentd.putExtra("fahrenheit", fahrenheit);
                        intentd.putExtra("ccode", s_ccode);
                        startActivity(intentd);


                    }else if (bTrackArray.length > 1) {
                        Intent intentd = new Intent(Delivery.this, MultipleTrackingId.class);
                        // The short labels, full numbers and order ids are sent as aligned arrays.
                        intentd.putExtra("trackingid", bbTrackArrayLast);
                        intentd.putExtra("fulltrackingid", bTrackArray);
                        intentd.putExtra("orderid", bOrderIdArray);
                        intentd.putExtra("pdin", PDIN);
                        intentd.putExtra("fahrenheit", fahrenheit);
                        intentd.putExtra("ccode", s_ccode);
                        startActivity(intentd);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(Delivery.this));
            }
        }
    }
    /**
     * First pass over the local query. It either routes the user directly or starts a server sync.
     */
    private class GetTrackingList extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                bOrderIdList.clear();
                bOrderGroupList.clear();
                bTrackList.clear();
                bTrackListLast.clear();
                bbTrackListLast.clear();
                // Resets the state from any earlier lookup before the row count sets it again.
                lookupResult = "0";
                if (c.getCount() == 0) {
                    lookupResult = "1";
                }
                StringBuffer sb = new StringBuffer();
                while (c.moveToNext()) {
                    s_trackNo = c.getString(0);
                    s_tid = c.getString(1);
                    s_orderId = c.getString(2);
                    s_orderGroupId = c.getString(3);
                    s_orderType = c.getString(4);
                    s_ccode = c.getString(5);
                    s_active = c.getString(6);
                    s_consigner = c.getString(7);
                    s_status = c.getString(8);
                    // Same ordering rule as in GetTrackingListAfter: the order-id check must run
                    // before the tracking number is added to bTrackList.
                    if (!bTrackList.contains(s_trackNo))
                        bOrderIdList.add(s_orderId);
                    if (!bOrderGroupList.contains(s_orderGroupId))
                        bOrderGroupList.add(s_orderGroupId);
                    if (!bTrackList.contains(s_trackNo))
                        bTrackList.add(s_trackNo);
                    if (!bTrackListLast.contains(s_trackNo))
                        bTrackListLast.add(s_trackNo);
                }
                // These arrays are read in onPostExecute on the UI thread once this method
                // returns.
                bOrderIdArray = new String[bOrderIdList.size()];
                bOrderIdArray = bOrderIdList.toArray(bOrderIdArray);
                bOrderGroupArray = new String[bOrderGroupList.size()];
                bOrderGroupArray = bOrderGroupList.toArray(bOrderGroupArray);
                bTrackArray = new String[bTrackList.size()];
                bTrackArray = bTrackList.toArray(bTrackArray);
                bTrackArrayLast = new String[bTrackListLast.size()];
                bTrackArrayLast = bTrackListLast.toArray(bTrackArrayLast);
                // Last five characters of each distinct number, used as the labels on the
                // multiple-choice screen.
                for (int j = 0; j < bTrackArrayLast.length; j++) {
                    trackstr = bTrackArrayLast[j];
                    trackstr = trackstr.substring(trackstr.length() - 5);
                    bbTrackListLast.add(trackstr);
                }
                bbTrackArrayLast = new String[bbTrackListLast.size()];
                bbTrackArrayLast = bbTrackListLast.toArray(bbTrackArrayLast);

            } catch (Exception e) {
                e.printStackTrace();
                Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(Delivery.this));
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            try{
                // lookupResult is compared with ==, which checks references. It matches here
                // because lookupResult is only ever assigned string literals, and Java interns
                // equal literals to one object. "1" means the local table had no rows for the
                // code, so the tracking list is fetched from the server.
                if (lookupResult == "1"){
                    // The local-lookup spinner is removed and replaced by the server-sync spinner,
                    // which TrackingIdSync and GetTrackingListAfter later dismiss.
                    dismissDialog(DIALOG_INTERNAL_DB);
                    removeDialog(DIALOG_INTERNAL_DB);
                    showDialog(DIALOG_SYNC_SERVER);
                    new TrackingIdSync().execute();
                }else{
                    dismissDialog(DIALOG_INTERNAL_DB);
                    removeDialog(DIALOG_INTERNAL_DB);
                    // With several distinct numbers, MultipleTrackingId receives the aligned short
                    // labels, full numbers and order ids.
                    if(bTrackArray.length <= 1) {
                        Intent intentd = new Intent(Delivery.this, SignaturePopup.class);
                        intentd.putExtra("trackingid", s_trackNo);
                        intentd.putExtra("orderid", s_orderId);
                        intentd.putExtra("pdin", PDIN);
                        intentd.putExtra("fahrenheit", fahrenheit);
                        intentd.putExtra("ccode",s_ccode);
                        startActivity(intentd);
                    }else if (bTrackArray.length > 1) {
                        Intent intentd = new Intent(Delivery.this, MultipleTrackingId.class);
                        intentd.putExtra("trackingid", bbTrackArrayLast);
                        intentd.putExtra("fulltrackingid", bTrackArray);
                        intentd.putExtra("orderid", bOrderIdArray);
                        intentd.putExtra("pdin", PDIN);
                        intentd.putExtra("fahrenheit", fahrenheit);
                        intentd.putExtra("ccode",s_ccode);
                        startActivity(intentd);
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(Delivery.this));
            }

        }
    }
    /**
     * Fetches the full tracking list for this PDIN from the server, saves it locally, then queries
     * the five characters again.
     */
    private class TrackingIdSync extends AsyncTask<String, Void, String>
    {
        /**
         * Built when the task is constructed, so it uses the PDIN loaded in onCreate.
         */
        String trackingListUrl = Common.url + "?pdin="+PDIN+"&action=fetch_trackinglist";
        @Override
        protected String doInBackground(String... arg0)
        {
            Log.i("am in do in bg", "am in do in bg");
            ServiceHandler sh = new ServiceHandler();
            // Makes a GET request through ServiceHandler. When it returns null, the lists stay
            // empty and onPostExecute shows the tracking error.
            String jsonStr = sh.makeServiceCall(trackingListUrl,
                    ServiceHandler.GET);
            // Clears the lists so a repeated sync does not stack records onto the previous
            // response.
            aIdList.clear();
            aCcodeList.clear();
            aTracknoList.clear();
            aActiveList.clear();
            aOrdergroupList.clear();
            aOrdertypeList.clear();
            if (jsonStr != null)
            {
                try{
                    JSONArray jsonArr = new JSONArray(jsonStr);
                    for (int i = 0; i < jsonArr.length(); i++) {
                        try {
                        // This local c is a JSONObject and shadows the cursor field only inside
                        // this loop.
                        JSONObject c = jsonArr.getJSONObject(i);
                        String ccode = c.getString("ccode");
                        // Records whose ccode equals this literal are skipped and never stored.
                        if (!"sd&d".equals(ccode)){
                            id = c.getString("orderid");
                            ordergroupid = c.getString("ordergroupid");
                            trackno = c.getString("trackno");
                            active = c.getString("active");
                            JSONArray ordertypes = c.getJSONArray("ordertype");
                            // ordertype arrives as a JSON array, and only its first element is
                            // kept.
                            ordertype = ordertypes.getString(0);
                            // All fields are read before anything is added. A record missing any
                            // field therefore throws before the adds, and the six lists stay the
                            // same length.
                            aIdList.add(id);
                            aCcodeList.add(ccode);
                            aTracknoList.add(trackno);
                            aActiveList.add(active);
                            aOrdergroupList.add(ordergroupid);
                            aOrdertypeList.add(ordertype);
                        }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }}
                catch (JSONException e) {
                    e.printStackTrace();
                    Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(Delivery.this));}
            }
            // The arrays are built even when empty, so onPostExecute can always check their
            // length.
            mIdArray = new String[aIdList.size()];
            mIdArray = aIdList.toArray(mIdArray);
            mCcodeArray = new String[aCcodeList.size()];
            mCcodeArray = aCcodeList.toArray(mCcodeArray);
            mTracknoArray = new String[aTracknoList.size()];
            mTracknoArray = aTracknoList.toArray(mTracknoArray);
            mActiveArray = new String[aActiveList.size()];
            mActiveArray = aActiveList.toArray(mActiveArray);
            mOrdergroupArray = new String[aOrdergroupList.size()];
            mOrdergroupArray = aOrdergroupList.toArray(mOrdergroupArray);
            mOrdertypeArray = new String[aOrdertypeList.size()];
            mOrdertypeArray = aOrdertypeList.toArray(mOrdertypeArray);
            return  null;
        }
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String result)
        {
            try {
                // No usable records from the server means the tracking error screen opens.
                if (mIdArray.length == 0){
                    dismissDialog(DIALOG_SYNC_SERVER);
                    removeDialog(DIALOG_SYNC_SERVER);
                    Intent intentd = new Intent(Delivery.this,
                            TrackingError.class);
                    intentd.putExtra("fahrenheit", fahrenheit);
                    startActivity(intentd);
                }else {

                    // Stores the fetched records through DataHelper so the query below can find
                    // them.
                    dbHelper.insertTrackingId(mIdArray,mCcodeArray,mTracknoArray,mOrdertypeArray,mActiveArray,mOrdergroupArray);
                    etTrackingID = etTrack.getText().toString();
                    // Closes the empty cursor from the first pass before querying again.
                    c.close();
                    // An empty text field means the lookup came from a scan. In that case the
                    // five characters saved in substr are used instead of the typed text.
                    if(etTrackingID == null || etTrackingID.isEmpty()){
                        c = db.rawQuery("SELECT DISTINCT(trackno),t_id,orderid,ordergroupid,ordertype,ccode,active,consigner,status from m_trackingid where ccode=(SELECT ccode FROM m_trackingid where trackno like ? escape '\\')", new String[]{"%" + Unlock.escapeLike(substr)});

                    }else
                    {
                        // Takes the first five typed characters again, matching what the Enter
                        // button searched for.
                        etTrackingID = etTrackingID.substring(0,5);

                        c = db.rawQuery("SELECT DISTINCT(trackno),t_id,orderid,ordergroupid,ordertype,ccode,active,consigner,status from m_trackingid where ccode=(SELECT ccode FROM m_trackingid where trackno like ? escape '\\')", new String[]{"%" + Unlock.escapeLike(etTrackingID)});
                    }
                    // GetTrackingListAfter dismisses the sync spinner and routes the user based on
                    // this new query.
                    new GetTrackingListAfter().execute();

                }
            }catch (Exception e){
                e.printStackTrace();
                Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(Delivery.this));
            }
        }
    }
}
