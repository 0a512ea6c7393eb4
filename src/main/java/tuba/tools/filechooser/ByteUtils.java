/*
 * Static byte helpers for a hex view. They convert between bytes and hex, decimal and long values,
 * and pick the character shown for each byte cell. Small Android helpers close streams quietly,
 * scale dp to pixels and open a store page. The static block builds two tables once, and later
 * calls only read them: byteToHex reads HEX_STRINGS and toChar reads PRINTABLE_CHARS.
 */
package tuba.tools.filechooser;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ByteUtils {
	/**
	 * Two-digit lowercase hex for every byte, stored at index value + 128, so byte -128 sits at 0
	 * and byte -1 ("ff") at 127.
	 */
	private static final String[] HEX_STRINGS;
	/**
	 * Maps each signed byte key to the character shown for it, or '.' when it should not be drawn.
	 */
	private static final SparseArray<Character> PRINTABLE_CHARS;

	private static boolean initialized = false;

	static {
		HEX_STRINGS = new String[256];
		for (int i = -128; i <= 127; i++) {
			String key = Integer.toHexString(i & 0xff);
			if (key.length() == 1) {
				// Single digits get a leading zero, so 10 becomes "0a".
				key = "0" + key.charAt(0);
			}
			HEX_STRINGS[128 + i] = key;
		}

		// Control characters and glyphs whose monospace width differs from '0' are shown as '.'
		PRINTABLE_CHARS = new SparseArray<>();
		for (int i = -128; i <= 127 ; i++) {

			Paint pnt = new Paint(Paint.ANTI_ALIAS_FLAG);
			pnt.setColor(Color.WHITE);
			pnt.setTypeface(Typeface.MONOSPACE);
			float zeroWidth = pnt.measureText("0");

			final Character value;

			// The ranges are in signed byte terms: -96..-33 covers 160..223 and -24..-5 covers
			// 232..251; a negative byte is measured and shown as its unsigned Latin-1 character.
			if (		i > 0 && i < 32 ||
					     	i > -97 && i < -32 ||
							i > -25 && i < -4 ||
							(i == -2 || i == -1) ||
							(i == 127) ||
							zeroWidth != pnt.measureText(String.valueOf((char) (i & 0xff)))) {
				value = '.';
			} else {
				value = (char) (i & 0xff);
			}

			// The key is the signed byte, matching the Byte that toChar unboxes for the lookup.
			PRINTABLE_CHARS.put((byte) i, value);
		}
	}

	/**
	 * Inclusive range test that accepts the bounds in either order: inRange(5, 10, 1) is true.
	 */
	public static boolean inRange(long value, long l, long r) {
		if (l <= r) {
			return value >= l && value <= r;
		} else {
			return value >= r && value <= l;
		}
	}

	public static String toHex(byte[] data) {
		StringBuilder builder = new StringBuilder();
		for (byte current: data) {
			builder.append(byteToHex(current));
		}

		return builder.toString();
	}

	/**
	 * Big-endian: the lowest byte goes to index 7, so 0x0102 gives 00 00 00 00 00 00 01 02.
	 */
	public static byte[] longToBytes(long x) {
		byte[] result = new byte[8];

		for (int i = 7; i >= 0; i--) {
			result[i] = (byte)(x & 0xFF);
			x >>>= 8;
		}

		return result;
	}

	/**
	 * Reverses in place by swapping from both ends; the middle byte of an odd-length array stays
	 * where it is.
	 */
	public static void reverseBytes(byte[] bytes) {
		for (int i = 0; i < bytes.length / 2; i++) {
			byte cur = bytes[i];
			bytes[i] = bytes[bytes.length - i - 1];
			bytes[bytes.length - i - 1] = cur;
		}
	}

	/**
	 * Zero-fills to size. With fromStart the data stays at the front; otherwise zeros lead, so
	 * {01, 02} at size 4 gives 00 00 01 02. A size smaller than the data throws
	 * IllegalArgumentException.
	 */
	public static byte[] padBytes(byte[] data, int size, boolean fromStart) {
		if (size < data.length) {
			throw new IllegalArgumentException();
		}

		byte[] result = new byte[size];
		if (fromStart) {
			System.arraycopy(data, 0, result, 0, data.length);
		} else {
			System.arraycopy(data, 0, result,  size - data.length, data.length);
		}

		return result;
	}

	/**
	 * Renders value as size bytes of hex. Shorter text is left-padded with '0'. Longer text keeps
	 * only its low-order digits: 0x12345 with size 2 gives "2345", and -1 with size 1 gives "ff".
	 */
	public static String toHexPadded(long value, int size) {
		String result = Long.toHexString(value);

		int pad = size * 2 - result.length();

		if (pad < 0) {
			result = result.substring(pad * -1, result.length());
		} else if (pad != 0){
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < pad; i++) {
				sb.append("0");
			}
			sb.append(result);

			result = sb.toString();
		}

		return result;
	}

	public static String byteToHex(byte value) {
		return HEX_STRINGS[value + 128];
	}

	/**
	 * Reads big-endian with the last byte lowest: {01, 02} gives 258. Only up to 7 bytes are
	 * accepted, so the result is never negative. An empty array gives 0.
	 */
	public static long bytesToLong(byte[] data) {
		int size = 8;

		if (data.length > size - 1) {
			throw new IllegalArgumentException("data");
		}

		long result = 0;
		int ptr = 0;
		for (int i = data.length - 1; i >= 0; i--) {
			long value = unsignedValue(data[i]);
			result |= (value << (ptr++ * 8));
		}

		return result;
	}

	/**
	 * Maps a signed byte to 0..255, so -1 becomes 255.
	 */
	public static int unsignedValue(byte value) {
		int result = value;
		if (result < 0) {
			result += 256;
		}

		return result;
	}

	/**
	 * A null Byte throws NullPointerException when it is unboxed.
	 */
	public static char toChar(Byte value) {
		return PRINTABLE_CHARS.get(value);
	}

	public static byte[] hexToBytes(String hex) {
		final byte[] result;
		if (TextUtils.isEmpty(hex)) {
			result = new byte[0];
		} else {
			List<Byte> value = new ArrayList<>();

			// Each match takes one word character and skips the whitespace after it. find also
			// passes over any other character, so "0a:ff" yields four digits.
			Pattern pattern = Pattern.compile("(\\w)\\s*");
			Matcher matcher = pattern.matcher(hex);
			List<String> data = new ArrayList<>();
			while (matcher.find())
				data.add(matcher.group(1));
			if (data.size() == 0) {
				result = new byte[0];
			} else {
				int i = 0;
				// With an odd digit count, the first digit forms its own byte: "abc" gives 0a bc.
				if (data.size() % 2 != 0) {
					String odd = data.get(0);
					// A word character that is not hex, such as 'g' or '_', makes parseInt throw
					// NumberFormatException.
					byte b = (byte) Integer.parseInt(odd, 16);
					value.add(b);
					i = 1;
				}

				for (; i < data.size(); i += 2) {
					String current = data.get(i) + data.get(i + 1);
					value.add((byte) Integer.parseInt(current, 16));
				}

				result = new byte[value.size()];
				for (i = 0; i < result.length; i++) {
					result[i] = value.get(i);
				}
			}
		}

		return result;
	}

	/**
	 * Decimal text as unsigned big-endian bytes, with no sign byte: "255" gives ff. Each leading '0'
	 * stands for a zero byte, so "0255" gives 00 ff and "0" gives 00.
	 */
	public static byte[] decimalToBytes(String decimal) {
		int zeros = 0;
		while (zeros < decimal.length() && decimal.charAt(zeros) == '0') {
			zeros++;
		}
		// When only zeros remain there is no significant part. "00" then gives 00 00, and an empty
		// string gives an empty array.
		byte[] value = zeros == decimal.length() ? new byte[0] : new BigInteger(decimal.substring(zeros), 10).toByteArray();
		// toByteArray is two's complement, so 255 comes back as 00 ff; that leading sign byte is
		// dropped here.
		int sign = value.length > 0 && value[0] == 0 ? 1 : 0;
		byte[] result = new byte[zeros + value.length - sign];
		System.arraycopy(value, sign, result, zeros, value.length - sign);
		return result;
	}

	/**
	 * The reverse of decimalToBytes: the bytes read as unsigned, after a '0' for each leading zero
	 * byte, so 00 ff gives "0255".
	 */
	public static String bytesToDecimal(byte[] data) {
		StringBuilder builder = new StringBuilder();
		int zeros = 0;
		while (zeros < data.length && data[zeros] == 0) {
			builder.append('0');
			zeros++;
		}
		if (zeros < data.length) {
			// Signum 1 reads the bytes as a positive magnitude. Leading zero bytes do not change
			// the value, so they appear only as the '0's already written.
			builder.append(new BigInteger(1, data).toString(10));
		}
		return builder.toString();
	}

	/**
	 * Null is allowed, and any IOException from close is swallowed; the two overloads below behave
	 * the same way.
	 */
	public static void closeQuietly(InputStream stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			// Do nothing
		}
	}

	public static void closeQuietly(OutputStream stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			// Do nothing
		}
	}

	public static void closeQuietly(RandomAccessFile stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) {
			// Do nothing
		}
	}

	public static float dpToPx(float dp, Context context) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the scale factor, so 10 dp at 480 dpi gives 30 px.
		float px = dp * (metrics.densityDpi / 160f);

		return px;
	}

	public static void openMarket(Context context, String packageName) {
		try{
			Intent intent=new Intent(Intent.ACTION_VIEW);

			// Tries the market: scheme first. If no activity handles it, the catch opens the same
			// details page as an https link.
			intent.setData(Uri.parse("market://details?id=" + packageName));
			context.startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
			context.startActivity(intent);
		}
	}
}
