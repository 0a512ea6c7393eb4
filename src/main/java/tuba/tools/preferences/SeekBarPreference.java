/*
 * Shows an integer setting as a slider inside a preference dialog. The range and default come from
 * XML attributes, and the dialog opens at the persisted value. Moving the slider updates a working
 * value and its label, and only a positive close stores that value and notifies listeners. The
 * summary text doubles as a format pattern for the stored number.
 */
package tuba.tools.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import tuba.tools.hexfull.R;

public final class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

    private final int minValue;
    private final int maxValue;
    private final int defaultValue;

    private int currentValue;

    private SeekBar seekBar;

    private TextView currentValueView;

    public SeekBarPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Min and max are read from the app's own attribute namespace and the default from the
        // android one; missing attributes give 0, 100 and 50.
        minValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/tuba.tools", "minValue", 0);
        maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/tuba.tools", "maxValue", 100);
        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 50);
    }

    @Override
    protected View onCreateDialogView() {
        // The working value is reloaded on each open, so a slider that was moved and then
        // cancelled starts again from the stored value.
        currentValue = getPersistedInt(defaultValue);

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = layoutInflater.inflate(R.layout.dialog_slider, null);

        ((TextView) dialogView.findViewById(R.id.min_value)).setText(Integer.toString(minValue));
        ((TextView) dialogView.findViewById(R.id.max_value)).setText(Integer.toString(maxValue));

        seekBar = (SeekBar) dialogView.findViewById(R.id.seek_bar);
        // The bar only counts from 0, so it is shifted by minValue: with a range of 10 to 60 and a
        // stored 35, the bar gets a max of 50 and progress 25.
        seekBar.setMax(maxValue - minValue);
        seekBar.setProgress(currentValue - minValue);
        seekBar.setOnSeekBarChangeListener(this);

        currentValueView = (TextView) dialogView.findViewById(R.id.current_value);
        currentValueView.setText(Integer.toString(currentValue));

        return dialogView;
    }

    @Override
    protected void onDialogClosed(final boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            if (shouldPersist()) {
                // shouldPersist is checked so a preference with no storage or key keeps nothing,
                // though listeners are still notified.
                persistInt(currentValue);
            }
            notifyChanged();
        }
    }

    @Override
    public CharSequence getSummary() {
        // The summary must hold one integer format specifier: "%d bytes" with a stored 35 becomes
        // "35 bytes". It always shows the persisted value, not an unsaved slider position.
        return String.format(super.getSummary().toString(), getPersistedInt(defaultValue));
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Progress 40 on a range starting at 10 gives 50; this runs only after onCreateDialogView
        // has set up the label.
        currentValue = minValue + progress;
        currentValueView.setText(Integer.toString(currentValue));
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
