/*
 * Presents one file as seen through a list of diff blocks, mapping a view index to a byte, a
 * highlight color, a change flag and a file position. In forward mode AppendBlock bytes are
 * inserted and RemoveBlock ranges read as missing; with reverse set, appended bytes are absent and
 * removed ranges come from the file. Every lookup walks the blocks in list order and shifts the
 * index back by each AppendBlock lying wholly before it, so results depend on the list being in
 * position order. File bytes come from a 400-byte window over a read-only RandomAccessFile that is
 * opened once and kept open.
 */
package tuba.tools.block;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;

import tuba.tools.HexApp_;
import tuba.tools.hexfull.R;
import tuba.tools.filechooser.ByteUtils;

public class DiffDataProvider implements DiffProvider {

	private ArrayList blocks;
	private File file;
	/**
	 * When true, the view shows the original side of the diff instead of the modified one.
	 */
	private boolean reverse;
	private transient RandomAccessFile randomAccessFile;
	/**
	 * File offset of buffer[0]; the window covers bufferOffset through bufferOffset + 399.
	 */
	private long bufferOffset;
	private byte[] buffer;
	/**
	 * Set by openFile; getLength adds the appended bytes to it.
	 */
	private long fileLength;

	public DiffDataProvider(final File file, final ArrayList blocks,
			final boolean reverse) throws IOException {
		this.file = file;
		this.blocks = blocks;
		this.reverse = reverse;
		this.bufferOffset = 0;
		this.buffer = new byte[400];
		// Opening here also fills the buffer from offset 0 and records fileLength, which getLength
		// and the range check in getByte need.
		randomAccessFile = openFile();
	}

	@Override
	public Byte getByte(long index) {
		int i;
		Block block;
		byte result = 0;
		// Indexes outside the view give a 0 byte, not null.
		if (index < 0 || index >= getLength()) {
			return result;
		} else if (blocks.size() > 0) {
			for (i = 0; i < blocks.size(); i++) {
				block = (Block) blocks.get(i);
				try {
					// Forward mode reports a byte inside a removed range as null; reverse stops
					// the walk and reads the file at the index as shifted so far.
					if (block instanceof RemoveBlock) {
						final RemoveBlock remove = (RemoveBlock) block;
						if (ByteUtils.inRange(index, remove.getStart(),
								remove.getEnd())) {
							if (reverse) {
								break;
							}
							return null;
						}
					} else if (block instanceof AppendBlock) {
						final AppendBlock append = (AppendBlock) block;
						if (ByteUtils.inRange(index, append.getStart(),
								append.getEnd())) {
							// Inside an appended range forward mode returns the inserted byte,
							// reverse returns null. With an append at 10 holding 4 bytes, index 12
							// gives data[2].
							return reverse ? null : append.data[(int) (index - append
									.getStart())];
						} else if (index > append.getEnd()) {
							// Past an append, the index shifts back by its length so later blocks
							// and the file read see file coordinates: with an append at 10 of
							// length 4, index 20 becomes 16.
							index -= append.getLength();
						}
					} else if (block instanceof ReplaceBlock) {
						final ReplaceBlock change = (ReplaceBlock) block;
						if (ByteUtils.inRange(index, change.getStart(),
								change.getEnd())) {
							if (reverse) {
								break;
							}
							return change.data[(int) (index - change.getStart())];
						}
					}
				} catch (final ArrayIndexOutOfBoundsException ex) {
					Log.d("DiffDataProvider", "start = " + block.getStart());
					Log.d("DiffDataProvider", "end = " + block.getEnd());
					Log.d("DiffDataProvider", "length = " + block.getLength());
					System.exit(0);
				}
			}
		}

		final int halfBufferSize = buffer.length / 2;
		// Reading past the window's end makes the window start at the index itself; with
		// bufferOffset 0 and index 450 it becomes 450.
		if (index >= bufferOffset + buffer.length) {
			// need to reload data
			if (index > bufferOffset + (halfBufferSize)) {
				bufferOffset = index;
			} else {
				bufferOffset += (halfBufferSize);

			}
			try {
				// openFile returns the handle already held.
				final RandomAccessFile raf = openFile();
				raf.seek(bufferOffset);
				// The buffer is zeroed first so slots past end of file, which read leaves
				// untouched, come back as 0.
				Arrays.fill(buffer, (byte) 0);
				raf.read(buffer);
			} catch (final IOException e) {
				e.printStackTrace();
			}
		} else if (index < bufferOffset) {
			// need to reload data
			if (index < bufferOffset - (halfBufferSize)) {
				// An index more than 200 bytes before the window makes it start at the index; a
				// nearer one slides it back 200. With bufferOffset 1000 and index 900 it becomes
				// 800, so the window then covers 800 through 1199.
				bufferOffset = index;
			} else {
				bufferOffset -= (halfBufferSize);

			}
			// A slide back near the start can go negative: bufferOffset 100 and index 50 give
			// -100, which is clamped to 0.
			if (bufferOffset < 0) {
				bufferOffset = 0;
			}

			try {
				final RandomAccessFile raf = openFile();
				raf.seek(bufferOffset);
				Arrays.fill(buffer, (byte) 0);
				raf.read(buffer);
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}

		i = (int) (index - bufferOffset);
		if (i >= buffer.length) {
			throw new IllegalStateException(
					"Some shit happens, need to debug this : \nposition = "
							+ index + "\ncurrentFileOffset = " + bufferOffset
							+ "\nbuffer.length = " + buffer.length
							+ "\nfile.length = " + fileLength);
		}
		return buffer[i];
	}

	@Override
	public long getLength() {
		// Forward view length is the file length plus the sizes of all AppendBlocks; RemoveBlock
		// ranges stay counted, and getByte reports them as null.
		long totLength = 0;
		for (final Block block : (ArrayList<Block>) blocks) {
			totLength = block instanceof AppendBlock ? totLength
					+ block.getLength()
					: totLength;
		}
		return fileLength + totLength;
	}

	@Override
	public String getPath() {
		return file.getPath();
	}

	@Override
	public void cancel() {
		throw new UnsupportedOperationException();

	}

	@Override
	public boolean isUnchanged(long index) {
		int i;
		Block block;
		if (blocks.size() > 0) {
			for (i = 0; i < blocks.size(); i++) {
				block = (Block) blocks.get(i);
				if (block instanceof AppendBlock) {
					final AppendBlock append = (AppendBlock) block;
					if (ByteUtils.inRange(index, append.getStart(),
							append.getEnd())) {
						return !reverse;
					} else if (index > append.getEnd()) {
						index -= append.getLength();
					}
				} else if (block instanceof RemoveBlock) {
					final RemoveBlock remove = (RemoveBlock) block;
					if (ByteUtils.inRange(remove.getStart(), index, index)) {
						return reverse;
					}
				} else if (block instanceof ReplaceBlock) {
					final ReplaceBlock change = (ReplaceBlock) block;
					if (ByteUtils.inRange(index, change.getStart(),
							change.getEnd())) {
						return true;
					}
				}
			}
		}
		return true;
	}

	@Override
	public long toFilePosition(long index) {
		long totLength = 0;
		Block block;
		int i;
		if (blocks.size() > 0) {
			for (i = 0; i < blocks.size(); i++) {
				block = (Block) blocks.get(i);
				try {
					if (block instanceof RemoveBlock) {
						final RemoveBlock remove = (RemoveBlock) block;
						if (ByteUtils.inRange(index, remove.getStart(),
								remove.getEnd())) {
							if (reverse) {
								break;
							}
							index = remove.getStart();
							break;
						} else if (index > remove.getEnd()) {
							if (!reverse) {
								totLength -= remove.getLength();
							}
						}
					} else if (block instanceof AppendBlock) {
						final AppendBlock append = (AppendBlock) block;
						if (ByteUtils.inRange(index, append.getStart(),
								append.getEnd())) {
							if (reverse) {
								index = append.getStart();
							}
							break;

						} else if (index > append.getEnd()) {
							if (reverse) {
								totLength -= append.getLength();
							} else {
								totLength += append.getLength();
								index -= append.getLength();
							}
						}
					} else if (block instanceof ReplaceBlock) {
						final ReplaceBlock change = (ReplaceBlock) block;
						if (ByteUtils.inRange(index, change.getStart(),
								change.getEnd())) {
							return index;
						}
					}
				} catch (final ArrayIndexOutOfBoundsException ex) {
					Log.d("DiffDataProvider", "start = " + block.getStart());
					Log.d("DiffDataProvider", "end = " + block.getEnd());
					Log.d("DiffDataProvider", "Length = " + block.getLength());
					System.exit(0);
				}
			}
		}
		index += totLength;
		return index;
	}

	@Override
	public int getHighlightColor(long index) {
		int i;
		Block block;
		final Context context = HexApp_.getInstance();
		if (index < 0 || index >= getLength()) {
			return context.getResources().getColor(android.R.color.transparent);
		} else if (blocks.size() > 0) {
			for (i = 0; i < blocks.size(); i++) {
				block = (Block) blocks.get(i);
				try {
					if (block instanceof AppendBlock) {
						final AppendBlock append = (AppendBlock) block;
						if (ByteUtils.inRange(index, append.getStart(),
								append.getEnd())) {
							return context.getResources().getColor(
									R.color.material_blue_grey_800);
						} else if (index > append.getEnd()) {
							index -= append.getLength();
						}
					} else if (block instanceof RemoveBlock) {
						final RemoveBlock remove = (RemoveBlock) block;
						if (ByteUtils.inRange(index, remove.getStart(),
								remove.getEnd())) {
							return context.getResources()
									.getColor(R.color.red);
						}
					} else if (block instanceof ReplaceBlock) {
						final ReplaceBlock change = (ReplaceBlock) block;
						if (ByteUtils.inRange(index, change.getStart(),
								change.getEnd())) {
							return context.getResources().getColor(R.color.blue);
						}
					}
				} catch (final ArrayIndexOutOfBoundsException ex) {
					Log.d("DiffDataProvider", "start = " + block.getStart());
					Log.d("DiffDataProvider", "end = " + block.getEnd());
					Log.d("DiffDataProvider", "length = " + block.getLength());
					System.exit(0);
				}
			}
		}
		return context.getResources().getColor(android.R.color.transparent);
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	/**
	 * Opens the file only when no handle is held; that first open records fileLength and fills the
	 * buffer at the current bufferOffset, and later calls return the same handle without reading.
	 */
	private RandomAccessFile openFile() throws IOException {
		if (this.randomAccessFile == null) {
			this.randomAccessFile = new RandomAccessFile(file, "r");
			this.fileLength = this.randomAccessFile.length();
			this.randomAccessFile.seek(bufferOffset);
			this.randomAccessFile.read(buffer);
		}
		return this.randomAccessFile;
	}

	/**
	 * The diff view cannot be edited, so both edit methods throw.
	 */
	@Override
	public void insertBytes(long startAddr, byte[] bytes) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removeRange(long startAddr, long endAddr) {
		throw new UnsupportedOperationException();

	}
}
