/*
 * Gathers diagnostics and hands them to the email sender in two ways. After a crash, a dialog asks
 * whether to send the stored crash log and device info. On demand, the current logcat, a device
 * summary and, if present, a copy of the auto-login user's database are written to temporary files
 * and attached. One eager instance is reached through instance(). The crash path depends on the
 * crash log handler's check() reporting a crash, and it clears that record whenever the dialog is
 * dismissed.
 */
package com.belmevia.sdk.pub.facade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.contact2.DeviceInfo;
import com.belmevia.sdk.lib.contact2.EmailSender;
import com.belmevia.sdk.pub.core.SCCrashLogHandler;
import com.belmevia.sdk.pub.util.FileUtil;

import java.io.File;

public class SCDebugFacade  {
	
	/**
	 * Names handed to FileUtil for the temporary attachments; the crash path and the on-demand
	 * path each use their own set.
	 */
	private static String TEMP_FILE_CRASH_LOG = "sc_crash_log.txt";
	private static String TEMP_FILE_CRASH_INFO = "sc_crash_deviceinfo.txt";
	private static String TEMP_FILE_LOG = "sc_log.txt";
	private static String TEMP_FILE_INFO = "sc_deviceinfo.txt";
	private static String TEMP_FILE_ADDRESS_BOOK = "sc_addressbook.txt";
	private static String TEMP_FILE_DATABASE = "sc_database.sqlite";
	
	
	/**
	 * Created when the class loads; the private constructor keeps this the only instance.
	 */
	private static SCDebugFacade __instance = new SCDebugFacade();

	public static SCDebugFacade instance(){
		return __instance;
	}
	
	private SCDebugFacade() {
	}

	/**
	 * Same as the two-argument form, with no caller dismiss listener.
	 */
	public boolean handlePreviousCrash(Activity activity){
		return handlePreviousCrash(activity, null);
	}
	
	/**
	 * Returns whether a stored crash was found. The dialog is shown without waiting, so this
	 * returns before the user has chosen. A caller-supplied listener runs only after the crash
	 * record has been cleared.
	 */
	public boolean handlePreviousCrash(final Activity activity, DialogInterface.OnDismissListener onDismissListener){
		boolean bCrashFound = false;
		
		bCrashFound = SCCrashLogHandler.instance().check();
		
		Ln.d("fc_tmp", "SCDebugFacade.handlePreviousCrash() - crashFound: %b", bCrashFound);
		
		if(bCrashFound){
			
			// The anonymous listeners below read these locals after this method has returned, so
			// they must not be reassigned.
			final Context 			context 				= activity;
			DialogInterface.OnDismissListener dismissListener 	= onDismissListener;
			AlertDialog dialog = new AlertDialog.Builder(activity)
	            .setTitle(R.string.sc_crashlog_title)
	            .setMessage(R.string.sc_crashlog_text)
	            .setPositiveButton(R.string.sc_std_btn_ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// Files are written only when OK is tapped, so a cancelled dialog writes
						// no attachments; the mail body is left empty.
						final File logcat = FileUtil.writeToFile(context, TEMP_FILE_CRASH_LOG, SCCrashLogHandler.instance().getLogcat());
						final File deviceInfo = FileUtil.writeToFile(context, TEMP_FILE_CRASH_INFO, SCCrashLogHandler.instance().getDeviceInfo());
						
						Ln.d("fc_tmp", "SCDebugFacade.handlePreviousCrash() - logcat: %s, info: %s", logcat, deviceInfo);

						String targetAddress = context.getString(R.string.sc_crashlog_email);
						String subject = context.getString(R.string.sc_crashlog_subject);
						
						EmailSender.sendEmail(activity, 
								new String[]{targetAddress}, 
								subject, 
								"",
								logcat,
								deviceInfo);
						
					}
				})
	            .setNegativeButton(R.string.sc_std_btn_cancel, null)
	            .create()
	            ;
			
			// Fires on every dismissal, OK or Cancel alike, so the stored crash is cleared once
			// the user has seen the dialog, whether or not it was sent.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					SCCrashLogHandler.instance().clear();
				
					if(dismissListener != null){
						dismissListener.onDismiss(dialog);
					}
				}
			});
			dialog.show();
		}	
		
		return bCrashFound;
	}
	
	/**
	 * Returns false only when an exception escapes while collecting, writing or handing over the
	 * files; true means the email sender was called, not that a mail went out.
	 */
	public boolean sendDeviceInfo(Activity activity, String[] targetEmail, String subject, String body){
		boolean bSent = true;
		
		try{
			String log = DeviceInfo.getLogcat();
			String info = DeviceInfo.getDeviceSummary(activity);
			
			
			File logcat = FileUtil.writeToFile(activity, TEMP_FILE_LOG, log);
			File deviceInfo = FileUtil.writeToFile(activity, TEMP_FILE_INFO, info);
			File database = null;
			
			// The database is attached only when an auto-login email is known and its file exists;
			// otherwise null is passed on.
			String email = SCCoreFacade.instance().getEmailForAutoLogin();
			
			if(email != null){
				File f = activity.getDatabasePath("c2call_" + email + ".sqlite");
				if(f.exists()){
					Ln.d("fc_tmp", "SCDebugFacade.sendDeviceInfo() - found user database: %s", f);
					database = FileUtil.copyFileToDebugFolder(activity, f, TEMP_FILE_DATABASE);
				}
			}
			
			
			// -1 stands for a missing log or database; the log size counts characters, the
			// database size bytes.
			Ln.d("fc_tmp", "SCDebugFacade.sendDeviceInfo() - logcat: %s (size: %d), info: %s, database: %s (size: %d)", 
					logcat,
					log != null ? log.length() : -1,
					deviceInfo,
					database,
					database != null ? database.length() : -1
					);
			
			// database may be null here when no user database was found.
			EmailSender.sendEmail(activity, 
					targetEmail, 
					subject, 
					body,
					logcat,
					deviceInfo,
					database
					);
		} catch(Exception e){
			bSent = false;
			e.printStackTrace();
		}
		
		return bSent;
	}
}
