package com.galrotor.manager.web.auth.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class InputStreamToString {
	/**
	 * Reads an input stream to its end and returns its content as a string.
	 * 
	 * @param input
	 *            the input stream to read
	 * @param encoding
	 *            the encoding to use for the string conversion; if null or
	 *            empty, the platform default is used
	 * @return the String read from the stream
	 * @throws IOException
	 *             thrown when reading the input stream fails
	 * @throws UnsupportedEncodingException
	 *             thrown when an encoding is specified that is unknown.
	 */
	public static String getString(InputStream input, String encoding)
			throws IOException, UnsupportedEncodingException {

		byte[] internalBuffer; // a buffer used to receive data
		// available() is only a hint, so the buffer starts at no less than 8192 bytes and grows as
		// needed.
		int length = input.available();
		if (length < 8192)
			length = 8192;
		internalBuffer = new byte[length];

		int totalBytesIn; // total bytes read
		int bytesIn; // bytes read in last read

		totalBytesIn = 0;

		while ((bytesIn = input.read(internalBuffer, totalBytesIn,
				internalBuffer.length - totalBytesIn)) >= 0) {
			totalBytesIn += bytesIn;
			// if internal buffer is full, then resize the buffer by
			// doubling its size
			if (totalBytesIn == internalBuffer.length) {
				byte[] oldBuffer = internalBuffer;
				internalBuffer = new byte[oldBuffer.length << 1];

				System.arraycopy(oldBuffer, 0, internalBuffer, 0,
						oldBuffer.length);
			}
		}

		// decode the bytes read so far
		String returnString;

		if ((encoding != null) && (encoding.length() > 0)) {
			returnString = new String(internalBuffer, 0, totalBytesIn, encoding);
		} else {
			returnString = new String(internalBuffer, 0, totalBytesIn);
		}

		return returnString;
	}
}
