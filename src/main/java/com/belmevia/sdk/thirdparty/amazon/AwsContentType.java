/*
 * Maps MIME types to file extensions for the stored media. create picks the first constant whose
 * MIME string matches, returning None for null or unknown input. The one special case is MP4 video
 * in the audio bucket, which is switched to Mp4Audio.
 */
package com.belmevia.sdk.thirdparty.amazon;

public enum AwsContentType {
	None(null, null),
	Png("image/png", "png"),
	Jpg("image/jpeg", "jpg"),
	Mp4Viedo("video/mp4", "mp4"),
	Three_GP("video/3gp", "3gp"),
	Three_GPP("video/3gpp", "3gp"),
	Wav("audio/wav", "wav"),
	Amr("audio/amr", "amr"),
	Aiff("audio/aiff", "aiff"),
	Mp4Audio("audio/mp4", "mp4"),
	Mp3Audio("audio/mpeg", "mp3"),
	Vcard("text/x-vcard", "vcf");
	
	/**
	 * None's null MIME never equals a real string, so None is only ever the fallback.
	 */
	public static AwsContentType create(String mime, AwsBucket bucket){
		if(mime != null){
			for(AwsContentType t : AwsContentType.values()){
				if(mime.equals(t._mime)){
					// "video/mp4" arriving in the Audio bucket becomes Mp4Audio; in any other
					// bucket it stays Mp4Viedo.
					if(t == Mp4Viedo && bucket == AwsBucket.Audio)
						return Mp4Audio;
					return t;
				}
			}
			return None;
		}
		return None;
	}
	private String _mime;

	private String _extension;
	private AwsBucket _bucket;
	private AwsContentType(String mime, String extension) {
		this(mime, extension, null);
	}
	
	private AwsContentType(String mime, String extension, AwsBucket bucket) {
		_mime = mime;
		_extension = extension;
		_bucket = bucket;
	}
	
	public String getExtension(){
		return _extension;
	}
	public String getMimeType(){
		return _mime;
	}
}
