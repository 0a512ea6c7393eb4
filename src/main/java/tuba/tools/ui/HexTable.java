/*
 * Custom view that draws bytes from a DiffProvider as a hex dump: an offset column, a grid of
 * two-digit hex cells with per-byte highlight colors, and a character column. computeLayout,
 * called from onMeasure and after zoom, turns the view size and column count into text size, cell
 * sizes and row count, which onDraw uses to render rows from dataPointer. onTouchEvent handles
 * pinch zoom and scrollbar grabs and passes single-pointer events to a GestureDetector whose
 * callbacks scroll, move selection ends, place paste or fill points and report byte clicks. Edits
 * go to the provider and return mode to 0.
 */
package tuba.tools.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.HashMap;

import tuba.tools.filechooser.ByteUtils;
import tuba.tools.block.DiffProvider;
import tuba.tools.block.EmptyBlock;

public class HexTable extends View implements GestureDetector.OnGestureListener {

    /**
     * Prefix for the SharedPreferences key holding the column count; the constructor and
     * setZoomColumns both use className + ".columns".
     */
    public static final String className = HexTable.class.getName();
    /**
     * Static, so bytes copied in one HexTable can be pasted from any other; null until the first
     * successful copySelection.
     */
    private static byte[] clipboard;
    private Paint headerPaint;
    private Paint valuePaint;
    private Paint zeroPaint;
    private Paint markPaint;
    private Paint scrollbarPaint;
    private Paint cursorPaint;
    private Paint pastePaint;
    private Paint gridPaint;
    private GestureDetector gestureDetector;
    /** Number of rows shown */
    private int rows;
    /** Number of columns shown */
    private int columns;
    /**
     * Width in pixels of one hex cell, set by computeLayout; cell n starts at firstColumnOffset +
     * n * columnWidth.
     */
    private int columnWidth;
    /**
     * Left edge of the first hex cell, leaving room for the offset header drawn at x 0.
     */
    private int firstColumnOffset;
    private int charWidth;
    private int halfCharWidth;
    /**
     * Added to a row's top to get the text baseline; positionAt also subtracts it from touch y, so
     * some callers add it back first.
     */
    private int baselineOffset;
    private int rowHeight;
    /**
     * Vertical scroll distance gathered in onScroll until it passes 25 pixels either way and one
     * row is scrolled.
     */
    private int scrollRemainder;
    /**
     * Absolute offset of the byte in the top-left cell; the cell at row r and column c shows
     * offset dataPointer + r * columns + c.
     */
    private long dataPointer;
    private ScrollAnimator flingRunnable;
    /**
     * Y of the finger while the scrollbar is dragged (touchMode 2), where onDraw draws the thick
     * grab line.
     */
    private float touchY;
    /**
     * Distance between the first two pointers at the last zoom step; 0 means no pinch baseline
     * yet, and ACTION_UP resets it to 0.
     */
    private float pinchDistance;
    /**
     * Absolute offset at which a paste (mode 4) or fill (mode 8) is inserted when the finger
     * lifts; a negative value skips the insert.
     */
    private long pasteAfter;
    /**
     * True when the insertion point was dragged over the character column instead of the hex
     * cells; it changes which cell the cursor is anchored to.
     */
    private boolean pasteInCharColumn;
    /**
     * Touch state: 0 idle, 1 pinching with two or more pointers, 2 dragging the scrollbar at the
     * right edge.
     */
    private int touchMode;
    /** Amount 'thin' strokes occupy */
    private int thinStrokeWidth;
    /** Amount 'thick' strokes occupy */
    private int thickStrokeWidth;
    /** Width of the touch area at the right edge that drags the scrollbar */
    private int scrollbarWidth;
    /**
     * Stored and restored in case of configuration-change
     */
    private int savedFlag;
    /**
     * Fill settings
     */
    private int fillDataSize;
    private byte fillValue;
    /**
     * Paints keyed by color, so onDraw can fill each cell's highlight without creating a Paint per
     * cell on every frame.
     */
    private HashMap paintCache = new HashMap();
    /**
     * Characters of the current row, filled during the cell loop and emptied after each row is
     * drawn.
     */
    private StringBuilder rowText = new StringBuilder();

    /** Interaction mode: 0 navigate, 1 move selection start, 2 move selection end, 4 paste, 8 fill */
    private int mode;

    /** Generic change-listener for scroll events */
    private OnIdChangedListener scrollListener;
    /** Generic change-listener for zoom-in/out events */
    private OnIndexChangedListener zoomListener;
    /** Generic item-click-listener for byte clicks */
    private OnItemClickListener byteClickListener;
    /** Generic item-select-listener for selections */
    private OnItemSelectedListener selectionChangeListener;

    /**
     * Shift applied to touch coordinates in extendSelection before they are mapped to a byte; null
     * means no shift.
     */
    private Point markerOffset;
    private DiffProvider provider;

    /**
     * Hosting view that shows the selection and paste markers; every use in this class checks it
     * for null, so the table draws without one.
     */
    private HexView container;

    /**
     * User selection; setters and drags update this object in place, except state restore, which
     * replaces it.
     */
    private EmptyBlock markedSection = new EmptyBlock();
    /**
     * Second range that is only highlighted; it is set and cleared from outside and never changed
     * by touch.
     */
    private EmptyBlock editSelection = new EmptyBlock();

    public HexTable(Context context) {
        this(context, null);
    }

    public HexTable(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HexTable(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The display metrics are read only for density, which scales the paste cursor stroke.
        WindowManager windowService = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowService.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        this.touchY = 0;

        this.pinchDistance = 0;
        this.touchMode = 0;

        gestureDetector = new GestureDetector(context, this);

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(Color.GREEN);
        valuePaint.setTypeface(Typeface.MONOSPACE);

        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setColor(Color.rgb(102, 0, 102));

        zeroPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        zeroPaint.setColor(Color.GRAY);
        zeroPaint.setTypeface(Typeface.MONOSPACE);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.GRAY);

        // The thin 8 dp stroke draws the scroll position cursor; the thick 32 dp one draws the
        // line shown while the scrollbar is grabbed.
        this.thinStrokeWidth = (int) ByteUtils.dpToPx(8, context);

        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorPaint.setColor(Color.GREEN);
        cursorPaint.setStrokeWidth(thinStrokeWidth);

        this.thickStrokeWidth = (int) ByteUtils.dpToPx(32, context);

        scrollbarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scrollbarPaint.setColor(Color.GREEN);
        scrollbarPaint.setStrokeWidth(thickStrokeWidth);

        this.scrollbarWidth = (int) ByteUtils.dpToPx(40, context);

        headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        headerPaint.setColor(Color.WHITE);
        headerPaint.setTypeface(Typeface.MONOSPACE);

        pastePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pastePaint.setColor(Color.GRAY);
        pastePaint.setStrokeWidth(5 * metrics.density);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The stored column count (default 8) goes through setColumns, so an out-of-range value is
        // clamped to 4..24.
        setColumns(preferences.getInt(className + ".columns", 8));
    }

    public OnIndexChangedListener getOnZoomListener() {
        return zoomListener;
    }

    public void setOnZoomListener(OnIndexChangedListener listener) {
        this.zoomListener = listener;
    }

    public OnItemSelectedListener getOnSelectionChangeListener() {
        return selectionChangeListener;
    }

    public void setOnSelectionChangeListener(OnItemSelectedListener listener) {
        this.selectionChangeListener = listener;
    }

    public OnIdChangedListener getOnScrollListener() {
        return scrollListener;
    }

    public void setOnScrollListener(OnIdChangedListener listener) {
        this.scrollListener = listener;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getFillDataSize() {
        return fillDataSize;
    }

    public void setFillDataSize(int fillDataSize) {
        this.fillDataSize = fillDataSize;
    }

    public byte getFillValue() {
        return fillValue;
    }

    public void setFillValue(byte fillValue) {
        this.fillValue = fillValue;
    }

    public long getDataPointer() {
        return dataPointer;
    }

    public void resetDataPointer() {
        this.dataPointer = 0;
    }

    public boolean hasMarkedSection() {
        return markedSection.getLength() != 0;
    }

    public EmptyBlock getMarkedSection() {
        return markedSection;
    }

    /**
     * Copies start and end into the existing block instead of keeping the argument, so a block
     * obtained from getMarkedSection keeps tracking the view.
     */
    public void setMarkedSection(EmptyBlock markedSection) {
        this.markedSection.setStart(markedSection.getStart());
        this.markedSection.setEnd(markedSection.getEnd());
    }

    public void setEditSelection(EmptyBlock selection) {
        editSelection.setStart(selection.getStart());
        editSelection.setEnd(selection.getEnd());
    }

    /**
     * Returns a cached paint for the given color, creating it on first use.
     */
    private Paint getCachedPaint(final int color) {
        // The int color is boxed as the key; on a miss an anti-aliased Paint of that color is
        // created and stored.
        Paint p = (Paint) paintCache.get(color);

        if (p == null) {
            p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(color);
            paintCache.put(color, p);
        }

        return p;
    }

    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
    public boolean hasCopiedData() {
        return clipboard != null;
    }

    /**
     * Copies the marked bytes into the shared clipboard, then clears the selection and mode;
     * returns false and changes nothing when no section is marked.
     */
    public boolean copySelection() {
        if (hasMarkedSection()) {
            // One clipboard slot per byte of the selection, with the length cast to int.
            clipboard = new byte[(int) markedSection.getLength()];
            for (int i = 0; i < markedSection.getLength(); i++) {
                clipboard[i] = provider.getByte(markedSection.getStart() + i);
            }
            mode = 0;
            clearSelection();
            invalidate();
            return true;
        }

        return false;
    }

    public void deleteSelection() {
        // The ends are ordered here, so removeRange gets the lower offset first even when start
        // lies after end.
        long start = markedSection.getStart() < markedSection.getEnd() ? markedSection.getStart() : markedSection.getEnd();
        long end = markedSection.getStart() < markedSection.getEnd() ? markedSection.getEnd() : markedSection.getStart();
        provider.removeRange(start, end);
        mode = 0;
        clearSelection();
        invalidate();
    }

    /**
     * Builds size copies of value, passes them to provider.insertBytes at start, then leaves fill
     * mode and clears the selection.
     */
    public void fillRange(long start, int size, byte value) {
        byte[] data = new byte[size];
        Arrays.fill(data, value);
        provider.insertBytes(start, data);
        mode = 0;
        clearSelection();
        invalidate();
    }

    /**
     * With an empty clipboard nothing is inserted, but the mode and selection are still reset.
     */
    public void pasteAt(long offset) {
        if (clipboard != null)
            provider.insertBytes(offset, clipboard);
        mode = 0;
        clearSelection();
        invalidate();
    }

    /**
     * Called from onMeasure and setZoomColumns; every size used by drawing and hit testing is set
     * here.
     */
    public void computeLayout(int width, int height) {
        // The width is split into units about one character wide. Each column takes about four: a
        // cell of two units plus a character, and one unit in the character column. The offset
        // area and margins take about nine. Integer division happens before the float conversion.
        // Example: 1080 px and 8 columns give 1080 / 41 = 26.
        float columnWidth = (width / (columns * 4 + 9));
        float textSize = 6;

        // Grows the text size by 1 from 6 until a "0" drawn with headerPaint is at least one unit
        // wide. The header keeps that size, and the value and zero paints get one size larger.
        while (true) {
            float testSize = textSize + 1;
            headerPaint.setTextSize(textSize);
            if (headerPaint.measureText("0") < columnWidth) {
                textSize = testSize;
            } else {
                valuePaint.setTextSize(testSize);
                zeroPaint.setTextSize(testSize);
                break;
            }
        }

        // charWidth is measured at the final header size, so it is at least one unit; the offset
        // area is 8.5 characters wide.
        this.charWidth = (int) headerPaint.measureText("0");
        this.firstColumnOffset = charWidth * 8 + (charWidth / 2);
        // Row height is the text size plus one plus one character width of spacing. Example: text
        // size 40 and charWidth 26 give 67.
        float exactRowHeight = textSize + 1 + charWidth;
        rowHeight = (int) exactRowHeight;
        // A cell spans two units plus one character. Example: unit 26 and charWidth 26 give 78 px.
        columnWidth = columnWidth * 2 + charWidth;
        this.columnWidth = (int) columnWidth;
        halfCharWidth = charWidth / 2;
        baselineOffset = charWidth * 2;
        // Rows are as many as fit below the first baseline; setRows caps them at 128.
        int rows = (height - baselineOffset) / rowHeight;
        setRows(rows);
    }

    public DiffProvider getProvider() {
        return provider;
    }

    public void setProvider(DiffProvider provider) {
        this.provider = provider;
        resetDataPointer();
        invalidate();
    }

    /**
     * Only an upper cap of 128 is applied; there is no lower bound.
     */
    public void setRows(int rows) {
        if (rows > 128) {
            this.rows = 128;
        } else {
            this.rows = rows;
        }
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    /**
     * Clamps to 4..24; pinch zoom steps by 4 inside this range.
     */
    public void setColumns(int columns) {
        if (columns > 24) {
            this.columns = 24;
        } else if (columns < 4) {
            this.columns = 4;
        } else {
            this.columns = columns;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        computeLayout(this.getMeasuredWidth(), this.getMeasuredHeight());
    }

    public void clearSelection() {
        if (container != null)
            container.hideMarkers();
        markedSection.reset();
        mode = 0;
    }

    public void clearEditSelection() {
        editSelection.reset();
    }

    /**
     * Moves one selection end to the byte under the touch: the end when rightSide is true, the
     * start otherwise.
     */
    private void extendSelection(float x, float y, boolean rightSide) {
        // On x the marker offset is added for the start and subtracted for the end; on y it is
        // always subtracted.
        if (markerOffset != null) {
            x = rightSide ? (x - markerOffset.x) : (x + markerOffset.x);
            y = y - markerOffset.y;
        }

        int position = positionAt(x, y);
        long absPosition = dataPointer + position;

        // The end only moves to a byte inside the data and not before the start. The start only
        // moves to a byte from 0 up to the end, so start stays at or before end.
        if (rightSide && absPosition != markedSection.getEnd()) {
            if (absPosition < provider.getLength() && absPosition >= markedSection.getStart()) {
                markedSection.setEnd(absPosition);
                // Dragging within two rows of the bottom or top scrolls by one row. Example: with
                // 20 rows and 8 columns, position 150 is row 18, which is at least 18, so the view
                // scrolls forward.
                if (position / columns >= rows - 2) {
                    scrollForward();
                } else if (position / columns <= 2) {
                    scrollBackward();
                }
            }
        } else if (!rightSide && absPosition != markedSection.getStart()) {
            if (absPosition >= 0 && absPosition <= markedSection.getEnd()) {
                markedSection.setStart(absPosition);
                if (position / columns >= rows - 2) {
                    scrollForward();
                } else if (position / columns <= 2) {
                    scrollBackward();
                }
            }
        }

        // The listener is called after every drag step, even when neither end moved.
        if (selectionChangeListener != null)
            selectionChangeListener.onItemSelected(this, markedSection.getStart(), markedSection.getEnd());
    }

    /**
     * Replaces both ends at once, without the ordering checks of extendSelection, and reports the
     * new range.
     */
    public void setSelectionRange(long start, long end) {
        setMarkedSection(new EmptyBlock(start, end));

        if (selectionChangeListener != null)
            selectionChangeListener.onItemSelected(this, markedSection.getStart(), markedSection.getEnd());
    }

    private void drawPasteCursor(Canvas canvas) {
        if (container != null) {
            // With pasteInCharColumn the marker is anchored to the cell before pasteAfter and then
            // moved one cell to the right, so it sits after that byte.
            long offsetToCheck = pasteInCharColumn ? pasteAfter - 1 : pasteAfter;
            // getPointForOffset returns null outside the visible cells, and the marker is then
            // hidden.
            Point markerPoint = getPointForOffset(offsetToCheck);

            if (markerPoint != null) {
                // Moves the marker from the cell's top edge to its bottom edge.
                markerPoint.y += rowHeight;

                if (pasteInCharColumn) {
                    markerPoint.x += columnWidth;
                }

                container.showPosMarker(markerPoint);
            } else {
                container.hidePosMarker();
            }
        }

        long pasteStartRelative = pasteAfter - dataPointer;
        pasteStartRelative = pasteInCharColumn ? pasteStartRelative - 1 : pasteStartRelative;
        // x is the column within the row, as a remainder computed without %. A negative relative
        // offset means pasteAfter is above the view and nothing is drawn.
        long x = pasteStartRelative - (pasteStartRelative / columns) * columns;
        long y = pasteStartRelative / columns;
        // Both cases put the line on the same cell boundary except at a row start. With 8 columns,
        // relative offset 16 normally draws at the left of row 2. In the character column case it
        // becomes 15, which is row 1, column 7 plus 1, the right end of row 1.
        x = pasteInCharColumn ? x + 1 : x;

        // The line runs down the left edge of that cell, from the row's top for one row height.
        if (pasteStartRelative >= 0) {
            x = firstColumnOffset + (x * columnWidth);
            y = y * rowHeight;
            canvas.drawLine(x, y, x, y + rowHeight, pastePaint);
        }
    }

    public void setMarkerOffset(Point markerOffset) {
        this.markerOffset = markerOffset;
    }

    private void drawSelectionMarkers() {
        Point startPoint = getPointForOffset(markedSection.getStart());
        Point endPoint = getPointForOffset(markedSection.getEnd());

        if (container != null) {
            if (startPoint != null)
                startPoint.y += rowHeight;

            if (endPoint != null) {
                endPoint.y += rowHeight;
                endPoint.x += columnWidth;
            }

            container.setMarkers(startPoint, endPoint);
        }
    }

    /**
     * Returns the top-left pixel of the cell for an absolute offset, or null when the offset is
     * before dataPointer or past the visible cells. The bound is inclusive, so with 20 rows of 8
     * columns a relative offset of 160 maps to row 20, just below the last full row.
     */
    private Point getPointForOffset(long offset) {
        offset = offset - dataPointer;
        Point point;

        if (offset >= 0 && offset <= (rows * columns)) {
            int row = (int) (offset / columns);
            int column = (int) (offset % columns);
            int x = firstColumnOffset + (column * columnWidth);
            int y = row * rowHeight;
            point = new Point(x, y);
        } else {
            point = null;
        }
        return point;
    }

    /**
     * Fills both the hex cell and the matching character slot when the block is non-empty and
     * ByteUtils.inRange places absIndex within it.
     */
    private void drawSectionHighlight(Canvas canvas, EmptyBlock block, int row, int column, long absIndex) {
        if (block.getLength() > 0 && ByteUtils.inRange(absIndex, block.getStart(), block.getEnd())) {
            canvas.drawRect(firstColumnOffset + (columnWidth * column), rowHeight * row,
                            firstColumnOffset + (columnWidth * column) + columnWidth, (rowHeight * row) + rowHeight, markPaint);
            // Character slots start half a character after the last hex cell and are one character
            // wide each.
            int charIndent = firstColumnOffset + (columns * columnWidth) + (charWidth * column) + halfCharWidth;
            canvas.drawRect(charIndent, rowHeight * row,
                            charIndent + charWidth, (rowHeight * row) + rowHeight, markPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Vertical grid lines fall every four columns, from the left edge of the first cell up to
        // the right edge of the last when columns is a multiple of four.
        for (int i = 0; i <= columns; i = i + 4) {
            int x = firstColumnOffset + (columnWidth * i);
            canvas.drawLine(x, 0, x, canvas.getHeight(), gridPaint);
        }

        // rows + 1 rows are drawn, so a partly visible row at the bottom is filled too.
        for (int row = 0; row <= rows; row++) {
            Byte item;
            long base = dataPointer + row * columns;

            long firstOffsetInRow;
            String formattedOffset = null;

            // The header is provider.toFilePosition of the row's first offset, padded to 4 hex
            // digits, when isUnchanged is true for that offset. Otherwise the code scans base to
            // base + columns inclusive for the first offset where it is true. If none is found,
            // the row has no header.
            if (provider != null) {
                if (!provider.isUnchanged(base)) {
                    long offset = base;
                    for (int i = 0; offset <= base + columns; i++, offset++) {
                        if (provider.isUnchanged(offset)) {
                            firstOffsetInRow = base + i;
                            formattedOffset = ByteUtils.toHexPadded(provider.toFilePosition(firstOffsetInRow), 4);
                            break;
                        }
                    }
                } else {
                    firstOffsetInRow = base;
                    formattedOffset = ByteUtils.toHexPadded(provider.toFilePosition(firstOffsetInRow), 4);
                }

                if (formattedOffset != null) {
                    canvas.drawText(formattedOffset, 0, (rowHeight * row) + baselineOffset, headerPaint);
                }
            }

            for (int column = 0; column < columns; column++) {
                String hexText;
                char c;
                long absIndex = base + column;
                if (provider != null) {
                    canvas.drawRect(firstColumnOffset + (columnWidth * column), rowHeight * row,
                                    firstColumnOffset + (columnWidth * column) + columnWidth, (rowHeight * row) + rowHeight, getCachedPaint(provider.getHighlightColor(absIndex)));
                }

                drawSectionHighlight(canvas, markedSection, row, column, absIndex);
                drawSectionHighlight(canvas, editSelection, row, column, absIndex);

                // Offsets inside the data print their hex value and add one character to rowText,
                // and a null byte prints blanks. Offsets past the end or below 0 print a gray "00"
                // and add nothing to the character column.
                if (provider != null && absIndex < provider.getLength() && absIndex >= 0) {
                    item = provider.getByte(absIndex);
                    if (item == null) {
                        hexText = "  ";
                        c = ' ';
                    } else {
                        hexText = ByteUtils.byteToHex(item);
                        c = ByteUtils.toChar(item);
                    }

                    rowText.append(c);

                    canvas.drawText(hexText, firstColumnOffset + (columnWidth * column) + halfCharWidth, (rowHeight * row) + baselineOffset, valuePaint);
                } else {
                    canvas.drawText("00", firstColumnOffset + (columnWidth * column) + halfCharWidth, (rowHeight * row) + baselineOffset, zeroPaint);
                }
            }

            canvas.drawText(rowText.toString(), firstColumnOffset + (columns * columnWidth) + halfCharWidth, (rowHeight * row) + baselineOffset, headerPaint);
            // rowText is reused across rows and frames, so it must be emptied after each row.
            rowText.setLength(0);
        }

        if (provider != null) {
            if (touchMode != 2) {
                // An empty provider counts as length 1, which avoids a division by zero.
                long dataLength = provider.getLength() == 0 ? 1 : provider.getLength();
                // The cursor sits at the same fraction of the height as dataPointer is of the
                // length. Example: height 1000, length 4000 and dataPointer 2000 give y 500.
                int cursorY = (int) (((float) getHeight() / dataLength) * dataPointer);
                canvas.drawLine(getWidth() - (thinStrokeWidth / 2), cursorY, getWidth()
                                - (thinStrokeWidth / 2), cursorY + (thinStrokeWidth * 2), cursorPaint);
            } else {
                // While the scrollbar is grabbed, a thick horizontal line at the finger's y
                // replaces the cursor.
                canvas.drawLine(getWidth() - thickStrokeWidth, touchY, getWidth(), touchY, scrollbarPaint);
            }
        }

        // Modes 4 and 8 share the insertion cursor; the selection markers are refreshed only while
        // a section is marked.
        if (mode == 4 || mode == 8) {
            drawPasteCursor(canvas);
        }

        if (markedSection.getLength() > 0) {
            drawSelectionMarkers();
        }
    }

    /**
     * Clamps the count and stores the clamped value under the key the constructor reads. It then
     * recomputes the layout for the current size and redraws.
     */
    public void setZoomColumns(int columns) {
        setColumns(columns);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        preferences.edit().putInt(className + ".columns", this.columns).commit();
        this.computeLayout(getWidth(), getHeight());
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events with two or more pointers are handled only here and never reach the gesture
        // detector; only the first two pointers set the distance.
        if (event.getPointerCount() >= 2) {
            this.touchMode = 1;
            float newPinchDistance = (float) Math.sqrt(Math.pow(event.getX(1) - event.getX(0), 2)
                                                       + Math.pow(event.getY(1) - event.getY(0), 2));
            // The first multi-touch event only records the baseline distance.
            if (pinchDistance == 0) {
                pinchDistance = newPinchDistance;
                return true;
            }

            final float pinchClamp = 30;

            // Changes under 30 px are ignored, and so is spreading the fingers at 4 columns, the
            // minimum.
            if (Math.abs(newPinchDistance - pinchDistance) < pinchClamp) {
                return true;
            } else if (pinchDistance < newPinchDistance && columns == 4) {
                return true;
            }

            // Spreading (distance grows) removes 4 columns, pinching adds 4, and the new distance
            // becomes the baseline for the next step. Example: baseline 200 and new distance 240
            // at 8 columns give 4 columns with baseline 240. At 24 columns a pinch asks for 28,
            // which setColumns clamps to 24, and the listener still gets 24.
            int columnsNew = pinchDistance < newPinchDistance ? columns - 4 : columns
                             + 4;
            pinchDistance = newPinchDistance;
            setZoomColumns(columnsNew);
            if (zoomListener != null) {
                zoomListener.onIndexChanged(columns);
            }
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float y = event.getY();
                    float x = event.getX();

                    // A press within scrollbarWidth of the right edge grabs the scrollbar, except
                    // in the selection modes 1 and 2.
                    if ((getWidth() - x) <= scrollbarWidth && mode != 1
                        && mode != 2) {
                        this.touchMode = 2;
                        this.touchY = y;
                    }

                    // In mode 2, a press on a byte inside the data with nothing marked starts an
                    // empty selection there. Unlike the tap handlers, this does not add
                    // baselineOffset to y before positionAt.
                    if (mode == 2) {
                        long absPos = positionAt(x, y) + dataPointer;
                        if (absPos <= provider.getLength() - 1) {
                            if (markedSection.getLength() == 0) {
                                markedSection.setStart(absPos);
                                markedSection.setEnd(absPos);
                            }
                        }
                    }

                    break;

                // Lifting ends any pinch or scrollbar drag; pinchDistance 0 makes the next pinch
                // take a new baseline.
                case MotionEvent.ACTION_UP:
                    this.touchMode = 0;
                    pinchDistance = 0;

                    switch (mode) {
                        case 4:
                            if (container != null)
                                container.hidePosMarker();
                            // Lifting the finger commits a pending paste or fill at pasteAfter and
                            // ends the mode.
                            if (pasteAfter >= 0)
                                pasteAt(pasteAfter);
                            // Set here as well because pasteAt and fillRange are skipped when
                            // pasteAfter is negative.
                            mode = 0;
                            break;
                        case 8:
                            if (container != null)
                                container.hidePosMarker();
                            if (pasteAfter >= 0)
                                fillRange(pasteAfter, fillDataSize, fillValue);
                            mode = 0;
                            break;
                    }
                    break;
            }

            invalidate();
            // The detector sees the event only after the switch above. For an ACTION_UP that
            // committed a paste or fill, callbacks such as onSingleTapUp therefore already see
            // mode 0.
            return gestureDetector.onTouchEvent(event);
        }

        return true;
    }

    /**
     * Maps a touch point to a cell index relative to dataPointer (row * columns + column), or -1
     * when x is left of the first cell or more than one cell past the last. y is first shifted up
     * by baselineOffset. Example: firstColumnOffset 221, columnWidth 78, rowHeight 67,
     * baselineOffset 52 and 8 columns; x 400, y 200 give column 179 / 78 = 2 and row 148 / 67 = 2,
     * so 18.
     */
    private int positionAt(float x, float y) {
        int rightEnd = firstColumnOffset + (columnWidth * (columns + 1));
        int column = -1;

        if (!(x < firstColumnOffset || x > rightEnd)) {
            x = x - firstColumnOffset;
            y = y - baselineOffset;
            // In the extra cell past the last one, the column part equals columns, which counts as
            // the first cell of the next row.
            column = (int) (x / columnWidth) + (int) (y / rowHeight) * columns;
        }

        return column;
    }

    // Accessors

    public int getRowHeight() {
        return rowHeight;
    }

    public void setRowHeight(int rowHeight) {
        this.rowHeight = rowHeight;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    public int getFirstColumnOffset() {
        return firstColumnOffset;
    }

    // OnGestureListener Members

    @Override
    public boolean onDown(MotionEvent e) {
        // A new touch stops any running fling.
        if (flingRunnable != null)
            flingRunnable.stop();
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Flings are ignored with no provider or while a section is marked.
        if (provider == null || markedSection.getLength() != 0)
            return true;

        // Runs a ScrollAnimator on a new thread with a ScrollHandler for this view; flingRunnable
        // keeps it so that onDown can stop it.
        flingRunnable = new ScrollAnimator(new ScrollHandler(this), velocityY);
        Thread t = new Thread(flingRunnable);
        t.start();
        invalidate();
        return true;
    }

    /**
     * Moves down one row only if the new top offset is still inside the data; the scroll listener
     * gets dataPointer either way.
     */
    public void scrollForward() {
        if (provider != null) {
            long newPointer = dataPointer + columns;
            if (newPointer < provider.getLength()) {
                dataPointer = newPointer;
            }

            if (scrollListener != null)
                scrollListener.onIdChanged(dataPointer);
        }
    }

    /**
     * Moves up one row unless that would go below 0; the listener is notified even when nothing
     * moved.
     */
    public void scrollBackward() {
        if (provider != null) {
            long newPointer = dataPointer - columns;
            if (newPointer >= 0) {
                dataPointer = newPointer;
            }

            if (scrollListener != null)
                scrollListener.onIdChanged(dataPointer);
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (provider == null)
            return true;

        float x = e2.getX();
        float y = e2.getY();

        // A drag's effect depends on mode: 1 and 2 move the selection start or end, 4 and 8 move
        // the insertion point, and anything else scrolls.
        switch (mode) {
            case 1:
                extendSelection(x, y, false);
                break;

            case 2:
                extendSelection(x, y, true);
                break;

            case 4:
            case 8:
                int cIndex = positionAt(x, y);
                // A finger past the right edge of the last hex cell counts as the character
                // column.
                pasteInCharColumn = x > (firstColumnOffset + (columnWidth * columns));
                // The insertion offset is the cell under the finger minus two rows. Example:
                // dataPointer 80, 8 columns and cell index 37 give 80 + 37 - 16 = 101. A negative
                // result keeps the old value and skips the redraw.
                long newPasteAfter = (dataPointer + cIndex) - (columns * 2);

                if (newPasteAfter >= 0) {
                    pasteAfter = newPasteAfter;
                } else {
                    return true;
                }
                break;

            default:
                // Any drag in navigation mode drops the marked section.
                if (markedSection.getLength() != 0) {
                    clearSelection();
                }

                if (touchMode == 2) {
                    touchY = y;
                    // A scrollbar drag maps y, plus scrollbarWidth, to an offset in proportion to
                    // the height. The result is clamped to 0..length and rounded down to a row
                    // start. Example: length 1000, height 1000, scrollbarWidth 100 and y 401 give
                    // 501, which with 8 columns becomes 501 - 5 = 496.
                    dataPointer = Math.round(provider.getLength() * ((y + scrollbarWidth) / getHeight()));

                    if (dataPointer < 0) {
                        dataPointer = 0;
                    } else if (dataPointer > provider.getLength()) {
                        dataPointer = provider.getLength();
                    }

                    dataPointer = dataPointer - (dataPointer % columns);
                    if (scrollListener != null)
                        scrollListener.onIdChanged(dataPointer);
                    break;
                }

                // The threshold is checked before this event's distance is added. So the row step
                // happens on the event after the sum passes 25, and that event's distance is
                // dropped. distanceY is positive when the finger moves up, which scrolls forward.
                // Example: 10, 10 and 10 sum to 30, then a fourth event scrolls one row and resets
                // to 0.
                if (scrollRemainder > 25) {
                    scrollForward();
                    scrollRemainder = 0;
                } else if (scrollRemainder < -25) {
                    scrollBackward();
                    scrollRemainder = 0;
                } else {
                    scrollRemainder += distanceY;
                }

                break;
        }

        invalidate();
        return true;
    }

    public void setPasteAfter(long pasteAfter) {
        this.pasteAfter = pasteAfter;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // A long press marks a selection only when no pinch is active and the provider reports
        // isDirty; performLongClick runs the view's long-click handling first.
        if (touchMode != 1 && provider != null && provider.isDirty()) {
            this.performLongClick();

            // Adding baselineOffset cancels the shift inside positionAt, and subtracting columns
            // selects the cell one row above the touched one, clamped to 0. Example: dataPointer
            // 80, 8 columns and touched cell index 10 give 82.
            long offset = positionAt(e.getX(), e.getY() + baselineOffset);
            offset = offset + dataPointer;
            offset = offset - columns;

            if (offset < 0)
                offset = 0;

            setMarkedSection(new EmptyBlock(offset, offset));
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (provider != null) {
            // As in onLongPress, baselineOffset cancels the shift in positionAt; an offset of -1
            // means the tap missed the hex cells.
            int offset = positionAt(e.getX(), e.getY() + baselineOffset);
            long absOffset = dataPointer + offset;

            // In selection modes, a tap inside the data moves the nearer end, or the end the tap
            // lies beyond, and never changes the mode.
            if (mode == 1 || mode == 2) {
                if (absOffset >= 0 && absOffset < provider.getLength()) {
                    long lDelta = Math.abs(markedSection.getStart() - absOffset);
                    long rDelta = Math.abs(markedSection.getEnd() - absOffset);

                    // Example with selection 10..20: a tap at 12 moves the start (distances 2 and
                    // 8), a tap at 25 moves the end, and a tap at 15 moves neither because both
                    // distances are 5.
                    if (absOffset > markedSection.getEnd() || rDelta < lDelta) {
                        markedSection.setEnd(absOffset);
                    }

                    if (absOffset < markedSection.getStart() || lDelta < rDelta) {
                        markedSection.setStart(absOffset);
                    }

                    invalidate();
                }
                return true;
            }

            // Any other tap leaves paste, fill or other modes and reports the byte with both its
            // absolute offset and its index in the view.
            mode = 0;
            invalidate();

            if (offset >= 0 && byteClickListener != null) {
                byteClickListener.onItemClick(this, absOffset, offset);
            }

        }
        return true;
    }

    public void setOnByteClickListener(OnItemClickListener byteClickListener) {
        this.byteClickListener = byteClickListener;
    }

    public void cancelProvider() {
        provider.cancel();
    }

    public void seekTo(long position) {
        // Positions past the end are ignored, but a position equal to the length is allowed.
        if (provider == null || position > provider.getLength())
            return;
        position = position / columns * columns; // Align to the start of a row
        provider.getByte(position); // Read the first byte of the target row; the value itself is unused
        dataPointer = position;
        invalidate();
    }

    public String getCurrentPath() {
        return this.provider.getPath();
    }

    public HexView getContainer() {
        return container;
    }

    public void setContainer(HexView container) {
        this.container = container;
    }


    /**
     * The current markedSection object is stored and serialized only when the state is written to
     * a Parcel. mode, editSelection and pasteInCharColumn are not saved.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        HexTable$TableState ts = new HexTable$TableState(superState);
        ts.touchMode = touchMode;
        ts.touchY = touchY;
        ts.pinchDistance = pinchDistance;
        ts.dataPointer = dataPointer;
        ts.scrollRemainder = scrollRemainder;
        ts.markedSection = markedSection;
        ts.pasteAfter = pasteAfter;
        ts.savedFlag = savedFlag;
        return ts;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof HexTable$TableState)) {
            super.onRestoreInstanceState(state);
        } else {
            HexTable$TableState ts = (HexTable$TableState) state;
            super.onRestoreInstanceState(ts.getSuperState());
            this.touchMode = ts.touchMode;
            this.touchY = ts.touchY;
            this.pinchDistance = ts.pinchDistance;
            this.dataPointer = ts.dataPointer;
            this.scrollRemainder = ts.scrollRemainder;
            // The restored block replaces the field's object instead of being copied into it, so a
            // block obtained earlier from getMarkedSection no longer tracks the view.
            this.markedSection = ts.markedSection;
            this.pasteAfter = ts.pasteAfter;
            this.savedFlag = ts.savedFlag;
        }
    }
}
