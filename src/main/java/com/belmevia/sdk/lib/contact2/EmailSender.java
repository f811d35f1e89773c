/*
 * Composes and launches email. getInviteEmailText returns the invite text from a string resource.
 * sendEmail fills a multi-send intent with optional recipients, subject, body and file
 * attachments, then starts it for a result on the given activity.
 */
package com.belmevia.sdk.lib.contact2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;

import java.io.File;
import java.util.ArrayList;

public class EmailSender {

    public static String getInviteEmailText(Context context) {
        StringBuilder sb = new StringBuilder();

        sb.append(context.getString(R.string.sc_invite_email_text));

        return sb.toString();
    }

    /**
     * Each optional extra is added only when present, so an empty subject or body is left out
     * rather than sent blank, and null files are skipped. Returns false only if building or
     * starting the intent throws, such as when no activity handles it; true does not mean a mail
     * was sent.
     */
    public static boolean sendEmail(Activity context, String[] address, String subject, String body,  File... attachments) {
        boolean ret = true;

        try {
            Intent emailIntent =  new Intent(Intent.ACTION_SEND_MULTIPLE);
            emailIntent.setData(Uri.parse("mailto:"));
            if(address != null && address.length > 0){
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,address);
            }
            if(!StringExtra2.isEmpty(subject)){
                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            }
            if(!StringExtra2.isEmpty(body)){
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);
            }
            emailIntent.setType("message/rfc822");
            // Being varargs, attachments is an empty array rather than null when no files are
            // passed, and then an empty EXTRA_STREAM list is still attached.
            if (attachments != null) {
                ArrayList<Uri> uri = new ArrayList<Uri>();
                for (File f:attachments) {
                    if (f != null) {
                        uri.add(Uri.fromFile(f));
                    }
                }
                emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uri);
            }

            Ln.d("fc_tmp", "EmailExtra.sendEmail() - intent: %s", IntentUtils.bundleToString(emailIntent.getExtras()));

            // Request code 12 identifies this launch in the activity's onActivityResult.
            context.startActivityForResult(emailIntent, 12);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            ret = false;
        }

        return ret;
    }
}
