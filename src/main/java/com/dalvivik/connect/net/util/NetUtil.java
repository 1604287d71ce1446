package com.dalvivik.connect.net.util;

import java.nio.ByteBuffer;

/**
 * Byte conversions for the IPC layer. convertBytes2Short and convertBytes2Int read big-endian;
 * ntohs reverses the byte order, so on a little-endian host the pair gives back what the sender
 * wrote in its native order.
 */
public class NetUtil {

	public static final int HEX_FORMAT = 0;
	public static final int CHAR_FORMAT = 1;

	public static short convertBytes2Short(byte[] data) {
		// Big-endian: {0x01, 0x02} gives 0x0102 = 258. Masking with 0xFF stops negative bytes from
		// sign-extending.
		return (short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
	}

	public static int convertBytes2Int(byte[] data) {
		return ((data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
	}

	public static short ntohs(short value) {
		// Example: 0x0102 becomes 0x0201. The int overload of the same name swaps all four bytes.
		return Short.reverseBytes(value);
	}

	public static int ntohs(int value) {
		return Integer.reverseBytes(value);
	}

	/**
	 * "a.b.c.d" as the number a<<24 | b<<16 | c<<8 | d.
	 */
	public static int ipToInt(String address) {
		String[] parts = address.trim().split("\\.");
		if (parts.length != 4) {
			throw new IllegalArgumentException("Invalid IPv4 address: " + address);
		}
		int value = 0;
		for (String part : parts) {
			int octet = Integer.parseInt(part);
			if (octet < 0 || octet > 255) {
				throw new IllegalArgumentException("Invalid IPv4 address: " + address);
			}
			value = (value << 8) | octet;
		}
		return value;
	}

	public static String printByte(byte[] data, int format) {
		if (data == null) {
			return "null";
		}
		StringBuilder text = new StringBuilder();
		for (byte b : data) {
			if (format == CHAR_FORMAT) {
				text.append(b >= 0x20 && b < 0x7F ? (char) b : '.');
			} else {
				// Any format other than CHAR_FORMAT prints hex, e.g. "01 0A".
				text.append(String.format("%02X ", b));
			}
		}
		return text.toString().trim();
	}

	/**
	 * Prints the remaining bytes without moving the buffer's position.
	 */
	public static String printByte(ByteBuffer buffer, int format) {
		ByteBuffer copy = buffer.duplicate();
		byte[] data = new byte[copy.remaining()];
		copy.get(data);
		return printByte(data, format);
	}
}
