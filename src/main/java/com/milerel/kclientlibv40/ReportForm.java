/*
 * Shows an image button with a text label as one page control: a ControlLayout holds a content
 * view (a Button, or a ZoomImageView for image type 5) and a TextView label. readRecord stores the
 * row's image names, folder, type, press effect and inner layout. attachView builds or reuses the
 * views, applies that state and places the container in the page layout. setValue and
 * setPressedImagePath resolve file paths against basePath, and refreshBackground decodes them into
 * the content view's background. Sizes are kept per orientation in views and scaled by
 * dialog.scalePixelsForPlane, plane 1 for x and width, 2 for y and height.
 */
package com.milerel.kclientlibv40;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.StateSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

public class ReportForm extends ControlBase
	{

	//------------------------------------------------------------------------
	public ReportForm()
		{
		super();
		rowIndex=11;
		mode=0;
		// One LayoutBounds per orientation; every design position and size is read and written
		// through views[dialog.orientation], so orientation must be 0 or 1.
		views=new LayoutBounds[2];
		views[0]=new LayoutBounds();
		views[1]=new LayoutBounds();
		caption="";
		}

	// Columns of the MFPGD row that only the picture button reads
	static final int COL_IM1=8;		// PGDIM1  image
	static final int COL_PTH=36;		// PGDPTH  folder of the images
	static final int COL_IM2=55;		// PGDIM2  image shown while pressed
	static final int COL_IMX=58;		// PGDIMX  image x inside the control
	static final int COL_IMY=59;		// PGDIMY  image y
	static final int COL_TPB=71;		// PGDTPB  image type (2 stretch, 3 fit, 4 centre, 5 zoom)
	static final int COL_ELH=79;		// PGDELH  image and label use the positions below
	static final int COL_IMW=80;		// PGDIMW  image width
	static final int COL_IMH=81;		// PGDIMH  image height
	static final int COL_ITX=82;		// PGDITX  label x inside the control
	static final int COL_ITY=83;		// PGDITY  label y
	static final int COL_ITW=84;		// PGDITW  label width
	static final int COL_ITH=85;		// PGDITH  label height
	static final int COL_BSH=101;		// PGDBSH  press effect (2 dims, 3 pressed image)

	//------------------------------------------------------------------------
	/**
	 * Reads the images, their folder and type, the press effect, the label alignment and the
	 * layout of image and label inside the control.
	 */
	@Override
	void readRecord(DbCursor record)
		{
		// The folder must be read before attachView, because setValue and setPressedImagePath join
		// it with the image names there.
		basePath=record.getString(COL_PTH);
		// Only stored raw here; attachView hands it to setValue, which resolves it into imagePath.
		suffix=record.getString(COL_IM1);
		// Kept raw as well; setPressedImagePath, called from attachView, resolves it into
		// pressedImagePath.
		rawImagePath=record.getString(COL_IM2);
		setImageType(Utils.toInt(record.getString(COL_TPB)));
		stateMode=Utils.toInt(record.getString(COL_BSH));
		textAlign=Utils.toInt(record.getString(COL_JTF));
		// The control size for the current orientation bounds the inner layout that setSizeMode
		// computes when the layout is not fixed.
		maxWidth=views[dialog.orientation].getWidth();
		maxHeight=views[dialog.orientation].getHeight();
		// Only the exact string "1" fixes the layout; otherwise setSizeMode later overwrites these
		// eight values with padded full-size rectangles.
		setLayoutValues(record.getString(COL_ELH).equals("1"),
				Utils.toInt(record.getString(COL_IMX)),Utils.toInt(record.getString(COL_IMY)),
				Utils.toInt(record.getString(COL_IMW)),Utils.toInt(record.getString(COL_IMH)),
				Utils.toInt(record.getString(COL_ITX)),Utils.toInt(record.getString(COL_ITY)),
				Utils.toInt(record.getString(COL_ITW)),Utils.toInt(record.getString(COL_ITH)));
		}

	//------------------------------------------------------------------------
	@Override
	public boolean attachView(AbsoluteLayout absoluteLayout,int boxIndex,
			Context context,View recyledControl)
		{
		// A null recycled view means a first attachment, so refreshLoop builds both children.
		// Otherwise they are fetched by index, 0 for the content view and 1 for the label, which
		// is the order refreshLoop adds them.
		if(recyledControl==null)
			{
			container=new ControlLayout(dialog,owner,context);
			refreshLoop();
			}
		else
			{
			container=(ControlLayout)recyledControl;
			// The recycled container must have been built for the same kind of image type: 5
			// expects a ZoomImageView child, and any other value expects a Button.
			if(imageType==5)
				contentView=(ZoomImageView)container.getChildAt(0);
			else
				contentView=(Button)container.getChildAt(0);
			labelView=(TextView)container.getChildAt(1);
			}
		// Re-applies the stored enabled state, alignment, active flag and colour, which earlier
		// setters may only have stored while the views were missing.
		container.setFocusable(true);
		setEnabled2(enabled);
		setTextAlign(textAlign);
		setEditable(active);
		setTextColor(foreColor);
		update();
		// With container briefly null, setValue only resolves imagePath and returns before posting
		// a refresh; the images are then drawn once by setBackColor below.
		ControlLayout container2=container;
		container=null;
		setValue(suffix);
		container=container2;

		// Container is set again here, so besides resolving the path this also posts a
		// ControlRefreshListener to the UI handler.
		setPressedImagePath(rawImagePath);
		// Stores prefix and, since labelView now exists, posts a TextSetAction carrying it.
		setTag(prefix);
		// Lays out the content view and label from the sizes that readRecord set.
		setSizeMode(widthMode);
		// Runs last so the background colour and images are rebuilt with the sizes just set by
		// setSizeMode. It also replaces the value stored by the earlier setBackColor call.
		setBackColor(backColor);



		// add the view to the absolute layout
		if(recyledControl==null)
			{
			// Records boxIndex in selectedIndex and as the container's view id; this needs the
			// container created above.
			setId(boxIndex);

			// AbsoluteLayout.LayoutParams takes width, height, x and y in that order; all four
			// come from the current orientation's bounds.
			absoluteLayout.addView(getView(),boxIndex,new AbsoluteLayout.LayoutParams(
					dialog.scalePixelsForPlane(views[dialog.orientation].getWidth(),1),
					dialog.scalePixelsForPlane(views[dialog.orientation].getHeight(),2),
					dialog.scalePixelsForPlane(views[dialog.orientation].getX(),1),
					dialog.scalePixelsForPlane(views[dialog.orientation].getY(),2)));
			// Listeners are set only on first attachment, so setFormat must run before it; a
			// recycled container keeps whatever listeners it already has. Both the container and
			// the content view get one, so a tap on either runs the event.
			if(clickEnabled)
				{
				container.setOnClickListener(new ControlClickListener(this));
				contentView.setOnClickListener(new ControlButtonClickListener(this));
				}
			if(longClickEnabled)
				{
				container.setOnLongClickListener(new ControlLongClickListener(this));
				contentView.setOnLongClickListener(new ControlButtonLongClickListener(this));
				}
			// Press effect 2 adds touch listeners to both views; effect 3 is handled instead by
			// the pressed image in refreshBackground.
			if(stateMode==2)
				{
				container.setOnTouchListener(new PressAlphaTouchListener(this));
				contentView.setOnTouchListener(new NullSafePressTouchListener(this));
				}

			}
		else
			{
			// just change the layout parameters of the existing views
			AbsoluteLayout.LayoutParams layoutParams=(AbsoluteLayout.LayoutParams)
					container.getLayoutParams();
			// A recycled container keeps its children and listeners; only its position and size
			// are moved to the current orientation.
			layoutParams.x=dialog.scalePixelsForPlane(views[dialog.orientation].getX(),1);
			layoutParams.y=dialog.scalePixelsForPlane(views[dialog.orientation].getY(),2);
			layoutParams.width=dialog.scalePixelsForPlane(views[dialog.orientation].getWidth(),1);
			layoutParams.height=dialog.scalePixelsForPlane(views[dialog.orientation].getHeight(),2);
			container.setLayoutParams(layoutParams);
			}

		return true;
		}

	/**
	 * Both default to enabled; setFormat clears them and turns them back on only for X1 and X18
	 * tokens.
	 */
	boolean clickEnabled=true;
	boolean longClickEnabled=true;

	//------------------------------------------------------------------------
	@Override
	public boolean detachView()
		{
		// Only the references are dropped; the views stay in their parent. Afterwards, setters
		// that check for null just store their values.
		container=null;
		contentView=null;
		labelView=null;
		return true;
		}

	//------------------------------------------------------------------------
	public void setTextAlign(int newTextAlign)
		{
		// Stored even without a label, so attachView can apply it later.
		textAlign=newTextAlign;

		if(labelView==null)
			return;

		// Values 1 to 9 form a 3x3 grid read row by row: 1-3 centre vertically, 4-6 sit at the top
		// and 7-9 at the bottom, each left, centre or right. Any other value leaves the gravity
		// unchanged.
		if(newTextAlign==1)
			labelView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		else if(newTextAlign==2)
			labelView.setGravity(Gravity.CENTER);
		else if(newTextAlign==3)
			labelView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		else if(newTextAlign==4)
			labelView.setGravity(Gravity.LEFT|Gravity.TOP);
		else if(newTextAlign==5)
			labelView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.TOP);
		else if(newTextAlign==6)
			labelView.setGravity(Gravity.RIGHT|Gravity.TOP);
		else if(newTextAlign==7)
			labelView.setGravity(Gravity.LEFT|Gravity.BOTTOM);
		else if(newTextAlign==8)
			labelView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
		else if(newTextAlign==9)
			labelView.setGravity(Gravity.RIGHT|Gravity.BOTTOM);
		}

	//------------------------------------------------------------------------
	@Override
	public void setTextColor(String color)
		{
		// The value is kept in foreColor and applied as the label's text colour.
		foreColor=color;
		if(labelView==null)
			return;
		labelView.setTextColor(Utils.parseColor(color));
		}

	//------------------------------------------------------------------------
	@Override
	public void setBackColor(String color)
		{
		// backColor also fills the area behind the scaled images in refreshBackground.
		backColor=color;

		if(container==null)
			{
			// do nothing
			}
		else
			container.setBackgroundColor(Utils.parseColor(color));

		// refreshBackground returns at once while container is null, so before attachView this
		// only stores the colour.
		refreshBackground();
		}

	//------------------------------------------------------------------------
	@Override
	public void setSizeMode(ControlStyle newSizeMode)
		{
		widthMode=newSizeMode;

		if(container==null)
			{
			}
		else
			container.drawBorder=widthMode==ControlStyle.STANDARD;

		// Without a fixed layout, content and label both fill the control minus computeSizes'
		// padding on each side, clamped at 0; for maxWidth 100 and padX 4, both get x 4 and width
		// 92.
		if(layoutFixed==false)
			{
			IntHolder padX=new IntHolder(0);
			IntHolder padY=new IntHolder(0);
			computeSizes(padX,padY,true);
			textX=buttonX=padX.value;
			textY=buttonY=padY.value;
			textWidth=buttonWidth=Math.max(0,maxWidth-padX.value*2);
			textHeight=buttonHeight=Math.max(0,maxHeight-padY.value*2);
			}

		if(contentView==null)
			{
			}
		else
			{
			AbsoluteLayout.LayoutParams layoutParams=(AbsoluteLayout.LayoutParams)
					contentView.getLayoutParams();

			layoutParams.x=dialog.scalePixelsForPlane(buttonX,1);
			layoutParams.y=dialog.scalePixelsForPlane(buttonY,2);
			layoutParams.width=dialog.scalePixelsForPlane(buttonWidth,1);
			layoutParams.height=dialog.scalePixelsForPlane(buttonHeight,2);

			// In STANDARD mode the content view stays at least one pixel inside the container on
			// every side: an x or y of 0 becomes 1, and a right or bottom edge reaching the scaled
			// control size is pulled in. With a scaled width of 200 and x 1, a width of 200
			// becomes 200-1-1 = 198.
			if(widthMode==ControlStyle.STANDARD)
				{
				if(layoutParams.x==0)
					layoutParams.x=1;

				if(layoutParams.y==0)
					layoutParams.y=1;

				if((layoutParams.x+layoutParams.width)>=dialog.scalePixelsForPlane(maxWidth,1))
					layoutParams.width=dialog.scalePixelsForPlane(maxWidth,1)-layoutParams.x-1;

				if((layoutParams.y+layoutParams.height)>=dialog.scalePixelsForPlane(maxHeight,2))
					layoutParams.height=dialog.scalePixelsForPlane(maxHeight,2)-layoutParams.y-1;
				}

			contentView.setLayoutParams(layoutParams);
			}


		// set the layout parameters for the label view
		if(labelView==null)
			{
			}
		else
			{
			// The label gets the same scaling and the same one-pixel inset as the content view.
			AbsoluteLayout.LayoutParams layoutParams=(AbsoluteLayout.LayoutParams)
					labelView.getLayoutParams();

			layoutParams.x=dialog.scalePixelsForPlane(textX,1);
			layoutParams.y=dialog.scalePixelsForPlane(textY,2);
			layoutParams.width=dialog.scalePixelsForPlane(textWidth,1);
			layoutParams.height=dialog.scalePixelsForPlane(textHeight,2);

			if(widthMode==ControlStyle.STANDARD)
				{
				if(layoutParams.x==0)
					layoutParams.x=1;

				if(layoutParams.y==0)
					layoutParams.y=1;

				if((layoutParams.x+layoutParams.width)>=dialog.scalePixelsForPlane(maxWidth,1))
					layoutParams.width=dialog.scalePixelsForPlane(maxWidth,1)-layoutParams.x-1;

				if((layoutParams.y+layoutParams.height)>=dialog.scalePixelsForPlane(maxHeight,2))
					layoutParams.height=dialog.scalePixelsForPlane(maxHeight,2)-layoutParams.y-1;
				}

			labelView.setLayoutParams(layoutParams);
			}
		}

	//------------------------------------------------------------------------
	@Override
	public void setEditable(boolean enable)
		{active=enable;}

	//------------------------------------------------------------------------
	@Override
	public void update()
		{
		// Without a label there is nothing to show; the text, its offset for the current
		// orientation and the gravity are inherited state.
		if(labelView!=null)
			Utils.applyText(dialog,labelView,text,offset[dialog.orientation],gravity);
		}

	//------------------------------------------------------------------------
	@Override
	public void setFormat(String format)
		{
		// Both are cleared first, so an empty format leaves click and long click disabled.
		clickEnabled=false;
		longClickEnabled=false;
		if(format.equals(""))
			return;

		// Tokens are split on the shared separator and match X1 and X18 ignoring case; any other
		// token is ignored.
		Tokenizer t=new Tokenizer(format,CDadosCarregados.separator);
		while(t.hasMoreTokens())
			{
			String aWord=t.nextToken();
			if(aWord.equalsIgnoreCase("X1"))
				clickEnabled=true;
			else if(aWord.equalsIgnoreCase("X18"))
				longClickEnabled=true;
			}

		}

	//------------------------------------------------------------------------
	@Override
	public void setTag(String newTag)
		{
		// The label text is set through the dialog's UI handler instead of directly.
		prefix=newTag;

		if(labelView==null)
			{
			// view not created yet
			}
		else
			Utils.runOnHandler(true,dialog.uiHandler,new TextSetAction(this,newTag));
		}

	//------------------------------------------------------------------------
	@Override
	public String getValue()
		{
		// Returns the label's text as TextReadAction2 writes it into this holder, not the image
		// name; with no label the result is "".
		StringHolder aString=new StringHolder("");

		if(labelView==null)
			{
			// view not created yet
			}
		else
			Utils.runOnHandler(true,dialog.uiHandler,new TextReadAction2(this,aString));

		return aString.value;
		}

	//------------------------------------------------------------------------
	public void setImageType(int imageType)
		{this.imageType=imageType;}

	//------------------------------------------------------------------------
	void setLayoutValues(boolean isLayoutFiexd,
		int controlOffsetX,int controlOffsetY,
		int controlWidth,int controlHeight,
		int labelOffsetX,int labelOffsetY,
		int labelWidth,int labelHeight)
		{
		// Values are design units relative to the control's top left and become pixels only when
		// scaled in refreshLoop and setSizeMode.
		layoutFixed=isLayoutFiexd;

		buttonX=controlOffsetX;
		buttonY=controlOffsetY;
		buttonWidth=controlWidth;
		buttonHeight=controlHeight;

		textX=labelOffsetX;
		textY=labelOffsetY;
		textWidth=labelWidth;
		textHeight=labelHeight;
		}

	//------------------------------------------------------------------------
	void refreshLoop()
		{
		// attachView creates the container before calling this, so a new one is made here only for
		// a caller that has not.
		if(container==null)
			container=new ControlLayout(dialog,owner,dialog);

		// imageType must be set before this runs, since it fixes the content view class that
		// attachView later casts to when recycling.
		if(imageType==5)
			{
			contentView=new ZoomImageView(dialog);
			((ZoomImageView)contentView).setMinZoom(0.1f);
			((ZoomImageView)contentView).setMaxZoom(100.0f);
			}
		else
			contentView=new Button(dialog);
		labelView=new TextView(dialog);

		// Colour 0 is fully transparent, so the label shows the content image behind it and the
		// content view shows only what refreshBackground installs.
		labelView.setBackgroundColor(0);
		labelView.setIncludeFontPadding(false);
		contentView.setBackgroundColor(0);

		// Content first, label second: the label draws on top, and attachView's recycle path
		// relies on these child indexes.
		container.addView(contentView,new AbsoluteLayout.LayoutParams(
				dialog.scalePixelsForPlane(buttonWidth,1),dialog.scalePixelsForPlane(buttonHeight,2),
				dialog.scalePixelsForPlane(buttonX,1),dialog.scalePixelsForPlane(buttonY,2)));

		container.addView(labelView,new AbsoluteLayout.LayoutParams(
				dialog.scalePixelsForPlane(textWidth,1),dialog.scalePixelsForPlane(textHeight,2),
				dialog.scalePixelsForPlane(textX,1),dialog.scalePixelsForPlane(textY,2)));
		}

	//------------------------------------------------------------------------
	@Override
	public void setVisible(boolean visible)
		{
		// INVISIBLE keeps the control's space in the layout, unlike GONE.
		if(container!=null)
			container.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
		}

	//------------------------------------------------------------------------
	@Override
	public View getView()
		{return container;}

	//------------------------------------------------------------------------
	@Override
	public void reset()
		{
		if(container!=null)
			{
			// Re-applies the label text, then replaces the container's layout params with the
			// current orientation's bounds.
			update();
			int orientation=dialog.orientation;
			container.setLayoutParams(new AbsoluteLayout.LayoutParams(
					dialog.scalePixelsForPlane(views[orientation].getWidth(),1),
					dialog.scalePixelsForPlane(views[orientation].getHeight(),2),
					dialog.scalePixelsForPlane(views[orientation].getX(),1),
					dialog.scalePixelsForPlane(views[orientation].getY(),2)));
			}
		// maxWidth and maxHeight are refreshed before setSizeMode, so the padded inner layout is
		// computed for the new orientation's size.
		maxWidth=views[dialog.orientation].getWidth();
		maxHeight=views[dialog.orientation].getHeight();
		setSizeMode(widthMode);
		// setSizeMode only moves the children, so the images are redrawn here at the new size.
		refreshBackground();
		}

	/**
	 * Folder joined with image names; when empty, bare names are joined to
	 * CDadosCarregados.filesDirPath instead.
	 */
	String basePath="";
	/**
	 * Resolved path of the normal image, built by setValue and decoded by refreshBackground.
	 */
	String imagePath="";
	/**
	 * Resolved path of the pressed image; refreshBackground uses it only when stateMode is 3.
	 */
	String pressedImagePath="";
	String rawImagePath="";
	/**
	 * Press effect from COL_BSH: 2 adds touch listeners in attachView, and 3 draws the pressed
	 * image.
	 */
	int stateMode;
	/**
	 * Drawing mode from COL_TPB: 5 swaps the Button for a ZoomImageView, 2, 3 and 4 each pick a
	 * branch in refreshBackground, and any other value draws unscaled at the top left.
	 */
	int imageType;
	boolean layoutFixed;

	/**
	 * Content and label rectangles in design units, relative to the control's top left.
	 */
	int buttonX;
	int buttonY;
	int buttonWidth;
	int buttonHeight;
	int textX;
	int textY;
	int textWidth;
	int textHeight;
	/**
	 * Control size in design units for the current orientation, copied in readRecord and reset.
	 */
	int maxWidth;
	int maxHeight;
	int textAlign;
	float scaleX=0.f;
	float scaleY=0.f;
	boolean sizeDirty=false;

	/**
	 * Returns a power of two, starting at 1 and doubling while half the image divided by it still
	 * exceeds the request; zooming needs both sides larger, the other mode either side. For a
	 * 1000x800 image and a 200x200 request, zooming gives 2 (500x400) and non-zooming gives 4
	 * (250x200).
	 */
	public static int calculateSampleSize(BitmapFactory.Options options,
		int reqWidth,int reqHeight,boolean isZooming)
		{
		final int height=options.outHeight;
		final int width=options.outWidth;
		int inSampleSize=1;

		if(isZooming)
			{
			if(height>reqHeight&&width>reqWidth)
				{
				final int halfHeight=height/2;
				final int halfWidth=width/2;
				while((halfHeight/inSampleSize)>reqHeight
					&&(halfWidth/inSampleSize)>reqWidth)
					{inSampleSize*=2;}
				}
			}
		else
			{
			if(height>reqHeight||width>reqWidth)
				{
				final int halfHeight=height/2;
				final int halfWidth=width/2;
				while((halfHeight/inSampleSize)>reqHeight
					||(halfWidth/inSampleSize)>reqWidth)
					{inSampleSize*=2;}
				}
			}
		return inSampleSize;
		}

	//------------------------------------------------------------------------
	public static Bitmap decodeScaledBitmap(String imagePath,
		int reqWidth,int reqHeight,boolean isZooming)
		{
		// Two passes: the first, with inJustDecodeBounds, only fills outWidth and outHeight; the
		// second decodes the pixels subsampled by the computed factor. BitmapFactory returns null
		// when the file cannot be decoded.
		final BitmapFactory.Options options=new BitmapFactory.Options();
		options.inJustDecodeBounds=true;
		BitmapFactory.decodeFile(imagePath,options);
		options.inSampleSize=calculateSampleSize(options,reqWidth,reqHeight,isZooming);
		options.inJustDecodeBounds=false;
		return BitmapFactory.decodeFile(imagePath,options);
		}

	//------------------------------------------------------------------------
	void refreshBackground()
		{
		// can't do anything if we aren't attached to a view yet
		if(container==null)
			return;


		Bitmap newImage=null;
		// The table prefix is applied on every redraw, so a prefix change takes effect the next
		// time this runs.
		String newPath=Utils.resolvePath(imagePath,dialog.tablePrefix);
		// Errors, including running out of memory, are caught at the end, leaving the content
		// view's background unchanged.
		try
			{
			// The zoom view gets the file URI directly: no subsampling, no pressed state and no
			// background colour fill.
			if(imageType==5)
				{
				File aFile=new File(newPath);
				((ZoomImageView)contentView).setImageURI(Uri.fromFile(aFile));
				}
			else
				{
				String newPressedPath=pressedImagePath;
				boolean createPressedBitmap=false;
				// A pressed bitmap is built only for press effect 3 with a non-empty pressed path.
				if(pressedImagePath.equals("")||stateMode!=3
					||imageType==5)
					createPressedBitmap=false;
				else
					{
					createPressedBitmap=true;
					newPressedPath=Utils.resolvePath(pressedImagePath,dialog.tablePrefix);
					}
				// StateListDrawable uses the first matching state and WILD_CARD matches every
				// state, so the pressed entry must be added before the normal one.
				StateListDrawable stateDrawable=new StateListDrawable();

				// Type 2 decodes at reduced size and lets the background drawable be sized to the
				// whole view, which stretches the image to the control.
				if(imageType==2)
					{
					float imageWidth=dialog.scalePixelsForPlane(buttonWidth,1);
					float imageHeight=dialog.scalePixelsForPlane(buttonHeight,2);
					int imageWidthInt=(int)imageWidth;
					int imageHeightInt=(int)imageHeight;
					try
						{
						newImage=decodeScaledBitmap(newPath,imageWidthInt,imageHeightInt,
							true);
						}
					catch(Exception e)
						{newImage=null;}
					catch(OutOfMemoryError e)
						{newImage=null;}

					// The pressed decode sits outside the inner try, so a failure jumps to the
					// outer catch and the background is left as it was.
					Bitmap newPressedImage=null;
					if(createPressedBitmap)
						{
						newPressedImage=decodeScaledBitmap(newPressedPath,
							(int)imageWidth,(int)imageHeight,true);

						stateDrawable.addState(
							new int[]{android.R.attr.state_pressed},
							new BitmapDrawable(newPressedImage));
						}

					// When the normal image fails to decode, no default state is added, and only
					// the pressed state, if any, is shown.
					if(newImage!=null)
						stateDrawable.addState(StateSet.WILD_CARD,new BitmapDrawable(newImage));

					contentView.setBackgroundDrawable(stateDrawable);
					}
				else if(imageType==3)
					{
					float imageWidth=dialog.scalePixelsForPlane(buttonWidth,1);
					float imageHeight=dialog.scalePixelsForPlane(buttonHeight,2);
					int imageWidthInt=(int)imageWidth;
					int imageHeightInt=(int)imageHeight;
					try
						{
						newImage=decodeScaledBitmap(newPath,imageWidthInt,imageHeightInt,
							false);
						}
					catch(Exception e)
						{newImage=null;}
					catch(OutOfMemoryError e)
						{newImage=null;}

					Bitmap tempImage=null;
					float scaleRatio;
					float newWidth;
					float newHeight;
					float deltaX;
					float deltaY;
					if(newImage!=null)
						{
						// Type 3 scales by the smaller ratio so the whole image fits, then centres
						// it on a canvas of the control size; a 400x100 image in a 200x100 box
						// scales by 0.5 to 200x50, with deltaX 0 and deltaY 25.
						scaleRatio=Math.min(
							imageWidth/newImage.getWidth(),
							imageHeight/newImage.getHeight());
						newWidth=newImage.getWidth()*scaleRatio;
						newHeight=newImage.getHeight()*scaleRatio;
						deltaX=(dialog.scalePixelsForPlane(buttonWidth,1)-newWidth)/2.f;
						deltaY=(dialog.scalePixelsForPlane(buttonHeight,2)-newHeight)/2.f;
						tempImage=Bitmap.createBitmap(
							dialog.scalePixelsForPlane(buttonWidth,1),dialog.scalePixelsForPlane(buttonHeight,2),
							Bitmap.Config.ARGB_8888);
						// A colour whose code is negative leaves the margins transparent;
						// otherwise they are filled with backColor.
						if(Utils.colorCode(backColor)<0)
							tempImage.eraseColor(Color.TRANSPARENT);
						else
							tempImage.eraseColor(Utils.parseColor(backColor));
						Canvas tempCanvas=new Canvas(tempImage);
						tempCanvas.drawBitmap(newImage,null,
							new RectF(deltaX,deltaY,deltaX+newWidth,deltaY+newHeight),
							CDadosCarregados.bitmapPaint);
						newImage=tempImage;
						}

					Bitmap newPressedImage=null;
					if(createPressedBitmap)
						{
						Bitmap newPressedRawImage=
							decodeScaledBitmap(newPressedPath,
							(int)imageWidth,(int)imageHeight,false);
						scaleRatio=Math.min(
							imageWidth/newPressedRawImage.getWidth(),
							imageHeight/newPressedRawImage.getHeight());
						newWidth=newPressedRawImage.getWidth()*scaleRatio;
						newHeight=newPressedRawImage.getHeight()*scaleRatio;
						deltaX=(dialog.scalePixelsForPlane(buttonWidth,1)-newWidth)/2.f;
						deltaY=(dialog.scalePixelsForPlane(buttonHeight,2)-newHeight)/2.f;
						newPressedImage=Bitmap.createBitmap(
							dialog.scalePixelsForPlane(buttonWidth,1),dialog.scalePixelsForPlane(buttonHeight,2),
							Bitmap.Config.ARGB_8888);
						if(Utils.colorCode(backColor)<0)
							newPressedImage.eraseColor(Color.TRANSPARENT);
						else
							newPressedImage.eraseColor(Utils.parseColor(backColor));
						Canvas tempCanvas=new Canvas(newPressedImage);
						tempCanvas.drawBitmap(newPressedRawImage,null,
							new RectF(deltaX,deltaY,deltaX+newWidth,deltaY+newHeight),
							CDadosCarregados.bitmapPaint);

						stateDrawable.addState(
							new int[]{android.R.attr.state_pressed},
							new BitmapDrawable(newPressedImage));
						}

					if(newImage!=null)
						stateDrawable.addState(StateSet.WILD_CARD,new BitmapDrawable(newImage));

					contentView.setBackgroundDrawable(stateDrawable);
					}
				else if(imageType==4)
					{
					// Type 4 decodes at full size and draws the image unscaled at the centre; an
					// image wider than the box gets a negative offset and is cropped equally on
					// both sides, so 140 pixels in a 100 box start at -20.
					try
						{newImage=BitmapFactory.decodeFile(newPath);}
					catch(Exception e)
						{newImage=null;}
					catch(OutOfMemoryError e)
						{newImage=null;}
					Bitmap tempImage;
					int xPos;
					int yPos;
					if(newImage!=null)
						{
						xPos=(dialog.scalePixelsForPlane(buttonWidth,1)-newImage.getWidth())/2;
						yPos=(dialog.scalePixelsForPlane(buttonHeight,2)-newImage.getHeight())/2;
						tempImage=Bitmap.createBitmap(
							dialog.scalePixelsForPlane(buttonWidth,1),dialog.scalePixelsForPlane(buttonHeight,2),
							Bitmap.Config.ARGB_8888);
						if(Utils.colorCode(backColor)<0)
							tempImage.eraseColor(Color.TRANSPARENT);
						else
							tempImage.eraseColor(Utils.parseColor(backColor));
						Canvas tempCanvas=new Canvas(tempImage);
						tempCanvas.drawBitmap(newImage,xPos,yPos,CDadosCarregados.bitmapPaint);
						newImage=tempImage;
						}
					Bitmap newPressedImage=null;
					if(createPressedBitmap)
						{
						newPressedImage=BitmapFactory.decodeFile(newPressedPath);
						tempImage=Bitmap.createBitmap(
							dialog.scalePixelsForPlane(buttonWidth,1),dialog.scalePixelsForPlane(buttonHeight,2),
							Bitmap.Config.ARGB_8888);
						if(Utils.colorCode(backColor)<0)
							tempImage.eraseColor(Color.TRANSPARENT);
						else
							tempImage.eraseColor(Utils.parseColor(backColor));
						xPos=(dialog.scalePixelsForPlane(buttonWidth,1)-newPressedImage.getWidth())/2;
						yPos=(dialog.scalePixelsForPlane(buttonHeight,2)-newPressedImage.getHeight())/2;
						Canvas tempCanvas=new Canvas(tempImage);
						tempCanvas.drawBitmap(newPressedImage,xPos,yPos,CDadosCarregados.bitmapPaint);
						newPressedImage=tempImage;

						stateDrawable.addState(
							new int[]{android.R.attr.state_pressed},
							new BitmapDrawable(newPressedImage));
						}

					if(newImage!=null)
						stateDrawable.addState(StateSet.WILD_CARD,new BitmapDrawable(newImage));

					contentView.setBackgroundDrawable(stateDrawable);
					}
				else
					{
					// Any other type draws the full-size image unscaled at the top left, cropping
					// whatever extends past the right or bottom edge.
					try
						{newImage=BitmapFactory.decodeFile(newPath);}
					catch(Exception e)
						{newImage=null;}
					catch(OutOfMemoryError e)
						{newImage=null;}
					Bitmap tempImage;
					if(newImage!=null)
						{
						tempImage=Bitmap.createBitmap(
							dialog.scalePixelsForPlane(buttonWidth,1),dialog.scalePixelsForPlane(buttonHeight,2),
							Bitmap.Config.ARGB_8888);
						if(Utils.colorCode(backColor)<0)
							tempImage.eraseColor(Color.TRANSPARENT);
						else
							tempImage.eraseColor(Utils.parseColor(backColor));
						Canvas tempCanvas=new Canvas(tempImage);
						tempCanvas.drawBitmap(newImage,0.f,0.f,CDadosCarregados.bitmapPaint);
						newImage=tempImage;
						}
					Bitmap newPressedImage=null;
					if(createPressedBitmap)
						{
						newPressedImage=BitmapFactory.decodeFile(newPressedPath);
						tempImage=Bitmap.createBitmap(
							dialog.scalePixelsForPlane(buttonWidth,1),dialog.scalePixelsForPlane(buttonHeight,2),
							Bitmap.Config.ARGB_8888);
						if(Utils.colorCode(backColor)<0)
							tempImage.eraseColor(Color.TRANSPARENT);
						else
							tempImage.eraseColor(Utils.parseColor(backColor));
						Canvas tempCanvas=new Canvas(tempImage);
						tempCanvas.drawBitmap(newPressedImage,0.f,0.f,CDadosCarregados.bitmapPaint);
						newPressedImage=tempImage;

						stateDrawable.addState(
							new int[]{android.R.attr.state_pressed},
							new BitmapDrawable(newPressedImage));
						}

					if(newImage!=null)
						stateDrawable.addState(StateSet.WILD_CARD,new BitmapDrawable(newImage));

					contentView.setBackgroundDrawable(stateDrawable);
					}
				}
			}
		catch(Exception e)
			{}
		catch(OutOfMemoryError e)
			{}
		}

	//------------------------------------------------------------------------
	@Override
	public String getText2()
		{
		// The resolved image path, unlike getValue, which reads the label text.
		return imagePath;
		}

	//------------------------------------------------------------------------
	@Override
	public void setValue(String newValue)
		{
		// suffix keeps the name as given, so attachView can resolve it again later.
		suffix=newValue;

		// Resolution: empty input gives "". With no folder, a name containing '/' is used as is
		// and a bare name goes under CDadosCarregados.filesDirPath. With a folder ending in '/', a
		// leading '/' on the name is dropped, so "img/" and "/a.png" give "img/a.png". Any other
		// folder is joined directly when the name starts with '/', and otherwise through a
		// separator.
		String newPath=Utils.normalizePath(newValue);
		if(newPath.equals(""))
			imagePath="";
		else if(basePath.equals(""))
			{
			if(newPath.indexOf('/')>=0)
				{
				// if it has a path, then use it as is.
				imagePath=newPath;
				}
			else
				imagePath=Utils.normalizePath(CDadosCarregados.filesDirPath+"\\"+newPath);
			}
		else if(Utils.normalizePath(basePath).endsWith("/"))
			{
			if(Utils.normalizePath(newPath).startsWith("/"))
				imagePath=basePath+Utils.substringFrom(newPath,1);
			else
				imagePath=basePath+newPath;
			}
		else
			{
			if(Utils.normalizePath(newPath).startsWith("/"))
				imagePath=basePath+newPath;
			else
				imagePath=Utils.normalizePath(basePath+"\\"+newPath);
			}

		// wait for container to be created before refreshing
		if(container==null)
			return;

		// refresh this control
		Utils.runOnHandler(true,dialog.uiHandler,new RefreshAction(this));
		}

	//------------------------------------------------------------------------
	void setPressedImagePath(String imagePath)
		{
		// Same resolution rules as setValue; rawImagePath keeps the input for the next attachView.
		rawImagePath=imagePath;
		String newPressedPath=Utils.normalizePath(imagePath);
		if(newPressedPath.equals(""))
			pressedImagePath="";
		else if(basePath.equals(""))
			{
			if(newPressedPath.indexOf('/')>=0)
				{
				// if it has a path, then use it as is.
				pressedImagePath=newPressedPath;
				}
			else
				pressedImagePath=Utils.normalizePath(CDadosCarregados.filesDirPath+"\\"+newPressedPath);
			}
		else if(Utils.normalizePath(basePath).endsWith("/"))
			{
			if(Utils.normalizePath(newPressedPath).startsWith("/"))
				pressedImagePath=basePath+Utils.substringFrom(newPressedPath,1);
			else
				pressedImagePath=basePath+newPressedPath;
			}
		else
			{
			if(Utils.normalizePath(newPressedPath).startsWith("/"))
				pressedImagePath=basePath+newPressedPath;
			else
				pressedImagePath=Utils.normalizePath(basePath+"\\"+newPressedPath);
			}

		// wait for container to be created before refreshing
		if(container==null)
			return;

		// refresh this control
		Utils.runOnHandler(true,dialog.uiHandler,new ControlRefreshListener(this));
		}


	//------------------------------------------------------------------------
	@Override
	public void setDesignX(int x)
		{
		// Stores the control's x position for the current
		// orientation. The value is converted only in orientation 1 when scaleMode is 2.
		if(
			
			dialog.orientation==1&&CDadosCarregados.rotationMode==2)
			x=dialog.scaleWidthValue(x);
		// Stored in the bounds for the current orientation; only the container moves, and its
		// children keep their offsets inside it.
		views[dialog.orientation].setX(x);

		// update the layout parameters
		if(container==null)
			return;

		AbsoluteLayout.LayoutParams layoutParams=(AbsoluteLayout.LayoutParams)
				container.getLayoutParams();
		layoutParams.x=dialog.scalePixelsForPlane(x,1);
		container.setLayoutParams(layoutParams);
		}

	//------------------------------------------------------------------------
	@Override
	public void setDesignY(int y)
		{
		// Stores the y position; it is converted with convertY under
		// the same condition.
		if(
			
			dialog.orientation==1&&CDadosCarregados.rotationMode==2)
			y=dialog.scaleHeightValue(y);
		views[dialog.orientation].setY(y);

		// update the layout parameters
		if(container==null)
			return;

		AbsoluteLayout.LayoutParams layoutParams=(AbsoluteLayout.LayoutParams)
				container.getLayoutParams();
		layoutParams.y=dialog.scalePixelsForPlane(y,2);
		container.setLayoutParams(layoutParams);
		}

	//------------------------------------------------------------------------
	@Override
	public void setDesignWidth(int controlWidth)
		{
		// Stores the control width. The content and label widths are
		// reset to the full width as well.
		if(
			
			dialog.orientation==1
					&&CDadosCarregados.rotationMode==2)
			controlWidth=dialog.scaleWidthValue(controlWidth);
		views[dialog.orientation].setWidth(controlWidth);

		// update the root layout parameters
		if(container!=null)
			{
			AbsoluteLayout.LayoutParams layoutParams=(AbsoluteLayout.LayoutParams)
					container.getLayoutParams();
			layoutParams.width=dialog.scalePixelsForPlane(controlWidth,1);
			container.setLayoutParams(layoutParams);
			}

		// Content and label are reset to the full width, dropping any inner layout from
		// setLayoutValues; maxWidth keeps its old value until reset.
		buttonWidth=controlWidth;
		textWidth=controlWidth;

		// update the button layout parameters
		if(contentView!=null)
			{
			AbsoluteLayout.LayoutParams layoutParams=(AbsoluteLayout.LayoutParams)
					contentView.getLayoutParams();
			layoutParams.width=dialog.scalePixelsForPlane(controlWidth,1);
			}

		// update the text view layout parameters
		if(labelView!=null)
			{
			AbsoluteLayout.LayoutParams layoutParams=(AbsoluteLayout.LayoutParams)
					labelView.getLayoutParams();
			layoutParams.width=dialog.scalePixelsForPlane(controlWidth,1);
			}
		// Redraws the images at the new size.
		refreshBackground();
		}

	//------------------------------------------------------------------------
	@Override
	public void setDesignHeight(int controlHeight)
		{
		// Stores the control height. The content and label heights
		// are reset to the full height as well.
		if(
			
			dialog.orientation==1
					&&CDadosCarregados.rotationMode==2)
			controlHeight=dialog.scaleHeightValue(controlHeight);
		views[dialog.orientation].setHeight(controlHeight);

		// update the root layout parameters
		if(container!=null)
			{
			AbsoluteLayout.LayoutParams layoutParams=(AbsoluteLayout.LayoutParams)
					container.getLayoutParams();
			layoutParams.height=dialog.scalePixelsForPlane(controlHeight,2);
			container.setLayoutParams(layoutParams);
			}

		// As with the width, both inner heights become the full height, and maxHeight keeps its
		// old value until reset.
		buttonHeight=controlHeight;
		textHeight=controlHeight;

		// update the button layout parameters
		if(contentView!=null)
			{
			AbsoluteLayout.LayoutParams layoutParams=(AbsoluteLayout.LayoutParams)
					contentView.getLayoutParams();
			layoutParams.height=dialog.scalePixelsForPlane(controlHeight,2);
			}

		// update the text view layout parameters
		if(labelView!=null)
			{
			AbsoluteLayout.LayoutParams layoutParams=(AbsoluteLayout.LayoutParams)
					labelView.getLayoutParams();
			layoutParams.height=dialog.scalePixelsForPlane(controlHeight,2);
			}
		refreshBackground();
		}

	//------------------------------------------------------------------------
	@Override
	public int getDesignX()
		{return views[dialog.orientation].getX();}

	//------------------------------------------------------------------------
	@Override
	public int getDesignY()
		{return views[dialog.orientation].getY();}

	//------------------------------------------------------------------------
	@Override
	public int getDesignWidth()
		{return views[dialog.orientation].getWidth();}

	//------------------------------------------------------------------------
	@Override
	public int getDesignHeight()
		{return views[dialog.orientation].getHeight();}

	//------------------------------------------------------------------------
	@Override
	public int getSpacing()
		{return 0;}

	//------------------------------------------------------------------------
	public void setId(int value)
		{
		// Needs the container; attachView calls this just after creating one.
		selectedIndex=value;
		container.setId(value);
		}

	//------------------------------------------------------------------------
	View contentView=null;
	/**
	 * Label drawn on top of the content view at child index 1; null before attachView and after
	 * detachView.
	 */
	TextView labelView=null;
	/**
	 * The view placed in the page layout; while it is null, many setters only store their values.
	 */
	public ControlLayout container=null;
	}
