/*
 * Describes one media stream in a group call, read from XML attributes. Its identity is the pair
 * of ssrc and userid, and name plays no part in equality or hashing. It orders streams by ssrc.
 */
package com.belmevia.sdk.pub.video;

import com.belmevia.lib.androidlog.Ln;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict=false)
public class SCGroupCallStreamInfo implements Comparable<SCGroupCallStreamInfo> {

	@Attribute(name="Ssrc", required=false)
	public long ssrc;
	@Attribute(name="Name", required=false)
	public String name;
	@Attribute(name="Userid", required=false)
	public String userid;

	@Override
	public int compareTo(SCGroupCallStreamInfo another) {
		// Returns 0 only when equals holds. Otherwise the result is -1 if this ssrc is smaller,
		// and 1 in every other case. So two streams with ssrc 5 but different userids each compare
		// as 1 against the other.
		if(equals(another))
			return 0;

		if(ssrc < 0 || another.ssrc < 0) {
			Ln.d("fc_video", "GroupCallStreamInfo - ssrc < 0: %d / %d", ssrc, another.ssrc);
		}
		final long result = ssrc - another.ssrc;
		return result < 0 ? -1 : 1;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Folds the high and low 32 bits of the long ssrc into one int, and mixes in userid. name
		// is left out, matching equals.
		result = prime * result + (int) (ssrc ^ (ssrc >>> 32));
		result = prime * result + ((userid == null) ? 0 : userid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SCGroupCallStreamInfo other = (SCGroupCallStreamInfo) obj;
		if (ssrc != other.ssrc)
			return false;
		if (userid == null) {
			if (other.userid != null)
				return false;
		} else if (!userid.equals(other.userid))
			return false;
		return true;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("SCGroupCallStreamInfo{");
		sb.append("userid='").append(userid).append('\'');
		sb.append(", name='").append(name).append('\'');
		sb.append(", ssrc=").append(ssrc);
		sb.append('}');
		return sb.toString();
	}
}
