/*
 * Binds a control record to an EditTextView. readRecord loads the justification and wrap flags,
 * and attachView creates or reuses the view, replays every stored property onto it and places it
 * in an AbsoluteLayout using the bounds for dialog.orientation, scaled by scalePixelsForPlane with
 * plane 1 for x and width and plane 2 for y and height. The setters store their value in a field
 * and touch the view only while textView is non-null, so values set while detached are reapplied
 * on the next attachView. Text reads and writes on a live view are posted to dialog.uiHandler as
 * TextGetAction and TextSetAction2 tasks. setFormat must run before attachView, because the click
 * and long-click listeners are installed only there.
 */
package com.milerel.kclientlibv40;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;

public class EditControl extends ControlBase {
    /**
     * Read only by attachView, and only when it creates the view: if true, a ClickListener that
     * sends "X1" is installed; setFormat rewrites it.
     */
    boolean clickable = true;

    boolean longClickable = true;

    /**
     * Justification code from the record: 1 is left, 2 is centered and 3 is right, all at the top;
     * any other value leaves the view's gravity unchanged.
     */
    int gravityCode;

    WrapMode wrapMode = WrapMode.NONE;

    /**
     * Null before attachView and after detachView; the setters check it before touching the view.
     */
    public EditTextView textView = null;

    /**
     * Bounds are indexed by dialog.orientation, so only screens 0 and 1 are valid.
     */
    public EditControl() {
        this.rowIndex = 1;
        this.mode = 0;
        this.views = new LayoutBounds[2];
        this.views[0] = new LayoutBounds();
        this.views[1] = new LayoutBounds();
        this.caption = "";
    }

    @Override
    void readRecord(DbCursor record) {
        // COL_JTF is parsed with Utils.toInt, and wrapping is WRAP only when COL_WRP is exactly
        // "1", so any other value gives NONE. Both values are only stored here; attachView applies
        // them.
        this.gravityCode = Utils.toInt(record.getString(COL_JTF));
        this.wrapMode = record.getString(COL_WRP).equals("1") ? WrapMode.WRAP : WrapMode.NONE;
    }

    @Override
    public boolean attachView(AbsoluteLayout layout, int index, Context context, View existingView) {
        // A null existingView means a new view is built for the dialog; otherwise the given view
        // is reused and must be an EditTextView, or the cast throws.
        if (existingView == null) {
            this.textView = new EditTextView(this.dialog);
        } else {
            this.textView = (EditTextView) existingView;
        }
        // The touch listener is set on both paths, so a reused view also blocks input while the
        // form is finishing.
        this.textView.setOnTouchListener(new ReadOnlyTouchListener(this));
        // Stored state is replayed in a fixed order, ending with setTag(prefix), which posts the
        // stored text to the view through the UI handler.
        this.setEnabled2(this.enabled);
        this.setGravity(this.gravityCode);
        this.setWrapMode(this.wrapMode);
        this.setTextColor(this.foreColor);
        this.setBackColor(this.backColor);
        this.setEditable(this.active);
        this.update();
        this.setSizeMode(this.widthMode);
        this.setTag(this.prefix);
        // Only a new view gets an id, is added to the layout at index and receives listeners. A
        // reused view keeps its place in the layout and whatever listeners it already had.
        if (existingView == null) {
            this.setViewId(index);
            // The LayoutParams arguments are width, height, x and y, in that order, each scaled
            // for its plane.
            layout.addView(this.getView(), index, new AbsoluteLayout.LayoutParams(this.dialog.scalePixelsForPlane(this.views[this.dialog.orientation].getWidth(), 1), this.dialog.scalePixelsForPlane(this.views[this.dialog.orientation].getHeight(), 2), this.dialog.scalePixelsForPlane(this.views[this.dialog.orientation].getX(), 1), this.dialog.scalePixelsForPlane(this.views[this.dialog.orientation].getY(), 2)));
            if (this.clickable && (this.textView != null)) {
                this.textView.setOnClickListener(new ClickListener(this));
            }
            if (this.longClickable && (this.textView != null)) {
                this.textView.setOnLongClickListener(new LongClickListener2(this));
            }
        } else {
            // The reused view's existing params are changed in place and set again, so the layout
            // picks up the new bounds.
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) this.textView.getLayoutParams();
            layoutParams.x = this.dialog.scalePixelsForPlane(this.views[this.dialog.orientation].getX(), 1);
            layoutParams.y = this.dialog.scalePixelsForPlane(this.views[this.dialog.orientation].getY(), 2);
            layoutParams.width = this.dialog.scalePixelsForPlane(this.views[this.dialog.orientation].getWidth(), 1);
            layoutParams.height = this.dialog.scalePixelsForPlane(this.views[this.dialog.orientation].getHeight(), 2);
            this.textView.setLayoutParams(layoutParams);
        }
        // Runs last so the padding matches the size mode set above.
        this.refreshLoop();
        return true;
    }

    @Override
    public boolean detachView() {
        // Only the reference is dropped; this method does not remove the view from any layout.
        // Stored fields keep their values for the next attachView.
        this.textView = null;
        return true;
    }

    @Override
    public void setVisible(boolean visible) {
        if (this.textView != null) {
            // INVISIBLE rather than GONE, so the hidden field still takes up its space in the
            // layout.
            this.textView.setVisibility((!visible ? View.INVISIBLE : View.VISIBLE));
        }
    }

    @Override
    public String getText2() {
        return this.getValue();
    }

    /**
     * The code is stored even while detached, and attachView applies it later.
     */
    public void setGravity(int gravity) {
        this.gravityCode = gravity;
        if (this.textView != null) {
            if (gravity == 1) {
                this.textView.setGravity(Gravity.LEFT | Gravity.TOP);
            } else if (gravity == 2) {
                this.textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            } else if (gravity == 3) {
                this.textView.setGravity(Gravity.RIGHT | Gravity.TOP);
            }
        }
    }

    /**
     * WRAP turns horizontal scrolling off so long text breaks into lines; NONE keeps the text on
     * one line that scrolls sideways.
     */
    public void setWrapMode(WrapMode wrapMode) {
        this.wrapMode = wrapMode;
        if (this.textView != null) {
            if (this.wrapMode == WrapMode.WRAP) {
                this.textView.setHorizontallyScrolling(false);
            } else {
                this.textView.setHorizontallyScrolling(true);
            }
        }
    }

    @Override
    public void setTextColor(String color) {
        // This value is kept in foreColor and applied as the text color.
        this.foreColor = color;
        if (this.textView != null) {
            this.textView.setTextColor(Utils.parseColor(color));
        }
    }

    @Override
    public void setBackColor(String color) {
        // This value is kept in backColor and applied as the view background.
        this.backColor = color;
        if (this.textView != null) {
            this.textView.setBackgroundColor(Utils.parseColor(color));
        }
    }

    @Override
    public void setValue(String value) {
        // The value goes into suffix and is then shown through setTag, so prefix holds it as well.
        this.suffix = value;
        this.setTag(value);
    }

    @Override
    public void setTag(String text) {
        // prefix keeps the text while detached; attachView shows it again through setTag(prefix).
        this.prefix = text;
        if (this.textView != null) {
            // The text change goes through Utils.runOnHandler on dialog.uiHandler rather than
            // straight to the view.
            Utils.runOnHandler(true, this.dialog.uiHandler, new TextSetAction2(this, text));
        }
    }

    @Override
    public String getValue() {
        String value;
        // Detached controls return the stored prefix. Attached ones post a TextGetAction and read
        // whatever it left in the holder, which starts as an empty string.
        if (this.textView == null) {
            value = this.prefix;
        } else {
            StringHolder stringHolder = new StringHolder("");
            Utils.runOnHandler(true, this.dialog.uiHandler, new TextGetAction(this, stringHolder));
            value = stringHolder.value;
        }
        return value;
    }

    @Override
    public void setSizeMode(ControlStyle controlStyle) {
        this.widthMode = controlStyle;
        if (this.textView != null) {
            // Only STANDARD turns on the view's standard border; invalidate redraws it and
            // refreshLoop recomputes the padding for the new mode.
            this.textView.standardBorder = this.widthMode == ControlStyle.STANDARD;
            this.textView.invalidate();
            this.refreshLoop();
        }
    }

    @Override
    public void setEditable(boolean editable) {
        this.active = editable;
        if (this.textView != null) {
            // The view's enabled state follows the active flag.
            this.textView.setEnabled(editable);
        }
    }

    @Override
    public void update() {
        if (this.textView != null) {
            // Applies the text with the offset for the current orientation and the gravity field,
            // which is separate from gravityCode.
            Utils.applyText(this.dialog, this.textView, this.text, this.offset[this.dialog.orientation], this.gravity);
        }
    }

    @Override
    public void setFormat(String format) {
        // Both flags are reset first, so an empty format disables both. Tokens split on
        // CDadosCarregados.separator turn them back on: X1 for click, X18 for long click.
        this.clickable = false;
        this.longClickable = false;
        // Tokens are compared ignoring case, and any other token is ignored. For example, "x18"
        // alone turns on only the long click. The flags matter only when attachView next creates a
        // view.
        if (!format.equals("")) {
            Tokenizer tokenizer = new Tokenizer(format, CDadosCarregados.separator);
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                if (token.equalsIgnoreCase("X1")) {
                    this.clickable = true;
                    continue;
                }
                if (!token.equalsIgnoreCase("X18")) continue;
                this.longClickable = true;
            }
        }
    }

    @Override
    public View getView() {
        // Null while detached.
        return this.textView;
    }

    @Override
    public void reset() {
        // Does nothing while detached. Otherwise it refreshes the text and replaces the layout
        // params with new ones built from the current orientation's bounds.
        if (this.textView != null) {
            this.update();
            int screen = this.dialog.orientation;
            this.textView.setLayoutParams(new AbsoluteLayout.LayoutParams(this.dialog.scalePixelsForPlane(this.views[screen].getWidth(), 1), this.dialog.scalePixelsForPlane(this.views[screen].getHeight(), 2), this.dialog.scalePixelsForPlane(this.views[screen].getX(), 1), this.dialog.scalePixelsForPlane(this.views[screen].getY(), 2)));
            this.refreshLoop();
        }
    }

    /**
     * Font padding is turned off in every mode. STANDARD uses fixed padding of 3, 2, 1 and 1
     * (left, top, right, bottom). CUSTOM takes its padding from computeSizes and adds 2 on the
     * left and 1 on the top: if computeSizes gives 4 and 3, the padding becomes 6, 4, 4 and 3. Any
     * other mode has no padding.
     */
    void refreshLoop() {
        if (this.textView != null) {
            this.textView.setIncludeFontPadding(false);
            if (this.widthMode == ControlStyle.STANDARD) {
                this.textView.setPadding(3, 2, 1, 1);
            } else if (this.widthMode == ControlStyle.CUSTOM) {
                IntHolder paddingX = new IntHolder(0);
                IntHolder paddingY = new IntHolder(0);
                this.computeSizes(paddingX, paddingY, false);
                this.textView.setPadding(paddingX.value + 2, paddingY.value + 1, paddingX.value, paddingY.value);
            } else {
                this.textView.setPadding(0, 0, 0, 0);
            }
        }
    }

    @Override
    public void setDesignX(int value) {
        // On screen 1 with CDadosCarregados.rotationMode == 2, the value goes through convertX first. It is
        // then stored as the bounds X and moves the view's left edge.
        if (this.dialog.orientation == 1 && CDadosCarregados.rotationMode == 2) {
            value = this.dialog.scaleWidthValue(value);
        }
        this.views[this.dialog.orientation].setX(value);
        if (this.textView != null) {
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) this.textView.getLayoutParams();
            layoutParams.x = this.dialog.scalePixelsForPlane(value, 1);
            this.textView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setDesignY(int value) {
        // Works like setDesignX for the vertical axis: scaleHeightValue converts the value, which
        // is stored as Y and scaled with plane 2 for the layout's y.
        if (this.dialog.orientation == 1 && CDadosCarregados.rotationMode == 2) {
            value = this.dialog.scaleHeightValue(value);
        }
        this.views[this.dialog.orientation].setY(value);
        if (this.textView != null) {
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) this.textView.getLayoutParams();
            layoutParams.y = this.dialog.scalePixelsForPlane(value, 2);
            this.textView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setDesignWidth(int value) {
        // Works like setDesignX, but the value is stored as the width.
        if (this.dialog.orientation == 1 && CDadosCarregados.rotationMode == 2) {
            value = this.dialog.scaleWidthValue(value);
        }
        this.views[this.dialog.orientation].setWidth(value);
        if (this.textView != null) {
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) this.textView.getLayoutParams();
            layoutParams.width = this.dialog.scalePixelsForPlane(value, 1);
            this.textView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setDesignHeight(int value) {
        // Works like setDesignY, but the value is stored as the height.
        if (this.dialog.orientation == 1 && CDadosCarregados.rotationMode == 2) {
            value = this.dialog.scaleHeightValue(value);
        }
        this.views[this.dialog.orientation].setHeight(value);
        if (this.textView != null) {
            AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) this.textView.getLayoutParams();
            layoutParams.height = this.dialog.scalePixelsForPlane(value, 2);
            this.textView.setLayoutParams(layoutParams);
        }
    }

    /**
     * These getters return the stored bounds of the current screen. getDesignX gives X, getDesignY
     * gives Y, getDesignWidth gives width and getDesignHeight gives height.
     */
    @Override
    public int getDesignX() {
        return this.views[this.dialog.orientation].getX();
    }

    @Override
    public int getDesignY() {
        return this.views[this.dialog.orientation].getY();
    }

    @Override
    public int getDesignWidth() {
        return this.views[this.dialog.orientation].getWidth();
    }

    @Override
    public int getDesignHeight() {
        return this.views[this.dialog.orientation].getHeight();
    }

    @Override
    public int getSpacing() {
        // This control reports no spacing.
        return 0;
    }

    /**
     * Requires a non-null textView; attachView calls it only after creating one. The id is also
     * kept in selectedIndex.
     */
    public void setViewId(int id) {
        this.selectedIndex = id;
        this.textView.setId(id);
    }
}
