/*
 * Represents bytes inserted into the modified file at a start position, and moves it to and from a
 * byte stream. encode writes a tag byte, the start as a long, the data length as an int, the data
 * and the source offset as a long; readAppend reads the same fields back in that order and expects
 * the caller to have consumed the tag byte already. readData pulls the payload in chunks of at
 * most 8192 bytes, so a large declared length is not allocated all at once.
 */
package tuba.tools.block;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import tuba.tools.filechooser.ChooserException;

public class AppendBlock extends DataBlock {

	public AppendBlock(final long st, final byte[] dt,
			final long sourceOffset) {
		super(st, dt, sourceOffset);
	}

	@Override
	public byte[] encode() throws ChooserException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(out);
		try {
			dos.writeByte(0xf1);
			dos.writeLong(getStart());
			dos.writeInt(data.length);
			dos.write(data);
			dos.writeLong(getSourceOffset());
		} catch (final IOException e) {
			throw new ChooserException(e.getMessage());
		}
		return out.toByteArray();
	}

	public static AppendBlock readAppend(final InputStream in)
			throws IOException {
		final DataInputStream dis = new DataInputStream(in);
		final long st = dis.readLong();
		final byte[] dt = readData(dis, dis.readInt());
		final long sourceOffset = dis.readLong();
		return new AppendBlock(st, dt, sourceOffset);
	}

	private static byte[] readData(final DataInputStream dis, final int length)
			throws IOException {
		if (length < 0) {
			throw new IOException("Invalid data length: " + length);
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream(
				Math.min(length, 8192));
		final byte[] chunk = new byte[8192];
		int remaining = length;
		while (remaining > 0) {
			// read may return fewer bytes than asked, so the loop repeats until the full length
			// has arrived; a -1 before that means the stream ended early.
			final int n = dis.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	@Override
	public String toString() {
		String result = "Block type     : APPEND\n";
		result += "start position : " + getStart() + "\n";
		result += "end position   : " + getEnd() + "\n";
		result += "data length    : " + getLength() + "\n";
		return result;
	}

}
