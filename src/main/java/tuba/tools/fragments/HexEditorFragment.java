/*
 * Shows one file's bytes in a hex table, with a slide-up panel for editing one value at a time and
 * two fields for setting a marked range. A tap on a byte sets offset and calls showPanel and
 * refreshEditor. refreshEditor reads byteLength bytes from the table's provider and shows them as
 * hex, decimal or text. Typing, the arrow buttons and hiding the panel call commitEdit, which
 * parses the text back into bytes and writes them at offset. Edit mode, byte length and byte order
 * are static fields that both of these methods read. initViews uses every view field, so those
 * fields must be set before it is called.
 */
package tuba.tools.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import tuba.tools.block.EmptyBlock;
import tuba.tools.block.PatchedFile;
import tuba.tools.block.ProviderManager;
import tuba.tools.filechooser.ByteUtils;
import tuba.tools.filechooser.ChooserException;
import tuba.tools.hexfull.R;
import tuba.tools.ui.HexKeyListener;
import tuba.tools.ui.HexTable;
import tuba.tools.ui.HexView;

public class HexEditorFragment extends Fragment implements View.OnLongClickListener {
    /**
     * Start of the value shown in the edit panel. ByteClickHandler sets it, the arrow buttons and
     * typing move it by byteLength, and the scroll listeners read it.
     */
    long offset;

    HexView hexView;
    HexTable hexTable;

    EditText offsetField;
    EditText editField;

    View slidePanel;
    ViewPager pager;

    RadioGroup byteOrderGroup;
    RadioGroup editModeGroup;
    RadioGroup byteLengthGroup;

    RadioButton bigEndianButton;
    RadioButton littleEndianButton;

    RadioButton hexModeButton;
    RadioButton decimalModeButton;
    RadioButton textModeButton;

    RadioButton oneByteButton;
    RadioButton twoByteButton;
    RadioButton fourByteButton;

    EditText startMarkField;
    EditText endMarkField;

    ImageView prevByteButton;
    ImageView nextByteButton;

    View selectionBar;
    View hidePanelButton;

    /**
     * 1 is hex, 2 is decimal and 3 is text; any other value makes refreshEditor and commitEdit
     * throw. Because the field is static, the choice carries over to new instances.
     */
    static int editMode = 1;
    /**
     * Bytes per edited value; initViews has a radio button for 1, 2 and 4.
     */
    static int byteLength = 1;
    /**
     * 0 is big-endian and 1 is little-endian. With 1, the bytes are reversed after reading and
     * again before writing.
     */
    static int byteOrder = 0;

    /**
     * Maximum character count of the edit field for the current mode. refreshEditor sets it and
     * onEditTextChanged compares against it.
     */
    int editLength;

    /**
     * Provider loaded by initViews and used by long click, search and replace. refreshEditor and
     * commitEdit use the table's provider instead.
     */
    transient PatchedFile dataProvider;

    /**
     * Non-null while the long-click action mode runs; byte taps and further long clicks are
     * ignored while it is set.
     */
    transient ActionMode actionMode;

    public HexEditorFragment() {
    }

    TextWatcher endFieldWatcher = new EndFieldWatcher(this);

    /**
     * Records whether endFieldWatcher is attached, so it is never added twice and never removed
     * when absent.
     */
    boolean watchingEndField = false;

    TextWatcher startFieldWatcher = new StartFieldWatcher(this);

    boolean watchingStartField = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so offset, dataProvider and actionMode
        // survive them.
        setRetainInstance(true);
    }

    /**
     * Each change is committed with an undo entry. Once typing fills the text to editLength with
     * the caret at its end, the editor moves on to the next value; setText leaves the caret at 0,
     * so refreshEditor's own text does not move it on.
     */
    void onEditTextChanged(TextView view, CharSequence s) {
        // When commitEdit returns false, the offset does not move and the table is not redrawn.
        if (commitEdit(true)) {
            getTable().invalidate();
            if (s.length() >= editLength && view.getSelectionEnd() == s.length()) {
                // Moves on by one value width, e.g. from 0x10 to 0x12 with two-byte values.
                offset += byteLength;
                refreshEditor();
                getTable().invalidate();
            }
        }
    }

    public void initViews() {
        // The panel starts hidden; showPanel brings it up on the first byte tap.
        slidePanel.setVisibility(View.GONE);

        pager.setAdapter(new TabPagerAdapter(this));

        editField.setOnFocusChangeListener(new FocusKeyboardListener(this));

        // The radio buttons are set from the static settings before the group listeners are
        // attached below, so these setChecked calls do not reach those listeners.
        switch (byteOrder) {
            case 1:
                littleEndianButton.setChecked(true);
                break;
            case 0:
                bigEndianButton.setChecked(true);
                break;
        }

        switch (editMode) {
            case 1:
                hexModeButton.setChecked(true);
                break;
            case 2:
                decimalModeButton.setChecked(true);
                break;

            case 3:
                textModeButton.setChecked(true);
                break;
        }

        switch (byteLength) {
            case 1:
                oneByteButton.setChecked(true);
                break;
            case 2:
                twoByteButton.setChecked(true);
                break;
            case 4:
                fourByteButton.setChecked(true);
                break;
        }

        byteOrderGroup.setOnCheckedChangeListener(new EndianCheckedListener(this));

        editModeGroup.setOnCheckedChangeListener(new EditModeCheckedListener(this));

        byteLengthGroup.setOnCheckedChangeListener(new UnitSizeCheckedListener(this));

        // The provider and the table listeners are set up only when the arguments carry a
        // non-empty file name.
        if (getArguments() != null && !TextUtils.isEmpty(getArguments().getString("TableFragment.file_name"))) {
            String name = getArguments().getString("TableFragment.file_name");

            Log.d("TableFragment", ">>>>>>>> Set provider name : " + name);

            try {
                // On IOException or ChooserException a toast is shown, and this call gives the
                // table no provider.
                dataProvider = ProviderManager.getInstance().getProvider(name);

            } catch (IOException ioe) {
                Toast.makeText(getActivity(), getString(R.string.io_error), Toast.LENGTH_LONG).show();
            } catch (ChooserException e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

            Log.d("TableFragment", ">>>>>>>> Provider : " + dataProvider);

            if (dataProvider != null) {
                hexTable.setProvider(dataProvider);
            }

            // Taps and long clicks are wired even when loading failed. ByteClickHandler checks the
            // table's provider and onLongClick checks dataProvider.
            hexTable.setOnByteClickListener(new ByteClickHandler(this));

            hexTable.setOnLongClickListener(this);

            // Re-centres the edited offset after every layout pass while the panel is visible.
            hexTable.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutScrollListener(this));

            initMarkFields();

        }
    }

    void showPanel() {
        // Animates only when the panel is not already visible, so repeated taps just refresh the
        // editor.
        if (slidePanel.getVisibility() != View.VISIBLE) {
            Animation slideUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);

            // The scroll is made when the slide-up animation ends, not here.
            slideUp.setAnimationListener(new SlideAnimationListener(this));
            slidePanel.startAnimation(slideUp);
            slidePanel.setVisibility(View.VISIBLE);
        }
    }

    void hidePanel() {
        // Hides only if the panel is shown and the current text commits. If it fails, the panel
        // stays open so the error on the edit field remains visible.
        if (slidePanel.getVisibility() == View.VISIBLE &&  commitEdit(false)) {
            Animation slideDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);

            slidePanel.startAnimation(slideDown);
            slidePanel.setVisibility(View.GONE);

            // Closes the soft keyboard opened for the edit field.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(slidePanel.getWindowToken(), 0);
        }

        // Runs even when the commit failed and the panel stays open, so the table's edit highlight
        // is cleared either way.
        hexTable.clearEditSelection();
        hexTable.invalidate();
    }

    void onButtonClick(View v) {
        // The current value is written before moving. If it does not fit byteLength bytes, offset
        // stays put and the error stays on the field.
        if (commitEdit(false)) {
            int id = v.getId();

            if (id == R.id.backByteButton) {
                offset -= byteLength;
            } else if (id == R.id.forwardByteButton) {
                offset += byteLength;
            }

            refreshEditor();

            // Keeps the newly selected value in view above the panel.
            scrollToOffset(offset);
        }
    }

    void refreshEditor() {
        // Uses the table's provider, which can differ from the dataProvider field; nothing happens
        // when the table has none.
        PatchedFile dataProvider = (PatchedFile) getTable().getProvider();

        if (dataProvider != null) {
            String offsetStr = ByteUtils.toHexPadded(offset, 4);

            offsetField.setText(offsetStr);

            String str = "";

            byte[] bytes = dataProvider.read(offset, byteLength);

            // 읽은 값이 없으면 0 바이트를 삽입한 뒤 다시 읽음
            if (bytes == null) {
                // When read returns null, byteLength zero bytes are inserted into the data at
                // offset and read back, so the editor always has a value to show.
                dataProvider.insertBytes(offset, new byte[byteLength]);

                bytes = dataProvider.read(offset, byteLength);
            }

            // read() stops at the bounds of an edit, so the value is read on from there until it is
            // whole or the data ends.
            while (bytes.length < byteLength && offset + bytes.length < dataProvider.getLength()) {
                // Example: byteLength 4 where the first read stops after 2 bytes. This read asks
                // for 2 more at offset + 2, and the two arrays are joined into 4 bytes.
                byte[] rest = dataProvider.read(offset + bytes.length, byteLength - bytes.length);
                byte[] whole = ByteUtils.padBytes(bytes, bytes.length + rest.length, true);
                System.arraycopy(rest, 0, whole, bytes.length, rest.length);
                bytes = whole;
            }

            // Reversed for little-endian so the text is built from the bytes in reverse order.
            // commitEdit reverses them back before writing.
            if (byteOrder == 1) {
                ByteUtils.reverseBytes(bytes);
            }

            // Highlights the value in the table with an inclusive end: offset 0x10 with 4 bytes
            // marks 0x10 to 0x13.
            getTable().setEditSelection(new EmptyBlock(offset, offset + byteLength - 1));

            switch (editMode) {
                case 1:
                    // Two hex digits per byte, e.g. 8 characters for a 4-byte value.
                    editLength = byteLength * 2;

                    editField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    editField.setKeyListener(new HexKeyListener());
                    editField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editLength)});

                    str = ByteUtils.toHex(bytes);
                    break;

                case 2:
                    // Three characters per byte, e.g. 6 for a 2-byte value, which is enough for
                    // 65535.
                    editLength = byteLength * 3;

                    editField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editLength)});
                    editField.setInputType(InputType.TYPE_CLASS_NUMBER);

                    str = String.valueOf(ByteUtils.bytesToLong(bytes));
                    break;

                case 3:
                    editLength = byteLength * 3;

                        editField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editLength)});
                        editField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        editField.setKeyListener(new TextKeyListener(TextKeyListener.Capitalize.NONE, false));

                    // An all-zero value is shown as an empty field. Committing an empty field
                    // writes zeros again.
                    boolean isEmpty = true;

                    for (byte b : bytes) {
                        if (b != (byte) 0) {
                            isEmpty = false;
                            break;
                        }
                    }

                    if (isEmpty) {
                        str = "";
                    } else {
                        str = new String(bytes);
                    }
                    break;

                default:
                    throw new IllegalStateException("Unknown edit mode : " +  editMode);
            }

            editField.setText(str);

            // Selects the whole value, so the first key typed replaces it.
            editField.setSelection(0, str.length());

            // Back is enabled only when a whole value fits before offset. Next is disabled once
            // this value reaches the data end: length 100, byteLength 4 and offset 96 give 100 >=
            // 100.
            if (offset - byteLength >= 0 && offset != 0) {
                prevByteButton.setEnabled(true);

                if (offset + byteLength >= dataProvider.getLength()) {
                    nextByteButton.setEnabled(false);
                } else {
                    nextByteButton.setEnabled(true);
                }

                getTable().invalidate();
            } else {
                prevByteButton.setEnabled(false);
            }
        }
    }

    /**
     * Parses the edit field according to editMode, fits the bytes to byteLength and writes them at
     * offset, passing pushUndo on to write. It returns true only when it wrote something. It
     * returns false when the table has no provider, when the text needs more than byteLength
     * bytes, or when UTF-8 encoding fails.
     */
    private boolean commitEdit(boolean pushUndo) {
        PatchedFile dataProvider = (PatchedFile) getTable().getProvider();

        if (dataProvider != null) {
            String str = editField.getText().toString().trim();

            byte[] bytes = null;

            if (TextUtils.isEmpty(str)) {
                // 0 값으로 변경
                bytes = new byte[]{ 0 };
            } else {
                switch (editMode) {
                    case 1:
                        bytes = ByteUtils.hexToBytes(str);

                        break;
                    case 2:
                        // Leading zero bytes from longToBytes are dropped below, so only the
                        // significant bytes are checked against byteLength.
                        long l = Long.parseLong(str);

                        byte[] input = ByteUtils.longToBytes(l);

                        // 앞쪽의 0 바이트 제거
                        int pad = 0;

                        for (byte b : input) {
                            if (b != (byte) 0x00) {
                                break;
                            }

                            pad++;
                        }

                        bytes = new byte[input.length - pad];

                        System.arraycopy(input, pad, bytes, 0, input.length - pad);

                        break;
                    case 3:
                        try {
                            // Text is encoded as UTF-8, so one non-ASCII character can take
                            // several bytes and fail the length check.
                            bytes = str.getBytes("UTF8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();

                            return false;
                        }

                        break;
                    default:
                        throw new IllegalStateException("Unknown edit mode : " +  editMode);
                }
            }

            // Short input, including the single zero byte made from an empty field, is padded to
            // byteLength by padBytes. Longer input sets an error on the field and writes nothing.
            if (bytes.length < byteLength) {
                bytes = ByteUtils.padBytes(bytes, byteLength, false);
            } else if (bytes.length > byteLength) {
                editField.setError("Wrong byte length : " + bytes.length + ", need : " + byteLength);

                return false;
            }

            // Mirrors refreshEditor's reversal for little-endian values.
            if (byteOrder == 1) {
                ByteUtils.reverseBytes(bytes);
            }

            dataProvider.write(pushUndo, offset, bytes);

            return true;
        }

        return false;
    }

    void scrollToOffset(long offset) {
        // 선택 위치가 패널 위에 보이는 영역의 중앙에 오도록 스크롤
        int rowHeight = hexTable.getRowHeight();
        int rows = slidePanel.getHeight() / rowHeight;
        int columns = hexTable.getColumns();

        // Example: a 400 px panel with 40 px rows hides 10 rows. With 30 rows of 16 columns,
        // viewOffset is 16 * 20 / 2 = 160, so offset 500 seeks to 340. A result of 0 or less does
        // not scroll.
        long viewOffset = columns * (hexTable.getRows() - rows) / 2;

        long seekOffset = offset - viewOffset;

        if (seekOffset > 0) {
            hexTable.seekTo(seekOffset);
        }
    }

    @Override
    public void onPause() {
        // Ends any running action mode so it is not left open while the fragment is paused.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }

        super.onPause();
    }

    public String getFileName() {
        // Reads the same argument key as initViews; the arguments must be non-null.
        return getArguments().getString("TableFragment.file_name");
    }

    /**
     * Finds value starting from the table's data pointer, or beside an existing mark, and marks
     * the match. Example: a match at 0x40 for a 3-byte value marks 0x40 to 0x42. Returns that
     * inclusive block, or null when there is no provider, no match or no view, or when an error
     * toast was shown.
     */
    public EmptyBlock searchBytes(byte[] value, boolean forward) {
        if (dataProvider == null) {
            return null;
        }

        long offset = hexTable.getDataPointer();

        EmptyBlock block = hexTable.getMarkedSection();

        // With an existing mark, the search starts one byte after its start going forward, or one
        // before going backward, so searching again finds the next (or previous) match.
        if (block.getLength() != 0) {
            offset = block.getStart() + (forward ? 1 : -1) ;
        }

        PatchedFile newData = null;

        try {
            // The search runs on a new PatchedFile built from dataProvider, which the finally
            // block closes whether or not a match is found.
            newData = new PatchedFile(dataProvider);

            offset = newData.indexOf(offset, value, forward);

            if (offset >= 0 && getView() != null) {
                block = new EmptyBlock(offset, offset + value.length - 1);

                hexTable.setMarkedSection(block);

                return block;
            }

        } catch (IOException ioe) {
            showError(getString(R.string.io_error));
        } catch (ChooserException e) {
            showError(e.getMessage());
        } finally {
            if (newData != null) {
                newData.close();
            }
        }

        return null;
    }

    void showError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Finds find the same way searchBytes does, writes replace there in a new PatchedFile with
     * pushUndo true, and then copies that into dataProvider with copyFrom. Returns the block
     * covering replace without setting the table's mark, or null when nothing was replaced.
     */
    public EmptyBlock replaceBytes(byte[] find, byte[] replace, boolean forward) {
        if (dataProvider == null) {
            return null;
        }

        long offset = hexTable.getDataPointer();

        EmptyBlock block = hexTable.getMarkedSection();

        if (block.getLength() != 0) {
            offset = block.getStart() + (forward ? 1 : -1) ;
        }

        PatchedFile newData = null;

        try {
            newData = new PatchedFile(dataProvider);

            offset = newData.indexOf(offset, find, forward);

            if (offset >= 0 && getView() != null) {
                newData.write(true, offset, replace);

                dataProvider.copyFrom(newData);

                block = new EmptyBlock(offset, offset + replace.length - 1);

                return block;
            }

        } catch (IOException ioe) {
            Toast.makeText(getActivity(), getString(R.string.io_error), Toast.LENGTH_LONG).show();
        } catch (ChooserException e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            if (newData != null) {
                newData.close();
            }
        }

        return null;
    }

    /**
     * The flag prevents adding endFieldWatcher twice. Returns whether it was added.
     */
    boolean startWatchingEndField(EditText textField) {
        if (!watchingEndField) {
            textField.addTextChangedListener(endFieldWatcher);

            watchingEndField = true;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Counterpart of startWatchingEndField and returns whether a watcher was removed.
     * EndFieldFocusListener calls it before resetting the text, so the reset does not change the
     * mark.
     */
    final boolean stopWatchingEndField(EditText textField) {
        if (watchingEndField) {
            textField.removeTextChangedListener(endFieldWatcher);

            watchingEndField = false;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Same guard as for the end field, using watchingStartField.
     */
    final boolean startWatchingStartField(EditText textField) {
        if (!watchingStartField) {
            textField.addTextChangedListener(startFieldWatcher);

            watchingStartField = true;

            return true;
        } else {
            return false;
        }
    }

    final boolean stopWatchingStartField(EditText textField) {
        if (watchingStartField) {
            textField.removeTextChangedListener(startFieldWatcher);

            watchingStartField = false;

            return true;
        } else {
            return false;
        }
    }

    /**
     * Both mark fields accept up to 8 hex digits. Their focus listeners attach a watcher only
     * while the field is focused.
     */
    private void initMarkFields() {
        setupHexField(startMarkField);
        setupHexField(endMarkField);

        startMarkField.setOnFocusChangeListener(new StartFieldFocusListener(this));
        endMarkField.setOnFocusChangeListener(new EndFieldFocusListener(this));
    }

    private void setupHexField(EditText hexField) {
        hexField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        hexField.setKeyListener(new HexKeyListener());
        // Long click is turned off, so a long press does not open the text selection menu on these
        // fields.
        hexField.setLongClickable(false);
        hexField.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(8) });
    }

    /**
     * On a long press of the table, starts the action mode when none is running and a provider was
     * loaded, and hides the edit panel. Always returns true, so the long press is consumed even
     * when nothing starts.
     */
    @Override
    public boolean onLongClick(View v) {
        if (actionMode == null && dataProvider != null) {
            // We are not currently in edit mode, so start
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionModeCallback(this));

            // 편집모드에 들어갈 때 슬라이드 패널 감추기
            hideIfShown();
        }
        return true;
    }

    public HexTable getTable() {
        return hexTable;
    }

    /**
     * Returns true whenever the panel was visible at the call, whether or not hidePanel then
     * closed it.
     */
    public boolean hideIfShown() {
        if (slidePanel.getVisibility() == View.VISIBLE) {
            hidePanel();
            return true;
        }

        return false;
    }
}
