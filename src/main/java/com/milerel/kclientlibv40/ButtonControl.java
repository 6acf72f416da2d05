package com.milerel.kclientlibv40;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;

/**
 * Button-backed control. Every setting is kept in a field and also applied to the view when one
 * exists, so attachView can replay it onto a new or reused view.
 */
public class ButtonControl extends ControlBase {

    boolean clickable;
    boolean longClickable;

    int alignment;

    public Button button = null;


    public ButtonControl()  {

        rowIndex = 5;

        mode = 0;
        // One bounds entry per mode. dialog.orientation selects the entry and must be 0 or 1.
        views = new LayoutBounds [2];
        views [0] = new LayoutBounds();
        views [1] = new LayoutBounds();

        caption = "";
    }


    //   ------- METHODS -------

//   Attach a view to a layout or connect one with this object.

    //   Read the text alignment from the MFPGD row.
    @Override
    void readRecord(DbCursor record) {
        alignment = Utils.toInt(record.getString(COL_JTF));
    }


    @Override
    public boolean attachView(AbsoluteLayout layout, int index, Context context, View existing) {

        //   Create a new button or reuse the given view

        if (existing == null) {

            button = new Button(dialog);

        } else {

            button = (Button) existing;
        }


        // Sets the default drawable before setBackColor runs, so the MULTIPLY filter in setBackColor tints
        // this drawable. mutate: drawables of one resource share their state, and each button's
        // tint must stay its own.
        button.setBackgroundDrawable(button.getResources().getDrawable(garleno.doo.QSystem_demo.R.drawable.my_btn_default_small).mutate());


        // Installed on both new and reused views. It can consume touches before click handling.
        button.setOnTouchListener(new ButtonTouchListener(this));


        button.setFocusable (true);


        //   Set up Android control options

        setEnabled2(enabled);

        // Replays stored state and needs button to be assigned already. setTextColor gets the text
        // color, setBackColor the background.
        setAlignment(alignment);

        setTextColor(foreColor);

        setBackColor(backColor);

        setEditable(active);


        update();


        setSizeMode(widthMode);


        setTag(prefix);


        //   For a new button, set its id and add it to the layout.

        if (existing == null) {


            // setViewId dereferences button, so it only runs after the button exists.
            setViewId(index);


            // AbsoluteLayout.LayoutParams takes (width, height, x, y). Axis 1 is used for
            // horizontal values and axis 2 for vertical ones.
            layout.addView(getView(), index, new AbsoluteLayout.LayoutParams(

                            dialog.scalePixelsForPlane(views [dialog.orientation].getWidth(), 1),
                            dialog.scalePixelsForPlane(views [dialog.orientation].getHeight(), 2),
                            dialog.scalePixelsForPlane(views [dialog.orientation].getX(), 1),
                            dialog.scalePixelsForPlane(views [dialog.orientation].getY(), 2)
                    )
            );


            //   Set click listeners

            if (clickable) {
                // Listeners are attached only to new buttons. A reused view gets no click
                // listeners here, whatever the format flags say.
                button.setOnClickListener(new ButtonClickListener(this));
            }
            if (longClickable) {
                button.setOnLongClickListener(new ButtonLongClickListener(this));
            }


            //   Adjust the view position and size for existing button.

        } else {

            // Assumes a reused view already carries AbsoluteLayout params. Any other type throws
            // ClassCastException.
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) button.getLayoutParams();

            params.x = dialog.scalePixelsForPlane(views[dialog.orientation].getX(), 1);
            params.y = dialog.scalePixelsForPlane(views[dialog.orientation].getY(), 2);
            params.width = dialog.scalePixelsForPlane(views[dialog.orientation].getWidth(), 1);
            params.height = dialog.scalePixelsForPlane(views[dialog.orientation].getHeight(), 2);

            button.setLayoutParams(params);
        }


        return true;
    }


//   Clear control reference (view gone)

    @Override
    public boolean detachView()
    {

        // After this, setters only update fields until attachView runs again.
        button = null;
        return true;
    }


//   Get value as string

    @Override
    public String getValue() {


        String v;

        //   Without a view, return the stored text

        if (button == null) {

            v = prefix;

            //   Otherwise read the current button text.

        } else {


            // s.value is read straight after Utils.runOnHandler returns. It holds the button text
            // only if the task has run by then; otherwise it is still "".
            final StringHolder s = new StringHolder("");


            // The text is read through a task on dialog.uiHandler rather than directly from button.
            Utils.runOnHandler(true, dialog.uiHandler, new TextReadAction(this, s));

            v = s.value;
        }

        return v;
    }


//   Set control text

    @Override
    public void setTag(String v) {

        //   Keep value in <prefix> - update existing view.

        prefix = v;

        if (button != null)
            Utils.runOnHandler(true, dialog.uiHandler, new TextWriteAction(this, v));
    }

//   Set control text directly: save to both prefix + suffix.

    @Override
    public void setValue(String v) {


        suffix = v;

        setTag(v);
    }


//   Get text for rerun

    @Override
    public String getText2() {


        return getValue();
    }


//   Set control visibility

    @Override
    public void setVisible(boolean visible) {

        if (button != null) {
            button.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }


    public void setAlignment(int v) {

        //   Keep the alignment option, apply it if a view exists

        this.alignment = v;

        if (this.button != null) {


            // 1 is left, 2 is centre, 3 is right. Any other value leaves the current gravity
            // unchanged.
            if (v == 1) {
                button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else if (v == 2) {
                button.setGravity(Gravity.CENTER | Gravity.CENTER_VERTICAL);
            } else if (v == 3) {
                button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            }
        }
    }


//		PURPOSE:					Set control text color

    @Override
    public void setTextColor(String color) {


        foreColor = color;

        if (this.button != null) {

            button.setTextColor(Utils.parseColor(color));
        }
    }


//     PURPOSE:					Set control background color

    @Override
    public void setBackColor(String color)

    {

        //     Set for later use (when a view is created), apply to existing view if any

        backColor = color;

        if (button != null) {


            // -1 replaces the drawable with a transparent color. -2 removes the tint. Any other
            // value tints the drawable with Utils.parseColor of the stored color.
            if (Utils.colorCode(backColor) == -1) {

                button.setBackgroundColor(Color.TRANSPARENT);


            } else if (Utils.colorCode(backColor) == -2) {

                button.getBackground().clearColorFilter();


            } else {

                button.getBackground().setColorFilter(Utils.parseColor(this.backColor), PorterDuff.Mode.MULTIPLY);
            }
        }
    }

//		PURPOSE:					Set control enabled state

    @Override
    public void setEditable(boolean editable)

    {

        //		Set for later use (when a view is created), apply to existing view if any

        active = editable;


        if (button != null) {

            button.setEnabled(editable);
        }
    }


    public void setViewId(int value) {

        selectedIndex = value;

        // Throws if no button is attached.
        button.setId(value);
    }


//		PURPOSE:					Set 'size mode'

    @Override
    public void setSizeMode(ControlStyle V) {


        widthMode = V;
    }

//		PURPOSE:					Set control format

    @Override
    public void setFormat(String value)

    {

        //		Set the click and long-click flags from the format tokens.


        clickable = false;
        // Both flags are cleared first, so a format without X1 or X18 disables both. value must
        // not be null.
        longClickable = false;

        if (!value.equals("")) {


            // Tokens are split on CDadosCarregados.separator. X1 enables click and X18 long click, matched
            // without regard to case.
            Tokenizer t = new Tokenizer(value, CDadosCarregados.separator);


            while (t.hasMoreTokens()) {

                String s = t.nextToken();

                if (s.equalsIgnoreCase("X1")) {

                    clickable = true;

                } else if (s.equalsIgnoreCase("X18")) {
                    longClickable = true;
                }
            }
        }
    }


    @Override
    public void update()

    {

        //		Apply text, offset and gravity settings to the existing view.


        if (button != null) {

            // Uses the offset for the current mode, dialog.orientation.
            Utils.applyText(dialog, button, text, offset [dialog.orientation], gravity);
        }
    }


//		PURPOSE:					Return control view (baseclass method)

//		RETURNS:					null if no active view

    @Override
    public View getView() {


        return button;
    }

//		PURPOSE:					Reset control view (baseclass method)

    @Override
    public void reset()

    {

        //		Need to set offset and size


        if (button != null) {

            update();


            int n = dialog.orientation;


            button.setLayoutParams
                    (new AbsoluteLayout.LayoutParams(
                                    dialog.scalePixelsForPlane(views[n].getWidth(), 1),
                                    dialog.scalePixelsForPlane(views[n].getHeight(), 2),
                                    dialog.scalePixelsForPlane(views[n].getX(), 1),
                                    dialog.scalePixelsForPlane(views[n].getY(), 2)
                            )
                    );
        }
    }

    //			PURPOSE:					Set control X position for current mode

    @Override
    public void setDesignX(int value)

    {

        // Sets the X position. In mode 1 with CDadosCarregados.rotationMode == 2 the value is converted by
        // dialog.scaleWidthValue, and the converted value is what gets stored.
        if ((dialog.orientation == 1 && CDadosCarregados.rotationMode == 2))

            value = dialog.scaleWidthValue(value);


        views [dialog.orientation].setX(value);


        //		If in an active view then need to set this for android.


        if (this.button != null) {


            AbsoluteLayout.LayoutParams binfo = (AbsoluteLayout.LayoutParams) button.getLayoutParams();


            binfo.x = dialog.scalePixelsForPlane(value, 1);
            button.setLayoutParams(binfo);
        }
    }

//     PURPOSE:					Set control Y position for current mode

    @Override
    public void setDesignY(int value)

    {

        // Sets the Y position. It uses dialog.scaleHeightValue, the vertical counterpart of
        // dialog.scaleWidthValue.
        if (dialog.orientation == 1 && CDadosCarregados.rotationMode == 2)

            value = dialog.scaleHeightValue(value);


        views[dialog.orientation].setY(value);


        //     If in an active view then need to set this for android.


        if (this.button != null) {


            AbsoluteLayout.LayoutParams binfo = (AbsoluteLayout.LayoutParams) button.getLayoutParams();


            binfo.y = dialog.scalePixelsForPlane(value, 2);
            button.setLayoutParams(binfo);
        }
    }

//		PURPOSE:					Set control width for current mode

    @Override
    public void setDesignWidth(int value)

    {

        // Sets the width. It uses the same conversion as X.
        if ((dialog.orientation == 1 && CDadosCarregados.rotationMode == 2))

            value = dialog.scaleWidthValue(value);


        views [dialog.orientation].setWidth(value);


        //		If in an active view then need to set this for android.


        if (this.button != null) {


            AbsoluteLayout.LayoutParams info = (AbsoluteLayout.LayoutParams) button.getLayoutParams();


            info.width = dialog.scalePixelsForPlane(value, 1);
            button.setLayoutParams(info);
        }
    }

//		PURPOSE:					Set control height for current mode

    @Override
    public void setDesignHeight(int value)

    {

        // Sets the height. It uses the same conversion as Y.
        if ((dialog.orientation == 1 && CDadosCarregados.rotationMode == 2))

            value = dialog.scaleHeightValue(value);


        views [dialog.orientation].setHeight(value);


        //		If in an active view then need to set this for android.


        if (this.button != null) {


            AbsoluteLayout.LayoutParams info = (AbsoluteLayout.LayoutParams) button.getLayoutParams();


            info.height = dialog.scalePixelsForPlane(value, 2);
            button.setLayoutParams(info);
        }
    }


    //			PURPOSE:					Get control X position for current mode

    @Override
    public int getDesignX()

    {


        // Returns the X stored by setDesignX.
        return views [dialog.orientation].getX();
    }


//   Get control Y position for current mode

    @Override
    public int getDesignY()

    {


        // Returns the Y stored by setDesignY.
        return views [dialog.orientation].getY();
    }


//     PURPOSE:					Get control width for current mode

    @Override
    public int getDesignWidth()

    {


        // Returns the width stored through setDesignWidth.
        return views [dialog.orientation].getWidth();
    }

    //   Get control height for current mode

    @Override
    public int getDesignHeight() {


        // Returns the height stored through setDesignHeight.
        return views[dialog.orientation].getHeight();
    }


    @Override
    public int getSpacing()


    {

        // Always 0.
        return 0;
    }

}
