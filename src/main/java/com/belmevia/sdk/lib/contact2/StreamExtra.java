package com.belmevia.sdk.lib.contact2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers for reading length-limited blocks, C strings and copying data to files.
 */
public class StreamExtra {
	
	/**
	 * Read fully a number of bytes from a stream, e.g. even across several stream buffers.<br/>
	 * 
	 * @param stream  The stream to read from
	 * @param data    A buffer, containing the data, can be less than 'bytesToRead'
	 * @param bytesToRead  The number of bytes to read
	 * @return The number of bytes read in total, or -1 on the end of the stream
	 * 
	 * @throws IOException
	 */
	public static int readFully(InputStream stream, byte[] data, int bytesToRead) throws IOException {
		// Never reads past the buffer: asking for 10 bytes into a 4-byte array reads 4.
		int bytesLeft = Math.min(data.length, bytesToRead);
		int totalBytesRead = bytesLeft;
		
		while(bytesLeft > 0) {
			
			// Each read continues at the offset already filled, so short reads are stitched
			// together.
			int readResult = stream.read(data, totalBytesRead - bytesLeft, bytesLeft);
			if(readResult < 0) {
				// End of stream before the buffer is full gives -1 even if some bytes were read;
				// those bytes stay in the buffer.
				totalBytesRead = -1;
				break;
			}
			
			bytesLeft -= readResult;
		}
		return totalBytesRead;
	}
	
	public static int readInt(InputStream stream) throws IOException {
		byte[] data = new byte[4];
		int resultLength = readFully(stream, data, data.length);
		// Byte order of the 4 bytes is defined by ByteConverter.toInt.
		return (resultLength < 0) ? -1 : ByteConverter.toInt(data);
	}
	
	// Read one null-terminated UTF-8 string
	public static String readString(InputStream stream) throws IOException {
		return readUtf8String(stream);
	}

	public static String readUtf8String(InputStream stream) throws IOException {
		return readCString(stream, "utf-8");
	}
	
	/**
	 * Read one null-terminated string.<br/>
	 * <br/>
	 * Only the first 128 bytes are kept; further bytes up to the terminator are skipped.
	 * 
	 * @param stream  The stream to read from
	 * @param charSet  The code page to use for the String
	 * @return The string read (or null at the end of the stream)
	 * 
	 * @throws IOException
	 */
    public static String readCString(InputStream stream, String charSet) throws IOException {
    	byte[] oneByte = new byte[1];
    	// Bytes beyond 128 are consumed but dropped, so the stream still ends up just after the
    	// terminator.
    	byte[] buffer = new byte[128];
    	int bufferPos = 0;
    	
    	while (true) { 
    		int readResult = stream.read(oneByte);
    		if(readResult < 0) {
    			return null;
    		}
    		
    		if (oneByte[0] == 0) {
    			break;
    		}
    		
    		if(bufferPos < buffer.length) {
    			buffer[bufferPos++] = oneByte[0];
    		}
    	}
    	
    	// With the default 128-byte buffer, a multi-byte character cut at the limit decodes as a
    	// replacement character.
    	return new String(buffer, 0, bufferPos, charSet);
    }
    
	public static String readAllString(InputStream inputStream) throws IOException {
		BufferedInputStream in = new BufferedInputStream(inputStream);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		// Reads byte by byte through the buffered wrapper. The whole content is held in memory
		// before decoding as UTF-8.
		int aByte = in.read();
		while (aByte != -1) {
			out.write((byte) aByte);
			aByte = in.read();
		}
		String converted = out.toString("utf-8");

		// Closing the wrapper also closes the caller's stream.
		in.close();
		out.close();

		return converted;
	}
    
    /**
     * Both streams are closed after a successful copy, so callers must not reuse them. A read of 0
     * bytes also ends the copy.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		for (;;) {
			int bytesRead = in.read(buffer);
			if (bytesRead <= 0) {
				break;
			}
			out.write(buffer, 0, bytesRead);
		}
		in.close();
		out.close();
	}
    
    public static boolean saveStreamToFile(InputStream blob, String filename){
		boolean bResult = false;
		if(blob != null && !StringExtra2.isEmpty(filename)){
			OutputStream out = null;
			try {
				final File file = new File(filename);				
				// An existing file is overwritten. The input stream is closed by copyStream on
				// success.
				out = new BufferedOutputStream(new FileOutputStream(file));
				StreamExtra.copyStream(blob, out);
				bResult = true;
			} catch (Exception ex){
				ex.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		return bResult;
	}
}
