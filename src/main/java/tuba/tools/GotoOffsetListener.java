/*
 * Search callback that reads the entered bytes as a target offset and jumps the current table
 * there, or shows a size-limit toast when the offset lies past the file's end.
 */
package tuba.tools;

import android.widget.Toast;

import java.math.BigInteger;

import tuba.tools.block.EmptyBlock;
import tuba.tools.block.PatchedFile;
import tuba.tools.hexfull.R;
import tuba.tools.ui.SearchCallback;

class GotoOffsetListener implements SearchCallback {
    final PatchedFile patchedFile;
    final HexTableActivity activity;

    GotoOffsetListener(HexTableActivity activity, PatchedFile patchedFile) {
        this.activity = activity;
        this.patchedFile = patchedFile;
    }

    @Override
    public void onSearch(byte[] bytes, byte[] replacement, boolean backward, boolean all) {
        // Bytes are read big-endian as an unsigned number, so {0x01, 0x00} gives offset 256;
        // longValue keeps only the low 64 bits.
        long offset = new BigInteger(1, bytes).longValue();
        // An offset equal to the length is accepted.
        if (offset > patchedFile.getLength()) {
            Toast.makeText(activity, String.format(activity.getString(R.string.file_size_limit), patchedFile.getLength()), Toast.LENGTH_SHORT).show();
            return;
        }
        activity.getCurrentFragment().getTable().setMarkedSection(new EmptyBlock(offset, offset));
        activity.getCurrentFragment().getTable().seekTo(offset);
    }
}
