package com.milerel.kclientlibv40;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.AbsoluteLayout;

/**
 * Frame control (type 10): a rectangle in the page's background colour with an optional border
 * and a caption in its top left corner. A control with a CUSTOM border names its frame in PGDIDP
 * and gets it as linkedTable: the frame then draws that control's rounded border and background,
 * follows its moves, colours and visibility, and ignores the property changes addressed to the
 * page (ignoreUpdates).
 */
public class ControlTypeTen extends ControlBase
{
	/**
	 * Draws the frame: fill, border and caption.
	 */
	static class FrameView extends View
	{
		final ControlTypeTen owner;
		final Paint paint = new Paint();

		FrameView(ControlTypeTen owner, Context context)
		{
			super(context);
			this.owner = owner;
			paint.setAntiAlias(true);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			float stroke = 0;
			float radius = 0;
			if (owner.widthMode == ControlStyle.CUSTOM)
			{
				stroke = owner.borderWidth > 0 ? owner.dialog.scalePixelsForPlane(owner.borderWidth, 1) : 0;
				radius = owner.borderRadius > 0 ? owner.dialog.scalePixelsForPlane(owner.borderRadius, 1) : 0;
			}
			else if (owner.widthMode == ControlStyle.STANDARD)
				stroke = 1;
			// The stroke is centred on the rectangle's edge, so the rectangle is inset by half of
			// it to keep the whole border inside the view.
			RectF rect = new RectF(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
			int fill = owner.fillColor();
			if (Color.alpha(fill) != 0)
			{
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(fill);
				canvas.drawRoundRect(rect, radius, radius, paint);
			}
			if (stroke > 0)
			{
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(stroke);
				if (owner.widthMode == ControlStyle.CUSTOM && !owner.borderColor.equals(""))
					paint.setColor(Utils.parseColor(owner.borderColor));
				else
					paint.setColor(Color.BLACK);
				canvas.drawRoundRect(rect, radius, radius, paint);
			}
			if (!owner.prefix.equals(""))
			{
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Utils.parseColor(owner.foreColor));
				paint.setTypeface(Utils.getTypeface(owner.text, owner.gravity));
				paint.setTextSize(owner.dialog.scaleToDisplay(owner.offset[owner.dialog.orientation]));
				Paint.FontMetrics metrics = paint.getFontMetrics();
				float inset = stroke + radius * 0.3f + 2;
				canvas.drawText(owner.prefix, inset, inset - metrics.ascent, paint);
			}
		}
	}

	FrameView view = null;
	// Set when a control with a CUSTOM border uses this frame
	boolean ignoreUpdates = false;

	public ControlTypeTen()
	{
		rowIndex = 10;
		mode = 0;
		views = new LayoutBounds[2];
		views[0] = new LayoutBounds();
		views[1] = new LayoutBounds();
		caption = "";
	}

	/**
	 * The frame uses only the common columns; whether a control links to it is decided when that
	 * control is loaded.
	 */
	@Override
	void readRecord(DbCursor record)
	{
		ignoreUpdates = false;
	}

	/**
	 * The background colour; a negative value gives a transparent frame.
	 */
	int fillColor()
	{
		if (backColor.equals("") || Utils.toInt(backColor) < 0)
			return Color.TRANSPARENT;
		return Utils.parseColor(backColor);
	}

	@Override
	public boolean attachView(AbsoluteLayout layout, int index, Context context, View existing)
	{
		if (existing == null)
			view = new FrameView(this, context);
		else
			view = (FrameView)existing;
		// A frame takes no touches, so they reach the control drawn over it.
		view.setClickable(false);
		view.setFocusable(false);
		setEnabled2(enabled);
		if (existing == null)
		{
			selectedIndex = index;
			view.setId(index);
			layout.addView(view, index, new AbsoluteLayout.LayoutParams(
					dialog.scalePixelsForPlane(views[dialog.orientation].getWidth(), 1),
					dialog.scalePixelsForPlane(views[dialog.orientation].getHeight(), 2),
					dialog.scalePixelsForPlane(views[dialog.orientation].getX(), 1),
					dialog.scalePixelsForPlane(views[dialog.orientation].getY(), 2)));
		}
		else
			reset();
		return true;
	}

	@Override
	public boolean detachView()
	{
		view = null;
		return true;
	}

	@Override
	public void setVisible(boolean visible)
	{
		if (view != null)
			view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	void repaint()
	{
		if (view != null)
			view.invalidate();
	}

	// Caption colour
	@Override
	public void setTextColor(String color)
	{
		foreColor = color;
		repaint();
	}

	// Fill colour
	@Override
	public void setBackColor(String color)
	{
		backColor = color;
		repaint();
	}

	@Override
	public void setSizeMode(ControlStyle style)
	{
		widthMode = style;
		repaint();
	}

	@Override
	public void setEditable(boolean editable)
	{
		active = editable;
	}

	@Override
	public void update()
	{
		repaint();
	}

	/**
	 * A frame reports no events.
	 */
	@Override
	public void setFormat(String events)
	{
		if (view != null)
			view.setClickable(false);
	}

	@Override
	public void setTag(String text)
	{
		prefix = text;
		repaint();
	}

	@Override
	public String getValue()
	{
		return prefix;
	}

	@Override
	public void setValue(String value)
	{
		suffix = value;
		setTag(value);
	}

	@Override
	public String getText2()
	{
		return prefix;
	}

	@Override
	public View getView()
	{
		return view;
	}

	@Override
	public void reset()
	{
		if (view != null)
		{
			int i = dialog.orientation;
			view.setLayoutParams(new AbsoluteLayout.LayoutParams(
					dialog.scalePixelsForPlane(views[i].getWidth(), 1),
					dialog.scalePixelsForPlane(views[i].getHeight(), 2),
					dialog.scalePixelsForPlane(views[i].getX(), 1),
					dialog.scalePixelsForPlane(views[i].getY(), 2)));
		}
	}

	AbsoluteLayout.LayoutParams layoutParams()
	{
		return (AbsoluteLayout.LayoutParams)view.getLayoutParams();
	}

	@Override
	public void setDesignX(int x)
	{
		views[dialog.orientation].setX(x);
		if (view != null)
		{
			AbsoluteLayout.LayoutParams params = layoutParams();
			params.x = dialog.scalePixelsForPlane(x, 1);
			view.setLayoutParams(params);
		}
	}

	@Override
	public void setDesignY(int y)
	{
		views[dialog.orientation].setY(y);
		if (view != null)
		{
			AbsoluteLayout.LayoutParams params = layoutParams();
			params.y = dialog.scalePixelsForPlane(y, 2);
			view.setLayoutParams(params);
		}
	}

	@Override
	public void setDesignWidth(int width)
	{
		views[dialog.orientation].setWidth(width);
		if (view != null)
		{
			AbsoluteLayout.LayoutParams params = layoutParams();
			params.width = dialog.scalePixelsForPlane(width, 1);
			view.setLayoutParams(params);
		}
	}

	@Override
	public void setDesignHeight(int height)
	{
		views[dialog.orientation].setHeight(height);
		if (view != null)
		{
			AbsoluteLayout.LayoutParams params = layoutParams();
			params.height = dialog.scalePixelsForPlane(height, 2);
			view.setLayoutParams(params);
		}
	}

	@Override
	public int getDesignX()
	{
		return views[dialog.orientation].getX();
	}

	@Override
	public int getDesignY()
	{
		return views[dialog.orientation].getY();
	}

	@Override
	public int getDesignWidth()
	{
		return views[dialog.orientation].getWidth();
	}

	@Override
	public int getDesignHeight()
	{
		return views[dialog.orientation].getHeight();
	}

	@Override
	public int getSpacing()
	{
		return 0;
	}
}
