/*
 * Represents a deleted byte range of the original file, given by inclusive start and end, with no
 * data. encode writes the tag byte 0xf2, then start, end and source offset as big-endian 8-byte
 * longs, 25 bytes in all. readRemove expects the tag to be consumed already and reads the three
 * longs back in that order.
 */
package tuba.tools.block;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tuba.tools.filechooser.ChooserException;

public class RemoveBlock extends Block {
	public RemoveBlock(final long st, final long end,
			final long sourceOffset) {
		super(st, end, sourceOffset);
	}

	@Override
	public byte[] encode() throws ChooserException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final DataOutputStream dos = new DataOutputStream(out);
		try {
			dos.writeByte(0xf2);
			dos.writeLong(getStart());
			dos.writeLong(getEnd());
			dos.writeLong(getSourceOffset());
		} catch (final IOException e) {
			throw new ChooserException(e.getMessage());
		}
		return out.toByteArray();
	}

	public static RemoveBlock readRemove(final InputStream in)
			throws IOException {
		final DataInputStream dis = new DataInputStream(in);
		final long st = dis.readLong();
		final long end = dis.readLong();
		final long sourceOffset = dis.readLong();
		return new RemoveBlock(st, end, sourceOffset);
	}

	@Override
	public String toString() {
		String result = "Block type     : REMOVE\n";
		result += "start position : " + getStart() + "\n";
		result += "end position   : " + getEnd() + "\n";
		return result;
	}
}
