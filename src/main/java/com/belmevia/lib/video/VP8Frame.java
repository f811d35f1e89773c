/*
 * Packs an encoded video frame into numbered packets and rebuilds the frame from such packets on
 * the receiving side. Each packet is a 6-byte header followed by at most maxPayloadSize bytes. The
 * first constructor splits the data, takes each part buffer from a static depot shared by all
 * frames, and writes the header with payloadHeader. The second constructor starts a frame from one
 * received packet and reads its shape with the static header readers. setFramePart then adds
 * further packets, frameCompleted reports when every slot is filled, and copyFrame joins the
 * payloads. release hands the held part arrays back to the depot.
 */
package com.belmevia.lib.video;

import com.telnevex.logger.SipLogger;
import com.telnevex.util.FuzzyByteArrayDepot;

public class VP8Frame implements VideoFrame {
    /**
     * Shared by every VP8Frame. Sender-side parts come from it, and release() returns every held
     * part to it, including arrays that receivers passed in.
     */
    private static FuzzyByteArrayDepot byteArrayDepot = new FuzzyByteArrayDepot(12);

    protected int retryCount = 0;
    protected byte[][] frameData;
    protected int[] partLengths;
    protected int pictureId;
    protected int frameParts;
    protected int rotate;
    protected int resolutionIndicator = 0;
    protected long timestamp;
    protected boolean keyFrame;
    /**
     * Set when the object is built and refreshed by every setFramePart call, whether or not the
     * part matches.
     */
    protected long arrivalTime = System.currentTimeMillis();

    protected int frameLength;

    /**
     * Sender-side frames take sequential timestamps from this counter, so the first such frame
     * gets 1.
     */
    protected static long _timestampCount = 0;

    public class FramePartNotMatchingException extends Exception {

    }

    public static byte[] createByteArray(int size) {
        return byteArrayDepot.getArray(size);
    }

    public static void releaseByteArray(byte[] data) {
        byteArrayDepot.deposit(data);
    }

    public static FuzzyByteArrayDepot getByteArrayDepot() {
        return byteArrayDepot;
    }

    public VP8Frame(int pictureId, byte[] data, int length, boolean keyFrame, int maxPayloadSize, int rotate, int resolutionIndicator) {

        this.pictureId =  pictureId;
        this.timestamp = ++_timestampCount;
        this.rotate = rotate;
        this.resolutionIndicator = resolutionIndicator;

        // Ceiling division. For example, length 2500 with maxPayloadSize 1000 gives 2, then 2*1000
        // < 2500 bumps it to 3 parts carrying 1000, 1000 and 500 bytes. maxPayloadSize must be
        // positive, and a length of 0 gives no parts.
        int nParts = length / maxPayloadSize;
        if(nParts*maxPayloadSize < length) {
            ++nParts;
        }

        this.frameData = new byte[nParts][];
        partLengths = new int[nParts];


        int partSize = 0;
        int partBufOffset = 0;
        int remainder = length;
        for(int i = 0; i < nParts; ++i) {
            // Every part but the last gets a full maxPayloadSize; the last gets whatever remains.
            if(maxPayloadSize <= remainder) {
                partSize = maxPayloadSize;
            }
            else
                partSize = remainder;

            // The payload starts at offset 6, after the header. The bytes in use (header plus
            // payload) are recorded in partLengths, not taken from the array length, and that is
            // what receivers and realFrameLength read.
            this.frameData[i]   = createByteArray(partSize + 12);
            partLengths[i]     = partSize + 6;


            // Every part header repeats the full frame length and part count, so a receiver can
            // rebuild the frame's shape from whichever part arrives first.
            payloadHeader(frameData[i], pictureId, i, nParts, length, keyFrame, rotate, resolutionIndicator);
            System.arraycopy(data, partBufOffset, frameData[i], 6, partSize);
            remainder -= partSize;
            partBufOffset += partSize;
        }
        this.frameParts = nParts;
        this.frameLength = length;
        this.keyFrame = keyFrame;
    }

    public VP8Frame(byte[] data, int dataLength, long timestamp) {
        // On the receiving side, the frame's shape comes from the header of the first packet seen,
        // whichever part it is. The array itself is kept, not copied, and is later given to the
        // depot by release.
        this.pictureId                  = VP8Frame.pictureIdFromPayloadHeader(data, dataLength);
        this.frameLength                = VP8Frame.frameLengthFromPayloadHeader(data, dataLength);
        this.frameParts                 = VP8Frame.totalPartsFromPayloadHeader(data, dataLength);
        this.keyFrame                   = VP8Frame.keyframeFromPayloadHeader(data, dataLength);
        this.rotate                     = VP8Frame.rotateFromPayloadHeader(data, dataLength);
        this.resolutionIndicator        = VP8Frame.ResolutionIndicatorFromPayloadHeader(data, dataLength);
        int pNum                        = VP8Frame.partNumberFromPayloadHeader(data, dataLength);
        this.timestamp                  = timestamp;

        this.frameData = new byte[frameParts][];
        this.partLengths = new int[frameParts];
        // An out-of-range part number leaves every slot empty, so the frame cannot complete until
        // setFramePart fills them. A packet under 6 bytes reads as zero parts, giving an empty
        // frame that frameCompleted already reports as done.
        if(pNum < frameParts) {
            this.frameData[pNum] = data;
            this.partLengths[pNum] = dataLength;
        }
        else {
            SipLogger.debug("Part number out of range : " + pNum + " / " + frameParts);
        }
    }

    @Override
    public void release() {
        // Returns each present part, whether sender-built or received, to the shared depot; empty
        // slots are skipped.
        if(this.frameData != null) {
            for(byte[] part : frameData) {
                if(part != null) {
                    byteArrayDepot.deposit(part);
                }
            }
        }
    }

    protected int realFrameLength() {
        int l = 0;
        for(int i = 0; i < this.frameParts; ++i) {
            // Subtracts the 6-byte header from each part. The sum is only meaningful once every
            // part is present, which copyFrame checks first.
            l += partLengths[i] - 6;
        }
        return l;
    }

    @Override
    public int getPartLength(int partNum) {
        // An index past the end gives -1; a negative index throws.
        if(partNum < partLengths.length) {
            return partLengths[partNum];
        }
        else
            return -1;

    }

    @Override
    public int copyFrame(byte[] buffer) {
        int len = 0;

        // Returns 0 and copies nothing when the buffer is null or shorter than frameLength, when
        // any part is missing, or when the payload sizes do not add up to the header's frame
        // length.
        if(buffer != null && buffer.length >= frameLength && this.frameCompleted()) {
            int rl = realFrameLength();
            if(rl == frameLength) {
                if(rl <= buffer.length) {
                    for(int i = 0; i < this.frameParts; ++i) {
                        // Parts are copied in part-number order with their headers stripped, so
                        // the buffer ends up holding the frame bytes contiguously from offset 0.
                        System.arraycopy(frameData[i], 6, buffer, len, partLengths[i] - 6);
                        len += partLengths[i] - 6;
                    }
                }
                else {
                    final String err = "Error in FrameLength : " + rl + " + " + frameLength + " / " + buffer.length;
                    SipLogger.debug(err);
                }

            }
            else {
                final String err = "Error in FrameLength : " + rl + " + " + frameLength + " / " + buffer.length;
                SipLogger.debug(err);
            }
        }
        return len;
    }

    public boolean setFramePart(byte[] data, int length) throws FramePartNotMatchingException {
        // These locals shadow the fields and come from the incoming header. The part is accepted
        // only if its length and part count agree with this frame's values.
        final int frameLength = frameLengthFromPayloadHeader(data, length);
        final int frameParts = totalPartsFromPayloadHeader(data, length);
        final int pNum = partNumberFromPayloadHeader(data, length);
        // Updated before validation, so rejected and duplicate packets still refresh the arrival
        // time.
        arrivalTime = System.currentTimeMillis();
        if(frameLength == this.frameLength &&
                frameParts == this.frameParts &&
                pNum < this.frameParts) {
            // A duplicate part returns false and is not stored, so the caller still owns that
            // array. An accepted array becomes the frame's and goes back to the depot on release.
            if(frameData[pNum] == null) {
                this.frameData[pNum] = data;
                this.partLengths[pNum] = length;
                return true;
            }
            else
                return false;

        }
        else {
            SipLogger.debug("Part not matching : " + frameLength + " / " + this.frameLength + ", " + frameParts + " / " + this.frameParts + ", " + pNum + " / " + this.frameParts);
            // Signals a header whose frame length, part count or part number does not fit this
            // frame.
            throw new FramePartNotMatchingException();
        }
    }

    @Override
    public byte[] getFramePayload(int i) {
        if(i >= this.frameParts)
            return null;

        // The returned array still begins with the 6-byte header; getPartLength gives its used
        // size.
        return this.frameData[i];
    }

    public boolean hasFramePart(int i) {
        if(i < this.frameParts) {
            byte[] b = this.frameData[i];
            if(b != null)
                return true;
            else
                return false;

        }
        return false;
    }

    @Override
    public boolean frameCompleted() {
        // A frame with zero parts counts as complete.
        for(int i = 0; i < this.frameParts; ++i) {
            if(this.frameData[i] == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getPictureId() {
        return pictureId;
    }

    @Override
    public void setPictureId(int pictureId) {
        this.pictureId = pictureId;
    }

    @Override
    public boolean isKeyFrame() {
        return keyFrame;
    }

    @Override
    public void setKeyFrame(boolean keyFrame) {
        this.keyFrame = keyFrame;
    }

    @Override
    public int getFrameParts() {
        return frameParts;
    }

    @Override
    public int getFrameLength() {
        return frameLength;
    }


    // header layout: <pictureId>(1 byte) <flags>(1 byte) <part number>(1 byte) <parts>(1 byte) <frame length>(2 bytes)
    public static void payloadHeader(byte[] data, int pictureId, int part, int frameParts, int frameLength, boolean keyFrame, int rotate, int resIndicator) {
        // Arrays shorter than 6 bytes are left untouched. Only the low 8 bits of pictureId, part
        // and frameParts are stored, and only the low 16 bits of frameLength.
        if(data != null && data.length >= 6) {      //encode pictureId
            int b = pictureId & 0xff;
            data[0] = (byte) b;


            // key frame bit, rotate bits and resolution indicator bits
            b = (keyFrame ? (0x1 << 7) : 0)
                    | ((rotate & 0x3) << 5)
                    | ((resIndicator & 0x3) << 3);
            b = b & 0xff;

            // Flag byte layout: bit 7 is the key frame flag, bits 6-5 rotate, bits 4-3 the
            // resolution indicator, and the low 3 bits are zero. For example, a key frame with
            // rotate 2 and indicator 1 gives 0x80|0x40|0x08 = 0xC8.
            data[1] = (byte)b;
            data[2] = (byte)part;
            data[3] = (byte)frameParts;
            int l = frameLength;
            // Big-endian. For example, frame length 2500 (0x09C4) stores 0x09 at byte 4 and 0xC4
            // at byte 5.
            for(int i = 1; i >= 0; --i) {
                data[4 + i] = (byte)l;
                l = l >> 8;
            }
        }

    }

    public static int partNumberFromPayloadHeader(byte[] data, int length) {
        int i = 0;
        // Every header reader returns 0 or false when data is null or length is under 6. Masking
        // with 0xff keeps byte values in 0-255 rather than negative.
        if(data != null && length >= 6) {
            i = data[2] & 0xff;
        }
        return i;
    }

    public static int totalPartsFromPayloadHeader(byte[] data, int length) {
        int i = 0;
        if(data != null && length >= 6 ) {
            i = data[3] & 0xff;
        }
        return i;
    }

    public static boolean keyframeFromPayloadHeader(byte[] data, int length) {
        boolean b = false;
        if(data != null && length >= 6 ) {
            b = (data[1] & 0x80) > 0 ? true : false;
        }
        return b;
    }

    public static int rotateFromPayloadHeader(byte[] data, int length) {
        int r = 0;
        if(data != null && length >= 6 ) {
            r = (data[1] & 0x60) >> 5;
        }
        return r;
    }

    public static int ResolutionIndicatorFromPayloadHeader(byte[] data, int length) {
        int r = 0;
        if(data != null && length >= 6 ) {
            int b = data[1] & 0xff;
            r = (b & 0x18) >> 3;
        }
        return r;
    }


    public static int frameLengthFromPayloadHeader(byte[] data, int length) {
        int l = 0;
        if(data != null && length >= 6 ) {
            // Rebuilds the big-endian 16-bit length written by payloadHeader, so the result is
            // 0-65535.
            int w0 = (data[4] & 0xff) << 8;
            int w1 = (data[5] & 0xff);
            l = w0 | w1;
        }
        return l;
    }

    public static int pictureIdFromPayloadHeader(byte[] data, int length) {
        int iPictureID = 0;
        if(data != null && length >= 6 ) {
            iPictureID  = (data[0] & 0xff)  << 0;
        }
        return iPictureID;
    }

    /**
     * Writes the eight bits, most significant first, to standard output with no newline.
     */
    public static void printBits(byte b) {
        for(int i = 7; i >= 0; --i) {
            System.out.print((b >> i) & 0x1);
        }
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public long getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(long arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    public int getResolutionIndicator() {
        return resolutionIndicator;
    }

}
