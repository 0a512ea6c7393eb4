/*
 * Concrete HexEditorFragment that inflates hex_table_fragment when the parent supplies no view,
 * then, once the view exists, looks up every widget field, attaches click and text listeners and
 * calls initViews. contentView_ is the view all lookups run against, and it is set only from
 * onCreateView to onDestroyView. showError is rerouted through a main-looper Handler so it can be
 * called from any thread.
 */
package tuba.tools.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import tuba.tools.hexfull.R;
import tuba.tools.ui.HexTable;
import tuba.tools.ui.HexView;

public final class HexTableFragment_
        extends HexEditorFragment
        implements HasViews, OnViewChangedListener {


    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread creates
     * the fragment.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers this fragment with onViewChangedNotifier_ only while that notifier is
        // current; the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups outside that window
        // find nothing.
        return ((contentView_ == null) ? null : contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins; hex_table_fragment is inflated only when the parent returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.hex_table_fragment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the parent's teardown, so later lookups return null instead of reaching a
        // detached view.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged after the parent's onViewCreated, when contentView_ is already set,
        // so the lookups can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static HexTableFragmentBuilder builder() {
        return new HexTableFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews finder) {
        byteOrderGroup = ((RadioGroup) finder.findViewById(R.id.endian_mode_selector));
        twoByteButton = ((RadioButton) finder.findViewById(R.id.button_short));
        startMarkField = ((EditText) finder.findViewById(R.id.select_from));
        selectionBar = finder.findViewById(R.id.selection_basement);
        editField = ((EditText) finder.findViewById(R.id.edit_edit));
        decimalModeButton = ((RadioButton) finder.findViewById(R.id.button_dec));
        hexTable = ((HexTable) finder.findViewById(R.id.hex_table));
        byteLengthGroup = ((RadioGroup) finder.findViewById(R.id.capacity_mode_selector));
        hexModeButton = ((RadioButton) finder.findViewById(R.id.button_hex));
        hexView = ((HexView) finder.findViewById(R.id.hex_view));
        offsetField = ((EditText) finder.findViewById(R.id.address_text_view));
        slidePanel = finder.findViewById(R.id.edit_block);
        endMarkField = ((EditText) finder.findViewById(R.id.select_to));
        fourByteButton = ((RadioButton) finder.findViewById(R.id.button_int));
        prevByteButton = ((ImageView) finder.findViewById(R.id.backByteButton));
        oneByteButton = ((RadioButton) finder.findViewById(R.id.button_byte));
        textModeButton = ((RadioButton) finder.findViewById(R.id.button_ascii));
        hidePanelButton = finder.findViewById(R.id.wrap_button);
        editModeGroup = ((RadioGroup) finder.findViewById(R.id.edit_mode_selector));
        nextByteButton = ((ImageView) finder.findViewById(R.id.forwardByteButton));
        littleEndianButton = ((RadioButton) finder.findViewById(R.id.button_le));
        bigEndianButton = ((RadioButton) finder.findViewById(R.id.button_be));
        pager = ((ViewPager) finder.findViewById(R.id.pager));
        // A field stays null if its id is missing from the layout; listeners are attached only to
        // views that were found.
        if (hidePanelButton!= null) {
            hidePanelButton.setOnClickListener(new WrapClickListener(this));
        }
        if (prevByteButton!= null) {
            prevByteButton.setOnClickListener(new BackByteClickListener(this));
        }
        if (nextByteButton!= null) {
            nextByteButton.setOnClickListener(new ForwardByteClickListener(this));
        }
        // edit_edit is looked up a second time as a TextView, so EditFieldWatcher gets the same
        // widget as editField.
        TextView textView = ((TextView) finder.findViewById(R.id.edit_edit));
        if (textView!= null) {
            textView.addTextChangedListener(new EditFieldWatcher(this, textView));
        }
        // Called last, after every field is assigned and the listeners are attached, so it can
        // rely on them.
        initViews();
    }

    @Override
    public void showError(final String txt) {
        // Returns at once; the message is shown later on the main thread by PostMessageRunnable.
        PostMessageRunnable postMessageRunnable_ = new PostMessageRunnable(this, txt);
        handler_.post(postMessageRunnable_);
    }

    // runs the inherited showError on the main thread
    void superShowError(final String txt) {
        super.showError(txt);
    }
}
