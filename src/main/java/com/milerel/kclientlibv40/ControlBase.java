package com.milerel.kclientlibv40;

import android.content.Context;
import android.view.View;
import android.widget.AbsoluteLayout;

/**
 * Base of the page controls (one per MFPGD row). loadFromRecord reads the row into the fields
 * below; each control type reads its own columns in readRecord and builds its view in attachView.
 *
 * The colour fields: foreColor holds the text colour (set by setTextColor) and backColor the
 * background colour (set by setBackColor(String)).
 * The bound setters and getters (properties 7 to 10 of PageControlsLoader.setControlProperty):
 * setDesignX/setDesignY/setDesignWidth/setDesignHeight set X/Y/width/height, and getDesignX/
 * getDesignY/getDesignWidth/getDesignHeight return them.
 */
public abstract class ControlBase
{
	// Columns of the MFPGD row, in the order of the query in PageControlsLoader.checkPageControls
	static final int COL_IDC = 0;		// PGDIDC  control id
	static final int COL_TIP = 1;		// PGDTIP  control type (1..14)
	static final int COL_XPS = 2;		// PGDXPS  portrait x
	static final int COL_YPS = 3;		// PGDYPS  portrait y
	static final int COL_WDT = 4;		// PGDWDT  portrait width
	static final int COL_HGT = 5;		// PGDHGT  portrait height
	static final int COL_HDD = 6;		// PGDHDD  hidden
	static final int COL_EDT = 7;		// PGDEDT  editable
	static final int COL_FNT = 9;		// PGDFNT  font name
	static final int COL_FNS = 10;		// PGDFNS  portrait font size
	static final int COL_FNP = 12;		// PGDFNP  font style
	static final int COL_FCR = 14;		// PGDFCR  text colour
	static final int COL_BCR = 15;		// PGDBCR  background colour
	static final int COL_MSK = 17;		// PGDMSK  display mask
	static final int COL_DFV = 18;		// PGDDFV  value expression
	static final int COL_IPT = 24;		// PGDIPT  data kind
	static final int COL_MND = 25;		// PGDMND  mandatory
	static final int COL_TXT = 27;		// PGDTXT  text
	static final int COL_DSC = 28;		// PGDDSC  description (tooltip)
	static final int COL_SVR = 30;		// PGDSVR  global variable fed by the control
	static final int COL_SID = 31;		// PGDSID  lookup table
	static final int COL_SFD = 32;		// PGDSFD  lookup key column
	static final int COL_DFD = 33;		// PGDDFD  lookup data column
	static final int COL_TID = 34;		// PGDTID  table written by the page
	static final int COL_TFD = 35;		// PGDTFD  column written by the page
	static final int COL_PLN = 37;		// PGDPLN  plane
	static final int COL_NOM = 38;		// PGDNOM  name
	static final int COL_SHD = 39;		// PGDSHD  options shared with the looper's selected item
	static final int COL_SLV = 41;		// PGDSLV  page variable fed by the control
	static final int COL_EVN = 42;		// PGDEVN  events
	static final int COL_IDP = 51;		// PGDIDP  id of the frame (type 10) drawn behind it
	static final int COL_BDR = 52;		// PGDBDR  border style
	static final int COL_BDE = 53;		// PGDBDE  border width
	static final int COL_TPM = 54;		// PGDTPM  display format kind
	static final int COL_XP2 = 60;		// PGDXP2  landscape x
	static final int COL_YP2 = 61;		// PGDYP2  landscape y
	static final int COL_WD2 = 62;		// PGDWD2  landscape width
	static final int COL_HG2 = 63;		// PGDHG2  landscape height
	static final int COL_FVR = 67;		// PGDFVR  expression of a written column
	static final int COL_RDC = 86;		// PGDRDC  corner radius
	static final int COL_BDC = 100;		// PGDBDC  border colour
	static final int COL_FS2 = 105;		// PGDFS2  landscape font size
	// Columns read by the control types (readRecord)
	static final int COL_JTF = 13;		// PGDJTF  text alignment (1 left, 2 centre, 3 right)
	static final int COL_STP = 16;		// PGDSTP  style of a toggle (1 check box, 2 toggle, 3 switch)
	static final int COL_MXL = 20;		// PGDMXL  maximum length
	static final int COL_MNV = 21;		// PGDMNV  minimum value
	static final int COL_MXV = 22;		// PGDMXV  maximum value
	static final int COL_DEC = 40;		// PGDDEC  decimal places
	static final int COL_OPT = 45;		// PGDOPT  option source (1 table, 2 answers first, 3 answers last)
	static final int COL_CTB = 46;		// PGDCTB  option table, or the outside database of a query
	static final int COL_CCL = 47;		// PGDCCL  option label column
	static final int COL_ORB = 48;		// PGDORB  option order expression
	static final int COL_FLT = 49;		// PGDFLT  option filter expression
	static final int COL_LEP = 50;		// PGDLEP  option value column
	static final int COL_TPC = 56;		// PGDTPC  option query kind (2 table and columns, 3 SQL)
	static final int COL_LNS = 57;		// PGDLNS  multi-line
	static final int COL_ATF = 65;		// PGDATF  fill a date/time field with the current one
	static final int COL_MKV = 66;		// PGDMKV  stored format of a date/time value
	static final int COL_SGL = 68;		// PGDSGL  negative numbers allowed
	static final int COL_RHT = 70;		// PGDRHT  row height
	static final int COL_ORC = 72;		// PGDORC  odd row colour
	static final int COL_ERC = 73;		// PGDERC  even row colour
	static final int COL_SRB = 74;		// PGDSRB  rows use their own colours
	static final int COL_SLT = 75;		// PGDSLT  option query (SQL)
	static final int COL_DET = 76;		// PGDDET  version of the option expressions
	static final int COL_DBP = 97;		// PGDDBP  schema prefix of the outside database
	static final int COL_TX1 = 98;		// PGDTX1  text when on
	static final int COL_TX0 = 99;		// PGDTX0  text when off
	static final int COL_NCP = 102;		// PGDNCP  columns of a radio group
	static final int COL_HTX = 104;		// PGDHTX  hint
	static final int COL_WRP = 106;		// PGDWRP  text wraps
	static final int COL_SFC = 107;		// PGDSFC  selected row text colour
	static final int COL_SBC = 109;		// PGDSBC  selected row background colour

	CMyFormDlg dialog;
	// The page (or looper item) holding the control
	PageControlsLoader owner;
	// Frame control (type 10) drawn behind a control with a CUSTOM border, or null
	ControlBase linkedTable;

	// PGDIDC
	int objectId;
	// Control type, the PGDTIP value (1..14)
	int rowIndex;
	// Plane the control belongs to; 0 shows it on every plane
	int mode;
	// Data kind (1 text, 2 number, 3 date, 4 time, 5 generated, 6 generated value, 7 password,
	// 8 date and time)
	int kind;
	// Name of the control, used to find it by name
	String caption = "";
	String tooltip = "";
	// Id given to the control's view
	int selectedIndex = -1;

	// Bounds in design units, one per orientation
	LayoutBounds[] views;
	ControlStyle widthMode = ControlStyle.STANDARD;
	int borderWidth = 0;
	int borderRadius = 0;
	String borderColor = "";

	// Font: name, size per orientation and style (1, 4, 5, 6 bold; 3, 4, 6, 7 italic)
	String text = "";
	int[] offset = {0, 0};
	int gravity = 0;
	// Text colour
	String foreColor = "";
	// Background colour
	String backColor = "";

	// Enabled (shown while its plane is shown)
	boolean enabled = true;
	// Editable
	boolean active = true;
	// Mandatory: a page write refuses an empty value
	boolean locked = false;
	// Options are copied from the same control of the looper's selected item
	boolean hidden = false;

	// Text shown by the control (setTag) and the value kept while it has no view (setValue)
	String prefix = "";
	String suffix = "";

	// Variables the value is copied to: global index 0..999 and page index 0..99, -1 for none
	int minimum = -1;
	int maximum = -1;

	// Lookup: table, key column and data column
	String columnName = "";
	String tableName = "";
	String fieldName = "";
	// Expression calculated when the page refreshes: the key of a lookup, or the value itself
	// when there is no lookup table
	String dataSource = "";
	// Display format for a looked-up value: 4 number, 5 date, 6 time; and its pattern
	int displayIndex = 0;
	String displayValue = "";
	// Table and column the page writes the value to, and the expression written instead
	String valueFormat = "";
	String placeholder = "";
	String expression = "";

	// Refresh state read by CMyFormDlg.refreshControls: refreshed for the options, dirty for the
	// value
	boolean refreshed = false;
	boolean dirty = false;

	// Blinking started by startBlink
	volatile boolean loading = false;
	volatile boolean blinkStopped = true;
	// Set when startBlink is called while a blink is running; a blink that has already left its
	// loop then runs again
	volatile boolean blinkRestart = false;
	String blinkColor1 = "";
	String blinkColor2 = "";
	int blinkInterval = 0;
	int blinkCount = -1;


	/**
	 * Reads one MFPGD row (the query of PageControlsLoader.checkPageControls) into control. When
	 * attachNow is set the view is created at once and added to layout at position index. frame
	 * is the last type 10 control loaded before this row; it becomes the control's linkedTable
	 * when the row names it in PGDIDP.
	 */
	static void loadFromRecord( ControlBase control, DbCursor record, CMyFormDlg dialog,
			PageControlsLoader owner, boolean attachNow, AbsoluteLayout layout, int index,
			ControlBase frame )
	{
		control.dialog = dialog;
		control.owner = owner;

		control.objectId = Utils.toInt( record.getString( COL_IDC ) );
		control.rowIndex = Utils.toInt( record.getString( COL_TIP ) );
		control.caption = record.getString( COL_NOM );
		control.tooltip = record.getString( COL_DSC );
		control.mode = Utils.toInt( record.getString( COL_PLN ) );
		control.kind = Utils.toInt( record.getString( COL_IPT ) );

		control.views[0].setX( Utils.toInt( record.getString( COL_XPS ) ) );
		control.views[0].setY( Utils.toInt( record.getString( COL_YPS ) ) );
		control.views[0].setWidth( Utils.toInt( record.getString( COL_WDT ) ) );
		control.views[0].setHeight( Utils.toInt( record.getString( COL_HGT ) ) );
		control.views[1].setX( Utils.toInt( record.getString( COL_XP2 ) ) );
		control.views[1].setY( Utils.toInt( record.getString( COL_YP2 ) ) );
		control.views[1].setWidth( Utils.toInt( record.getString( COL_WD2 ) ) );
		control.views[1].setHeight( Utils.toInt( record.getString( COL_HG2 ) ) );

		int border = Utils.toInt( record.getString( COL_BDR ) );
		if( border == 1 )
			control.widthMode = ControlStyle.STANDARD;
		else if( border == 2 )
			control.widthMode = ControlStyle.CUSTOM;
		else control.widthMode = ControlStyle.NONE;
		control.borderWidth = Utils.toInt( record.getString( COL_BDE ) );
		control.borderRadius = Utils.toInt( record.getString( COL_RDC ) );
		control.borderColor = record.getString( COL_BDC );

		control.text = record.getString( COL_FNT );
		control.offset[0] = Utils.toInt( record.getString( COL_FNS ) );
		control.offset[1] = Utils.toInt( record.getString( COL_FS2 ) );
		// A landscape size of 0 means the portrait size is used in both orientations.
		if( control.offset[1] <= 0 )
			control.offset[1] = control.offset[0];
		control.gravity = Utils.toInt( record.getString( COL_FNP ) );
		control.foreColor = record.getString( COL_FCR );
		control.backColor = record.getString( COL_BCR );

		control.enabled = !record.getString( COL_HDD ).equals( "1" );
		control.active = record.getString( COL_EDT ).equals( "1" );
		control.locked = record.getString( COL_MND ).equals( "1" );
		control.hidden = record.getString( COL_SHD ).equals( "1" );

		control.prefix = record.getString( COL_TXT );
		control.suffix = "";

		control.minimum = variableIndex( record.getString( COL_SVR ), 1000 );
		control.maximum = variableIndex( record.getString( COL_SLV ), 100 );

		control.columnName = record.getString( COL_SID );
		control.tableName = record.getString( COL_SFD );
		control.fieldName = record.getString( COL_DFD );
		control.dataSource = record.getString( COL_DFV );
		control.displayIndex = Utils.toInt( record.getString( COL_TPM ) );
		control.displayValue = record.getString( COL_MSK );
		control.valueFormat = record.getString( COL_TID );
		control.placeholder = record.getString( COL_TFD );
		control.expression = record.getString( COL_FVR );

		control.refreshed = false;
		control.dirty = false;

		// The frame is linked only to the control that names it; the frame itself is never its
		// own linkedTable.
		control.linkedTable = null;
		if( frame != null && frame != control
				&& frame.objectId == Utils.toInt( record.getString( COL_IDP ) ) )
		{
			control.linkedTable = frame;
			// The frame now follows this control and ignores updates addressed to the page.
			( (ControlTypeTen) frame ).ignoreUpdates = true;
		}

		// The type's own columns, then the events that decide which listeners the view gets.
		control.readRecord( record );
		control.setFormat( record.getString( COL_EVN ) );

		if( attachNow && layout != null )
			control.attachView( layout, index, dialog, null );
	}


	/**
	 * A variable reference is stored as its index; an empty, non-numeric or out-of-range value
	 * gives -1.
	 */
	static int variableIndex( String value, int limit )
	{
		if( value == null || !value.trim().matches( "[0-9]+" ) )
			return -1;
		int n = Utils.toInt( value.trim() );
		if( n < 0 || n >= limit )
			return -1;
		return n;
	}


	/**
	 * Reads the columns that only this control type uses from the current MFPGD row.
	 */
	abstract void readRecord( DbCursor record );

	/**
	 * Creates the view (or reuses view) and adds it to layout at position index.
	 */
	public abstract boolean attachView( AbsoluteLayout layout, int index, Context context, View view );

	/**
	 * Keeps the current value and drops the view; setters then only store their values.
	 */
	public abstract boolean detachView();

	public abstract void setVisible( boolean visible );

	// Text colour (kept in foreColor)
	public abstract void setTextColor( String color );

	// Background colour (kept in backColor)
	public abstract void setBackColor( String color );

	public abstract void setSizeMode( ControlStyle style );

	public abstract void setEditable( boolean editable );

	// Applies the font (text, offset, gravity) to the view
	public abstract void update();

	// Events the control reports, a list of codes such as X1, X2, X18
	public abstract void setFormat( String events );

	public abstract void setTag( String text );

	public abstract String getValue();

	public abstract void setValue( String value );

	public abstract String getText2();

	public abstract View getView();

	// Lays the view out again for the current orientation
	public abstract void reset();

	// X, Y, width and height in design units
	public abstract void setDesignX( int x );

	public abstract void setDesignY( int y );

	public abstract void setDesignWidth( int width );

	public abstract void setDesignHeight( int height );

	public abstract int getDesignX();

	public abstract int getDesignY();

	public abstract int getDesignWidth();

	public abstract int getDesignHeight();

	// Number of entries the control holds (0 for single-value controls)
	public abstract int getSpacing();


	/**
	 * Enabled property: the control is shown while it is enabled and its plane (mode 0 or the
	 * dialog's start plane) is shown.
	 */
	public void setEnabled2( boolean value )
	{
		enabled = value;
		setVisible( value && ( mode == 0 || mode == dialog.startPlane ) );
	}


	/**
	 * Font property: name, size for each orientation and style.
	 */
	public void setPosition( String fontName, int portraitSize, int landscapeSize, int style )
	{
		text = fontName;
		offset[0] = portraitSize;
		offset[1] = landscapeSize;
		gravity = style;
		update();
	}


	/**
	 * Padding that keeps text inside a CUSTOM border: the border width plus the part of the
	 * corner radius the curve takes (1 - cos 45, about 0.3 of it). In pixels, or in design units
	 * when designUnits is set.
	 */
	void computeSizes( IntHolder horizontal, IntHolder vertical, boolean designUnits )
	{
		int inset = ( borderWidth > 0 ? borderWidth : 0 ) + (int) ( ( borderRadius > 0 ? borderRadius : 0 ) * 0.3 );
		if( designUnits )
		{
			horizontal.value = inset;
			vertical.value = inset;
		}
		else
		{
			horizontal.value = dialog.scalePixelsForPlane( inset, 1 );
			vertical.value = dialog.scalePixelsForPlane( inset, 2 );
		}
	}


	/**
	 * The value for an SQL text literal: single quotes doubled, and enclosed in quotes when
	 * enclose is set. Example: O'Hara gives O''Hara, or 'O''Hara'.
	 */
	String quoteValue( boolean enclose )
	{
		String value = getText2().replace( "'", "''" );
		if( enclose )
			return "'" + value + "'";
		return value;
	}


	/**
	 * Sets the refresh flags that CMyFormDlg.refreshControls reads: a control whose refreshed
	 * flag is false reloads its options, one whose dirty flag is false reads its value again.
	 * refreshOptions and refreshValue choose the flags (non-zero = change), state is the value
	 * they get, and scope 2 limits the change to controls whose value comes from the database or
	 * an expression (scope 1: every control).
	 */
	void applyVisibility( boolean state, int refreshOptions, int refreshValue, int scope )
	{
		if( scope == 2 && columnName.equals( "" ) && dataSource.equals( "" ) )
			return;
		if( refreshOptions != 0 )
			refreshed = state;
		if( refreshValue != 0 )
			dirty = state;
	}


	/**
	 * Makes the control blink: its background alternates between color1 and color2 every
	 * interval milliseconds, count times (0 or less: until stopped), and then gets its own
	 * colour back. start false stops a running blink.
	 */
	void startBlink( boolean start, String color1, String color2, int interval, int count )
	{
		if( !start )
		{
			blinkStopped = true;
			return;
		}
		blinkColor1 = color1;
		blinkColor2 = color2;
		blinkInterval = interval;
		blinkCount = ( count <= 0 ? -1 : count );
		synchronized( this )
		{
			blinkStopped = false;
			// A blink that is already running takes the new colours on its next step; one that
			// is already finishing runs again.
			blinkRestart = loading;
			if( !loading )
			{
				loading = true;
				CDadosCarregados.executor.execute( new Runnable()
				{
					@Override
					public void run()
					{
						runBlink();
					}
				} );
			}
		}
	}


	void runBlink()
	{
		final String ownColor = backColor;
		int steps = 0;
		while( !blinkStopped )
		{
			blinkRestart = false;
			final String color = ( steps % 2 == 0 ? blinkColor1 : blinkColor2 );
			Utils.runOnHandler( true, dialog.uiHandler, new Task()
			{
				@Override
				public void execute()
				{
					setBackColor( color );
				}
			} );
			steps++;
			Utils.sleep( blinkInterval );
			if( blinkCount > 0 && steps >= blinkCount )
				break;
		}
		Utils.runOnHandler( true, dialog.uiHandler, new Task()
		{
			@Override
			public void execute()
			{
				setBackColor( ownColor );
			}
		} );
		boolean restart = false;
		synchronized( this )
		{
			if( blinkRestart )
			{
				blinkRestart = false;
				restart = true;
			}
			else
			{
				blinkStopped = true;
				loading = false;
			}
		}
		if( restart )
			runBlink();
	}
}
