package com.belmevia.lib.video;

/**
 * One encoded video frame, split into parts for sending (see VP8Frame).
 */
public interface VideoFrame {

	public void release();

	public int getPartLength(int partNum);

	public int copyFrame(byte[] buffer);

	public byte[] getFramePayload(int i);

	public boolean frameCompleted();

	public int getPictureId();

	public void setPictureId(int pictureId);

	public boolean isKeyFrame();

	public void setKeyFrame(boolean keyFrame);

	public int getFrameParts();

	public int getFrameLength();

	public long getTimestamp();

	public void setTimestamp(long timestamp);
}
