/*
 * Orders blocks by ascending length and, on equal lengths, ranks a ReplaceBlock first, so sorting
 * a candidate list leaves the shortest block, replace preferred, at index 0.
 */
package tuba.tools.block;

import java.util.Comparator;

class BlockComparator implements Comparator {

	final DiffFinder finder;

	BlockComparator(final DiffFinder finder) {
		this.finder = finder;
	}

	@Override
	public int compare(final Object first, final Object second) {
		return compareBlocks((Block) first, (Block) second);
	}

	public int compareBlocks(final Block first, final Block second) {
		if (first.getLength() > second.getLength()) {
			return 1;
		}
		if (first.getLength() < second.getLength()) {
			return -1;
		}
		if (first instanceof ReplaceBlock) {
			return -1;
		}
		if (second instanceof ReplaceBlock) {
			return 1;
		}
		// ==
		return 0;
	}
}
