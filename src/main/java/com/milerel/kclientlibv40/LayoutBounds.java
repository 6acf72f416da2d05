package com.milerel.kclientlibv40;

/**
 * Position and size of a control in design units for one orientation (a control keeps one per
 * orientation, indexed by CMyFormDlg.orientation). The dialog scales them to pixels.
 */
public class LayoutBounds
{
	int x;
	int y;
	int width;
	int height;

	public LayoutBounds()
	{
		x = 0;
		y = 0;
		width = 0;
		height = 0;
	}

	public int getX()
	{
		return x;
	}

	public int getY()
	{
		return y;
	}

	public int getWidth()
	{
		return width;
	}

	public int getHeight()
	{
		return height;
	}

	public void setX( int value )
	{
		x = value;
	}

	public void setY( int value )
	{
		y = value;
	}

	public void setWidth( int value )
	{
		width = value;
	}

	public void setHeight( int value )
	{
		height = value;
	}
}
