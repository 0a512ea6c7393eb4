package tuba.tools.block;

/**
 * Byte-level view of a file with pending diff edits applied.
 */
public interface DiffProvider {

	abstract long getLength();

	// retourne null si le byte n'existe pas dans le buffer (ne sera jamais null
	// si virtual = false
	abstract Byte getByte(long index);

	abstract void removeRange(long startAddr, long endAddr);

	abstract void insertBytes(long startAddr, byte[] bytes);

	abstract String getPath();

	/**
	 * Whether the byte at index matches the unmodified file.
	 */
	abstract boolean isUnchanged(long index);

	/**
	 * Maps a displayed index to an offset in the underlying file.
	 */
	abstract long toFilePosition(long index);

	abstract void cancel();

	abstract int getHighlightColor(long index);

	abstract boolean isDirty();

}
