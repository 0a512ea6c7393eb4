package tuba.tools.block;

import android.util.Log;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Greedy diff of two files that emits one block per nextBlock call and tracks a read position in
 * each file.
 */
public class DiffFinder {

	// It's easy read the code in this class if you work with 2 hex
	// editor windows
	// In the following, "orig" or "origin" is related to the orig position in
	// first file
	// and "modif" or "modified" is related to the position in the second file

	public DiffFinder(final File orig, final File modif)
			throws FileNotFoundException {
		this(new RandomAccessFile(orig, "r"),
				new RandomAccessFile(modif, "r"));

	}

	public DiffFinder(final RandomAccessFile fileOrig,
			final RandomAccessFile fileModified) {
		this.origFile = fileOrig;
		this.modifFile = fileModified;
	}

	public ReplaceBlock findChange(final long origpos, final long modifpos)
			throws IOException {
		origFile.seek(origpos);
		modifFile.seek(modifpos);
		this.modifPos = modifpos;
		this.origPos = origpos;
		int count = 0;
		int origVal, modifVal;
		try {
			origVal = origFile.read();
			modifVal = modifFile.read();
			// Counts bytes that differ at the same offset in both files, stopping at the first
			// match or end of either file.
			while (origVal != modifVal && origVal != -1 && modifVal != -1) {
				count++;
				origVal = origFile.read();
				modifVal = modifFile.read();
			}
			// no change detected
			if (count == 0) {
				return null;
			}
			modifFile.seek(modifpos);
			final byte[] b = new byte[count];
			modifFile.read(b);
			// The plus one also skips the matching byte that ended the run; when the modified file
			// ended it, the original's byte there is left for the next block.
			this.origPos = origpos + count + (modifVal == -1 && origVal != -1 ? 0 : 1);
			this.modifPos = modifpos + count + 1;
			return new ReplaceBlock(origpos, b, -1);
		} catch (final EOFException e) {
		}
		return null;
	}

	public AppendBlock findAppend(final long origpos, final long modifpos)
			throws IOException {
		origFile.seek(origpos);
		modifFile.seek(modifpos);
		this.modifPos = modifpos;
		this.origPos = origpos;
		int count = 0;
		int origVal, modifVal;
		try {
			origVal = origFile.read();
			modifVal = modifFile.read();
			// Advances only the modified file, counting inserted bytes until one equals the
			// original's byte at this position.
			while (modifVal != origVal && modifVal != -1) {
				count++;
				modifVal = modifFile.read();
			}
			// no change detected
			if (count == 0) {
				return null;
			}
			modifFile.seek(modifpos);
			final byte[] b = new byte[count];
			modifFile.read(b);
			// The original advances one byte past the matched byte, and the modified past the
			// insert and its match.
			this.origPos = origpos + 1;
			this.modifPos = modifpos + count + 1;
			return new AppendBlock(origpos, b, -1);
		} catch (final EOFException e) {
		}
		return null;
	}

	public RemoveBlock findRemove(final long origpos, final long modifpos)
			throws IOException {
		origFile.seek(origpos);
		modifFile.seek(modifpos);
		this.modifPos = modifpos;
		this.origPos = origpos;
		int count = 0;
		int origVal, modifVal;
		try {
			modifVal = modifFile.read();
			origVal = origFile.read();
			// Advances only the original, counting removed bytes until one equals the modified
			// byte at this position.
			while (origVal != modifVal && origVal != -1) {
				count++;
				origVal = origFile.read();
			}
			// no change detected
			if (count == 0) {
				return null;
			}
			this.origPos = origpos + count + 1;
			this.modifPos = modifpos + 1;
			// End is inclusive, so count 3 from offset 10 gives range 10 to 12.
			return new RemoveBlock(origpos, origpos + count - 1, -1);
		} catch (final EOFException e) {
		}
		return null;
	}

	public Block nextBlock() throws IOException {
		Block block;
		int origByte, modifByte;
		long lastOrigin, lastModif;
		origFile.seek(getOrigPos());
		modifFile.seek(getModifPos());

		Log.d("DiffFinder", "lastOrigin=" + getOrigPos());
		Log.d("DiffFinder", "lastModif=" + getModifPos());
		Log.d("DiffFinder", "-------------------------------------------");

		origByte = origFile.read();
		modifByte = modifFile.read();
		// Past the end of the original both positions step back one, undoing the extra step taken
		// after a previous block that ended there, and the modified byte is read again there.
		if (origByte < 0 && getOrigPos() > origFile.length()) {
			this.origPos--;
			this.modifPos--;
			modifFile.seek(getModifPos());
			modifByte = modifFile.read();
		}
		// end of both files
		if (origByte < 0 && modifByte < 0) {
			return null;
		}

		// Skips the common run; positions then point at the first differing byte.
		while (origByte == modifByte && origByte != -1) {
			this.origPos++;
			this.modifPos++;
			origByte = origFile.read();
			modifByte = modifFile.read();
		}

		lastOrigin = getOrigPos();
		lastModif = getModifPos();

		// All three searches start from the same position, each moving the file positions, so each
		// end position is saved before the next search runs.
		final ReplaceBlock change = findChange(lastOrigin, lastModif);
		final long endchange = getOrigPos();
		final long endchangeMod = getModifPos();

		final RemoveBlock remove = findRemove(lastOrigin, lastModif);
		final long endRemove = getOrigPos();
		final long endRemoveMod = getModifPos();

		final AppendBlock append = findAppend(lastOrigin, lastModif);
		final long endAppend = getOrigPos();
		final long endAppendMod = getModifPos();

		if (change == null && remove == null && append == null) {
			return null;
		}
		final List blocks = new ArrayList();
		if (change != null) {
			blocks.add(change);
		}
		if (remove != null) {
			blocks.add(remove);
		}
		if (append != null) {
			blocks.add(append);
		}
		// The shortest candidate wins; on equal length a replace wins.
		Collections.sort(blocks, new BlockComparator(this));
		block = (Block) blocks.get(0);
		// Restores the positions of the chosen search, since the last search run overwrote them.
		if (block instanceof ReplaceBlock) {
			this.origPos = endchange;
			this.modifPos = endchangeMod;
		} else if (block instanceof RemoveBlock) {
			this.origPos = endRemove;
			this.modifPos = endRemoveMod;
		} else if (block instanceof AppendBlock) {
			this.origPos = endAppend;
			this.modifPos = endAppendMod;
		}
		return block;
	}

	public void close() throws IOException {
		origFile.close();
		modifFile.close();
	}

	public long getOrigPos() {
		return origPos;
	}

	public long getModifPos() {
		return modifPos;
	}

	private RandomAccessFile origFile;
	private RandomAccessFile modifFile;
	private long origPos;
	private long modifPos;
}
