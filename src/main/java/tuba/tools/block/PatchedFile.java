/*
 * Presents a file as an editable byte sequence without loading it: the file is only read, and
 * every change is kept as an ordered list of insert, remove and replace blocks. Reads and byte
 * lookups walk the blocks from newest to oldest, either answering from a block's own data or
 * turning a position in the edited view into a position in the file. The byte lookups use a
 * 2048-byte window over the file. Saving writes the view into the file, either in place or through
 * a temporary copy, using RootHelper to change access modes and mounts when needed. Edits can also
 * be exported to a gzip diff and loaded back.
 */
package tuba.tools.block;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import tuba.tools.HexApp;
import tuba.tools.HexApp_;
import tuba.tools.filechooser.ByteUtils;
import tuba.tools.filechooser.ChooserException;
import tuba.tools.filechooser.StorageState;
import tuba.tools.hexfull.R;
import tuba.tools.shell.FileMountInfo;
import tuba.tools.shell.RootHelper;

/**
 * Editable view of a file that is never held in memory as a whole.
 * <p/>
 * The 'original file' is kept untouched and only read from. All changes are stored in a list of 'edits';
 * reads walk the edits from last to first, so a block covered by an edit is returned from the edit instead
 * of the file. Saving writes the edited content back to the file.
 */
public class PatchedFile implements Serializable, DiffProvider
{
    private static final String TAG =PatchedFile.class.getSimpleName();

    /**
     * Reset at the start of save, saveAs and indexOf, set by cancel(), and polled by the write
     * loops and the search loop.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);
    /**
     * Not serialized, so a restored instance reports no progress until setListener() is called
     * again.
     */
    private transient ProgressListener progressListener;

    /* constant size buffer */
    private byte[] buffer;

    private File file;
    /**
     * Opened read-only and lazily by openFile(); null after close() and after deserialization,
     * since it is transient.
     */
    private transient RandomAccessFile randomFile;

    // offset of file, currently saved in buffer
    private long bufferOffset;

    /**
     * List of changes in file
     */
    protected  ArrayList edits;

    /**
     * Set only when the file had to be copied to a temporary path; from then on 'file' points at
     * the copy and this holds the real location that save() copies back to.
     */
    private File originalFile;

    /**
     * Mount state and access mode recorded before they were changed, so restoreAccess() can put
     * them back; each is cleared once restored.
     */
    private FileMountInfo originalMount;
    private String originalPermissions;

    /**
     * Runs ensureReadable() before opening, because it may swap 'file' for a readable temporary
     * copy.
     */
    public PatchedFile(File file) throws IOException, ChooserException
    {
        this.file = file;
        ensureReadable();
        bufferOffset = 0;
        buffer = new byte[2048];
        edits = new ArrayList();
        randomFile = openFile();
    }

    /**
     * Opens the file only when it is not already open, and then also reloads the byte window at
     * the current bufferOffset.
     */
    private RandomAccessFile openFile() throws IOException
    {
        if (randomFile == null)
        {
            randomFile = new RandomAccessFile(file, "r");
            // Each reopen resets the view length to the file length, so after close() or
            // deserialization the length derived from earlier edits is replaced by the file's own.
            lastPosition = randomFile.length() - 1;
            // read current buffer
            randomFile.seek(bufferOffset);
            randomFile.read(buffer);
        }
        return randomFile;
    }

    public void close()
    {
        try
        {
            if (randomFile != null)
            {
                randomFile.close();
                randomFile = null;
            }
            // The edits are dropped as well, so the instance no longer reflects any changes.
            edits.clear();
        }
        catch (IOException ignore)
        {
        }
    }

    /**
     * Opens getPath(), which is the temporary copy when one is in use. The edit list is new but
     * holds the same block objects, so an in-place rewrite of a ReplaceBlock's data by write()
     * shows in both instances.
     */
    public PatchedFile(PatchedFile patchedFile) throws IOException, ChooserException
    {
        this(new File(patchedFile.getPath()));

        setEdits(new ArrayList(patchedFile.getEdits()));
        lastPosition = patchedFile.lastPosition;
    }

    /**
     * Unlike isModified(), this also tolerates a null list, which setEdits() allows.
     */
    public boolean hasEdits()
    {
        return edits != null && !edits.isEmpty();
    }

    /**
     * Undoes the newest edit and returns the range it covered, or null when there is nothing to
     * undo.
     */
    public EmptyBlock popEdit()
    {
        // remove last block
        EmptyBlock emptyBlock;

        if (edits.isEmpty())
        {
            emptyBlock = null;
        }
        else
        {
            Block editBlock = (Block) edits.get(edits.size() - 1);

            // An insert, or a write that may have grown the view, recorded the last position
            // before it.
            if (editBlock instanceof AppendBlock || editBlock instanceof ReplaceBlock)
            {
                lastPosition = editBlock.getSourceOffset();
            }
            else if (editBlock instanceof RemoveBlock)
            {
                // Undoing a removal gives back its bytes, so the length grows by the block's
                // length again.
                lastPosition += editBlock.getLength();
            }

            if (edits.size() >= 1)
            {
                edits.remove(edits.size() - 1);
            }

            // The returned block spans the view range the undone edit occupied.
            emptyBlock = new EmptyBlock(editBlock.getStart(), editBlock.getEnd());
        }

        return emptyBlock;
    }

    /**
     * Get file absolute path - without 'tmp' magic
     */
    public String getAbsolutePath()
    {
        // Reports the real location even when the data is read from a temporary copy.
        return originalFile != null ? originalFile.getAbsolutePath() : file.getAbsolutePath();
    }

    @Override
    public long getLength()
    {
        // lastPosition is the index of the last byte, so a 10-byte file has lastPosition 9 and
        // length 10, and an empty one has -1 and 0.
        return lastPosition + 1;
    }

    /**
     * @return true if any byte on given position is unchanged
     */
    @Override
    public boolean isUnchanged(long position)
    {
        // Every position is reported as unchanged, so getHighlightColor() never needs another
        // color.
        return true;
    }

    @Override
    public long toFilePosition(long position)
    {
        // Returns the position unchanged; it is not mapped through the edits.
        return position;
    }

    @Override
    public int getHighlightColor(long position)
    {
        return HexApp_.getInstance().getResources().getColor(android.R.color.transparent);
    }

    @Override
    public boolean isDirty()
    {
        return true;
    }


    /**
     * Read block of data
     */
    public byte[] read(long position, int length)
    {
        byte[] data;

        // Positions past the last byte give null, which the copy loops in writeFile() treat as the
        // end of data.
        if (position < 0 || position > lastPosition)
        {
            data = null;
        }
        else
        {
            // position and end of the range in the original file
            long newPosition = position;
            // newPosition and newMax form a half-open range; the edit walk shifts both into file
            // coordinates and may cut newMax short, so the result can be shorter than 'length' and
            // callers must loop. Example: 10-byte file with 3 bytes inserted at 4 (length 13).
            // read(0,10) stops at the insert and gives file bytes 0-3; read(4,6) gives the 3
            // inserted bytes; read(7,3) is shifted back by 3 and gives file bytes 4-6.
            long newMax = position + length;
            if (newMax > getLength())
            {
                newMax = getLength();
            }

            if (edits.size() > 0)
            {
                // iterate from end to beginning
                for (int i = edits.size() - 1; i >= 0; i--)
                {
                    /**
                     * Scenarios
                     * ---------
                     * 1. Read range starts inside append block. Do not iterate anymore, return range
                     * 2. Read range starts after append block. Shift range back by block length, iterate
                     * 3. append block starts inside range. Need to change range end, but take in account
                     *      what if there are other blocks after.
                     */
                    Block block = (Block) edits.get(i);
                    if (block instanceof AppendBlock)
                    {
                        AppendBlock append = (AppendBlock) block;

                        // check is position  inside block
                        if (ByteUtils.inRange(newPosition, append.getStart(), append.getEnd()))
                        {
                            int offset = (int) (newPosition - append.getStart());
                            int tmpLength = append.data.length - offset;
                            int realLength = 0;

                            // The slice ends at the end of the block's data or at the end of the
                            // requested range, whichever comes first.
                            if (tmpLength > (newMax - newPosition))
                            {
                                realLength = (int) (newMax - newPosition);
                            }
                            else
                            {
                                realLength = tmpLength;
                            }

                            data = new byte[realLength];

                            System.arraycopy(append.data, offset, data, 0, data.length);

                            return data;
                        }

                        // A read that starts after this insert lies further along in the view than
                        // in the older content, so the insert's length is taken off both ends.
                        if (newPosition > append.getEnd())
                        {
                            newPosition -= append.getLength();
                            newMax -= append.getLength();
                        }

                        // block inside area, and on left
                        else if (ByteUtils.inRange(append.getStart(), newPosition, newPosition + length - 1))
                        {
                            // The insert starts inside the range, so only the bytes before it can
                            // come from older content; its own data is returned by a later call.
                            if (append.getStart() < newMax)
                            {
                                newMax = append.getStart();
                            }
                        }
                    }

                    else if (block instanceof RemoveBlock)
                    {
                        RemoveBlock removeBlock = (RemoveBlock) block;


                        // Removed bytes no longer appear in the view, so a position at or past the
                        // removal corresponds to a position further along in the older content.
                        if (newPosition >= removeBlock.getStart())
                        {
                            newPosition += removeBlock.getLength();
                            newMax += removeBlock.getLength();
                        }

                        // block inside area
                        else if (ByteUtils.inRange(removeBlock.getStart(), newPosition, newPosition + length - 1))
                        {
                            // Stopping at the removal point keeps the bytes after the gap from
                            // being read from the wrong file position in this call.
                            if (removeBlock.getStart() < newMax)
                            {
                                newMax = removeBlock.getStart();
                            }
                        }
                    }

                    else if (block instanceof ReplaceBlock)
                    {
                        ReplaceBlock replaceBlock = (ReplaceBlock) block;

                        // check is position inside block
                        if (ByteUtils.inRange(newPosition, replaceBlock.getStart(), replaceBlock.getEnd()))
                        {
                            int offset = (int) (newPosition - replaceBlock.getStart());
                            int tmpLength = replaceBlock.data.length - offset;
                            int realLength = 0;

                            if (tmpLength > (newMax - newPosition))
                            {
                                realLength = (int) (newMax - newPosition);
                            }
                            else
                            {
                                realLength = tmpLength;
                            }

                            data = new byte[realLength];

                            System.arraycopy(replaceBlock.data, offset, data, 0, data.length);

                            return data;
                        }

                        // block inside area, and on left
                        else if (ByteUtils.inRange(replaceBlock.getStart(), newPosition, newPosition + length))
                        {
                            // The bound here includes newPosition + length, one byte more than the
                            // insert and remove checks use.
                            if (replaceBlock.getStart() < newMax)
                            {
                                newMax = replaceBlock.getStart();
                            }
                        }

                    }
                }

            }

            // Whatever remains is read straight from the file. The array starts zeroed, so bytes
            // past the end of the file, or positions the file cannot reach, stay 0.
            data = new byte[(int) (newMax - (newPosition))];
            try
            {
                RandomAccessFile randomFile = openFile();
                if (newPosition <= randomFile.length())
                {
                    randomFile.seek(newPosition);
                    randomFile.read(data);
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return data;
    }


    /**
     * Read byte on given position
     *
     * @return 0 if the position is out of range
     */
    @Override
    public Byte getByte(long position)
    {
        // Out-of-range positions give 0 rather than null.
        if (position < 0 || position > lastPosition)
        {
            return 0;
        }
        else
        {
            // position in the original file
            long newPosition = position;

            // The same newest-to-oldest mapping as read(), for a single byte, so no range end
            // needs clipping.
            if (edits.size() > 0)
            {
                // iterate from end to beginning
                for (int i = edits.size() - 1; i >= 0; i--)
                {
                    /**
                     * Scenarios
                     * ---------
                     * 1. Read range starts inside append block. Do not iterate anymore, return range
                     * 2. Read range starts after append block. Shift range back by block length, iterate
                     * 3. append block starts inside range. Need to change range end, but take in account
                     *      what if there are other blocks after.
                     */
                    Block block = (Block) edits.get(i);


                    try
                    {
                        if (block instanceof AppendBlock)
                        {
                            AppendBlock append = (AppendBlock) block;

                            // check is position  inside block
                            if (ByteUtils.inRange(newPosition, append.getStart(), append.getEnd()))
                            {
                                int offset = (int) (newPosition - append.getStart());
                                return append.data[offset];
                            }

                            if (newPosition > append.getEnd())
                            {
                                newPosition -= append.getLength();
                            }
                        }

                        else if (block instanceof RemoveBlock)
                        {
                            RemoveBlock removeBlock = (RemoveBlock) block;

                            // As in read(), the view position moves past the removed bytes into
                            // the older content.
                            if (newPosition >= removeBlock.getStart())
                            {
                                newPosition += removeBlock.getLength();
                            }
                        }

                        else if (block instanceof ReplaceBlock)
                        {
                            ReplaceBlock replaceBlock = (ReplaceBlock) block;

                            // check is position inside block
                            if (ByteUtils.inRange(newPosition, replaceBlock.getStart(), replaceBlock.getEnd()))
                            {
                                int offset = (int) (newPosition - replaceBlock.getStart());
                                return replaceBlock.data[offset];
                            }
                        }

                    }
                    catch (ArrayIndexOutOfBoundsException e)
                    {
                        Log.d(TAG, "start = " + block.getStart());
                        Log.d(TAG, "end = " + block.getEnd());
                        Log.d(TAG, "Length = " + block.getLength());
                        // An index outside a block's data logs that block's bounds and ends the
                        // process.
                        System.exit(0);
                    }
                }

            }

            // From here newPosition is a file offset, served from the 2048-byte window starting at
            // bufferOffset.
            long oldPosition = newPosition;
            byte lastByte;

            // buffer offset before refresh
            long oldBufferOffset = bufferOffset;
            int bufferLength = buffer.length;

            // partial refresh
            int delta = bufferLength / 2;

            if (newPosition >= bufferOffset + bufferLength)
            {
                if (newPosition >= bufferOffset + delta)
                {
                    // A position past the window is also at least half a window past its start, so
                    // the window moves to begin at the requested byte.
                    bufferOffset = newPosition;
                }
                else
                {
                    bufferOffset = bufferOffset + delta;
                }

                try
                {
                    RandomAccessFile randomFile = openFile();
                    randomFile.seek(bufferOffset);
                    // Zeroing first means any part of the window past the end of the file reads as
                    // 0 instead of keeping bytes from the previous window.
                    Arrays.fill(buffer, (byte) 0);
                    randomFile.read(buffer);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            else if (newPosition < bufferOffset)
            {
                // Going backward, a near miss moves the window back by half its size, so the bytes
                // just before the old window become available too. Example: window at 4096,
                // request 3500: 3500 > 3072, so the window starts at 3072 and covers 3500; a
                // request for 3000 would start the window at 3000.
                if (newPosition <= bufferOffset - delta)
                {
                    bufferOffset = newPosition;
                }
                else
                {
                    bufferOffset = bufferOffset - delta;
                }
                // Clamped so the window never starts before the file.
                if (bufferOffset < 0)
                {
                    bufferOffset = 0;
                }

                try
                {
                    RandomAccessFile randomFile = openFile();
                    randomFile.seek(bufferOffset);
                    Arrays.fill(buffer, (byte) 0);
                    randomFile.read(buffer);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            {
                int bufferPosition = (int) (newPosition - bufferOffset);
                // If the position still falls outside the window after a refresh, an
                // IllegalStateException is raised carrying the mapping state.
                if (bufferPosition < 0 || bufferPosition >= buffer.length)
                {
                    try
                    {
                        throw new IllegalStateException("Some shit happens, need to debug this : " +
                                "\nposition = " + newPosition +
                                "\ncurrentFileOffset = " + bufferOffset +
                                "\nbuffer.length = " + buffer.length +
                                "\nfile.length = " + randomFile.length() +
                                "\nmaxPosition = " + lastPosition +
                                "\nsrcPosition = " + position +
                                "\noldPosition = " + oldPosition +
                                "\noldCurrentFileOffset = " +
                                oldBufferOffset);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }


                lastByte = buffer[bufferPosition];
            }
            return lastByte;
        }
    }

    /**
     * Should we re-write data or it is same as file, so do nothing
     */
    public void write(boolean replace, long position, byte[] data)
    {
        // if replace, check maybe we can replace in the newest ReplaceBlock (an older one may lie
        // under a later edit)
        if (replace && !edits.isEmpty())
        {
            // Only the newest edit is checked, so repeated writes to the same range collapse into
            // one block only while nothing else was recorded in between.
            Block editBlock = (Block) edits.get(edits.size() - 1);

            if (editBlock instanceof ReplaceBlock)
            {
                // same position and data length
                if (editBlock.getStart() == position &&
                        editBlock.getLength() == data.length)
                {
                    // The bytes are copied into the existing block; no edit is added, and the
                    // length is unchanged.
                    System.arraycopy(data, 0, ((ReplaceBlock) editBlock).data, 0, data.length);
                    return;
                }
            }
        }

        /** if replace, but no exact replace block - check that data remain same */
        if (data.length + position < lastPosition)
        {
            // Writes that end well before the last byte are dropped when every byte already
            // matches. Example: lastPosition 9: 3 bytes at 0 are compared (3 < 9), but 2 bytes at
            // 8 (10 < 9 false) are always recorded.
            boolean same = true;

            for (int iter = 0; iter < data.length; iter++)
            {
                Byte originalByte = getByte(position + iter);

                if (originalByte != data[iter])
                {
                    same = false;

                    break;
                }
            }

            if (same)
                return;

        }

        // Whether or not 'replace' is set, the data is recorded as a ReplaceBlock; the flag only
        // enables merging into the newest edit.
        addData(position, data);

        // Writing past the end extends the length to the last written byte.
        if (position + data.length - 1 > lastPosition)
        {
            // Example: lastPosition 9, 4 bytes written at 8: the last byte written is 11, so
            // lastPosition becomes 11 and the length 12.
            lastPosition = position + data.length - 1;
        }
    }

    /**
     * Makes sure that the file is readable; if not, uses {@link RootHelper} to copy it to a
     * writable directory.
     *
     * @throws ChooserException
     */
    private void ensureReadable() throws ChooserException
    {
        HexApp app = HexApp_.getInstance();

        try
        {
            RootHelper root = RootHelper.getInstance();
            // The copy is made at most once; after that originalFile is set and 'file' already is
            // the copy.
            if (!file.canRead() && originalFile == null)
            {
                String tmpFile = getTempPath(file);
                root.copy(app, file.getAbsolutePath(), tmpFile);
                root.setOctalFileAccess(app, file.getAbsolutePath(), originalPermissions);
                root.ownByFile(app, tmpFile);

                File tmp = new File(tmpFile);
                if (!tmp.canRead())
                {
                    throw new ChooserException(file.getAbsolutePath());
                }

                // The swap means every later read, and a save, goes through the temporary copy,
                // while getAbsolutePath() still reports the real location.
                originalFile = file;
                file = tmp;
            }

            if (!file.canRead())
            {
                throw new ChooserException(file.getAbsolutePath());
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new ChooserException(e);
        }
    }

    /**
     * Makes sure that the file is writable; if not, uses {@link RootHelper} to remount the file's
     * mount point to RW, change the file's access mode to 0666, and create a temp file for the
     * file to be saved.
     *
     * @throws ChooserException
     * @see {@link #getTempPath(File)}, {@link #restorePermissions()}
     */
    private void ensureWritable() throws ChooserException
    {
        HexApp app = HexApp_.getInstance();

        try
        {
            RootHelper root = RootHelper.getInstance();

            // Nothing is changed, and nothing is recorded for restoring, when the file is already
            // writable.
            if (!file.canWrite())
            {
                originalMount = root.getMountPoint(app, file.getAbsolutePath());
                // The mount is remounted read-write only when it was read-only. originalMount is
                // kept either way, so restoreAccess() remounts it with its recorded state.
                if (!originalMount.isRw())
                {
                    FileMountInfo rwMount = originalMount.copy();
                    rwMount.setRw(true);
                    root.remount(app, rwMount);
                }
                originalPermissions = root.getOctalFileAccess(app, file.getAbsolutePath());
                root.setOctalFileAccess(app, file.getAbsolutePath(), "666");

                // If opening up the access mode was not enough, work moves to a temporary copy,
                // unless one is already in use.
                if (!file.canWrite())
                {
                    if (originalFile == null)
                    {
                        String tmpFile = getTempPath(file);
                        root.copy(app, file.getAbsolutePath(), tmpFile);
                        root.setOctalFileAccess(app, file.getAbsolutePath(), originalPermissions);
                        root.ownByFile(app, tmpFile);

                        File tmp = new File(tmpFile);
                        if (!tmp.canRead())
                        {
                            throw new ChooserException(file.getAbsolutePath());
                        }

                        originalFile = file;
                        file = tmp;
                    }
                }

                // Still not writable at this point fails the save before anything is opened for
                // writing.
                if (!file.canWrite())
                {
                    throw new ChooserException(file.getAbsolutePath());
                }
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new ChooserException(e);
        }
    }


    /**
     * Save current file as original file or as temporary file and then if needed using {@link
     * RootHelper} to save it to original destination.
     *
     * @throws ChooserException
     * @see {@link #getAbsolutePath()}, {@link #setListener(ProgressListener)}
     */
    public void save() throws ChooserException
    {
        Context context = HexApp_.getInstance();

        // Saving with no edits is an error rather than a no-op.
        if (edits.isEmpty())
        {
            throw new ChooserException(context.getString(R.string.nothing_to_save));
        }

        cancelled.set(false);

        RandomAccessFile writeFile = null;

        try
        {
            ensureWritable();
            writeFile = new RandomAccessFile(file, "rw");

            // first position moved by an insert or a remove
            long pos = Long.MAX_VALUE;
            boolean inserts = false;
            boolean removes = false;
            // Finds the lowest start among inserts and removes: bytes before it keep their file
            // positions, bytes from it onward shift.
            for (Object edit : edits)
            {
                Block editBlock = (Block) edit;

                if (!(editBlock instanceof ReplaceBlock))
                {
                    inserts |= editBlock instanceof AppendBlock;
                    removes |= editBlock instanceof RemoveBlock;
                    if (editBlock.getStart() < pos)
                    {
                        pos = editBlock.getStart();
                    }
                }
            }

            // With no inserts or removes, every view position equals a file position, so each
            // replacement is written where it is. Edits are applied oldest first, so a later one
            // overwrites an earlier one.
            if (pos == Long.MAX_VALUE)
            {
                // only replacements, write them in place
                for (Object edit : edits)
                {
                    Block editBlock = (Block) edit;
                    // A replacement past the end of the file grows it first, so the write lands at
                    // the block's start.
                    long end = editBlock.getEnd() + 1;
                    if (writeFile.length() < end)
                    {
                        writeFile.setLength(end);
                    }

                    writeFile.seek(editBlock.getStart());

                    writeFile.write(((ReplaceBlock) editBlock).data);

                    // Cancelling stops after the current block.
                    if (cancelled.get())
                    {
                        break;
                    }
                }
            }
            else
            {
                for (Object edit : edits)
                {
                    Block editBlock = (Block) edit;

                    if (editBlock instanceof ReplaceBlock)
                    {
                        // Only the bytes of replaces before the shifted tail are written here. The
                        // rewrite below reads the rest through read() together with the shifted
                        // data.
                        if (editBlock.getStart() < pos)
                        {
                            writeFile.seek(editBlock.getStart());
                            writeFile.write(((ReplaceBlock) editBlock).data, 0,
                                    (int) Math.min(editBlock.getLength(), pos - editBlock.getStart()));

                            if (cancelled.get())
                            {
                                return;
                            }
                        }
                    }
                }

                // When the edits move bytes both ways, either order of rewriting in place would
                // overwrite original bytes that read() still needs, so a whole copy is written
                // and copied over the file.
                if (inserts && removes)
                {
                    saveViaTempFile(this.file);
                }
                else if (writeFile.length() < getLength())
                {
                    // The content grew, so writeFile() copies from the end toward 'pos': data
                    // shifted right is read from lower file offsets that have not been overwritten
                    // yet.
                    writeFile(pos, this.file, false, true);
                }
                else
                {
                    // The content did not grow, so the copy runs forward: data shifted left comes
                    // from higher file offsets, which are read before the write reaches them.
                    writeFile(pos, this.file, false, false);
                }

                if (cancelled.get())
                    return;
            }

            // When a temporary copy was edited, the result is copied back over the real file.
            if (originalFile != null)
            {
                RootHelper root = RootHelper.getInstance();
                root.copy(context, file.getAbsolutePath(), originalFile.getAbsolutePath());
            }

            // The file now holds the edited content, so the edits are dropped; lastPosition
            // already matches the new length, because writeFile() set the file to it.
            edits.clear();

            // reset buffer
            // read current buffer
            RandomAccessFile readFile = openFile();

            // The cached window still holds the old content, so it is reloaded from the saved
            // file.
            readFile.seek(bufferOffset);

            readFile.read(buffer);

        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new ChooserException(context.getString(R.string.io_error) + " : " + e.getMessage());
        }
        finally
        {
            ByteUtils.closeQuietly(writeFile);
            restorePermissions();
        }
    }

    /**
     * Write the edited content to the given file, directly if it can be made writable,
     * otherwise through a temporary file.
     *
     * @param saveFile
     * @throws ChooserException
     */
    public void saveAs(File saveFile) throws ChooserException
    {
        cancelled.set(false);

        // The target is made writable if possible; this may create it or change its access mode.
        boolean directWriteSupported = ensureWritableFile(saveFile);

        if (!directWriteSupported)
        {
            // try with tmp file workaround
            saveViaTempFile(saveFile);
            return;
        }

        // Writes the whole view from position 0. The edits are kept, since the opened file itself
        // is unchanged.
        writeFile(0, saveFile, true, false);
    }

    /**
     * Get current file path
     */
    @Override
    public String getPath()
    {
        // Unlike getAbsolutePath(), this is the temporary copy's path when one is in use.
        return file.getPath();
    }

    @Override
    public void cancel()
    {
        cancelled.set(true);
    }

    /**
     * In pessimistic case we will read all file
     */
    public long indexOf(long start, byte[] bytes, boolean forward)
    {
        // Returns -1 for an empty pattern, a pattern at least as long as the content, or a start
        // that leaves no room for the pattern.
        long retVal = -1;
        long length = getLength();
        if (bytes.length == 0 ||
                bytes.length >= length ||
                start >= length ||
                start + bytes.length > length)
        {
            return retVal;
        }
        else
        {
            // Resetting here means a cancel issued before the call has no effect.
            cancelled.set(false);

            while (!cancelled.get())
            {
                for (int i = 0; i < bytes.length; i++)
                {
                    if (cancelled.get())
                        break;

                    // Each comparison maps the position through all edits via getByte().
                    byte b = getByte(start + i);
                    if (b == bytes[i])
                    {
                        if (i == bytes.length - 1)
                        {
                            return start;
                        }
                    }
                    else
                    {
                        break;
                    }
                }
                if (forward)
                {
                    // Forward search tries each start while the pattern still fits. Example:
                    // length 10, 3-byte pattern: starts 0 to 7 are tried, and 7 is the last
                    // because 7 + 3 is not below 10.
                    if (start + bytes.length < length)
                    {
                        start++;
                    }
                    else
                    {
                        break;
                    }
                }
                else
                {
                    // Backward search tries every start down to 0, then gives -1.
                    start--;
                    if (start < 0)
                    {
                        break;
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Max size will be increased
     */
    @Override
    public void insertBytes(long start, byte[] data)
    {
        // The block records the length before the insert, which popEdit() restores.
        AppendBlock appendBlock = new AppendBlock(start, data, lastPosition);
        edits.add(appendBlock);
        // An insert past the end first moves the end to just before the insert. Example:
        // lastPosition 9, 4 bytes at 15: lastPosition goes to 14, then to 18, and bytes 10 to 14
        // come from beyond the file.
        if (start > lastPosition)
        {
            lastPosition = start - 1;
        }
        lastPosition += appendBlock.getLength();
    }

    @Override
    public void removeRange(long start, long end)
    {
        RemoveBlock removeBlock = new RemoveBlock(start, end, lastPosition);
        edits.add(removeBlock);

        // The view shrinks by the block's length; popEdit() adds it back.
        lastPosition -= removeBlock.getLength();
    }

    /**
     * Index of the last byte of the edited view; -1 means empty. Every edit method updates it, and
     * setEdits() does not.
     */
    protected long lastPosition;

    private void addData(long position, byte[] data)
    {
        // Like the other edits, the block records the last position before the change, for
        // popEdit().
        edits.add(new ReplaceBlock(position, data, lastPosition));
    }

    public void copyFrom(PatchedFile patchedFile)
    {
        // Takes the other instance's edits and length but keeps this instance's own file and
        // window, so the two should refer to the same content.
        setEdits(new ArrayList(patchedFile.getEdits()));

        lastPosition = patchedFile.lastPosition;
    }

    public void exportGzip(File selectedFile) throws ChooserException
    {
        GZIPOutputStream os = null;

        // ensureWritableFile() may record originalPermissions, but nothing here restores them.
        if (!selectedFile.canWrite())
        {
            if (!ensureWritableFile(selectedFile))
            {
                throw new ChooserException(R.string.cant_save_file);
            }
        }

        try
        {
            os = new GZIPOutputStream(new FileOutputStream(selectedFile));

            // Records are written back to back in edit order, with no count of their own, so
            // load() reads until the stream is exhausted.
            for (Object edit : edits)
            {
                Block editBlock = (Block) edit;
                byte[] struct = editBlock.encode();
                os.write(struct, 0, struct.length);
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();

            throw new ChooserException(R.string.cant_save_file);
        }
        finally
        {
            ByteUtils.closeQuietly(os);
        }
    }

    public void load(File diffFile) throws ChooserException
    {
        ArrayList diffList = new ArrayList();

        // The cursor tracks the last position as each edit is replayed, from the file's own last
        // position, since the diff replaces any edits. Blocks that do not fit the length at that
        // point reject the whole diff.
        long cursor = file.length() - 1;

        Context context = HexApp_.getInstance();

        DataInputStream is = null;


        try
        {
            is = new DataInputStream(new GZIPInputStream(new FileInputStream(diffFile)));

            // Stops when the stream reports nothing more available; a header byte outside the
            // three known values rejects the diff.
            while (is.available() != 0)
            {
                byte header = is.readByte();

                switch (header)
                {
                    case -15:
                    {
                        AppendBlock appendBlock = AppendBlock.readAppend(is);

                        diffList.add(appendBlock);

                        // An insert past the end first moves the cursor to just before its start,
                        // in the same way insertBytes() does.
                        if (cursor < appendBlock.getStart())
                        {
                            // go to start of block
                            cursor += appendBlock.getStart() - 1 - cursor;
                        }

                        cursor += appendBlock.getLength();

                        break;
                    }
                    case -14:
                    {
                        RemoveBlock removeBlock = RemoveBlock.readRemove(is);

                        // A removal ending beyond the content at this point cannot apply. Example:
                        // 10-byte file, cursor 9: removing 5 to 12 is rejected because 9 < 12.
                        if (cursor < removeBlock.getEnd())
                        {
                            throw new ChooserException(context.getString(R.string.diff_format_error));
                        }
                        else
                        {
                            diffList.add(removeBlock);
                            cursor -= removeBlock.getLength();
                        }

                        break;
                    }

                case -13:
                {
                    ReplaceBlock replaceBlock = ReplaceBlock.readBlock(is);

                    if (replaceBlock.getEnd() > cursor)
                    {
                        // A replacement past the end grows the content to its last byte, as
                        // write() does.
                        cursor = replaceBlock.getEnd();
                    }

                    diffList.add(replaceBlock);
                    break;
                }

                default:
                    throw new ChooserException(context.getString(R.string.diff_format_error));
                }

                // A cursor below 0 would mean fewer than zero bytes, so the diff is rejected.
                if (cursor < 0)
                {
                    new Exception().printStackTrace();

                    throw new ChooserException(context.getString(R.string.diff_format_error));
                }
            }

            // fill in
            edits.clear();
            // The current edits are replaced only after the whole diff was read, so a rejected
            // diff leaves them untouched.
            edits.addAll(diffList);

            lastPosition = cursor;
        }
        catch (IOException e)
        {
            throw new ChooserException(e.getMessage(), e);
        }
        finally
        {
            ByteUtils.closeQuietly(is);
        }
    }

    public boolean isModified()
    {
        return edits.size() != 0;
    }

    public void setListener(ProgressListener listener)
    {
        this.progressListener = listener;
    }

    public ArrayList getEdits()
    {
        // Returns the list itself, not a copy, so a caller's changes act on this instance's edits.
        return edits;
    }

    public void setEdits(ArrayList edits)
    {
        // lastPosition is left as is; callers set it to match, as copyFrom() does.
        this.edits = edits;
    }

    /**
     * Restore original permissions prior to write
     *
     * @throws ChooserException
     * @see {@link #ensureWritable()}
     */
    private void restorePermissions() throws ChooserException
    {
        // When a temporary copy is in use, the recorded permissions are applied to the real file,
        // not the copy.
        if (originalFile != null)
        {
            restoreAccess(originalFile);
        }
        else
        {
            restoreAccess(file);
        }
    }


    /**
     * Write the edited content from start to the given file.
     * <p/>
     * writeEnd - write from end of file to start
     */
    private void writeFile(long start, File outFile, boolean createNew, boolean writeEnd) throws ChooserException
    {
        if (progressListener != null)
        {
            progressListener.onProgress(0);
        }

        HexApp app = HexApp_.getInstance();

        // createNewFile() leaves an existing file in place; its length is set to the content
        // length at the end, which cuts off anything longer.
        if (createNew)
        {
            try
            {
                outFile.createNewFile();
            }
            catch (IOException ignore)
            {
                // Creating the file failed, so creation is retried through RootHelper.
                try
                {
                    RootHelper root = RootHelper.getInstance();
                    root.createNewFile(app, outFile.getCanonicalPath());
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                    throw new ChooserException(e);
                }
            }
        }

        // copy file
        RandomAccessFile output = null;
        try
        {
            output = new RandomAccessFile(outFile, "rw");

            // Content is copied in chunks of up to 2 MiB.
            final int BUF_SIZE = 2048 * 1024;

            if (writeEnd)
            {
                // Copies from the last chunk toward 'start'. Example: 5 MiB content from 0: chunks
                // at 3 MiB, then 1 MiB, then the first is cut to 1 MiB at 0, after which the loop
                // ends.
                long position = getLength() - BUF_SIZE;
                int fileByteLength = BUF_SIZE;

                long total = (getLength() - start) / 100;
                long current = 0;

                if (total <= 0)
                {
                    total = 1;
                }

                while (true)
                {
                    // The last chunk is shortened so nothing before 'start' is rewritten.
                    if (position < start)
                    {
                        fileByteLength -= start - position;
                        position = start;
                    }

                    byte[] data = new byte[fileByteLength];

                    for (int iter = 0; iter < fileByteLength; )
                    {
                        // read() may stop at an edit boundary, so it is called until the chunk is
                        // full.
                        byte[] tmp = read(iter + position, fileByteLength - iter);

                        if (tmp == null)
                        {
                            break;
                        }
                        System.arraycopy(tmp, 0, data, iter, tmp.length);
                        iter += tmp.length;
                    }


                    output.seek(position);
                    output.write(data);
                    // Moves to the next chunk down; the next chunk is clipped to 'start' if it
                    // would cross it.
                    position -= fileByteLength;

                    if (progressListener != null)
                    {
                        // total is bytes per percent, and each chunk counts as a full 2 MiB.
                        current += BUF_SIZE;
                        progressListener.onProgress((int) (current / total));
                    }

                    // Stops once the chunk just written began at 'start'.
                    if (cancelled.get() ||
                            position + fileByteLength <= start)
                    {
                        break;
                    }
                }
            }

            else
            {
                long total = (getLength() - start) / 100;
                long current = 0;

                if (total <= 0)
                {
                    total = 1;
                }

                while (start < getLength())
                {
                    // Each call may return less than 2 MiB; the position moves by what was
                    // actually returned.
                    byte[] data = read(start, BUF_SIZE);

                    if (data == null)
                    {
                        break;
                    }

                    output.seek(start);
                    output.write(data);

                    start += data.length;

                    if (progressListener != null)
                    {
                        current += BUF_SIZE;
                        progressListener.onProgress((int) (current / total));
                    }

                    if (cancelled.get())
                        break;
                }
            }
            // Trims a longer output to the content length, as when the edits made it shorter.
            if (output.length() != getLength())
            {
                output.setLength(getLength());
            }
        }
        catch (IOException e)
        {
            throw new ChooserException(e.getMessage());
        }
        finally
        {
            // 100 is reported even after a failure or a cancel.
            if (progressListener != null)
            {
                progressListener.onProgress(100);
            }

            ByteUtils.closeQuietly(output);
        }
    }

    private String getTempPath(File file)
    {
        Context context = HexApp_.getInstance();

        String preferredDir = null;

        // The external cache is considered only when external storage is writable and the
        // directory exists.
        StorageState ext = new StorageState();
        if (ext.isExternalWritable())
        {
            File tmp = context.getExternalCacheDir();
            if (tmp != null && tmp.exists())
            {
                preferredDir = tmp.getAbsolutePath();
            }
        }

        // canWrite() is false for a file that does not exist, so the external cache is kept only
        // when its 'tmp_' file already exists there and is writable; otherwise the internal cache
        // is used.
        if (TextUtils.isEmpty(preferredDir) || !new File(preferredDir + "/tmp_" + file.getName()).canWrite())
        {
            preferredDir = context.getCacheDir().getAbsolutePath();
        }

        // The name depends only on the file's name, so files with the same name share the same
        // temporary path.
        return preferredDir + "/tmp_" + file.getName();
    }

    /**
     * Saves the file by creating a temporary copy and then using {@link RootHelper} to copy it to
     * the original file's location.
     *
     * @param saveFile
     * @throws ChooserException
     * @see {@link #setListener(ProgressListener)}
     */
    private void saveViaTempFile(File saveFile) throws ChooserException
    {
        RootHelper root = RootHelper.getInstance();
        Context context = HexApp_.getInstance();

        try
        {
            // The mount is checked, not changed: this route never remounts.
            FileMountInfo mi = root.getMountPoint(context, saveFile.getAbsolutePath());

            // The temp-file route only works if the target's mount is already read-write.
            // Otherwise nothing is written and saving fails.
            if (mi.isRw())
            {
                Log.d(TAG, "Using TMP file workaround");

                String tmpPath = getTempPath(saveFile);
                File tmpFile = new File(tmpPath);
                // The whole view is written to the temporary file, then copied over the target.
                writeFile(0, tmpFile, true, false);

                try
                {
                    root.copy(context, tmpPath, saveFile.getAbsolutePath());
                }
                catch (IOException e)
                {
                    throw new ChooserException(e.getMessage());
                }
                finally
                {
                    // The temporary file is deleted whether or not the copy succeeded.
                    tmpFile.delete();
                }
            }
            else
            {
                throw new ChooserException(context.getString(R.string.cant_save_file) + " : " + saveFile.getAbsolutePath());
            }
        }
        catch (IOException e)
        {
            HexApp_.getInstance().trackException(e);

            throw new ChooserException(context.getString(R.string.cant_save_file) + " : " + saveFile.getAbsolutePath());
        }
    }

    /**
     * Makes sure that the file exists and is writable; if not, uses {@link RootHelper} to remount
     * the file's mount point to RW and change the file's access mode to 0666.
     *
     * @param file
     * @return whether the file is both writable and exists
     * @see {@link #restoreAccess(File)}
     */
    private boolean ensureWritableFile(File file)
    {
        try
        {
            // Opening in read-write mode creates a missing file, so success may leave a new empty
            // file.
            RandomAccessFile raf = new RandomAccessFile(file, "rw");
            raf.close();
            return true;
        }
        catch (Exception e)
        {
            HexApp app = HexApp_.getInstance();

            try
            {
                RootHelper root = RootHelper.getInstance();

                // Unlike ensureWritable(), the mount state is not recorded, so restoreAccess()
                // will not remount it afterwards.
                FileMountInfo mi = root.getMountPoint(app, file.getAbsolutePath());
                if (!mi.isRw())
                {
                    FileMountInfo rwMount = mi.copy();
                    rwMount.setRw(true);
                    root.remount(app, rwMount);
                }
                if (!file.exists())
                {
                    root.createNewFile(app, file);
                }
                // Only the permissions are stored, in the same field ensureWritable() uses.
                originalPermissions = root.getOctalFileAccess(app, file.getAbsolutePath());
                root.setOctalFileAccess(app, file.getAbsolutePath(), "666");
                // Reports writable only if the changes above actually took effect.
                return file.canWrite();
            }
            catch (IOException ignore)
            {
                return false;
            }
        }
    }

    /**
     * Restore original access mode and mount point RO state
     *
     * @param file
     * @throws ChooserException
     */
    private void restoreAccess(File file) throws ChooserException
    {
        HexApp app = HexApp_.getInstance();

        try
        {
            RootHelper root = RootHelper.getInstance();

            // Each restore happens at most once, because the recorded value is cleared afterwards.
            if (originalPermissions != null)
            {
                root.setOctalFileAccess(app, file.getAbsolutePath(), originalPermissions);
                originalPermissions = null;
            }
            if (originalMount != null)
            {
                root.remount(app, originalMount);
                originalMount = null;
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new ChooserException(e);
        }
    }
}
