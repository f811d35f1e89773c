/* Stand-in for the JAIN-SIP examples' digest helper of the same name (not shipped in any jar):
 * the RFC 2617 digest "response" of a SIP request. Only the members the project calls. */
package examples.authorization;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestClientAuthenticationMethod2617 {

	private String realm;
	private String userName;
	private String uri;
	private String nonce;
	private String password;
	private String method;
	private String cnonce;
	private String algorithm;
	private String qop;
	private String ncvalue;

	/** qop of the challenge ("auth" or "auth-int"); unset for RFC 2069 digests. */
	public void setQpop(String qop) {
		this.qop = qop;
	}

	/** nonce count as 8 hex digits. */
	public void setNcvalue(String ncvalue) {
		this.ncvalue = ncvalue;
	}

	public void initialize(String realm, String userName, String uri, String nonce, String password,
			String method, String cnonce, String algorithm) {
		this.realm = realm;
		this.userName = userName;
		this.uri = uri;
		this.nonce = nonce;
		this.password = password;
		this.method = method;
		this.cnonce = cnonce;
		this.algorithm = algorithm;
	}

	/**
	 * KD(H(A1), nonce:nc:cnonce:qop:H(A2)) with qop, else KD(H(A1), nonce:H(A2));
	 * A1 = user:realm:password (MD5-sess: H(that):nonce:cnonce), A2 = method:uri (auth-int: :H(empty body)).
	 */
	public String generateResponse() {
		String ha1 = md5(userName + ":" + realm + ":" + password);
		if (algorithm != null && algorithm.equalsIgnoreCase("MD5-sess")) {
			ha1 = md5(ha1 + ":" + nonce + ":" + cnonce);
		}
		String a2 = method + ":" + uri;
		if (qop != null && qop.equalsIgnoreCase("auth-int")) {
			a2 = a2 + ":" + md5("");
		}
		String ha2 = md5(a2);
		if (qop != null && cnonce != null) {
			return md5(ha1 + ":" + nonce + ":" + ncvalue + ":" + cnonce + ":" + qop + ":" + ha2);
		}
		return md5(ha1 + ":" + nonce + ":" + ha2);
	}

	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
