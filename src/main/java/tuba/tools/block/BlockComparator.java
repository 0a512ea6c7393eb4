package tuba.tools.block;

import java.util.Comparator;

/**
 * Orders candidate blocks by length so the smallest edit is chosen first.
 */
class BlockComparator implements Comparator {

	final DiffFinder finder;

	BlockComparator(final DiffFinder finder) {
		this.finder = finder;
	}

	@Override
	public int compare(final Object obj1, final Object obj2) {
		return compareBlocks((Block) obj1, (Block) obj2);
	}

	public int compareBlocks(final Block b1, final Block b2) {
		if (b1.getLength() > b2.getLength()) {
			return 1;
		}
		if (b1.getLength() < b2.getLength()) {
			return -1;
		}
		// On equal length a replace sorts first; two replaces of equal length compare as -1 both
		// ways.
		if (b1 instanceof ReplaceBlock) {
			return -1;
		}
		if (b2 instanceof ReplaceBlock) {
			return 1;
		}
		// ==
		return 0;
	}
}
