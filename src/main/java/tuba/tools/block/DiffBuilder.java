/*
 * Collects the diff between two files by pulling blocks from a DiffFinder until it returns null,
 * which marks the end. Another thread may call cancel, which stops the loop between blocks and
 * makes buildDiffs return null. Once more than 100 blocks are collected, the next pass throws.
 * Results accumulate in one field list, so a second call appends to the blocks of the first.
 */
package tuba.tools.block;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import tuba.tools.filechooser.ChooserException;

public class DiffBuilder {

	private ArrayList diffs = new ArrayList();
	private File origFile;
	private File modifFile;
	private AtomicBoolean cancelled = new AtomicBoolean(false);

	public DiffBuilder(final File origFile, final File modifFile) {
		this.origFile = origFile;
		this.modifFile = modifFile;
	}

	public ArrayList buildDiffs() throws IOException, ChooserException {
		final DiffFinder finder = new DiffFinder(origFile, modifFile);
		Log.d("DiffBuilder", "orig  length=" + origFile.length());
		Log.d("DiffBuilder", "modif length=" + modifFile.length());
		try {
			long blockCount = 0;
			while (!cancelled.get()) {
				if (blockCount > 100) {
					// we abort; files are to different
					throw new ChooserException(
							"Files is to different. Not yet optimized for this. Sorry.");
				}
				final Block block = finder.nextBlock();
				if (block != null) {
					diffs.add(block);
					blockCount++;
				} else {
					// end of diff
					return diffs;
				}
			}
			return null;
		} finally {
			// Both files opened by the finder are closed on every way out.
			finder.close();
		}
	}

	public void cancel() {
		cancelled.set(true);
	}
}
