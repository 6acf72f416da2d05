package com.milerel.kclientlibv40;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Draw control (type 7, also written BarcodeConfig). It owns a bitmap the size of its view
 * (image.bitmap, drawn through image.canvas) on which the draw actions put text, rectangles,
 * ellipses, lines, pictures and barcodes (the barcode encoders and CMyFormDlg.renderBarcode draw
 * straight onto image); saveToFile writes the bitmap to a file. When touch drawing is on
 * (pen.enabled, set by setTouchDrawing) the user draws free-hand lines with a finger, for
 * example a signature.
 *
 * Coordinates and sizes reach the draw methods in pixels (CMyFormDlg scales them). Colours are
 * ARGB values; clear and setFont take colour text.
 */
public class ControlView extends ControlBase
{
	/**
	 * Free-hand pen: enabled turns touch drawing on; the line has the control's text colour and
	 * this width in pixels.
	 */
	static class Pen
	{
		boolean enabled = false;
		float width = 3.0f;
	}

	/**
	 * The view that shows the bitmap, and draws the pen lines while touch drawing is on.
	 */
	static class DrawSurface extends View
	{
		final ControlView owner;
		final Paint borderPaint = new Paint();
		float lastX;
		float lastY;

		DrawSurface(ControlView owner, Context context)
		{
			super(context);
			this.owner = owner;
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setColor(Color.BLACK);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			if (owner.image.bitmap != null)
				canvas.drawBitmap(owner.image.bitmap, 0, 0, null);
			if (owner.widthMode == ControlStyle.STANDARD)
				canvas.drawRect(0, 0, getWidth() - 1, getHeight() - 1, borderPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			if (owner.dialog.finishing)
				return true;
			if (!owner.pen.enabled || !owner.active || owner.image.canvas == null)
				return super.onTouchEvent(event);
			float x = event.getX();
			float y = event.getY();
			switch (event.getActionMasked())
			{
				case MotionEvent.ACTION_DOWN:
					// A scrolling page must not take the stroke over.
					if (getParent() != null)
						getParent().requestDisallowInterceptTouchEvent(true);
					lastX = x;
					lastY = y;
					// A touch that does not move leaves a dot.
					owner.image.canvas.drawPoint(x, y, owner.penPaint());
					invalidate();
					break;
				case MotionEvent.ACTION_MOVE:
					// The historical points make a fast stroke a smooth line.
					Paint paint = owner.penPaint();
					for (int i = 0; i < event.getHistorySize(); i++)
					{
						float hx = event.getHistoricalX(i);
						float hy = event.getHistoricalY(i);
						owner.image.canvas.drawLine(lastX, lastY, hx, hy, paint);
						lastX = hx;
						lastY = hy;
					}
					owner.image.canvas.drawLine(lastX, lastY, x, y, paint);
					lastX = x;
					lastY = y;
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					owner.changed = true;
					// The stroke is the control's change (X6).
					if (owner.hasChangeAction)
						new ActionRunner(new Handler(), owner.dialog).runEvent(owner.dialog.pageId, owner.objectId, "X6");
					break;
			}
			return true;
		}
	}

	DrawSurface view = null;
	// The picture: its bitmap and the canvas that draws on it
	BarPaint image = new BarPaint(null);
	final Pen pen = new Pen();
	// Set when the user has drawn on the control since it was last cleared
	boolean changed = false;

	// Font of the text drawn by drawText, set by setFont
	String fontName = "";
	int fontSize = 10;
	int fontStyle = 0;
	// 1 left, 2 centre, 3 right
	int textAlign = 1;
	int textColor = Color.BLACK;

	boolean hasClickAction = true;
	boolean hasLongClickAction = true;
	boolean hasChangeAction = true;

	public ControlView()
	{
		rowIndex = 7;
		mode = 0;
		views = new LayoutBounds[2];
		views[0] = new LayoutBounds();
		views[1] = new LayoutBounds();
		caption = "";
	}

	/**
	 * The draw control reads no column besides the common ones: its text colour is the pen
	 * colour, its background colour the colour of a cleared drawing, and an editable draw
	 * control starts with touch drawing on.
	 */
	@Override
	void readRecord(DbCursor record)
	{
		changed = false;
		pen.enabled = active;
	}

	Paint penPaint()
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(Utils.parseColor(foreColor));
		paint.setStrokeWidth(dialog.scaleToDisplay((int)pen.width));
		return paint;
	}

	/**
	 * Background colour of a cleared drawing: the control's background, white when none is set.
	 */
	int clearColor()
	{
		if (backColor.equals("") || Utils.toInt(backColor) < 0)
			return Color.WHITE;
		return Utils.parseColor(backColor);
	}

	@Override
	public boolean attachView(AbsoluteLayout layout, int index, Context context, View existing)
	{
		int width = dialog.scalePixelsForPlane(views[dialog.orientation].getWidth(), 1);
		int height = dialog.scalePixelsForPlane(views[dialog.orientation].getHeight(), 2);
		if (existing == null)
			view = new DrawSurface(this, context);
		else
			view = (DrawSurface)existing;
		// A drawing survives a reused view; a new one starts cleared.
		if (image.bitmap == null)
		{
			image.bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
			image.canvas = new Canvas(image.bitmap);
			image.bitmap.eraseColor(clearColor());
		}
		setBackColor(backColor);
		setTextColor(foreColor);
		setSizeMode(widthMode);
		setEditable(active);
		setEnabled2(enabled);
		if (existing == null)
		{
			view.setId(index);
			selectedIndex = index;
			layout.addView(view, index, new AbsoluteLayout.LayoutParams(width, height,
					dialog.scalePixelsForPlane(views[dialog.orientation].getX(), 1),
					dialog.scalePixelsForPlane(views[dialog.orientation].getY(), 2)));
			if (hasClickAction)
				view.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						new ActionRunner(new Handler(), dialog).runEvent(dialog.pageId, objectId, "X1");
					}
				});
			if (hasLongClickAction)
				view.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View v)
					{
						new ActionRunner(new Handler(), dialog).runEvent(dialog.pageId, objectId, "X18");
						return true;
					}
				});
		}
		else
			reset();
		return true;
	}

	/**
	 * Drops the view and keeps the drawing, so the page can be shown again with it.
	 */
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

	// Text colour: the pen colour
	@Override
	public void setTextColor(String color)
	{
		foreColor = color;
	}

	// Background colour: shown around the picture and used by a clear
	@Override
	public void setBackColor(String color)
	{
		backColor = color;
		if (view != null)
			view.setBackgroundColor(clearColor());
	}

	@Override
	public void setSizeMode(ControlStyle style)
	{
		widthMode = style;
		if (view != null)
			view.invalidate();
	}

	@Override
	public void setEditable(boolean editable)
	{
		active = editable;
		if (view != null)
			view.setEnabled(editable);
	}

	@Override
	public void update()
	{
		if (view != null)
			view.invalidate();
	}

	/**
	 * X1 click, X6 change (a pen stroke) and X18 long click; an empty list turns all three off.
	 */
	@Override
	public void setFormat(String events)
	{
		hasClickAction = false;
		hasLongClickAction = false;
		hasChangeAction = false;
		if (!events.equals(""))
		{
			Tokenizer tokens = new Tokenizer(events, CDadosCarregados.separator);
			while (tokens.hasMoreTokens())
			{
				String token = tokens.nextToken();
				if (token.equalsIgnoreCase("X1"))
					hasClickAction = true;
				else if (token.equalsIgnoreCase("X6"))
					hasChangeAction = true;
				else if (token.equalsIgnoreCase("X18"))
					hasLongClickAction = true;
			}
		}
	}

	@Override
	public void setTag(String value)
	{
		prefix = value;
	}

	/**
	 * "1" when the user has drawn on the control since it was last cleared, otherwise "0".
	 */
	@Override
	public String getValue()
	{
		return changed ? "1" : "0";
	}

	/**
	 * A value of 0 (or empty) clears the drawing.
	 */
	@Override
	public void setValue(String value)
	{
		suffix = value;
		if (Utils.toInt(value) == 0)
			clear("");
	}

	@Override
	public String getText2()
	{
		return getValue();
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

	//------------------------------------------------------------------------------
	// Draw actions. They run on the UI thread and repaint the view when done.

	void repaint()
	{
		if (view != null)
			view.invalidate();
	}

	/**
	 * Clears the whole drawing to color (colour text; empty gives the background colour) and
	 * forgets the user's strokes.
	 */
	void clear(String color)
	{
		if (image.bitmap == null)
			return;
		image.bitmap.eraseColor(color.equals("") ? clearColor() : Utils.parseColor(color));
		changed = false;
		repaint();
	}

	/**
	 * Sets the font of the text that drawText draws: name, size in design units, style
	 * (1 bold, 3 italic, 4 bold italic ...), alignment (1 left, 2 centre, 3 right) and colour text.
	 */
	void setFont(String name, int size, int style, int align, String color)
	{
		fontName = name;
		fontSize = size > 0 ? size : 10;
		fontStyle = style;
		textAlign = align;
		textColor = Utils.parseColor(color);
	}

	/**
	 * Touch drawing: 0 turns it off, any other value lets the user draw free-hand lines.
	 */
	void setTouchDrawing(int type)
	{
		pen.enabled = type != 0;
	}

	/**
	 * Erases the rectangle at left, top of the given width and height to the background colour.
	 */
	void clearRect(int left, int top, int width, int height)
	{
		if (image.canvas == null)
			return;
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(clearColor());
		image.canvas.drawRect(left, top, left + width, top + height, paint);
		repaint();
	}

	/**
	 * Paints for a shape: the fill (when filled) and the outline (when lineWidth is above 0).
	 */
	void drawShape(boolean oval, int left, int top, int width, int height, int lineColor, int lineWidth, boolean filled, int fillColor)
	{
		if (image.canvas == null)
			return;
		RectF rect = new RectF(left, top, left + width, top + height);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		if (filled)
		{
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(fillColor);
			if (oval)
				image.canvas.drawOval(rect, paint);
			else
				image.canvas.drawRect(rect, paint);
		}
		if (lineWidth > 0)
		{
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(lineColor);
			paint.setStrokeWidth(lineWidth);
			if (oval)
				image.canvas.drawOval(rect, paint);
			else
				image.canvas.drawRect(rect, paint);
		}
		repaint();
	}

	/**
	 * Draws a rectangle: outline colour and width, and the fill colour when filled.
	 */
	void drawRectangle(int left, int top, int width, int height, int lineColor, int lineWidth, boolean filled, int fillColor)
	{
		drawShape(false, left, top, width, height, lineColor, lineWidth, filled, fillColor);
	}

	/**
	 * Draws an ellipse inside the rectangle: outline colour and width, and the fill colour when
	 * filled.
	 */
	void drawEllipse(int left, int top, int width, int height, int lineColor, int lineWidth, boolean filled, int fillColor)
	{
		drawShape(true, left, top, width, height, lineColor, lineWidth, filled, fillColor);
	}

	/**
	 * Draws a line from x1, y1 to x2, y2 in color, lineWidth pixels wide; style 2 dashes it and
	 * style 3 dots it, any other style draws it solid.
	 */
	void drawLine(int x1, int y1, int x2, int y2, int color, int lineWidth, int style)
	{
		if (image.canvas == null)
			return;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(lineWidth > 0 ? lineWidth : 1);
		float unit = lineWidth > 0 ? lineWidth : 1;
		if (style == 2)
			paint.setPathEffect(new DashPathEffect(new float[] { unit * 4, unit * 2 }, 0));
		else if (style == 3)
			paint.setPathEffect(new DashPathEffect(new float[] { unit, unit * 2 }, 0));
		image.canvas.drawLine(x1, y1, x2, y2, paint);
		repaint();
	}

	/**
	 * Draws text inside the rectangle with the font set by setFont, wrapped at the rectangle's
	 * width and clipped to it.
	 */
	void drawText(String text, int left, int top, int width, int height)
	{
		if (image.canvas == null || width <= 0)
			return;
		TextPaint paint = new TextPaint();
		paint.setAntiAlias(true);
		paint.setColor(textColor);
		Typeface typeface = Utils.getTypeface(fontName, fontStyle);
		paint.setTypeface(typeface);
		paint.setTextSize(dialog.scaleToDisplay(fontSize));
		Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
		if (textAlign == 2)
			alignment = Layout.Alignment.ALIGN_CENTER;
		else if (textAlign == 3)
			alignment = Layout.Alignment.ALIGN_OPPOSITE;
		StaticLayout layout = new StaticLayout(text, paint, width, alignment, 1.0f, 0.0f, false);
		image.canvas.save();
		image.canvas.clipRect(left, top, left + width, top + height);
		image.canvas.translate(left, top);
		layout.draw(image.canvas);
		image.canvas.restore();
		repaint();
	}

	/**
	 * Draws the picture in file into the rectangle and returns "" or the error text. fit 1
	 * stretches it to the rectangle, 2 fits it with its aspect kept and centred, any other value
	 * draws it at its own size at left, top. A picture wider than maxWidth or higher than
	 * maxHeight (when above 0) is scaled down first. Pixels of transparentColor are left out
	 * when useTransparent is 1.
	 */
	String drawPicture(int left, int top, int width, int height, int fit, String file, int useTransparent, int maxSize, int transparentColor)
	{
		if (image.canvas == null)
			return "Draw not loaded!";
		if (!new File(file).exists())
			return "Image file not found!\r\n" + file;
		Bitmap picture;
		try
		{
			picture = BitmapFactory.decodeFile(file);
		}
		catch (OutOfMemoryError error)
		{
			return "Out of memory loading image!\r\n" + file;
		}
		if (picture == null)
			return "Error loading image!\r\n" + file;
		if (maxSize > 0 && (picture.getWidth() > maxSize || picture.getHeight() > maxSize))
		{
			float factor = Math.min((float)maxSize / picture.getWidth(), (float)maxSize / picture.getHeight());
			picture = Bitmap.createScaledBitmap(picture, Math.max((int)(picture.getWidth() * factor), 1),
					Math.max((int)(picture.getHeight() * factor), 1), true);
		}
		if (useTransparent == 1)
		{
			picture = picture.copy(Bitmap.Config.ARGB_8888, true);
			int[] pixels = new int[picture.getWidth() * picture.getHeight()];
			picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
			int key = transparentColor & 0x00FFFFFF;
			for (int i = 0; i < pixels.length; i++)
			{
				if ((pixels[i] & 0x00FFFFFF) == key)
					pixels[i] = 0;
			}
			picture.setPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
		}
		Rect source = new Rect(0, 0, picture.getWidth(), picture.getHeight());
		RectF target;
		if (fit == 1 && width > 0 && height > 0)
			target = new RectF(left, top, left + width, top + height);
		else if (fit == 2 && width > 0 && height > 0)
		{
			float factor = Math.min((float)width / picture.getWidth(), (float)height / picture.getHeight());
			float w = picture.getWidth() * factor;
			float h = picture.getHeight() * factor;
			target = new RectF(left + (width - w) / 2, top + (height - h) / 2, left + (width + w) / 2, top + (height + h) / 2);
		}
		else
			target = new RectF(left, top, left + picture.getWidth(), top + picture.getHeight());
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		image.canvas.drawBitmap(picture, source, target, paint);
		repaint();
		return "";
	}

	/**
	 * Writes the drawing to uri. type 1 is a bitmap file, 2 JPEG, 4 PCX and 5 PNG, as
	 * GraphElement.exportImage writes them; 3 (GIF) has no writer and writes nothing.
	 */
	public void saveToFile(String uri, int type) throws Exception
	{
		if (image.bitmap == null)
			throw new Exception("Draw not loaded!");
		try
		{
			File file = new File(uri);
			FileOutputStream ostream;
			switch (type)
			{
			case 1:
				Utils.exportBitmap(image.bitmap, uri, false, false);
				break;
			case 2:
				file.createNewFile();
				ostream = new FileOutputStream(file);
				try
				{
					image.bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
					ostream.flush();
				}
				finally
				{
					ostream.close();
				}
				break;
			case 4:
				Utils.saveBitmap(image.bitmap, uri);
				break;
			case 5:
				file.createNewFile();
				ostream = new FileOutputStream(file);
				try
				{
					image.bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
					ostream.flush();
				}
				finally
				{
					ostream.close();
				}
				break;
			default:
				break;
			}
		}
		catch (OutOfMemoryError error)
		{
			throw new Exception("Out of memrory!\r\n" + error.getMessage());
		}
	}
}
