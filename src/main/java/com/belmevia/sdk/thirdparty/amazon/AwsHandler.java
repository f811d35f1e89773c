package com.belmevia.sdk.thirdparty.amazon;

import java.io.File;
import java.util.Date;
import java.util.UUID;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.util.Out;

/**
 * Media transfers through S3. A media key is "<bucket type>://<object key>", e.g.
 * "image://4f0c...jpg"; its thumbnail is "image://thumb-4f0c...jpg".
 */
public class AwsHandler {

	private static final AwsHandler __instance = new AwsHandler();

	/** Lifetime of generated links. */
	private static final long URL_EXPIRATION_MILLIS = 24L * 60 * 60 * 1000;

	private AmazonS3Client s3client;

	public static AwsHandler instance() {
		return __instance;
	}

	/**
	 * The AWS SDK is present and the client has credentials.
	 */
	public static boolean isAvailable() {
		try {
			Class.forName("com.amazonaws.services.s3.AmazonS3Client");
		} catch (Throwable t) {
			return false;
		}
		return __instance.s3client != null;
	}

	public static boolean isAvailable(String reason) {
		boolean available = isAvailable();
		if (!available) {
			Ln.w("fc_aws", "* * * Warning: AWS not available - %s", reason);
		}
		return available;
	}

	public synchronized void initS3client(String accessKey, String secretKey, String securityToken) {
		s3client = new AmazonS3Client(new BasicSessionCredentials(accessKey, secretKey, securityToken));
	}

	public Object getS3client() {
		return s3client;
	}

	/**
	 * Makes the object key for a file (the predefined key, else a random name with the file's
	 * extension) and returns its media key; out gets the object key.
	 */
	public static String createKey(String path, AwsBucket bucket, String predefinedKey, Out<String> out, boolean isThumb) {
		String key = predefinedKey;
		if (key == null || key.length() == 0) {
			int dot = path != null ? path.lastIndexOf('.') : -1;
			String ext = (dot >= 0 && dot > path.lastIndexOf('/')) ? path.substring(dot) : "";
			String prefix = bucket.getFilePrefix() != null ? bucket.getFilePrefix() + "-" : "";
			key = prefix + UUID.randomUUID().toString() + ext;
		}
		if (isThumb) {
			key = "thumb-" + key;
		}
		if (out != null) {
			out.value = key;
		}
		return bucket.getBucketType() + "://" + key;
	}

	/**
	 * A PutObjectRequest for the file under the object key (with "thumb-" for a thumbnail);
	 * outKey gets the media key. Returns null when the file does not exist.
	 */
	public Object createPutRequest(String path, AwsBucket bucket, boolean isThumb, String key, Out<String> outKey) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		String objectKey = isThumb ? "thumb-" + key : key;
		if (outKey != null) {
			outKey.value = bucket.getBucketType() + "://" + objectKey;
		}
		return new PutObjectRequest(bucket.getBucketName(), objectKey, file);
	}

	public String generateUrl(String bucketName, String key) {
		Date expiration = new Date(System.currentTimeMillis() + URL_EXPIRATION_MILLIS);
		return s3client.generatePresignedUrl(bucketName, key, expiration).toString();
	}

	/**
	 * The object of a media key; its parameters ("?name=..." of a vCard) are the message's, not the object's.
	 */
	public S3Object getS3Object(String mediaKey) {
		AwsBucket bucket = AwsBucket.createFromKey(mediaKey);
		int index = mediaKey.indexOf("://");
		String key = (index < 0 ? mediaKey : mediaKey.substring(index + 3)).replaceFirst("\\?.*", "");
		return s3client.getObject(bucket.getBucketName(), key);
	}
}
