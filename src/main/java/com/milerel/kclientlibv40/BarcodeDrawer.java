package com.milerel.kclientlibv40;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Base for barcode drawers. configure() works out the bar width and prepares the bitmap, paint and
 * canvas. Subclasses supply setCode() and render().
 */
public abstract class BarcodeDrawer {

    String code;
    int type;

    Canvas canvas;
    int unit;
    int padding;
    int height;
    int wideUnit;
    int barWidth;
    int quietZone;
    /**
     * Where the next bar is drawn: x moves right as setCode draws, y is the top of the bars. Set
     * by configure to the quiet zone and the padding.
     */
    int leftMargin;
    int topMargin;
    Paint paint;
    Bitmap bitmap;

    /**
     * Computes the barcode width and prepares the Bitmap and Paint used to draw it.
     *
     * @param code       The barcode text
     * @param unitWidth  The width in pixels of a narrow bar
     * @param barHeight  The height in pixels of the bars
     * @param config     Object holding an existing output Bitmap, or 'null' to create a new one
     * @param barPaint   Receives the new Bitmap when 'config' is null
     * @param extra      Not used
     * @param quiet      The margin in pixels left and right of the bars
     * @param minSpace   The margin in pixels above and below the bars
     * @param minWidth   The smallest width of a new Bitmap
     * @param minHeight  The smallest height of a new Bitmap
     * @param digitCount The number of digits used for type 4, or a negative value to use the code length
     * @param wideRatio  The width of a wide bar as a multiple of a narrow one
     */
    void configure(String code, double unitWidth, double barHeight, ControlView config, BarPaint barPaint, int extra, int quiet, int minSpace, int minWidth, int minHeight, int digitCount, double wideRatio) {
        this.code = code;
        this.quietZone = quiet;
        this.padding = minSpace;
        this.leftMargin = quiet;
        this.topMargin = minSpace;
        // A negative digitCount falls back to the code length. Only type 4 reads digitCount.
        if (digitCount < 0)
            digitCount = code.length();
        this.height = (int) barHeight;
        // Fractional widths are truncated, and wideUnit is derived from the truncated unit. For
        // example, unitWidth 2.7 with wideRatio 2.5 gives unit 2 and wideUnit 5.
        unit = (int) unitWidth;
        wideUnit = (int) (wideRatio * unit);
        // Types not listed here leave barWidth at its previous value, which is 0 on a fresh
        // object.
        switch (this.type) {
            // Codabar: start and stop characters are A, B, C or D
            case 0:
                barWidth = 0;
                if (!Utils.left (this.code, 1).equals ("A") && !Utils.left (this.code, 1).equals ("B") && !Utils.left (this.code, 1).equals ("C") && !Utils.left (this.code, 1).equals ("D"))
                    this.code = "A" + this.code;
                if (!Utils.right (this.code, 1).equals ("A") && !Utils.right (this.code, 1).equals ("B") && !Utils.right (this.code, 1).equals ("C") && !Utils.right (this.code, 1).equals ("D"))
                    this.code += "B";
                // Characters outside the listed sets add no width. Example with unit 2 and
                // wideUnit 5: "A12B" is 25 + 22 + 22 + 25 = 94.
                for (int index = 0; index < this.code.length(); index++) {
                    switch (this.code.charAt (index)) {
                        case '0':
                        case '1':
                        case '2':
                        case '3':
                        case '4':
                        case '5':
                        case '6':
                        case '7':
                        case '8':
                        case '9':
                        case '-':
                        case '$':
                            barWidth += 6 * unit + 2 * wideUnit;
                            break;
                        case 'A':
                        case 'B':
                        case 'C':
                        case 'D':
                        case '.':
                        case '/':
                        case '+':
                        case ':':
                            barWidth += 5 * unit + 3 * wideUnit;
                            break;
                    }
                }
                break;
            // Digits are encoded in pairs, so the code is padded to an even length
            case 2:
                // For example, "123" becomes "0123".
                if (this.code.length() % 2 > 0)
                    this.code = "0" + this.code;
                // Example with unit 1, wideUnit 3 and code "0123": 4 + 9 * 4 + 5 = 45.
                this.barWidth = 4 * unit;
                barWidth += (3 * unit + 2 * wideUnit) * this.code.length();
                barWidth += 2 * unit + wideUnit;
                break;
            case 3:
                barWidth = (7 * unit + 3 * wideUnit) * Code39Encoder.symbolCount (this.code);
                break;
            case 4:
                // Example with digitCount 12 and unit 2: (132 + 35) * 2 = 334.
                barWidth = (11 * digitCount + 35) * unit;
                break;
            case 5:
                // The width is fixed at 95 units whatever the code holds.
                barWidth = 95 * unit;
                break;
            case 6:
                // Each symbol is 9 units, plus 1 extra unit. For example, 5 symbols give 46 units.
                barWidth = (1 + 9 * Code93Encoder.symbolCount (this.code)) * unit;
                break;
        }
        // A new bitmap fits the bars plus quiet zones left and right, and padding above and below.
        // It is never smaller than minWidth or minHeight. Example: barWidth 94, quiet 10, padding
        // 5, height 50 give 114 x 60.
        if (config == null) {
            int maxWidth;
            int maxHeight;
            maxWidth = barWidth + quiet * 2;
            maxHeight = (int) (padding * 2 + barHeight);
            if (minWidth > maxWidth)
                maxWidth = minWidth;
            if (minHeight > maxHeight)
                maxHeight = minHeight;
            bitmap = Bitmap.createBitmap (maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
            barPaint.bitmap = bitmap;
        } else {
            // A reused bitmap is not checked against barWidth.
            this.bitmap = config.image.bitmap;
        }
        this.paint = new Paint();
        this.paint.setAntiAlias (true);
        this.paint.setDither (true);
        this.paint.setColor (Color.BLACK);
        this.paint.setStyle (Paint.Style.FILL);
        this.paint.setStrokeJoin (Paint.Join.BEVEL);
        this.paint.setStrokeCap (Paint.Cap.SQUARE);
        this.canvas = new Canvas (this.bitmap);
        // Clearing happens on every configure, so a reused bitmap loses its earlier drawing.
        this.bitmap.eraseColor (Color.WHITE);
    }

    /**
     * Only the bars are counted, not the quiet zones.
     */
    int getWidth() {
        return this.barWidth;
    }

    abstract void setCode(String newCode);

    abstract void render();

    /**
     * Draws modules of width unit from leftMargin on, black where modules holds true, and advances
     * leftMargin past them.
     */
    void drawModules(boolean[] modules) {
        for (boolean bar : modules) {
            if (bar)
                canvas.drawRect(leftMargin, topMargin, leftMargin + unit, topMargin + height, paint);
            leftMargin += unit;
        }
    }

    /**
     * Draws bars and spaces given as runs of modules (as a writer with narrow elements of one
     * module and wide elements of more lays them out): a run of one module becomes unit wide, a
     * longer run wideUnit wide. Advances leftMargin past them.
     */
    void drawNarrowWide(boolean[] modules) {
        int i = 0;
        while (i < modules.length) {
            boolean bar = modules[i];
            int run = 0;
            while (i < modules.length && modules[i] == bar) {
                run++;
                i++;
            }
            int w = (run == 1) ? unit : wideUnit;
            if (bar)
                canvas.drawRect(leftMargin, topMargin, leftMargin + w, topMargin + height, paint);
            leftMargin += w;
        }
    }
}
