package com.belmevia.sdk.pub.richmessage;

import android.net.Uri;

import com.belmevia.sdk.pub.util.Out;

/**
 * The parts of a vCard message key (vcard://file?name=...): the file and the contact's name.
 */
public class SCVcardStruct {
	public String file;
	public String name;

	/**
	 * null when the text is null or no URI.
	 */
	public static SCVcardStruct create(String uri, Out<Uri> outUri) {
		SCVcardStruct vs = null;
		if (uri != null) {
			try {
				final Uri vcardUri = Uri.parse(uri);
				if (outUri != null) {
					outUri.value = vcardUri;
				}
				if (vcardUri != null && vcardUri.isHierarchical()) {
					vs = new SCVcardStruct();
					vs.file = vcardUri.getHost();
					vs.name = vcardUri.getQueryParameter("name");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return vs;
	}

	@Override
	public String toString() {
		return "VcardStruct [file=" + file + ", name=" + name + "]";
	}
}
