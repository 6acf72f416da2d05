/*
 * Backs a form control shown as a checkbox, toggle button or switch, picked by style from the
 * stored record. attachView builds or adopts the Android view and replays the stored properties
 * onto it, and detachView saves the checked state in suffix so the next attach restores it. While
 * a view exists, reads and writes go through small Task objects run on the dialog's uiHandler;
 * otherwise setters just store their value. Each checked-state change is also pushed through
 * CDadosCarregados.setVariable when minimum or maximum is in range. Bounds are kept per
 * orientation in views[].
 */
package com.milerel.kclientlibv40;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.CompoundButton;

import java.util.concurrent.atomic.AtomicInteger;

//===============================================================================
//
// Handles the ToggleWidget widget class (checkbox, toggle button and switch)
//
//===============================================================================
public class ToggleWidget extends ControlBase {
	/**
	 * All four event flags start on; setFormat clears them and turns on only the listed events.
	 */
	boolean onFocusInEnabled = true;
	boolean onFocusOutEnabled = true;
	boolean onCheckOnEnabled = true;
	boolean onCheckOffEnabled = true;
	int alignment;
	/**
	 * Raised by the setter tasks just before they flip the button and lowered by
	 * ToggleCheckListener, which lets it tell those changes from user ones.
	 */
	AtomicInteger pendingProgrammaticChanges = new AtomicInteger(0);
	/**
	 * Null while detached; the setters then only store their value, to be replayed by the next
	 * attachView.
	 */
	public CompoundButton button = null;
	ToggleStyle style = ToggleStyle.NORMAL;
	SwitchContainer container = null;
	String textOff = "Off";
	String textOn = "On";
	
	/**
	 * There are two layout slots, and dialog.orientation picks the one in use.
	 */
	public ToggleWidget() {
		rowIndex = 3;
		mode = 0;
		views = new LayoutBounds[2];
		views[0] = new LayoutBounds();
		views[1] = new LayoutBounds();
		caption = "";
		}
	@Override
	void readRecord(DbCursor record) {
		alignment = Utils.toInt(record.getString(COL_JTF));
		int styleIndex = Utils.toInt(record.getString(COL_STP));
		// Index 0 or any index outside the enum falls back to NORMAL, so UNDEFINED is never
		// picked; 2 gives TOGGLE, 9 gives NORMAL.
		style = (styleIndex > 0 && styleIndex < ToggleStyle.values().length) ? ToggleStyle.values()[styleIndex] : ToggleStyle.NORMAL;
		// Empty texts keep "On" and "Off".
		if (!record.getString(COL_TX1).equals(""))
			textOn = record.getString(COL_TX1);
		if (!record.getString(COL_TX0).equals(""))
			textOff = record.getString(COL_TX0);
	}

	@Override
	public boolean attachView(
			android.widget.AbsoluteLayout layout,
			int controlIndex, Context context, View existingView) {
		// A null existingView means a first attach: the view is built here and added to the layout
		// below; otherwise the earlier view is reused and only repositioned.
		if (existingView == null) {
			if (style == ToggleStyle.TOGGLE) {
				button = new ToggleButtonWidget(context);
				((ToggleButtonWidget)button).setTextOn(textOn);
				((ToggleButtonWidget)button).setTextOff(textOff);
			}
			else if (style == ToggleStyle.SWITCH) {
				button = new SwitchWidget(context);
				((SwitchWidget)button).setTextOn(textOn);
				((SwitchWidget)button).setTextOff(textOff);
				// A switch is wrapped in a SwitchContainer, which takes the background colour and
				// border in place of the button.
				container = new SwitchContainer(context);
				container.addView(button);
			}
			else {
				button = new BorderedCheckBox(context);
			}
		}
		else {
			if (style == ToggleStyle.SWITCH) {
				container = (SwitchContainer)existingView;
				button = (CompoundButton)container.getChildAt(0);
			}
			else {
				button = (CompoundButton)existingView;
			}
		}
		// The calls below replay every stored property onto the view; setValue(suffix) restores
		// the checked state saved by detachView.
		button.setFocusable(true);
		setEnabled2(enabled);
		setAlignment(alignment);
		update();
		setTextColor(foreColor);
		setBackColor(backColor);
		setEditable(active);
		setSizeMode(widthMode);
		setTag(prefix);
		setValue(suffix);
		// Set on each attach, so the button ignores touches while the dialog is finishing.
		button.setOnTouchListener(new ToggleTouchListener(this));
		if (existingView == null) {
			setId(controlIndex);
			// Params come from the current orientation's design bounds, scaled with argument 1 for
			// x and width and 2 for y and height.
			layout.addView(
				getView(), controlIndex,
				new android.widget.AbsoluteLayout.LayoutParams(
					dialog.scalePixelsForPlane(views[dialog.orientation].getWidth(), 1),
					dialog.scalePixelsForPlane(views[dialog.orientation].getHeight(), 2),
					dialog.scalePixelsForPlane(views[dialog.orientation].getX(), 1),
					dialog.scalePixelsForPlane(views[dialog.orientation].getY(), 2)));
			if (onFocusInEnabled || onFocusOutEnabled) {
				button.setOnFocusChangeListener(new ToggleFocusListener(this));
			}
			// The check listener is also needed when minimum or maximum is in range, because it
			// pushes each change to those variables.
			if (onCheckOnEnabled || onCheckOffEnabled || (minimum >= 0 && minimum < 1000) || (maximum >= 0 && maximum < 100)) {
				button.setOnCheckedChangeListener(new ToggleCheckListener(this));
			}
		}
		else {
			// The params belong to getView(), which for a switch is the container.
			AbsoluteLayout.LayoutParams layoutParams =
					(AbsoluteLayout.LayoutParams)getView().getLayoutParams();
			layoutParams.x = dialog.scalePixelsForPlane(views[dialog.orientation].getX(), 1);
			layoutParams.y = dialog.scalePixelsForPlane(views[dialog.orientation].getY(), 2);
			layoutParams.width =
				dialog.scalePixelsForPlane(views[dialog.orientation].getWidth(), 1);
			layoutParams.height =
				dialog.scalePixelsForPlane(views[dialog.orientation].getHeight(), 2);
			getView().setLayoutParams(layoutParams);
		}
		return true;
	}
	@Override
	public boolean detachView() {
		// The state is read as "1" or "0" while the button still exists.
		suffix = getText2();
		button = null;
		return true;
	}
	@Override
	public void setTag(String text) {
		prefix = text;
		if (button != null) {
			Utils.runOnHandler(true, dialog.uiHandler, new TextUpdater(this, text));
		}
	}
	@Override
	public String getValue() {
		StringHolder result = new StringHolder("");
		if (button != null) {
			Utils.runOnHandler(true, dialog.uiHandler, new TextReader(this, result));
		}
		return result.value;
	}
	@Override
	public void setVisible(boolean visible) {
		if (button != null)
			button.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		owner.onPageLoaded();
	}
	/**
	 * Codes 1, 2 and 3 give left, centre and right, vertically centred; any other code leaves the
	 * gravity unchanged.
	 */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
		if (button != null) {
			if (alignment == 1)
				button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			else if (alignment == 2)
				button.setGravity(Gravity.CENTER);
			else if (alignment == 3)
				button.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
	}
	@Override
	public void setEditable(boolean editable) {
		active = editable;
		if (button != null) {
			button.setEnabled(editable);
		}
	}
	@Override
	public void setSizeMode(ControlStyle mode) {
		// Borders are drawn only in STANDARD mode: by the container for a switch, by the checkbox
		// otherwise, and never for a toggle button.
		widthMode = mode;
		if (button != null) {
			if (style == ToggleStyle.TOGGLE) {
				((ToggleButtonWidget)button).drawBorder = false;
			}
			else if (style == ToggleStyle.SWITCH) {
				container.drawBorder = (widthMode == ControlStyle.STANDARD);
			}
			else
				((BorderedCheckBox)button).drawBorder =
					(widthMode == ControlStyle.STANDARD);
		}
	}
	@Override
	public void setTextColor(String color) {
		foreColor = color;
		if (button != null) {
			button.setTextColor(Utils.parseColor(color));
		}
	}
	@Override
	public void setBackColor(String color) {
		backColor = color;
		// Toggle buttons keep their own background; an exception from parsing or applying the
		// colour is ignored, and color is still stored.
		try {
			if (button != null && style != ToggleStyle.TOGGLE) {
				if (style == ToggleStyle.SWITCH) {
					container.setBackgroundColor(Utils.parseColor(color));
				}
				else {
					button.setBackgroundColor(Utils.parseColor(color));
				}
			}
		}
		catch (Exception ex) {}
	}
	@Override
	public void update() {
		if (button != null) {
			Utils.applyText(dialog, button, text, offset[dialog.orientation], gravity);
			if (style == ToggleStyle.SWITCH) {
				int options = 0;
				// Codes 1, 4, 5 and 6 add bold and 3, 4, 6 and 7 add italic, so 4 gives bold
				// italic and 2 neither.
				if (gravity == 1 || gravity == 4 || gravity == 5 || gravity == 6)
					options |= Typeface.BOLD;
				if (gravity == 3 || gravity == 4 || gravity == 6 || gravity == 7)
					options |= Typeface.ITALIC;
				Typeface tf = Utils.getTypeface(text, gravity);
				((SwitchWidget)button).setSwitchTypeface(tf, options);
			}
		}
	}
	@Override
	public void setFormat(String text) {
		// All four flags are cleared, then each token X2, X3, X8 or X9, in any case, turns one
		// back on; tokens x8 and X2 enable only check-on and focus-in.
		onFocusInEnabled = onFocusOutEnabled = onCheckOnEnabled = onCheckOffEnabled = false;
		Tokenizer tokens = new Tokenizer(text, CDadosCarregados.separator);
		while (tokens.hasMoreTokens()) {
			String token = tokens.nextToken();
			if (token.equalsIgnoreCase("X2"))
				onFocusInEnabled = true;
			else if (token.equalsIgnoreCase("X3"))
				onFocusOutEnabled = true;
			else if (token.equalsIgnoreCase("X8"))
				onCheckOnEnabled = true;
			else if (token.equalsIgnoreCase("X9"))
				onCheckOffEnabled = true;
		}
	}
	public void setIntValue(int checked) {
		suffix = Utils.formatNumber(checked);
		if (button != null) {
			Utils.runOnHandler(true, dialog.uiHandler, new CheckedIntSetter(this, checked));
		}
		notifyDataChanged(true);
	}
	@Override
	public void setValue(String text) {
		suffix = text;
		// Spaces are removed and the text upper-cased: a number is checked when non-zero, other
		// text is checked unless empty, FALSE or NO. So " no " and "false" give unchecked, "yes"
		// checked.
		text = text.toUpperCase().replace(" ", "");
		boolean checked =
			Utils.isNumeric(text, text.length()) ? Utils.toDouble(text) != 0 :
				text.equals("") ? false :
				text.equals("FALSE") ? false :
				!text.equals("NO");
		if (button != null) {
			Utils.runOnHandler(true, dialog.uiHandler, new CheckedBoolSetter(this, checked));
		}
		notifyDataChanged(false);
	}
	void notifyDataChanged(boolean isUserChange) {
		// A minimum from 0 to 999 and a maximum from 0 to 99 each get the state as "1" or "0";
		// negative or larger values skip that call. Only the maximum call passes the dialog.
		if (minimum >= 0 && minimum < 1000) {
			CDadosCarregados.setVariable(
				null, null, minimum,
				getText2(), true, false, dialog.tablePrefix);
		}
		if (maximum >= 0 && maximum < 100) {
			CDadosCarregados.setVariable(
				dialog, null, maximum,
				getText2(), true, false, dialog.tablePrefix); 
		}
	}
	@Override
	public String getText2() {
		StringHolder result = new StringHolder("");
		if (button != null) {
			Utils.runOnHandler(true, dialog.uiHandler, new CheckedStateReader(this, result));
		}
		return result.value;
	}
	@Override
	public View getView() {
		// For a switch the container is the view placed in the layout, so layout params are set on
		// it.
		return style == ToggleStyle.SWITCH ? container : button;
	}
	@Override
	public void reset() {
		if (button != null) {
			update();
			int layoutIndex = dialog.orientation;
			getView().setLayoutParams(new android.widget.AbsoluteLayout.LayoutParams(
					dialog.scalePixelsForPlane(views[layoutIndex].getWidth(), 1),
			        dialog.scalePixelsForPlane(views[layoutIndex].getHeight(), 2),
			        dialog.scalePixelsForPlane(views[layoutIndex].getX(), 1),
			        dialog.scalePixelsForPlane(views[layoutIndex].getY(), 2)));
		}
	}
	@Override
	public void setDesignX(int x) {
		// Only in orientation 1 with rotationMode 2 is x first converted by scaleWidthValue; the
		// stored value is then scaled again to pixels for the view.
		if (dialog.orientation == 1 && CDadosCarregados.rotationMode == 2)
			x = dialog.scaleWidthValue(x);
		views[dialog.orientation].setX(x);
		if (button != null) {
			AbsoluteLayout.LayoutParams layoutParams =
				(AbsoluteLayout.LayoutParams)getView().getLayoutParams();
			layoutParams.x = dialog.scalePixelsForPlane(x, 1);
			getView().setLayoutParams(layoutParams);
		}
	}
	@Override
	public void setDesignY(int y) {
		if (dialog.orientation == 1 && CDadosCarregados.rotationMode == 2)
			y = dialog.scaleHeightValue(y);
		views[dialog.orientation].setY(y);
		if (button != null) {
			AbsoluteLayout.LayoutParams layoutParams = 
				(AbsoluteLayout.LayoutParams)getView().getLayoutParams();
			layoutParams.y = dialog.scalePixelsForPlane(y, 2);
			getView().setLayoutParams(layoutParams);
		}
	}
	@Override
	public void setDesignWidth(int width) {
		if (dialog.orientation == 1 && CDadosCarregados.rotationMode == 2)
			width = dialog.scaleWidthValue(width);
		views[dialog.orientation].setWidth(width);
		if (button != null) {
			AbsoluteLayout.LayoutParams layoutParams =
					(AbsoluteLayout.LayoutParams)getView().getLayoutParams();
			layoutParams.width = dialog.scalePixelsForPlane(width, 1);
				getView().setLayoutParams(layoutParams);
		}
	}
	@Override
	public void setDesignHeight(int height) {
		if (dialog.orientation == 1 && CDadosCarregados.rotationMode == 2)
			height = dialog.scaleHeightValue(height);
		views[dialog.orientation].setHeight(height);
		if (button != null) {
			AbsoluteLayout.LayoutParams layoutParams =
				(AbsoluteLayout.LayoutParams)getView().getLayoutParams();
			layoutParams.height = dialog.scalePixelsForPlane(height, 2);
			getView().setLayoutParams(layoutParams);
		}
	}
	/**
	 * getDesignX, getDesignY, getDesignWidth and getDesignHeight return the current layout's left, top,
	 * width and height.
	 */
	@Override
	public int getDesignX() {
		return views[dialog.orientation].getX();
	}
	@Override
	public int getDesignY() {
		return views[dialog.orientation].getY();
	}
	@Override
	public int getDesignWidth() {
		return views[dialog.orientation].getWidth();
	}
	@Override
	public int getDesignHeight() {
		return views[dialog.orientation].getHeight();
	}
	@Override
	public int getSpacing() {
		return 0;
	}
	public void setId(int controlIndex) {
		// Also used as the button's Android view id, so button must be set before this call.
		selectedIndex = controlIndex;
		button.setId(controlIndex);
	}
}
