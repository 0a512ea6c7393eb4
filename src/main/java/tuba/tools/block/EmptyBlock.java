package tuba.tools.block;

/**
 * Block  that holds offset about original source, but not changed
 */
public class EmptyBlock extends Block {

	/**
	 * The third super argument is fixed at 0, so this block never carries a source offset.
	 */
	public EmptyBlock(long start, long length) {
		super(start, length, 0L);
	}

	public EmptyBlock() {}

	/**
	 * Returns null rather than bytes, so callers must handle a block that writes nothing.
	 */
	@Override
	public byte[] encode() {
		return null;
	}

}
