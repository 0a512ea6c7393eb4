/*
 * Hosts the byte table in a frame layout together with the overlay views drawn above it: two
 * selection markers, a position marker and a cursor. Callers pass pixel points, which become
 * layout margins that place those overlays. Both selection markers share one MarkerTouchListener,
 * which tells the table which marker is being dragged. Click listeners set on this view are passed
 * on to the table.
 */
package tuba.tools.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import tuba.tools.hexfull.R;

public class HexView extends FrameLayout {

    public static final String TAG = HexView.class.getName();

    /**
     * Package-private so MarkerTouchListener can set the table's drag mode and offset.
     */
    HexTable hexTable;
    private View leftMarker;
    private View rightMarker;
    private View cursor;

    @Override
    public void setOnClickListener(OnClickListener listener) {
        hexTable.setOnClickListener(listener);
    }

    public HexView(Context context) {

        this(context, null);
    }

    public HexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflates the layout into this frame; the lookups below depend on its ids.
        inflate(context, R.layout.hex_view, this);
        hexTable = (HexTable) findViewById(R.id.hex_table);
        // Gives the table a back-reference to this container.
        hexTable.setContainer(this);
        leftMarker = findViewById(R.id.left_marker);
        // One listener serves both markers and tells them apart by view id.
        MarkerTouchListener toucher = new MarkerTouchListener(this);
        leftMarker.setOnTouchListener(toucher);

        rightMarker = findViewById(R.id.right_marker);
        rightMarker.setOnTouchListener(toucher);

        cursor = findViewById(R.id.cursor);
        // Alpha 0x55 makes the blue cursor translucent over the table.
        cursor.setBackgroundColor(0x550000FF);
    }

    /**
     * Centers the marker horizontally on position.x with its top at position.y. If the layout
     * params are null, the marker is shown without being moved.
     */
    public void showPosMarker(Point position) {
        View posMarker = findViewById(R.id.pos_marker);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) posMarker.getLayoutParams();
        if (params != null) {
            params.topMargin = position.y;
            params.leftMargin = position.x - posMarker.getWidth() / 2;
        }
        posMarker.setVisibility(VISIBLE);
        posMarker.setLayoutParams(params);
        hexTable.invalidate();
    }

    public View getCursor() {
        return cursor;
    }

    public void hidePosMarker() {
        View posMarker = findViewById(R.id.pos_marker);
        posMarker.setVisibility(GONE);
    }

    /**
     * A null point hides that marker. The left marker's right edge sits at left.x and the right
     * marker's left edge at right.x, so the two frame the selection from outside.
     */
    public void setMarkers(Point left, Point right) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(metrics);

        if (left != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) leftMarker.getLayoutParams();
            leftMarker.setVisibility(VISIBLE);
            if (params != null) {
                params.topMargin = left.y;
                params.leftMargin = left.x - leftMarker.getWidth();
                leftMarker.setLayoutParams(params);
            }
        } else {
            leftMarker.setVisibility(GONE);
        }

        if (right != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rightMarker.getLayoutParams();
            rightMarker.setVisibility(VISIBLE);
            if (params != null) {
                params.topMargin = right.y;
                params.leftMargin = right.x;
                rightMarker.setLayoutParams(params);
            }
        } else {
            rightMarker.setVisibility(GONE);
        }
    }

    public void hideMarkers() {
        findViewById(R.id.left_marker).setVisibility(GONE);
        findViewById(R.id.right_marker).setVisibility(GONE);
    }
}
