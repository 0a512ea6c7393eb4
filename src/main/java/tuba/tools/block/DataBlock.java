/*
 * A block carrying its own bytes: end is start plus the data length minus one, and encode returns
 * the data array itself.
 */
package tuba.tools.block;

import tuba.tools.filechooser.ChooserException;

public class DataBlock extends Block {
	/**
	 * Les donn&eacute;es associ&eacute;es au block
	 */
	public byte[] data;

	public DataBlock(final long start, final byte[] dt, final long sourceOffset) {
		super(start, start + dt.length - 1, sourceOffset);
		data = dt;
	}

	@Override
	public byte[] encode() throws ChooserException {
		return data;
	}

}
