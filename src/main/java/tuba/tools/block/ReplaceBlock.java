/*
 * Serializes a replace block as a tag byte -13, the start as a long, the data length as an int,
 * the data bytes and the source offset as a long, all in DataOutputStream's big-endian order;
 * readBlock parses the same layout without the tag.
 */
package tuba.tools.block;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import tuba.tools.filechooser.ChooserException;

/**
 * Block for replacing some data
 */
public class ReplaceBlock extends DataBlock {

	public ReplaceBlock(long start, byte[] data, long sourceStart) {
		super(start, data, sourceStart);
	}

	@Override
	public byte[] encode() throws ChooserException {
		// The encoded size is the data plus 21 bytes, 1 + 8 + 4 + n + 8, so 3 data bytes give 24
		// bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(baos);
		try {
			dataStream.writeByte(-13);
			dataStream.writeLong(getStart());
			dataStream.writeInt(data.length);
			dataStream.write(data);
			dataStream.writeLong(getSourceOffset());
		} catch (IOException e) {
			throw new ChooserException(e.getMessage());
		}
		return baos.toByteArray();
	}

	public static ReplaceBlock readBlock(InputStream in) throws IOException{
		// Reading starts at the start long, so the caller must already have consumed the tag byte;
		// a stream that ends early fails with EOFException.
		DataInputStream ds = new DataInputStream(in);
		long start = ds.readLong();
		int length = ds.readInt();
		byte[] data = new byte[length];
		ds.readFully(data);
		long sourceOffset = ds.readLong();
		return new ReplaceBlock(start, data, sourceOffset);
	}

	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("Block type     : REPLACE").append("\n");
		sb.append("start position : ").append(getStart()).append("\n");
		sb.append("data length    : ").append(getLength()).append("\n");
		return sb.toString();
	}
}
