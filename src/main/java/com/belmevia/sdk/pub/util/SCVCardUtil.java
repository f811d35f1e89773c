/*
 * Turns vCard text into SCFriendData records or display names, and hands vCard content to another
 * app for import. Parsing goes through Ezvcard and uses only the first card in the text. toFriend
 * copies the formatted name, first email, phone numbers and first address, while
 * extractDisplayName tries a quick FN: line scan before the full parser. importVCard writes the
 * string to one fixed file and passes it to importVCardFile, and both are synchronized on the
 * class, so concurrent imports do not write that shared file at once.
 */
package com.belmevia.sdk.pub.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.contact2.FileUtil2;
import com.belmevia.sdk.lib.contact2.StringExtra2;
import com.belmevia.sdk.pub.common.SCPhoneNumberType;
import com.belmevia.sdk.pub.db.data.SCFriendData;
import com.belmevia.sdk.pub.db.data.SCPhoneData;
import com.belmevia.sdk.thirdparty.ezvcard.Ezvcard;
import com.belmevia.sdk.thirdparty.ezvcard.VCard;
import com.belmevia.sdk.thirdparty.ezvcard.parameter.TelephoneType;
import com.belmevia.sdk.thirdparty.ezvcard.property.Address;
import com.belmevia.sdk.thirdparty.ezvcard.property.Email;
import com.belmevia.sdk.thirdparty.ezvcard.property.FormattedName;
import com.belmevia.sdk.thirdparty.ezvcard.property.Telephone;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

public class SCVCardUtil {
	/**
	 * Returns the value of the first email property, or null for a null card or one without
	 * emails.
	 */
	public static String getFirstEmail(VCard card) {
		String result = null;
		if(card != null) {
			List<Email> emails = card.getEmails();
			if (emails != null && !emails.isEmpty()) {
				result = emails.get(0).getValue();
			}
		}
		return result;
	}
	
	/**
	 * Copies only the first address; with no addresses the friend's street, city, country and zip
	 * are left as they were.
	 */
	private static void FillAddress(VCard card, SCFriendData data) {
		List<Address> addresses = card.getAddresses();
		if(addresses != null && !addresses.isEmpty()) {
			Address addr = addresses.get(0);
			data.setStreet(addr.getStreetAddress());
			data.setCity(addr.getLocality());
			data.setCountry(addr.getCountry());
			data.setZip(addr.getPostalCode());
		}
	}
	
	/**
	 * Builds a new phone list and replaces the friend's list with it, even when the result is
	 * empty; the list is left untouched only when the card gives no number list.
	 */
	private static void fillNumbers(VCard card, SCFriendData data) {
		List<Telephone> numbers = card.getTelephoneNumbers();
		if(numbers != null) {
			Collection<SCPhoneData> phones = new ArrayList<SCPhoneData>();
			// Limits untyped entries: only the first number carrying none of HOME, CELL or WORK is
			// kept as Other, later ones are dropped.
			boolean theOther = false;
			for(Telephone phone : numbers) {
				Set<TelephoneType> types = phone.getTypes();
				// Numbers with no type set are skipped entirely, not even kept as Other.
				if(types == null)
					continue;
				// Checks run in the order HOME, CELL, WORK, so a number tagged both HOME and CELL
				// is stored once, as Home.
				if(types.contains(TelephoneType.HOME)) {
					phones.add(new SCPhoneData(phone.getText(), SCPhoneNumberType.Home, data));
				} else if(types.contains(TelephoneType.CELL)) {
					phones.add(new SCPhoneData(phone.getText(), SCPhoneNumberType.Mobile, data));
				} else if(types.contains(TelephoneType.WORK)) {
					phones.add(new SCPhoneData(phone.getText(), SCPhoneNumberType.Work, data));
				} else if(!theOther) {
					phones.add(new SCPhoneData(phone.getText(), SCPhoneNumberType.Other, data));
					theOther = true;
				}
			}
			data.setPhoneNumbers(phones);
		}
	}
	
	public static SCFriendData toFriend(File vcardFile) {
		SCFriendData result = null;
		try {
            String vcard = FileUtil2.readFile(vcardFile);
            // An unreadable file and any exception both end with a null result rather than a
            // thrown error.
            if(vcard == null) {
            	Ln.e("fc_error", "* * * Error: SCVCardUtil.toFriend() - unable to read vcardFile: %s", vcardFile.toString());
            } else
            	result = toFriend(vcard);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	
	public static SCFriendData toFriend(String vcard) {
		SCFriendData result = null;
		try {
			Ln.d("fc_tmp", "SCVCardUtil.toFriend() - vcard: %s", vcard);
			// Only the first card in the text is used; a null card means the text held none.
			VCard card = Ezvcard.parse(vcard).first();
			if (card == null) {
				Ln.w("fc_tmp", "* * * Warning: SCVCardUtil.toFriend() - vcard is null!");
			} else {
				result = new SCFriendData();
				result.setUserType(6);
				FormattedName name = card.getFormattedName();
				if (name != null) {
					// The whole formatted name is stored as the first name; it is not split into
					// first and last name.
					result.setFirstname(name.getValue());
				}
				result.setEmail(SCVCardUtil.getFirstEmail(card));

				fillNumbers(card, result);
				FillAddress(card, result);
			}
		}catch (Throwable ex) {
			ex.printStackTrace();
			result = null;
		}
		
		return result;
	}
	
	public static String extractDisplayNameEZ(String vcard) {
		String displayName = null;
		try {
			VCard card = Ezvcard.parse(vcard).first();
			if (card == null) {
				Ln.w("fc_tmp", "* * * Warning: SCVCardUtil.extractDisplayNameEZ() - vcard is null!");
			} else {
				FormattedName name = card.getFormattedName();
				if (name != null) {
					displayName = name.getValue();
				}
				// Falls back in order: formatted name, then first email, then first telephone
				// text; the result stays null or empty if all three are empty.
				if(StringExtra2.isEmpty(displayName))
					displayName = getFirstEmail(card);
				if(StringExtra2.isEmpty(displayName)) {
					List<Telephone> phones = card.getTelephoneNumbers();
					if (phones != null && !phones.isEmpty()) {
						displayName = phones.get(0).getText();
					}
				}
				Ln.d("fc_tmp", "SCVCardUtil.extractDisplayNameEZ() - from com.belmevia.sdk.thirdparty.ezvcard: %s", displayName);
			}
		} catch(Throwable ex) {
			ex.printStackTrace();
			displayName = null;
		}
		return displayName;
	}
	
	public static String extractDisplayName(File vcardFile) {
		String displayName = null;
		try {
            String vcard = FileUtil2.readFile(vcardFile);
            if(vcard == null) {
            	Ln.e("fc_error", "* * * Error: SCVCardUtil.extractDisplayName() - unable to read vcardFile: %s", vcardFile.toString());
            } else
            	displayName = extractDisplayName(vcard);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return displayName;
	}
	public static String extractDisplayName(String vcard) {
		Ln.d("fc_tmp", "SCVCardUtil.extractDisplayName() - vcard: %s", vcard);
		
		// Empty input returns null without any parsing.
		if(!StringExtra2.isEmpty(vcard)) {
			Scanner scanner = new Scanner(vcard);
			
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				// Only a line starting exactly with FN: matches, so a name line with parameters
				// such as FN;CHARSET=UTF-8: is skipped, and a folded name keeps only its first
				// physical line.
				if (line.startsWith("FN:")) {
					return line.substring("FN:".length()).trim();
				}
			}
			// No FN line found, fall back to the full vCard parser
			return extractDisplayNameEZ(vcard);
		}
		return null;
	}
	
	public synchronized static boolean importVCardFile(Context context, File vcardFile) {
		boolean result = false;
		Ln.d("fc_tmp", "SCVCardUtil.importVCardFile()");
		if(vcardFile != null && context != null) {
			try {
				// Returns true once an activity is started for the file as text/x-vcard; the
				// import itself is not awaited, and a missing handler or other exception gives
				// false.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.fromFile(vcardFile);
				intent.setDataAndType(uri, "text/x-vcard");
				context.startActivity(intent);
				result = true;
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
		return result;
	}
	
	@SuppressLint("WorldReadableFiles")
	public synchronized static boolean importVCard(Context context, String vcardString) {
		boolean result = false;
		Ln.d("fc_tmp", "SCVCardUtil.importVCardString()");
		if (!StringExtra2.isEmpty(vcardString) && context != null) {
			try {
				File vcardFile = null;
				// Every call reuses the same file name, overwriting the previous content before
				// the view intent is sent.
				FileOutputStream outputStream = context.openFileOutput(__tmpVCardFile, Context.MODE_WORLD_READABLE);
				vcardFile = context.getFileStreamPath(__tmpVCardFile);
	            Ln.d("fc_tmp", "importVCardString.importVCard() - File: %s", vcardFile.getAbsolutePath());
	            OutputStreamWriter writer = new OutputStreamWriter(outputStream);
	            writer.write(vcardString);
	            writer.flush();
	            writer.close();
				result = importVCardFile(context, vcardFile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	private final static String __tmpVCardFile = "ae6dd544-0bc6-4797-ae7e-e0abe606c776.vcf";
}
