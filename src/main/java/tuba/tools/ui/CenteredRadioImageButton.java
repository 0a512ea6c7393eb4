/*
 * Radio button that hides the standard button graphic and draws one image, read from styled
 * attributes, centered over the view. onDraw lets RadioButton draw first, then gives the image the
 * view's current drawable state so state-dependent images follow checked or pressed. It scales the
 * image down, keeping its aspect ratio, only when the image is larger than the view.
 */
package tuba.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import tuba.tools.StyleAttrs;

public class CenteredRadioImageButton extends RadioButton {
    Drawable drawable;

    public CenteredRadioImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The attribute at index 1 of StyleAttrs.CompoundButton is read as the image to draw; the
        // TypedArray is recycled once it is read.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleAttrs.CompoundButton, 0, 0);
        drawable = typedArray.getDrawable(1);
        typedArray.recycle();

        // A transparent button drawable removes the standard radio circle, so only the centered
        // image shows.
        setButtonDrawable(android.R.color.transparent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (drawable != null) {
            drawable.setState(getDrawableState());

            int dw = drawable.getIntrinsicWidth();
            int dh = drawable.getIntrinsicHeight();

            int vw = getWidth();
            int vh = getHeight();

            // Scale down only if the drawable does not fit, then center it
            float scale;
            if (dw > vw || dh > vh) {
                // Example: a 96x48 image in a 64x64 view gives ratios 0.667 and 1.333; the smaller
                // one keeps both sides inside, giving 64x32.
                float wr = vw / (float) dw;
                float hr = vh / (float) dh;
                scale = Math.min(wr, hr);
            } else {
                scale = 1f;
            }
            // Adding 0.5 before the int cast rounds to the nearest pixel; in that example left is
            // 0 and top is (64 - 32) / 2 = 16.
            int left = (int) ((vw - dw * scale) * 0.5f + 0.5f);
            int top = (int) ((vh - dh * scale) * 0.5f + 0.5f);
            int right = (int) (left + dw * scale);
            int bottom = (int) (top + dh * scale);
            drawable.setBounds(left, top, right, bottom);
            drawable.draw(canvas);
        }
    }
}
