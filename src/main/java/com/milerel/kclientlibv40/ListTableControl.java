/*
 * Shows a scrollable table of rows inside a form: it reads its settings from a form record, builds
 * an optional row of header buttons over a list view, and fills the list from a database query.
 * Column definitions come from the MFPTD table of the project database. loadColumns sizes the
 * per-column arrays, prepareQuery opens the connection and, in joined-table mode, builds the
 * column list, table list and join condition. loadRows then assembles and runs the SQL, and
 * fillRows copies result rows into the column-major cellText buffer, publishing the count through
 * rowCounter to callbacks posted on the dialog's UI handler. The cell accessors, row editing and
 * searches read the same arrays, and some wait while loadingFlag is set. Selecting a row copies
 * its cells into bound project variables and can run the "X6" event, so readRecord must run before
 * attachView, and attachView before loadRows.
 */
package com.milerel.kclientlibv40;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Row data is stored per column: cellText[column][row], with optional per-cell colour arrays of
 * the same shape, all sized to bufferCapacity rows while rowCounter says how many of them are
 * filled.
 */
public class ListTableControl extends ControlBase {
	//==============================================================================
	static int STATE_DEFAULT = 1;
	/**
	 * modeValue is compared with STATE_SINGLE in selectRowAndFire, where a change of column alone
	 * can then fire the "X6" event.
	 */
	static int STATE_SINGLE = 2;
	static int STATE_LINKED = 2;
	static int STATE_MULTI = 3;
	// Horizontal padding of a cell's text, as the header buttons have.
	static final int CELL_PADDING_LEFT = 5;
	static final int CELL_PADDING_RIGHT = 5;
	//==============================================================================
	int listMode = 0;
	/**
	 * Passed with tableOwner to loadOdbcConfig when listMode is not 2.
	 */
	String databaseId = "";
	String tableOwner = "";
	String serverVersion = "";
	/**
	 * whereTemplate and orderTemplate are expanded by SqlExpressionBuilder on each loadRows call
	 * in mode 2, and sqlTemplate in mode 3.
	 */
	String whereTemplate = "";
	String orderTemplate = "";
	String sqlTemplate = "";
	//---------
	boolean columnsLoaded = false;
	String loadedDatabase = "";

	int columnCount;
	/**
	 * Allocated only in listMode 3; holds the zero-based result column read for each table column.
	 */
	int[] columnSourceIndex;
	/**
	 * Set to the identity order 0..columnCount-1 by loadColumns.
	 */
	int[] columnDisplayOrder;
	/**
	 * Null per column until fillRows allocates bufferCapacity slots; a null entry inside a column
	 * reads as "" in getCell and syncVariables.
	 */
	String[][] cellText;
	/**
	 * -1 means no bound variable; variableIdA is used when in 0..999, variableIdB when in 0..99,
	 * and variableIdB values are set with the dialog passed to setVariable.
	 */
	int[] variableIdA;
	int[] variableIdB;
	/**
	 * 2 centres, 3 right-aligns, any other value left-aligns the header button text.
	 */
	int[] columnAlignment;
	/**
	 * Pixel widths after dialog.scalePixelsForPlane on the horizontal plane, or as measured by
	 * computeColumnWidth.
	 */
	int[] columnWidth;
	/**
	 * Kept at 0 or 1 so it can multiply a width: a hidden column adds nothing to totalWidth or to
	 * header button positions.
	 */
	int[] columnVisible;
	/**
	 * For numeric columns: 2 prefixes "+" to positive values, 3 drops the first character of
	 * negative values.
	 */
	int[] columnSignMode;
	/**
	 * Resolved separators used by formatCell; the matching *Raw arrays keep the unresolved
	 * settings so they can be resolved again on each load.
	 */
	String[] thousandsSeparator;
	String[] decimalSeparator;
	/**
	 * When true and decimalPlaces is above 0, formatCell pads the fraction with zeros up to
	 * decimalPlaces digits.
	 */
	boolean[] columnZeroSuppress;
	String[] columnSuffix;
	String[] columnHeader;
	/**
	 * typeface and fontStyleFlags are set by update for cell text; headerTypeface and
	 * headerStyleFlags by configureFont for the header buttons.
	 */
	Typeface typeface;
	int fontStyleFlags;
	Typeface headerTypeface;
	int headerStyleFlags;
	/**
	 * Set from the header flag of the record; when true, loadColumns builds the button row and the
	 * list sits rowHeight pixels below it.
	 */
	boolean usesRowButtons;
	/**
	 * Header text size before display scaling; configureFont replaces values of 0 or less with 10.
	 */
	int fontSize;
	String textColor;
	Button[] buttonArray;
	/**
	 * -1 gives a transparent header button, -2 the default button drawable, any other value that
	 * drawable tinted by this colour.
	 */
	String buttonBackground;
	int fontStyle;

	/**
	 * 1 is text limited by maxLength, 2 is numeric (9 is read as 2), and 3, 4 and 8 go through the
	 * date, time and date-time helpers with the masks below.
	 */
	int[] columnType;
	/**
	 * -1 leaves numeric text unrounded in formatCell; resolved from roundValue.
	 */
	int[] decimalPlaces;
	/**
	 * -1 means text columns are not truncated.
	 */
	int[] maxLength;
	/**
	 * maskPattern is the display mask and maskValue the mask of the stored text; formatCell
	 * unformats with maskValue and then formats with maskPattern.
	 */
	String[] maskPattern;
	String[] maskValue;
	String[] roundValue;
	String[] thousandsSeparatorRaw;
	String[] decimalSeparatorRaw;
	String[] suffixRaw;
	/**
	 * Values above 1 take part in the totals row: 5 keeps the minimum, 6 the maximum, 3 the
	 * average, 4 the row count, 7 shows categoryName, and the other values sum the column.
	 */
	int[] calcType;
	String[] categoryName;
	/**
	 * Running total, minimum or maximum per column, reset for calculated columns at each loadRows.
	 */
	double[] columnTotal;
	/**
	 * Any true entry sets hasTotals in loadColumns.
	 */
	boolean[] multiline;

	/**
	 * Connection and cursor for row data; null when prepareQuery failed or after a failed query,
	 * which forces a reconnect on the next load.
	 */
	DbConnection queryHandle = null;
	/**
	 * Offset of the current page when the connection is local; advanced by 200 per page in
	 * fillRows.
	 */
	int queryOffset = 0;
	/**
	 * Full query text without paging, kept so fillRows can build the next page.
	 */
	String baseSql = "";
	/**
	 * joinCondition, fromClause and selectColumns are built by prepareQuery for listMode 2 and
	 * cached with the connection.
	 */
	String joinCondition = "";
	String fromClause = "";
	String selectColumns = "";
	String pagedSql = "";
	/**
	 * Page size text used in LIMIT; fillRows advances offsets by the literal 200, which matches
	 * this value.
	 */
	String pageSize = Utils.formatNumber(200);
	/**
	 * While set, rowCount, getCell, setCell, findIndex, findNumber, selectRow and waitWhileLoading
	 * wait in sleep steps.
	 */
	volatile boolean loadingFlag = false;
	/**
	 * Set by loadRows to stop an ongoing fill; fillRows checks it between rows and pages.
	 */
	volatile boolean cancelRequested = false;
	/**
	 * Serialises loadRows: a caller waits until it is false, then sets it, and each return path of
	 * loadRows clears it.
	 */
	volatile boolean busyFlag = false;
	private final Object busyLock = new Object();
	/**
	 * Set only through setOptions; when false, setOptions leaves the header, colour and mode
	 * settings at their defaults and no per-cell colour arrays are allocated.
	 */
	boolean enableMemo = false;
	/**
	 * getCellFormat gives odd rows oddRowColor and even rows evenRowColor when a cell has no own
	 * background colour.
	 */
	int evenRowColor;
	int oddRowColor;
	boolean showHeader = false;

	int modeValue = 0;
	boolean optionAq = false;
	boolean optionAr = false;
	boolean optionAs = false;

	/**
	 * 0 or 3 hides the row dividers; other values draw 1-pixel dividers in dividerColor.
	 */
	int dividerMode = 0;
	int dividerColor = 0;
	/**
	 * When true the container and list get colour 0 regardless of backColor.
	 */
	boolean transparentBackground = false;

	/**
	 * Number of rows the adapter may show; raised by notifyRowsAdded and appendRow, lowered by
	 * removeRow.
	 */
	AtomicInteger rowCounter = new AtomicInteger(0);
	AtomicInteger pendingRowCounter = new AtomicInteger(0);
	/**
	 * Number of row slots allocated in each column of cellText; rows at or past it need
	 * growBuffers first.
	 */
	volatile int bufferCapacity = 0;

	boolean hasTotals = false;
	/**
	 * Selected row index or -1; anchorRow and previousRow are reset with it.
	 */
	int selectedRow = -1;
	int previousRow = -1;
	int anchorRow = -1;
	int selectedColumn = -1;
	/**
	 * Column that selectRowAndFire copies into selectedColumn when a row is selected.
	 */
	int pendingColumn = -1;
	boolean hasCalcColumns = false;
	/**
	 * Row index of the blank row written before the totals; averageRowIndex is the totals row
	 * itself, and both are -1 when no totals exist.
	 */
	int totalRowIndex = -1;
	int averageRowIndex = -1;
	/**
	 * Sum of visible column widths; sets the width of the list and header layouts and decides
	 * fitsScreen.
	 */
	int totalWidth;

	/**
	 * cellColors is read by getCellFormat as a cell's background colour and cellBackColors as its
	 * text colour; each *Set array marks which cells carry their own value.
	 */
	int[][] cellColors = null;
	boolean[][] cellColorSet = null;
	int[][] cellBackColors = null;
	boolean[][] cellBackSet = null;
	/**
	 * Height of the header buttons and offset of the list; recomputed from the header font when
	 * header buttons are built.
	 */
	int rowHeight = 40;

	/**
	 * Feature switches, all on by default; setFormat turns them off and back on by token. X1, X7
	 * and X18 install the gesture listener, X2 and X3 the focus listener, X6 the selection event
	 * and X16 the header click listener.
	 */
	boolean optionX1 = true;
	boolean optionX2 = true;
	boolean optionX3 = true;
	boolean optionX6 = true;
	boolean optionX7 = true;
	boolean optionX15 = true;
	boolean optionX16 = true;
	boolean optionX17 = true;
	boolean optionX18 = true;

	/**
	 * listView is created once in loadColumns; buttonLayout exists only when header buttons are
	 * used.
	 */
	ListViewControl listView = null;
	int backgroundColorValue;
	int defaultBlueValue;
	int defaultWhiteValue;
	/**
	 * Header height scaled on the vertical plane, set by setOptions when a positive height is
	 * given.
	 */
	int headerHeightValue = 0;
	/**
	 * True when totalWidth fits within the control width plus 1%.
	 */
	boolean fitsScreen = false;
	AbsoluteLayout buttonLayout = null;
	public ControlLayout containerView = null;
	public FormScrollView scrollContainer = null;

	//======================================================================================
	public ListTableControl() {
		// Two layout bounds are kept, indexed by dialog.orientation, so position and size can
		// differ per orientation.
		rowIndex = 9;
		mode = 0;
		views = new LayoutBounds[2];
		views[0] = new LayoutBounds();
		views[1] = new LayoutBounds();
		caption = "";
		backColor = "000000000";
		// 0 is a fully transparent colour until setBackColor resolves backColor.
		backgroundColorValue = 0;
		defaultBlueValue = Color.rgb(0, 0, 255);
		defaultWhiteValue = Color.rgb(255, 255, 255);
	}

	// Columns of the MFPGD row that only the table control reads
	static final int COL_TOS = 43;		// PGDTOS  selection kind (STATE_DEFAULT, STATE_SINGLE, STATE_MULTI)
	static final int COL_ANE = 64;		// PGDANE  option flag kept in optionAq
	static final int COL_TPB = 71;		// PGDTPB  header button background (-1 none, -2 default, colour)
	static final int COL_LCR = 77;		// PGDLCR  line colour of the row dividers
	static final int COL_STC = 78;		// PGDSTC  header text colour
	static final int COL_ELH = 79;		// PGDELH  header shown
	static final int COL_SFS = 96;		// PGDSFS  header font size
	static final int COL_BSH = 101;		// PGDBSH  option flag kept in optionAr
	static final int COL_NCL = 103;		// PGDNCL  option flag kept in optionAs
	static final int COL_SFP = 108;		// PGDSFP  header font style

	/**
	 * Reads the row source (kind 2: the table of the MFPTD columns, filtered and sorted; kind 3:
	 * the SQL text on the database given by schema prefix and table), the dividers, the header
	 * and the row colours.
	 */
	@Override
	void readRecord(DbCursor record) {
		// Fields are read from the record in one pass; configureFont runs before setOptions, and
		// setOptions uses dialog for scaling, so dialog must already be set.
		listMode = Utils.toInt(record.getString(COL_TPC));
		databaseId = record.getString(COL_CTB);
		tableOwner = record.getString(COL_DBP);
		sqlTemplate = record.getString(COL_SLT);
		whereTemplate = record.getString(COL_FLT);
		orderTemplate = record.getString(COL_ORB);
		serverVersion = record.getString(COL_DET);
		// Divider mode and colour are only stored here; loadColumns applies them to the list view.
		dividerMode = Utils.toInt(record.getString(COL_LNS));
		dividerColor = Utils.parseColor(record.getString(COL_LCR));
		// The same header flag decides whether header buttons are built (configureFont) and is
		// stored as showHeader (setOptions).
		boolean header = record.getString(COL_ELH).equals("1");
		configureFont(header, Utils.toInt(record.getString(COL_SFS)), record.getString(COL_STC),
				Utils.toInt(record.getString(COL_SFP)), record.getString(COL_TPB));
		// A negative background colour makes the table transparent.
		setOptions(record.getString(COL_SRB).equals("1"), header, Utils.toInt(record.getString(COL_RHT)),
				Utils.toInt(backColor) < 0,
				Utils.parseColor(record.getString(COL_ERC)), Utils.parseColor(record.getString(COL_ORC)),
				Utils.parseColor(record.getString(COL_SBC)), Utils.parseColor(record.getString(COL_SFC)),
				Utils.toInt(record.getString(COL_TOS)),
				record.getString(COL_ANE).equals("1"), record.getString(COL_BSH).equals("1"),
				record.getString(COL_NCL).equals("1"));
	}

	//------------------------------------------------------------------
	@Override
	public boolean attachView(AbsoluteLayout parentLayout, int controlIndex, Context context, View createdView) {
		// Always returns true.
		boolean result = true;
		// The container, scroll view and list are built once; later calls only reapply state and
		// position.
		if (containerView == null) {
			//------------------------------------------
			containerView = new ControlLayout(dialog, null, context);
			//-----------------------------------------
			scrollContainer = new FormScrollView(this, context);
			scrollContainer.setBackgroundColor(0);
			// The scroll view fills the container: its size is the design width and height of the
			// current orientation scaled to pixels, placed at 0,0.
			containerView.addView(scrollContainer, 0, new AbsoluteLayout.LayoutParams(dialog.scalePixelsForPlane(views[dialog.orientation].getWidth(), 1), dialog.scalePixelsForPlane(views[dialog.orientation].getHeight(), 2), 0, 0));
			// The columns (MFPTD) build the header and the list inside the scroll container.
			loadColumns();
		}
		// Horizontal scrolling lets a table wider than the control be scrolled sideways.
		scrollContainer.setHorizontalScrollBarEnabled(true);
		scrollContainer.setFocusable(true);

		// Reapplies every stored visual property, so views created above pick up settings made
		// before they existed.
		setEnabled2(enabled);
		setTextColor(foreColor);
		setBackColor(backColor);
		setEditable(active);
		update();
		setSizeMode(widthMode);
		// A null createdView means the view is new and must be added to parentLayout; otherwise
		// the existing container is only repositioned and resized.
		if (createdView == null) {
			setViewId(controlIndex);
			/*--------------- ATTACH TO LAYOUT -------------------------*/
			if (parentLayout != null) {
				// Position and size are design units scaled per plane (1 horizontal, 2 vertical)
				// for the current orientation.
				parentLayout.addView(getView(), controlIndex,
						new AbsoluteLayout.LayoutParams(dialog.scalePixelsForPlane(views[dialog.orientation].getWidth(), 1), dialog.scalePixelsForPlane(views[dialog.orientation].getHeight(), 2),
								dialog.scalePixelsForPlane(views[dialog.orientation].getX(), 1), dialog.scalePixelsForPlane(views[dialog.orientation].getY(), 2)));
			}
			/*--------------------------------------------------*/
		}
		else{
			// The cast holds because the container's layout params are AbsoluteLayout.LayoutParams
			// when it sits in an AbsoluteLayout.
			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) containerView.getLayoutParams();
			layoutParams.x = dialog.scalePixelsForPlane(views[dialog.orientation].getX(), 1);
			layoutParams.y = dialog.scalePixelsForPlane(views[dialog.orientation].getY(), 2);
			layoutParams.width = dialog.scalePixelsForPlane(views[dialog.orientation].getWidth(), 1);
			layoutParams.height = dialog.scalePixelsForPlane(views[dialog.orientation].getHeight(), 2);
			containerView.setLayoutParams(layoutParams);
		}
		return result;
	}

	//--------------------
	@Override
	public boolean detachView() {
		// Nothing is released; the views stay with the control.
		return true;
	}

	//------------------------------------------------------------------------------
	@Override
	public void setVisible(boolean visible) {
		//------------------
		if (containerView != null)
			containerView.setVisibility((visible == true) ? View.VISIBLE : View.INVISIBLE);
		// INVISIBLE keeps the container's space in the layout, unlike GONE.
		BarPaint.refresh();
	}

	//------------------------------------------------------------------------
	@Override
	public void setFormat(String newFormat) {
		//------------------
		optionX1 = false;
		optionX2 = false;
		optionX3 = false;
		optionX6 = false;
		optionX7 = false;
		optionX15 = false;
		optionX16 = false;
		optionX17 = false;
		optionX18 = false;
		//------------------
		if (!newFormat.equals("")) {
			// Tokens are split on CDadosCarregados.separator and compared case-insensitively;
			// unknown tokens are ignored and repeated ones are harmless.
			Tokenizer optionTokenizer = new Tokenizer(newFormat, CDadosCarregados.separator);
			while (optionTokenizer.hasMoreTokens() == true) {
				String token = optionTokenizer.nextToken();
				if (token.equalsIgnoreCase("X1") == true)
					optionX1 = true;
				else if (token.equalsIgnoreCase("X2") == true)
					optionX2 = true;
				else if (token.equalsIgnoreCase("X3") == true)
					optionX3 = true;
				else if (token.equalsIgnoreCase("X6") == true)
					optionX6 = true;
				else if (token.equalsIgnoreCase("X7") == true)
					optionX7 = true;
				else if (token.equalsIgnoreCase("X15") == true)
					optionX15 = true;
				else if (token.equalsIgnoreCase("X16") == true)
					optionX16 = true;
				else if (token.equalsIgnoreCase("X17") == true)
					optionX17 = true;
				else if (token.equalsIgnoreCase("X18") == true)
					optionX18 = true;
			}
		}
	}

	//----------------------------------------------------------------------------------------------------------------------------------------------------------------------
	void setOptions(boolean useMemo, boolean showHeadFlag, int headHeight, boolean useTransparent, int evRowColor, int oddRowColor, int defBlue, int defWhite, int modeValue, boolean optAq, boolean optAr, boolean optAs) {
		// With useMemo false nothing is stored, so header, colours, modeValue and the three option
		// flags keep their earlier values.
		if (useMemo == false)
			return;
		//------------------
		this.enableMemo = useMemo;
		this.showHeader = showHeadFlag;
		this.evenRowColor = evRowColor;
		this.oddRowColor = oddRowColor;
		this.defaultBlueValue = defBlue;
		this.defaultWhiteValue = defWhite;
		this.modeValue = modeValue;
		this.optionAq = optAq;
		this.optionAr = optAr;
		this.optionAs = optAs;
		// A height of 0 or less leaves headerHeightValue unchanged.
		if ((this.enableMemo == true) && (headHeight > 0))
			this.headerHeightValue = dialog.scalePixelsForPlane(headHeight, 2);
		// Applied by setBackColor and loadColumns, so it takes effect on the next of those calls.
		this.transparentBackground = useTransparent;
	}

	//--------------------------------------------------
	@Override
	public void setEditable(boolean active) {
		// Both the container and the list are switched, as either may exist without the other.
		this.active = active;
		if (containerView != null)
			containerView.setEnabled(active);
		if (listView != null)
			listView.setEnabled(active);
	}

	//-------------------------------------------------------------------
	@Override
	public void setSizeMode(ControlStyle fixed) {
		widthMode = fixed;
		if (containerView != null) {
			//-------------
			containerView.drawBorder = (widthMode == ControlStyle.STANDARD) ? true : false;
			if (widthMode == ControlStyle.STANDARD)
				containerView.setPadding(1, 1, 1, 2);
			else
				containerView.setPadding(0, 0, 0, 0);
			//-------------
		}
	}

	//--------------------------------------------------
	@Override
	public void setTextColor(String color) {
		this.foreColor = color;
		if (listView != null) {
			// notifyDataSetChanged makes the list rebind its rows so visible cells are redrawn
			// after the change.
			GridAdapter adapter = (GridAdapter) listView.getAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	//------------------------------------------------------------------
	@Override
	public void setBackColor(String color) {
		this.backColor = color;
		//-------------
		if (Utils.toInt(color) < 0)
			this.backgroundColorValue = 0;
		else
			this.backgroundColorValue = Utils.parseColor(color);
		//-------------
		try {
			if (containerView != null) {
				// The transparent option wins over any stored background colour.
				if (this.transparentBackground == true) {
					containerView.setBackgroundColor(0);
				} else
					containerView.setBackgroundColor(this.backgroundColorValue);
			}
			if (listView != null) {
				if (this.transparentBackground == true)
					listView.setBackgroundColor(0);
				else
					listView.setBackgroundColor(this.backgroundColorValue);
				//---------------
				GridAdapter adapter = (GridAdapter) listView.getAdapter();
				// Rows are redrawn so cell backgrounds follow the new value.
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			//---------
		}
		catch (Exception e) {
		}
	}

	//-------------------------------------------------
	@Override
	public void update() {
		//---------------
		fontStyleFlags = 0;
		if ((gravity == 1) || (gravity == 4) || (gravity == 5) || (gravity == 6))
			fontStyleFlags |= Typeface.BOLD;
		if ((gravity == 3) || (gravity == 4) || (gravity == 6) || (gravity == 7))
			fontStyleFlags |= Typeface.ITALIC;
		typeface = Utils.getTypeface(this.text, gravity);
	}

	//------------------------------------------------------------------------------------------------------
	public void configureFont(boolean hasButtons, int fontSize, String color, int fontStyle, String buttonBackground) {
		// hasButtons decides whether loadColumns builds the header button row.
		this.usesRowButtons = hasButtons;
		this.fontSize = fontSize;
		this.textColor = color;
		//-----------------------
		this.fontStyle = fontStyle;
		this.buttonBackground = buttonBackground;
		if (this.fontSize <= 0)
			this.fontSize = 10;
		// Same style code mapping as update, applied to the header: fontStyle 6 gives BOLD |
		// ITALIC.
		headerStyleFlags = 0;
		if ((fontStyle == 1) || (fontStyle == 4) || (fontStyle == 5) || (fontStyle == 6))
			headerStyleFlags |= Typeface.BOLD;
		if ((fontStyle == 3) || (fontStyle == 4) || (fontStyle == 6) || (fontStyle == 7))
			headerStyleFlags |= Typeface.ITALIC;
		headerTypeface = Utils.getTypeface(this.text, fontStyle);
	}

	//----------------------------------------
	public int refreshLoop() {
		// Returns the selected row index, -1 when none.
		return selectedRow;
	}

	//------------------------------------------------
	void loadColumns() {
		//-------------
		String sql = "Select PTDLBL From " + dialog.tablePrefix + "MFPTD Where PTDIDC = " + Utils.formatNumber(objectId) + " And PTDPAR = 0";
		DbCursor columnStatement = new DbCursor(CDadosCarregados.projectDb);
		if (columnStatement.execute(sql) != true) {
			Utils.showMessage("Error", "Error reading the columns from the ListView!", dialog, dialog.uiHandler);
			columnStatement.close();
			return;
		}
		//-------------
		columnCount = columnStatement.getRowCount();
		if (listMode == 3)
			columnSourceIndex = new int[columnCount];
		cellText = new String[columnCount][];
		// Only the outer colour arrays are made here; setCellFormat allocates per-column colour
		// arrays on first use.
		if (this.enableMemo == true) {
			cellColors = new int[columnCount][];
			cellColorSet = new boolean[columnCount][];
			cellBackColors = new int[columnCount][];
			cellBackSet = new boolean[columnCount][];
		}
		columnDisplayOrder = new int[columnCount];
		for (int iColumn = 0; iColumn < columnCount; iColumn++) {
			cellText[iColumn] = null;
			columnDisplayOrder[iColumn] = iColumn;
			if (this.enableMemo == true) {
				cellColors[iColumn] = null;
				cellColorSet[iColumn] = null;
				cellBackColors[iColumn] = null;
				cellBackSet[iColumn] = null;
			}
		}
		// No row storage exists yet; fillRows sets the real capacity.
		bufferCapacity = 0;
		//-------------
		columnStatement.close();
		columnStatement = new DbCursor(CDadosCarregados.projectDb);
		// With no columns the per-column arrays stay unallocated, and loadRows returns early
		// because columnCount is 0.
		if (columnCount != 0) {
			variableIdA = new int[columnCount];
			variableIdB = new int[columnCount];
			columnAlignment = new int[columnCount];
			columnWidth = new int[columnCount];
			columnHeader = new String[columnCount];
			buttonArray = new Button[columnCount];
			columnType = new int[columnCount];
			decimalPlaces = new int[columnCount];
			maxLength = new int[columnCount];
			maskPattern = new String[columnCount];
			maskValue = new String[columnCount];
			calcType = new int[columnCount];
			categoryName = new String[columnCount];
			columnTotal = new double[columnCount];
			multiline = new boolean[columnCount];
			columnVisible = new int[columnCount];
			columnSignMode = new int[columnCount];
			thousandsSeparator = new String[columnCount];
			decimalSeparator = new String[columnCount];
			columnZeroSuppress = new boolean[columnCount];
			columnSuffix = new String[columnCount];
			roundValue = new String[columnCount];
			thousandsSeparatorRaw = new String[columnCount];
			decimalSeparatorRaw = new String[columnCount];
			suffixRaw = new String[columnCount];
			for (int iColumn = 0; iColumn < columnCount; iColumn++) {
				variableIdA[iColumn] = -1;
				variableIdB[iColumn] = -1;
			}
		}
		// Ordered by PTDORD, the same order prepareQuery uses for selectColumns, so result column
		// i of a mode 2 query is table column i.
		sql = "Select PTDLBL, PTDWDT, PTDORD, PTDVAR, '1', PTDALI, PTDRND, PTDTXT, PTDCAL, PTDCAT, PTDLVR, PTDIND, PTDIPT, PTDMXL, PTDMSK, PTDMKV, PTDMLT, PTDVSB, PTDSGN, PTDTSP, PTDDSP, PTDRZS, PTDSFX From " + dialog.tablePrefix + "MFPTD Where PTDIDC = " + Utils.formatNumber(objectId) + " And PTDPAR = 0 Order By PTDORD Asc";
		if (columnStatement.execute(sql) != true) {
			Utils.showMessage("Error", "Error reading the columns from the ListView!", dialog, dialog.uiHandler);
			columnStatement.close();
			return;
		}
		columnStatement.moveFirst();
		int iColumn = 0;
		hasTotals = false;
		while (columnStatement.isEof() != true) {
			// Field indexes follow the select list: 5 PTDALI, 1 PTDWDT, 7 PTDTXT, 3 PTDVAR, 10
			// PTDLVR, 12 PTDIPT.
			columnAlignment[iColumn] = Utils.toInt(columnStatement.getString(5));
			columnWidth[iColumn] = dialog.scalePixelsForPlane(Utils.toInt(columnStatement.getString(1)), 1);
			columnHeader[iColumn] = columnStatement.getString(7);
			variableIdA[iColumn] = Utils.toInt(columnStatement.getString(3));
			variableIdB[iColumn] = Utils.toInt(columnStatement.getString(10));
			columnType[iColumn] = Utils.toInt(columnStatement.getString(12));
			// Type 9 is handled exactly as numeric type 2 from here on.
			if (columnType[iColumn] == 9)
				columnType[iColumn] = 2;
			// Text column: an empty PTDMXL gives -1, meaning no truncation.
			if (columnType[iColumn] == 1)
			{
				decimalPlaces[iColumn] = 0;
				String lengthValue = columnStatement.getString(13);
				if (lengthValue.equals("") == true)
					maxLength[iColumn] = -1;
				else
					maxLength[iColumn] = Utils.toInt(lengthValue);
				maskPattern[iColumn] = "";
				maskValue[iColumn] = "";
			} else if (columnType[iColumn] == 2)
			{
				roundValue[iColumn] = columnStatement.getString(6);
				maxLength[iColumn] = -1;
				maskPattern[iColumn] = "";
				maskValue[iColumn] = "";
				columnSignMode[iColumn] = Utils.toInt(columnStatement.getString(18));
				thousandsSeparatorRaw[iColumn] = columnStatement.getString(19);
				decimalSeparatorRaw[iColumn] = columnStatement.getString(20);
				columnZeroSuppress[iColumn] = Utils.toInt(columnStatement.getString(21)) == 1;
			} else if (columnType[iColumn] == 3)
			{
				decimalPlaces[iColumn] = 0;
				maxLength[iColumn] = -1;
				maskPattern[iColumn] = columnStatement.getString(14);
				maskValue[iColumn] = columnStatement.getString(15);
			} else if (columnType[iColumn] == 4)
			{
				decimalPlaces[iColumn] = 0;
				maxLength[iColumn] = -1;
				maskPattern[iColumn] = columnStatement.getString(14);
				maskValue[iColumn] = columnStatement.getString(15);
			} else if (columnType[iColumn] == 8)
			{
				decimalPlaces[iColumn] = 0;
				maxLength[iColumn] = -1;
				maskPattern[iColumn] = columnStatement.getString(14);
				maskValue[iColumn] = columnStatement.getString(15);
			} else {
				decimalPlaces[iColumn] = 0;
				maxLength[iColumn] = -1;
				maskPattern[iColumn] = "";
				maskValue[iColumn] = "";
			}
			// PTDCAL selects the totals calculation and PTDCAT the label shown for calculation 7.
			calcType[iColumn] = Utils.toInt(columnStatement.getString(8));
			categoryName[iColumn] = columnStatement.getString(9);
			columnTotal[iColumn] = 0;
			multiline[iColumn] = (columnStatement.getString(16).equals("1")) ? true : false;
			if (multiline[iColumn] == true)
				hasTotals = true;
			if (listMode == 3)
				columnSourceIndex[iColumn] = Utils.toInt(columnStatement.getString(11)) - 1;
			// Stored visibility is later reduced to 0 or 1: for example 5 becomes 1, 0 stays 0.
			columnVisible[iColumn] = Utils.toInt(columnStatement.getString(17));
			suffixRaw[iColumn] = columnStatement.getString(22);
			if (columnType[iColumn] == 2) {
				// An empty rounding setting gives -1 (no rounding); otherwise the setting is
				// resolved by formatValueCompact and read as an integer.
				if (roundValue[iColumn].equals(""))
					decimalPlaces[iColumn] = -1;
				else
					decimalPlaces[iColumn] = Utils.toInt(dialog.formatValueCompact(roundValue[iColumn], null));
				thousandsSeparator[iColumn] = dialog.formatValue(thousandsSeparatorRaw[iColumn], null);
				decimalSeparator[iColumn] = dialog.formatValue(decimalSeparatorRaw[iColumn], null);
				// A missing decimal separator defaults to "."; if the thousands separator equals
				// it, thousands grouping is dropped so the two cannot be confused, e.g. both ","
				// leaves only the decimal ",".
				if (decimalSeparator[iColumn].equals(""))
					decimalSeparator[iColumn] = ".";
				if (thousandsSeparator[iColumn].equals(decimalSeparator[iColumn]))
					thousandsSeparator[iColumn] = "";
			}
			columnSuffix[iColumn] = dialog.formatValue(suffixRaw[iColumn], null);
			if (columnVisible[iColumn] != 0)
				columnVisible[iColumn] = 1;
			iColumn++;
			columnStatement.moveNext();
		}
		// Hidden columns add nothing: widths 100, 80 and 120 with visibility 1, 0, 1 give
		// totalWidth 220.
		totalWidth = 0;
		for (iColumn = 0; iColumn < columnCount; iColumn++) {
			// Bound variables start out empty when the columns are loaded.
			if ((variableIdA[iColumn] >= 0) && (variableIdA[iColumn] < 1000))
				CDadosCarregados.setVariable(null, null, variableIdA[iColumn], "", false, true, dialog.tablePrefix);
			if ((variableIdB[iColumn] >= 0) && (variableIdB[iColumn] < 100))
				CDadosCarregados.setVariable(dialog, null, variableIdB[iColumn], "", false, true, dialog.tablePrefix);
			//-------------
			totalWidth += columnWidth[iColumn] * columnVisible[iColumn];
		}
		//------------------------------
		listView = new ListViewControl(this, this.dialog);
		// Divider modes 0 and 3 remove dividers by giving them height 0.
		if ((dividerMode == 0) || (dividerMode == 3))
			listView.setDividerHeight(0);
		else {
			listView.setDivider(new ColorDrawable(dividerColor));
			listView.setDividerHeight(1);
		}
		//----------------------
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		if (this.transparentBackground == true)
			listView.setBackgroundColor(0);
		else
			listView.setBackgroundColor(this.backgroundColorValue);
		listView.setEnabled(active);
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setOnItemSelectedListener(new ItemSelectionListener(this));
		// The focus listener is installed only when X2 or X3 is enabled.
		if ((this.optionX2 == true) || (this.optionX3 == true))
			listView.setOnFocusChangeListener(new FocusChangeListener(this));
		// Touch gestures are routed through a GestureDetector only when X1, X7 or X18 is enabled.
		if ((this.optionX7 == true) || (this.optionX1 == true)|| (this.optionX18 == true))
		{
			/** Listener for Gesture interface on screen */
			GestureDetector detector = new GestureDetector(this.dialog, new TapGestureListener(this));
			listView.setOnTouchListener(new GestureTouchListener2(this, detector));
		}
		//----------------------------------------------
		int xPosition = 0;
		// With header buttons, buttons and list share one AbsoluteLayout that the scroll view
		// holds, so both scroll sideways together.
		if (usesRowButtons == true) {
			//-----------
			buttonLayout = new AbsoluteLayout(dialog);
			buttonLayout.setBackgroundColor(0);
/*----------------------- BUTTONS ----------------------------*/
			for (iColumn = 0; iColumn < columnCount; iColumn++) {
				Button button = new Button(dialog);
				button.setText(columnHeader[iColumn]);
				//--------------------
				button.setTypeface(headerTypeface, headerStyleFlags);
				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialog.scaleToDisplay(fontSize));
				// Header alignment follows the column alignment code: 2 centred, 3 right, others
				// left.
				if (columnAlignment[iColumn] == 2)
					button.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				else if (columnAlignment[iColumn] == 3)
					button.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
				else
					button.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				//------------------
				button.setTextColor(Utils.parseColor(textColor));
				// The background setting chooses between transparent, the default drawable, or the
				// drawable tinted with MULTIPLY.
				if (Utils.toInt(buttonBackground) == -1)
					button.setBackgroundColor(0);
				else if (Utils.toInt(buttonBackground) == -2)
					button.setBackgroundDrawable(button.getResources().getDrawable(garleno.doo.QSystem_demo.R.drawable.my_btn_default_small));
				else {
					button.setBackgroundDrawable(button.getResources().getDrawable(garleno.doo.QSystem_demo.R.drawable.my_btn_default_small));
					button.getBackground().setColorFilter(Utils.parseColor(buttonBackground), PorterDuff.Mode.MULTIPLY);
				}
				button.setPadding(5, 0, 5, 0);
				button.setIncludeFontPadding(false);
				// Only the first button is measured; for example a text bound height of 20 pixels
				// gives rowHeight 32.
				if (iColumn == 0) {
					// header height is derived from the text bounds of a sample with ascenders and descenders
					Rect rect = new Rect();
					String SAMPLE_TEXT = "XIJPxijp09";
					button.getPaint().getTextBounds(SAMPLE_TEXT, 0, SAMPLE_TEXT.length(), rect);
					rowHeight = (int) (rect.height() * 1.6);
				}
				//----------------------------
				if (optionX16 == true)
					button.setOnClickListener(new ColumnClickListener(this, iColumn));
				//----------------------------
				buttonLayout.addView(button, iColumn, new AbsoluteLayout.LayoutParams(Math.max(columnWidth[iColumn] * columnVisible[iColumn], 0), rowHeight, xPosition, 0));
				xPosition += (columnWidth[iColumn] * columnVisible[iColumn]);
				buttonArray[iColumn] = button;
			}
			//-----------
			buttonLayout.addView(listView, columnCount - 1, new AbsoluteLayout.LayoutParams(totalWidth, dialog.scalePixelsForPlane(this.views[dialog.orientation].getHeight(), 2) - rowHeight, 0, rowHeight));
			scrollContainer.addView(buttonLayout, 0, new AbsoluteLayout.LayoutParams(totalWidth, dialog.scalePixelsForPlane(this.views[dialog.orientation].getHeight(), 2) , 0, 0));
/*------------------------ END OF BUTTONS ---------------------------------*/
		} else {
			// Without a header the list takes the whole control height.
			scrollContainer.addView(listView, 0, new AbsoluteLayout.LayoutParams(totalWidth, dialog.scalePixelsForPlane(this.views[dialog.orientation].getHeight(), 2) , 0, 0));
		}
		/*--------------------------------------------------------------------*/
		columnStatement.close();
		// fitsScreen depends on totalWidth, so it is computed after the widths are known.
		updateFitFlag();
	}

	//--------------------------------------------------
	void selectRowAndFire(final int realRow, String newEvent) {
		//-------------
		final int savedRow = this.selectedRow;
		int savedColumn = this.selectedColumn;
		//-------------
		selectedRow = realRow;
		// The column chosen before this call becomes the selected column.
		this.selectedColumn = pendingColumn;
		//-------------
		GridAdapter adapter = (GridAdapter) listView.getAdapter();
		if (adapter != null)
			adapter.notifyDataSetChanged();
		//-------------
		syncVariables(realRow);
		boolean eventSent = false;
		// "X6" fires on a row change, or, with enableMemo and modeValue equal to STATE_SINGLE, on
		// a column change within the same row; newEvent travels with it when given.
		if ((optionX6 == true) && ((savedRow != realRow) || ((enableMemo == true) && (modeValue == STATE_SINGLE) && (selectedColumn != savedColumn)))) {
			eventSent = true;
			ActionRunner actionRunner = new ActionRunner(new Handler(), dialog);
			if (newEvent.equals("") == true)
				actionRunner.runEvent(dialog.pageId, objectId, "X6");
			else
				actionRunner.runEvent(dialog.pageId, objectId, "X6", newEvent);
		}
		// If "X6" was not sent, a non-empty newEvent runs on its own; selecting the same row with
		// newEvent "" runs nothing.
		if ((eventSent == false) && (newEvent.equals("") == false)) {
			ActionRunner actionRunner = new ActionRunner(new Handler(), dialog);
			actionRunner.runEvent(dialog.pageId, objectId, newEvent);
		}
	}

	//--------------------------------------------------------------
	String loadRows(int mode) {
		//-------------------
		String result = "";
		//-------------------
		synchronized (busyLock) {
			while (busyFlag != false)
				Utils.sleep(100);
			//-------------------
			busyFlag = true;
		}
		// Modes 0 and 1 have no query to run.
		if ((listMode == 1) || (listMode == 0)) {
			busyFlag = false;
			return result;
		}
		//-------------------
		baseSql = "";
		// A fill still running is asked to stop, and this call waits until loadingFlag drops
		// before touching the buffers.
		if (loadingFlag != false)
			cancelRequested = true;
		while (loadingFlag != false)
			Utils.sleep(100);
		cancelRequested = false;
		if (columnCount == 0) {
			busyFlag = false;
			return result;
		}
		//-------------------
		rowCounter.set(0);
		Utils.runOnHandler(true, dialog.uiHandler, new ResetCallback(this));
		// The selection is reset and bound variables emptied, as the old rows go away.
		selectedRow = -1;
		anchorRow = -1;
		previousRow = -1;
		clearVariables();
		//------------------
		prepareQuery();
		if (queryHandle == null) {
			busyFlag = false;
			return result;
		}
		//--------------------------------
		SqlExpressionBuilder cacheStore = new SqlExpressionBuilder(dialog);
		StringHolder sqlBuffer = new StringHolder("");
		String sql;
		// Mode 2: "Select columns From tables", then the join condition, the expanded filter and
		// the expanded ordering.
		if (listMode == 2) { // joined tables
			sql = "Select " + this.selectColumns + " From " + this.fromClause;
			if (this.joinCondition.equals("") == false) {
				// For server version "2.4" a filter that starts with ORDER BY or GROUP BY (also
				// with two spaces) is appended as is; any other filter is joined with And, e.g.
				// filter "x = 1" gives "... Where join And x = 1".
				if (serverVersion.equals("2.4") == true) {
					sql += " Where " + this.joinCondition;
					String orderBy = cacheStore.build(orderTemplate, null, queryHandle.useAltQuery, false, queryHandle.schemaPrefix, null);
					String whereClause = cacheStore.build(whereTemplate, null, queryHandle.useAltQuery, false, queryHandle.schemaPrefix, null);
					if (whereClause.equals("") == false) {
						whereClause = whereClause.trim();
						if ((Utils.left(whereClause, 8).equalsIgnoreCase("ORDER BY") == true) || (Utils.left(whereClause, 8).equalsIgnoreCase("GROUP BY") == true) || (Utils.left(whereClause, 9).equalsIgnoreCase("ORDER  BY") == true) || (Utils.left(whereClause, 9).equalsIgnoreCase("GROUP  BY") == true))
							sql += " " + whereClause;
						else
							sql += " And " + whereClause;
					}
					if (orderBy.equals("") == false)
						sql += " Order By " + orderBy.trim();
				} else {
					// For other versions the builder receives the SQL text in sqlBuffer, and the
					// value read back replaces it before the join and filter are added.
					sqlBuffer.value = sql;
					String whereClause = cacheStore.build(whereTemplate, null, 1, 1, sqlBuffer, queryHandle.useAltQuery, queryHandle.noLogin, queryHandle.schemaPrefix, null, 0, null, 0);
					sql = sqlBuffer.value;
					whereClause = whereClause.trim();
					sql += (" Where " + this.joinCondition);
					if (whereClause.equals("") == false)
						sql += " And " + whereClause;
					// The ordering is expanded with fixed arguments rather than the connection
					// settings used for the filter.
					String orderBy = cacheStore.build(orderTemplate, null, 1, 1, null, true, false, "", null, 0, null, 0).trim();
					if (orderBy.equals("") == false)
						sql += " Order By " + orderBy;
				}
			} else {
				if (serverVersion.equals("2.4") == true) {
					String orderBy = cacheStore.build(orderTemplate, null, queryHandle.useAltQuery, false, queryHandle.schemaPrefix, null);
					String whereClause = cacheStore.build(whereTemplate, null, queryHandle.useAltQuery, false, queryHandle.schemaPrefix, null);
					if (whereClause.equals("") == false) {
						whereClause = whereClause.trim();
						if ((Utils.left(whereClause, 8).equalsIgnoreCase("ORDER BY") == true) || (Utils.left(whereClause, 8).equalsIgnoreCase("GROUP BY") == true) || (Utils.left(whereClause, 9).equalsIgnoreCase("ORDER  BY") == true) || (Utils.left(whereClause, 9).equalsIgnoreCase("GROUP  BY") == true))
							sql += " " + whereClause;
						else
							sql += " Where " + whereClause;
					}
					if (orderBy.equals("") == false)
						sql += " Order By " + orderBy.trim();
				} else {
					sqlBuffer.value = sql;
					String whereClause = cacheStore.build(whereTemplate, null, 1, 1, sqlBuffer, queryHandle.useAltQuery, queryHandle.noLogin, queryHandle.schemaPrefix, null, 0, null, 0);
					sql = sqlBuffer.value;
					whereClause = whereClause.trim();
					if (whereClause.equals("") == false)
						sql += " Where " + whereClause;
					String orderBy = cacheStore.build(orderTemplate, null, 1, 1, null, true, false, "", null, 0, null, 0).trim();
					if (orderBy.equals("") == false)
						sql += " Order By " + orderBy;
				}
			}
		} else
			sql = cacheStore.build(sqlTemplate, null, 1, 1, null, true, false, "", null, 0, null, 0);
		//---------------------------
		for (int iColumn = 0; iColumn < columnCount; iColumn++) {
			if (cellText[iColumn] != null)
				cellText[iColumn] = null;
			if ((this.enableMemo == true) && (cellColors != null)) {
				if (cellColors[iColumn] != null)
					cellColors[iColumn] = null;
				if (cellColorSet[iColumn] != null)
					cellColorSet[iColumn] = null;
			}
			if ((this.enableMemo == true) && (cellBackColors != null)) {
				if (cellBackColors[iColumn] != null)
					cellBackColors[iColumn] = null;
				if (cellBackSet[iColumn] != null)
					cellBackSet[iColumn] = null;
			}
		}
		bufferCapacity = 0;
		hasCalcColumns = false;
		totalRowIndex = -1;
		averageRowIndex = -1;
		// Totals of calculated columns restart at 0, and hasCalcColumns decides whether fillRows
		// writes the totals rows.
		for (int i = 0; i < columnCount; i++) {
			if (calcType[i] > 1) {
				columnTotal[i] = 0;
				hasCalcColumns = true;
			}
			// Numeric formatting is resolved again as in loadColumns, so the current resolved
			// values of the raw settings apply to this load.
			if (columnType[i] == 2) {
				if (roundValue[i].equals(""))
					decimalPlaces[i] = -1;
				else
					decimalPlaces[i] = Utils.toInt(dialog.formatValueCompact(roundValue[i], null));
				thousandsSeparator[i] = dialog.formatValue(thousandsSeparatorRaw[i], null);
				decimalSeparator[i] = dialog.formatValue(decimalSeparatorRaw[i], null);
				if (decimalSeparator[i].equals(""))
					decimalSeparator[i] = ".";
				if (thousandsSeparator[i].equals(decimalSeparator[i]))
					thousandsSeparator[i] = "";
			}
			this.columnSuffix[i] = dialog.formatValue(this.suffixRaw[i], null);
		}
		baseSql = sql;
		if (queryHandle.isLocal == true) {
			queryOffset = 0;
			if (Utils.left(baseSql, 6).equalsIgnoreCase("pragma") != true)
				pagedSql = baseSql + " LIMIT " + pageSize + " OFFSET " + Utils.formatNumber(queryOffset);
			else
				pagedSql = baseSql;
		}
		// Local connections run the paged text, other connections the full query.
		if (queryHandle.execute((queryHandle.isLocal == true) ? pagedSql : baseSql) == false) {
			// On failure the connection is closed and columnsLoaded cleared, so the next load
			// reconnects from scratch.
			result = "Error executing query!\r\n" + queryHandle.errorMessage;
			queryHandle.disconnect();
			queryHandle = null;
			columnsLoaded = false;
			busyFlag = false;
			return result;
		}
		// Mode 1 hands the fill to the shared executor through DelayedRowSelector and returns
		// after a 50 ms pause; other modes fill on the calling thread.
		if (mode == 1) {
			CDadosCarregados.executor.execute(new DelayedRowSelector(this, mode));
			Utils.sleep(50);
		} else if (fillRows(mode) != true) {
			busyFlag = false;
			return "Error adding records to table control!";
		}
		busyFlag = false;
		return result;
	}

	//---------------------------------------------------
	void clearVariables() {
		// Empties every bound variable; the last flag passed tells setVariable whether the column
		// is non-numeric.
		for (int iColumn = 0; iColumn < columnCount; iColumn++) {
			if ((variableIdA[iColumn] >= 0) && (variableIdA[iColumn] < 1000))
				CDadosCarregados.setVariable(null, null, variableIdA[iColumn], "", true, (columnType[iColumn] != 2), dialog.tablePrefix);
			if ((variableIdB[iColumn] >= 0) && (variableIdB[iColumn] < 100))
				CDadosCarregados.setVariable(dialog, null, variableIdB[iColumn], "", true, (columnType[iColumn] != 2), dialog.tablePrefix);
		}
	}

	//--------------------------------------------------------------------------
	void prepareQuery() {
		//----------------
		if ((columnsLoaded == true) && (loadedDatabase.equals(CDadosCarregados.currentDatabase) == false))
			columnsLoaded = false;
		//----------------
		if ((columnCount == 0) || (columnsLoaded == true) || (listMode == 1))
			return;
		//-----------------------------
		if (queryHandle != null)
			queryHandle.disconnect();
		queryHandle = new DbConnection();
		this.joinCondition = "";
		this.fromClause = "";
		this.selectColumns = "";
		DbCursor columnStatement = new DbCursor(CDadosCarregados.projectDb);
		boolean opened;
		// In mode 2 the connection is chosen by the PTDIDP of the first top-level column; other
		// modes use tableOwner and databaseId.
		if (listMode == 2) {
			//-----------------------------
			String sql = "Select PTDIDP From " + dialog.tablePrefix + "MFPTD Where PTDIDC = " + Utils.formatNumber(objectId) + " And PTDPAR = 0";
			if (columnStatement.execute(sql) != true) {
				Utils.showMessage("Error", "Error reading the columns from the ListView!", dialog, dialog.uiHandler);
				columnStatement.close();
				queryHandle = null;
				return;
			}
			columnStatement.moveFirst();
			if (columnStatement.isEof() == true) {
				Utils.showMessage("Error", "Error reading the columns from the ListView!\r\nNo table to use was found!", dialog, dialog.uiHandler);
				columnStatement.close();
				queryHandle = null;
				return;
			}
			opened = queryHandle.loadOdbcConfig(dialog.tablePrefix, "", columnStatement.getString(0), true);
		} else
			opened = queryHandle.loadOdbcConfig(tableOwner, databaseId, "", true);
		// Failure to open leaves queryHandle null, which loadRows treats as no query.
		if (opened != true) {
			Utils.showMessage("Error", "Error reading the columns from the ListView!\r\n" + queryHandle.errorMessage, dialog, dialog.uiHandler);
			columnStatement.close();
			queryHandle = null;
			return;
		}
		//----------------------------
		if (listMode == 2) {
			//----------------------------
			String sql = "Select PTDIDP, PTDSCI, PTDORD From " + dialog.tablePrefix + "MFPTD Where PTDIDC = " + Utils.formatNumber(objectId) + " And PTDPAR = 0 Order By PTDORD Asc";
			if (columnStatement.execute(sql) != true) {
				Utils.showMessage("Error", "Error reading the columns from the ListView!", dialog, dialog.uiHandler);
				columnStatement.close();
				queryHandle.disconnect();
				queryHandle = null;
				return;
			}
			columnStatement.moveFirst();
			int iColumns = 0;
			while (columnStatement.isEof() != true) {
				if (iColumns != 0)
					this.selectColumns += ", ";
				if (columnStatement.getString(1).equals("") == true)
					selectColumns += "''";
				else if (queryHandle.useAltQuery == true)
					selectColumns += (queryHandle.schemaPrefix + "\"" + columnStatement.getString(0) + "\".\"" + columnStatement.getString(1) + "\"");
				else
					selectColumns += (queryHandle.schemaPrefix + columnStatement.getString(0) + "." + columnStatement.getString(1));
				iColumns++;
				columnStatement.moveNext();
			}
			// Each distinct table appears once in the From list, with (nolock) appended when
			// noLogin is set.
			sql = "Select PTDIDP From " + dialog.tablePrefix + "MFPTD Where PTDIDC = " + Utils.formatNumber(objectId) + " And PTDIDP<>'' Group By PTDIDP";
			if (columnStatement.execute(sql) != true) {
				Utils.showMessage("Error", "Error reading the columns from the ListView!", dialog, dialog.uiHandler);
				columnStatement.close();
				queryHandle.disconnect();
				queryHandle = null;
				return;
			}
			columnStatement.moveFirst();
			iColumns = 0;
			while (columnStatement.isEof() != true) {
				if (iColumns != 0)
					this.fromClause += ", ";
				if (queryHandle.useAltQuery == true) {
					if (queryHandle.noLogin == true)
						this.fromClause += (queryHandle.schemaPrefix + "\"" + columnStatement.getString(0) + "\"(nolock)");
					else
						this.fromClause += (queryHandle.schemaPrefix + "\"" + columnStatement.getString(0) + "\"");
				} else {
					if (queryHandle.noLogin == true)
						this.fromClause += (queryHandle.schemaPrefix + columnStatement.getString(0) + "(nolock)");
					else
						this.fromClause += (queryHandle.schemaPrefix + columnStatement.getString(0));
				}
				iColumns++;
				columnStatement.moveNext();
			}
			// Join rows (PTDPAR > 0) are read grouped by PTDPAR; within a group each row is set
			// equal to the row before it.
			sql = "Select PTDIDP, PTDSCI, PTDPAR, PTDORD From " + dialog.tablePrefix + "MFPTD Where PTDIDC = " + Utils.formatNumber(objectId) + " And PTDPAR > 0 Order By PTDPAR, PTDORD";
			if (columnStatement.execute(sql) != true) {
				Utils.showMessage("Error", "Error reading the columns from the ListView!", dialog, dialog.uiHandler);
				columnStatement.close();
				queryHandle.disconnect();
				queryHandle = null;
				return;
			}
			columnStatement.moveFirst();
			String firstParameter = "";
			int previousLabel = 0;
			iColumns = 0;
			// Trace: rows A.x and B.y in group 1 give "B.y = A.x"; a third row C.z in the group
			// adds " And C.z = B.y". The first row of a group only sets firstParameter, since
			// previousLabel starts at 0 and groups are above 0.
			while (columnStatement.isEof() != true) {
				if (previousLabel == Utils.toInt(columnStatement.getString(2))) {
					if (iColumns != 0)
						this.joinCondition += " And ";
					if (queryHandle.useAltQuery == true)
						this.joinCondition += (queryHandle.schemaPrefix + "\"" + columnStatement.getString(0) + "\".\"" + columnStatement.getString(1) + "\" = " + firstParameter);
					else
						this.joinCondition += (queryHandle.schemaPrefix + columnStatement.getString(0) + "." + columnStatement.getString(1) + " = " + firstParameter);
					iColumns++;
				}
				previousLabel = Utils.toInt(columnStatement.getString(2));
				if (queryHandle.useAltQuery == true)
					firstParameter = (queryHandle.schemaPrefix + "\"" + columnStatement.getString(0) + "\".\"" + columnStatement.getString(1) + "\"");
				else
					firstParameter = (queryHandle.schemaPrefix + columnStatement.getString(0) + "." + columnStatement.getString(1));
				columnStatement.moveNext();
			}
		}
		// The built pieces stay valid until the current database changes or a query fails.
		this.columnsLoaded = true;
		this.loadedDatabase = CDadosCarregados.currentDatabase;
		columnStatement.close();
	}

	//---------------------------------------------
	void waitWhileLoading() {
		// Blocks the caller in 100 ms steps until no load is running.
		while (loadingFlag != false)
			Utils.sleep(100);
	}

	//--------------------------------------------------------------------------------------------------------------------------------------------------------------------
	boolean fillRows(int mode) {
		boolean result = false;
		//-----------------------
		int remaining = queryHandle.getRowCount();
		bufferCapacity = remaining + 2 + 100;
		for (int iColumn = 0; iColumn < columnCount; iColumn++)
			cellText[iColumn] = new String[bufferCapacity];
		//-----------------------
		Utils.runOnHandler(true, dialog.uiHandler, new AdapterInstaller(this));
		//-----------------------
		int localRowCount = 0;
		int iRow = 0;
		// The outer loop runs once per page; non-local connections have a single pass.
		while ((remaining > 0) && (cancelRequested != true)) {
			queryHandle.moveFirst();
			int iColumn;
			while (queryHandle.isEof() != true) {
				if (cancelRequested == true)
					break;
				// Before growing, pending rows are published so rowCounter covers every filled
				// row, which is the count growBuffers(true) copies.
				if (iRow >= bufferCapacity) {
					notifyRowsAdded(localRowCount);
					String memoizedResult = growBuffers(true);
					if (memoizedResult.equals("") != true) {
						Utils.showMessage("Error", "Error filling a ListView!\r\n" + memoizedResult, dialog, dialog.uiHandler);
						return result;
					}
					localRowCount = 0;
				}
				for (iColumn = 0; iColumn < columnCount; iColumn++) {
					// Mode 3 reads the mapped result column; other modes read result column i for
					// table column i.
					int realColumn = (listMode == 3) ? columnSourceIndex[iColumn] : iColumn;
					cellText[iColumn][iRow] = queryHandle.getColumn(realColumn);
					// Minimum and maximum are seeded from the first row of the whole load, as iRow
					// is not reset between pages.
					if (calcType[iColumn] == 5) // min
					{
						double number = Utils.toDouble(cellText[iColumn][iRow]);
						if ((iRow == 0) || (number < columnTotal[iColumn]))
							columnTotal[iColumn] = number;
					} else if (calcType[iColumn] == 6) // max
					{
						double number = Utils.toDouble(cellText[iColumn][iRow]);
						if ((iRow == 0) || (number > columnTotal[iColumn]))
							columnTotal[iColumn] = number;
					} else if (calcType[iColumn] > 1)
						columnTotal[iColumn] += Utils.toDouble(cellText[iColumn][iRow]);
					// Counted once per row, at the first column.
					if (iColumn == 0)
						localRowCount++;
				}
				if (cancelRequested == true)
					break;
				iRow++;
				// Every 50 rows the new rows are published to the list, except in mode 3, which
				// publishes at the end or when buffers grow.
				if ((iRow % 50) == 0) {
					if (mode != 3) {
						notifyRowsAdded(localRowCount);
						localRowCount = 0;
					}
				}
				queryHandle.moveNext();
			}
			if (cancelRequested == true)
				break;
			// A local page with fewer than 200 rows is the last; otherwise the next page is
			// fetched. 450 rows arrive as 200, 200 and 50; an exact 200 triggers one more query
			// that returns 0 rows and ends the loop.
			if (queryHandle.isLocal == true) {
				if (remaining < 200)
					remaining = 0;
				else {
					queryOffset += 200;
					if (Utils.left(baseSql, 6).equalsIgnoreCase("pragma") != true)
						pagedSql = baseSql + " LIMIT " + pageSize + " OFFSET " + Utils.formatNumber(queryOffset);
					else
						pagedSql = baseSql;
					if (queryHandle.execute(pagedSql) != false)
						remaining = queryHandle.getRowCount();
					else {
						Utils.showMessage("Error", "Error filling a ListView!", dialog, dialog.uiHandler);
						return result;
					}
				}
			} else
				remaining = 0;
		} // end of external while
		//---------------
		if (mode != 3) {
			notifyRowsAdded(localRowCount);
			localRowCount = 0;
		}
		//---------------
		queryHandle.disconnect();
		//----------------------------------
		if (hasCalcColumns == true) {
			for (int iColumn = 0; iColumn < columnCount; iColumn++)
				cellText[iColumn][rowCounter.get() + localRowCount] = "";
			//---------------
			totalRowIndex = iRow;
			localRowCount += 1;
			//---------------
			for (int iColumn = 0; iColumn < columnCount; iColumn++) {
				cellText[iColumn][rowCounter.get() + localRowCount] = "";
				//---------
				if (calcType[iColumn] > 1) {
					// Average divides the sum by the number of data rows: values 2, 4 and 6 give
					// 12 / 3 = 4; count stores the row count itself.
					if (calcType[iColumn] == 3) {
						if (iRow > 0)
							columnTotal[iColumn] = columnTotal[iColumn] / iRow;
					} else if (calcType[iColumn] == 4)
						columnTotal[iColumn] = iRow;
					//---------
					if (calcType[iColumn] == 7) // category
					{
						// Category columns show their label; other calculated columns show the
						// total formatted with 12 and 9 as the arguments to formatNumber.
						cellText[iColumn][rowCounter.get() + localRowCount] = categoryName[iColumn];
					} else
						cellText[iColumn][rowCounter.get() + localRowCount] = Utils.formatNumber(columnTotal[iColumn], 12, 9, false);
				}
			}
			//---------------
			localRowCount += 1;
			averageRowIndex = iRow + 1;
		}
		//-----------------------
		notifyRowsAdded(localRowCount);
		return true;
	}

	//-------------------------------------------------------
	void notifyRowsAdded(final int localRowCount) {
		//---------------
		rowCounter.addAndGet(localRowCount);
		//---------------
		Utils.runOnHandler(false, dialog.uiHandler, new AddCountCallback(this, localRowCount));
	}

	/**
	 * Doubles capacity plus 1000 rows, e.g. 252 becomes 1504, copying filled rows into new arrays;
	 * returns "" on success or the exception text, including Errors such as running out of memory.
	 */
	String growBuffers(boolean localFlag) {
		//---------------
		String result;
		try {
			String[][] newCellText = new String[columnCount][];
			//---------------
			boolean hasColors = (enableMemo == true) && (cellColorSet != null) && (cellColorSet[0] != null);
			int[][] newCellColors = null;
			boolean[][] newCellColorSet = null;
			if (hasColors == true) {
				newCellColors = new int[columnCount][];
				newCellColorSet = new boolean[columnCount][];
			}
			//---------------
			boolean hasBackColors = (enableMemo == true) && (cellBackSet != null) && (cellBackSet[0] != null);
			int[][] newCellBackColors = null;
			boolean[][] newCellBackSet = null;
			if (hasBackColors == true) {
				newCellBackColors = new int[columnCount][];
				newCellBackSet = new boolean[columnCount][];
			}
			//---------------
			int newCapacity = bufferCapacity * 2 + 1000;
			for (int iColumn = 0; iColumn < columnCount; iColumn++) {
				newCellText[iColumn] = new String[newCapacity];
				if (hasColors == true) {
					newCellColors[iColumn] = new int[newCapacity];
					newCellColorSet[iColumn] = new boolean[newCapacity];
				}
				if (hasBackColors == true) {
					newCellBackColors[iColumn] = new int[newCapacity];
					newCellBackSet[iColumn] = new boolean[newCapacity];
				}
			}
			//---------------
			int currentRows = (localFlag == true) ? rowCounter.get() : rowCount();
			for (int iRow = 0; iRow < currentRows; iRow++) {
				for (int iColumn = 0; iColumn < columnCount; iColumn++) {
					newCellText[iColumn][iRow] = cellText[iColumn][iRow];
					if (hasColors == true) {
						newCellColors[iColumn][iRow] = cellColors[iColumn][iRow];
						newCellColorSet[iColumn][iRow] = cellColorSet[iColumn][iRow];
					}
					if (hasBackColors == true) {
						newCellBackColors[iColumn][iRow] = cellBackColors[iColumn][iRow];
						newCellBackSet[iColumn][iRow] = cellBackSet[iColumn][iRow];
					}
				}
			}
			//---------------
			cellText = newCellText;
			if (hasColors == true) {
				cellColors = newCellColors;
				cellColorSet = newCellColorSet;
			}
			if (hasBackColors == true) {
				cellBackColors = newCellBackColors;
				cellBackSet = newCellBackSet;
			}
			bufferCapacity = newCapacity;
			//---------------
			result = "";
		}
		catch (Exception e) {
			result = e.toString();
		} catch (Error e) {
			result = e.toString();
		}
		return result;
	}

	//----------------------------------------
	void insertRowSlot(int realRow) {
		// Shifts rows realRow..count-1 down one slot, working from the bottom so nothing is
		// overwritten: with 5 rows and realRow 2, rows 4, 3 and 2 move to 5, 4 and 3. The caller
		// must ensure capacity exceeds the row count.
		int qtyRows = rowCount();
		for (int iRow = qtyRows; iRow > realRow; iRow--) {
			for (int iColumn = 0; iColumn < columnCount; iColumn++) {
				cellText[iColumn][iRow] = cellText[iColumn][iRow - 1];
				if ((enableMemo == true) && (cellColors != null) && (cellColorSet[iColumn] != null)) {
					cellColors[iColumn][iRow] = cellColors[iColumn][iRow - 1];
					cellColorSet[iColumn][iRow] = cellColorSet[iColumn][iRow - 1];
				}
				if ((enableMemo == true) && (cellBackColors != null) && (cellBackSet[iColumn] != null)) {
					cellBackColors[iColumn][iRow] = cellBackColors[iColumn][iRow - 1];
					cellBackSet[iColumn][iRow] = cellBackSet[iColumn][iRow - 1];
				}
			}
		}
	}


	@Override
	public int getSpacing()
	{
		// Reports the number of rows, waiting while loading.
		return rowCount();
	}


	//--------------------------------
	int rowCount() {
		// Waits in 250 ms steps while loadingFlag is set, so the count returned is not from a
		// running load.
		while (loadingFlag != false)
			Utils.sleep(250);
		return rowCounter.get();
	}



	//------------------------------------------------------------------------------------------------------
	String appendRow(int targetRow, boolean localFlag, IntHolder outputRow) {
		//---------------
		int qtyRows = rowCount();
		//---------------
		if ((targetRow >= 0) && (targetRow < qtyRows)) //append at specified position
		{
			//---------------
			if (qtyRows >= bufferCapacity) {
				String result = growBuffers(false);
				if (result.equals("") == false)
					return result;
			}
			//---------------
			insertRowSlot(targetRow);
			for (int iColumn = 0; iColumn < columnCount; iColumn++) {
				// The inserted row is blanked before the count rises; setCell accepts it because
				// the target is below the old count.
				setCell(targetRow, iColumn, "", false, localFlag);
				if ((enableMemo == true) && (cellColorSet != null) && (cellColorSet[iColumn] != null))
					cellColorSet[iColumn][targetRow] = false;
				if ((enableMemo == true) && (cellBackSet != null) && (cellBackSet[iColumn] != null))
					cellBackSet[iColumn][targetRow] = false;
			}
			rowCounter.incrementAndGet();
		} else // append at end of table
		{
			//---------------
			if (qtyRows >= bufferCapacity) {
				String result = growBuffers(false);
				if (result.equals("") == false)
					return result;
			}
			//---------------
			rowCounter.incrementAndGet();
			for (int iColumn = 0; iColumn < columnCount; iColumn++) {
				setCell(qtyRows, iColumn, "", false, localFlag);
				if ((enableMemo == true) && (cellColorSet != null) && (cellColorSet[iColumn] != null))
					cellColorSet[iColumn][qtyRows] = false;
				if ((enableMemo == true) && (cellBackSet != null) && (cellBackSet[iColumn] != null))
					cellBackSet[iColumn][qtyRows] = false;
			}
			// With 5 rows and target -1 the new row is index 5, returned through outputRow.
			targetRow = qtyRows;
		}

		// The UI callback gets the row count from before the addition.
		Utils.runOnHandler(true, dialog.uiHandler, new IncrementCallback(this, qtyRows));

		outputRow.value = targetRow;
		return "";
	}

	//---------------------------------------------------------------
	void removeRow(int targetRow) {
		// -1 clears the whole list, including selection and totals row indexes, without releasing
		// the buffers.
		if (targetRow == -1) { // clear list
			//---------------
			rowCounter.set(0);
			//---------------
			Utils.runOnHandler(true, dialog.uiHandler, new ClearAdapterTask(this));
			anchorRow = -1;
			previousRow = -1;
			selectedRow = -1;
			totalRowIndex = -1;
			averageRowIndex = -1;
		} else {
			//---------------
			int qtyRows = rowCount();
			//---------------
			for (int iRow = targetRow; iRow < qtyRows - 1; iRow++) {
				for (int iColumn = 0; iColumn < columnCount; iColumn++) {
					cellText[iColumn][iRow] = cellText[iColumn][iRow + 1];
					if ((enableMemo == true) && (cellColors != null) && (cellColorSet[iColumn] != null)) {
						cellColors[iColumn][iRow] = cellColors[iColumn][iRow + 1];
						cellColorSet[iColumn][iRow] = cellColorSet[iColumn][iRow + 1];
					}
					if ((enableMemo == true) && (cellBackColors != null) && (cellBackSet[iColumn] != null)) {
						cellBackColors[iColumn][iRow] = cellBackColors[iColumn][iRow + 1];
						cellBackSet[iColumn][iRow] = cellBackSet[iColumn][iRow + 1];
					}
				}
			}
			for (int iColumn = 0; iColumn < columnCount; iColumn++) {
				cellText[iColumn][qtyRows - 1] = "";
				if ((enableMemo == true) && (cellColors != null) && (cellColorSet[iColumn] != null)) {
					cellColors[iColumn][qtyRows - 1] = Color.rgb(0, 0, 0);
					cellColorSet[iColumn][qtyRows - 1] = false;
				}
				if ((enableMemo == true) && (cellBackColors != null) && (cellBackSet[iColumn] != null)) {
					cellBackColors[iColumn][qtyRows - 1] = Color.rgb(0, 0, 0);
					cellBackSet[iColumn][qtyRows - 1] = false;
				}
			}
			// ----------
			rowCounter.decrementAndGet();
			//---------------
			Utils.runOnHandler(true, dialog.uiHandler, new DecrementCallback(this));
		}
	}

	//------------------------------------------------------------------------------------------------------
	boolean setCell(int realRow, int realColumn, final String newText, boolean localFlag, boolean localFlag2) {
		//---------------
		boolean result = false;
		//---------------
		if (realRow + 10 > rowCounter.get()) {
			while ((loadingFlag != false) && (realRow + 10 > rowCounter.get()))
				Utils.sleep(250);
		}
		// Returns false for a row at or past the count or a column out of range.
		if (realRow < rowCounter.get() || realRow < rowCount()) {
			if ((realColumn >= 0) && (realColumn < columnCount)) {
				cellText[realColumn][realRow] = newText;
				//-------------
				if (localFlag == true)
					Utils.runOnHandler(true, dialog.uiHandler, new AdapterNotifier(this));
				if (localFlag2 == true)
					Utils.runOnHandler(true, dialog.uiHandler, new AdapterRefresher(this));
				result = true;
			}
		}

		return result;
	}

	//-------------------------------------------------------------------------------
	String getCell(int realRow, int realColumn) {
		String result = "";
		// Same wait near the tail as setCell.
		if (realRow + 10 > rowCounter.get()) {
			while ((loadingFlag != false) && (realRow + 10 > rowCounter.get()))
				Utils.sleep(250);
		}
		// A row past the count gives ""; stored dates, times and date-times are formatted with
		// maskValue before returning.
		if (realRow < rowCounter.get()) {
			result = cellText[realColumn][realRow];
			if (result == null)
				result = "";
			else if (columnType[realColumn] == 3) {
				if (maskValue[realColumn].equals("") == false)
					result = Utils.formatDate(result, maskValue[realColumn]);
			} else if (columnType[realColumn] == 4) {
				if (maskValue[realColumn].equals("") == false)
					result = Utils.formatTime(result, maskValue[realColumn]);
			} else if (columnType[realColumn] == 8) {
				if (maskValue[realColumn].equals("") == false)
					result = Utils.formatDateTime(result, maskValue[realColumn]);
			}
		}
		return result;
	}

	//------------------------------------------------------------------------------------
	int findIndex(int startRow, int realColumn, boolean isCaseSensitive, String newText) {
		//---------------
		int result;
		// Search waits for loading to finish so every row is searched.
		while (loadingFlag != false)
			Utils.sleep(250);
		if (realColumn < columnCount) {
			//---------------
			if (columnType[realColumn] == 3) {
				if (maskValue[realColumn].equals("") == false)
					newText = Utils.unformatDate(newText, maskValue[realColumn]);
			} else if (columnType[realColumn] == 4) {
				if (maskValue[realColumn].equals("") == false)
					newText = Utils.unformatTime(newText, maskValue[realColumn]);
			} else if (columnType[realColumn] == 8) {
				if (maskValue[realColumn].equals("") == false)
					newText = Utils.unformatDateTime(newText, maskValue[realColumn]);
			}
			//---------------
			result = -1;
			// Linear scan from startRow; the first match wins and -1 means no match or a column
			// out of range.
			for (int iRow = startRow; iRow < rowCounter.get(); iRow++) {
				String cellText2 = cellText[realColumn][iRow];
				if (isCaseSensitive == true) {
					if (cellText2.equals(newText) == true) {
						result = iRow;
						break;
					}
				} else {
					if (cellText2.equalsIgnoreCase(newText) == true) {
						result = iRow;
						break;
					}
				}
			}
		} else
			result = -1;
		return result;
	}

	//-----------------------------------------------
	int findNumber(int startRow, int realColumn, double newValue) {
		while (loadingFlag != false)
			Utils.sleep(250);
		int result = -1;
		if (realColumn < columnCount) {
			for (int iRow = startRow; iRow < rowCounter.get(); iRow++) {
				String cellText2 = cellText[realColumn][iRow];
				if (Utils.toDouble(cellText2) == newValue) {
					result = iRow;
					break;
				}
			}
		} else
			result = -1;
		return result;
	}

	//--------------------------------------------------------------------
	boolean selectRow(int targetRow, boolean localFlag, boolean localFlag2) {
		//---------------
		if (localFlag == true)
			listView.setSelection(targetRow);
		final int savedRow = selectedRow;
		selectedRow = targetRow;
		//---------------
		if (localFlag == true) {
			GridAdapter adapter = (GridAdapter) listView.getAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
		//---------------
		if (targetRow == -1) {
			clearVariables();
		} else {
			// A row near the tail waits while loading so it can exist; a row still past the count
			// clears the selection.
			if (targetRow + 10 >= rowCounter.get()) {
				while ((loadingFlag != false) && (targetRow + 10 >= rowCounter.get()))
					Utils.sleep(250);
			}
			if (targetRow >= rowCounter.get()) {
				selectedRow = -1;
				clearVariables();
			} else {
				syncVariables(targetRow);
				if (localFlag == true)
					listView.setSelection(targetRow);
			}
		}

		// With localFlag2, "X6" runs when the selected row changed and optionX6 is set.
		if ((localFlag2 == true) && (savedRow != selectedRow)) {
			if ((optionX6 == true) && (savedRow != selectedRow)) {
				ActionRunner actionRunner = new ActionRunner(new Handler(), dialog);
				actionRunner.runEvent(dialog.pageId, objectId, "X6");
			}
		}

		return true;
	}

	//------------------------------------------------------------------------------------------------------------------------------
	boolean setCellFormat(int fromRow, int fromColumn, boolean hasBackColor, int newBackColor, boolean hasTextColor, int newTextColor, boolean localFlag) {
		//---------------
		boolean result = false;
		// Cell colours need enableMemo; otherwise nothing changes and false is returned.
		if (enableMemo == false)
			return result;
		//---------------
		int qtyRows = rowCount();
		if ((fromRow >= qtyRows) || (fromColumn >= columnCount))
			return result;
		//---------------
		int firstRow;
		int lastRow;
		int firstColumn;
		int lastColumn;
		// A negative row selects every row and a negative column every column: row -1 and column 2
		// colour rows 0..count-1 of column 2.
		if (fromRow < 0) {
			firstRow = 0;
			lastRow = qtyRows - 1;
		} else {
			firstRow = fromRow;
			lastRow = fromRow;
		}
		if (fromColumn < 0) {
			firstColumn = 0;
			lastColumn = columnCount - 1;
		} else {
			firstColumn = fromColumn;
			lastColumn = fromColumn;
		}
		//---------------
		if (hasBackColor == true) {
			// On first use arrays for all columns are made with bufferCapacity slots, with the
			// filled rows marked unset.
			if (cellColorSet[firstColumn] == null) {
				//---------------
				for (int iColumn = 0; iColumn < columnCount; iColumn++) {
					cellColors[iColumn] = new int[bufferCapacity];
					cellColorSet[iColumn] = new boolean[bufferCapacity];
					for (int iRow = 0; iRow < qtyRows; iRow++)
						cellColorSet[iColumn][iRow] = false;
				}
			}
			// hasBackColor fills cellColors, which getCellFormat returns as the background colour.
			for (int iColumn = firstColumn; iColumn <= lastColumn; iColumn++) {
				for (int iRow = firstRow; iRow <= lastRow; iRow++) {
					cellColors[iColumn][iRow] = newBackColor;
					cellColorSet[iColumn][iRow] = true;
				}
			}
		}
		//---------------
		if (hasTextColor == true) {
			if (cellBackSet[firstColumn] == null) {
				//---------------
				for (int iColumn = 0; iColumn < columnCount; iColumn++) {
					cellBackColors[iColumn] = new int[bufferCapacity];
					cellBackSet[iColumn] = new boolean[bufferCapacity];
					for (int iRow = 0; iRow < qtyRows; iRow++)
						cellBackSet[iColumn][iRow] = false;
				}
			}
			//---------------
			for (int iColumn = firstColumn; iColumn <= lastColumn; iColumn++) {
				for (int iRow = firstRow; iRow <= lastRow; iRow++) {
					cellBackColors[iColumn][iRow] = newTextColor;
					cellBackSet[iColumn][iRow] = true;
				}
			}
		}
		//---------------
		if (localFlag == true)
			Utils.runOnHandler(true, dialog.uiHandler, new AdapterRefresher(this));

		result = true;
		return result;
	}

	//----------------------------------------------------------------------------------------------------
	boolean getCellFormat(int realRow, int realColumn, IntHolder newBackColor, IntHolder newTextColor) {
		//---------------
		boolean result = false;
		// Returns false without enableMemo or for a cell outside the table; either holder may be
		// null to skip that colour.
		if (enableMemo == true) {
			//---------------
			int qtyRows = rowCount();
			//---------------
			if ((realRow < qtyRows) && (realColumn < columnCount) && (realRow >= 0) && (realColumn >= 0)) {
				//---------------
				if (newBackColor != null) {
					// Without its own colour a cell takes the alternating row colour: row 3 gets
					// oddRowColor, row 4 evenRowColor.
					if (cellColorSet[realColumn] == null) {
						if ((realRow % 2) != 0)
							newBackColor.value = this.oddRowColor;
						else
							newBackColor.value = this.evenRowColor;
					} else if (cellColorSet[realColumn][realRow] == true)
						newBackColor.value = cellColors[realColumn][realRow];
					else {
						if ((realRow % 2) != 0)
							newBackColor.value = this.oddRowColor;
						else
							newBackColor.value = this.evenRowColor;
					}
				}
				//---------------
				if (newTextColor != null) {
					// Without its own text colour a cell uses the control's foreColor.
					if (cellBackSet[realColumn] == null)
						newTextColor.value = Utils.parseColor(this.foreColor);
					else if (cellBackSet[realColumn][realRow] == true)
						newTextColor.value = cellBackColors[realColumn][realRow];
					else
						newTextColor.value = Utils.parseColor(this.foreColor);
				}
				result = true;
			}
		}
		return result;
	}

	//------------------------------------------------------------------------------------------------------
	String formatCell(int realRow, int realColumn, String text) {
		// Turns stored text into display text according to the column's type settings and suffix.
		String result = text;
		// the separator row and the non-calculated cells of the totals row are shown unformatted
		if (realRow == totalRowIndex)
			return result;
		//-----------------------------
		if ((realRow == averageRowIndex) && !((calcType[realColumn] > 1) && (calcType[realColumn] != 7)))
			return result;
		//----------------
		if (columnType[realColumn] == 1)
		{
			// Text columns are cut to maxLength characters when set.
			if (maxLength[realColumn] >= 0)
				result = Utils.left(result, maxLength[realColumn]);
		}
		else if (columnType[realColumn] == 2)
		{
			// Numeric trace, taking the text after rounding as 1234.5 with sign mode 2, padding to
			// 2 decimals, thousands "." and decimal ",": "+1234.5", then "+1234.50", then
			// "+1.234,50".
			if (decimalPlaces[realColumn]>=0)
				result = Utils.formatNumber(Utils.toDouble(result),12,decimalPlaces[realColumn],true);
			double numericValue = Utils.toDouble(result);
			if (this.columnSignMode[realColumn] == 2) // show plus sign
			{
				if (numericValue>0)
					result = "+" + result;
			}
			else if (this.columnSignMode[realColumn] == 3)
			{
				// Sign mode 3 drops the first character of negative values: "-12" becomes "12".
				if (numericValue<0)
					result = Utils.substringFrom(result,1);
			}
			if ((this.columnZeroSuppress[realColumn] == true) && (this.decimalPlaces[realColumn]>0))
			{
				String tempText;
				if (result.indexOf('.')<0)
					tempText = "";
				else
					tempText = Utils.field(result,1,'.');
				while (tempText.length()<this.decimalPlaces[realColumn])
					tempText += "0";
				if (result.indexOf('.')<0)
					result += ("." + tempText);
				else
					result = Utils.field(result,0,'.') + "." +tempText;
			}
			if (thousandsSeparator[realColumn].equals("") == false)
			{
				String signCharacter;
				if ((result.startsWith("-") == true) || (result.startsWith("+") == true))
				{
					signCharacter = Utils.left(result,1);
					result = Utils.substringFrom(result,1);
				}
				else
					signCharacter = "";
				String decimalPart;
				if (result.indexOf('.')<0)
					decimalPart = "";
				else
				{
					String integerPart = Utils.field(result,0,'.');
					decimalPart = Utils.field(result,1,'.');
					result = integerPart;
				}
				String temp2 = "";
				// Groups the integer digits three at a time from the right: "1234" gives "234",
				// then "1" + "." + "234".
				while (result.equals("") != true)
				{
					if (temp2.equals("") == true)
						temp2 = Utils.right(result,3);
					else
						temp2 = Utils.right(result,3) + thousandsSeparator[realColumn] + temp2;
					result = Utils.left(result,result.length()-3);
				}
				if (decimalPart.equals("") == true)
					result = signCharacter + temp2;
				else
					result = signCharacter + temp2 + decimalSeparator[realColumn] + decimalPart;
			}
			else
				result = result.replace(".",decimalSeparator[realColumn]);
		}
		else if (columnType[realColumn] == 3)
		{
			// Date-like values are unformatted from the stored mask and formatted with the display
			// mask; either step is skipped when its mask is empty.
			if (maskValue[realColumn].equals("") == false)
				result = Utils.unformatDate(result,maskValue[realColumn]);
			if (maskPattern[realColumn].equals("") == false)
				result = Utils.formatDate(result,maskPattern[realColumn]);
		}
		else if (columnType[realColumn] == 4)
		{
			if (maskValue[realColumn].equals("") == false)
				result = Utils.unformatTime(result,maskValue[realColumn]);
			if (maskPattern[realColumn].equals("") == false)
				result = Utils.formatTime(result,maskPattern[realColumn]);
		}
		else if (columnType[realColumn] == 8)
		{
			if (maskValue[realColumn].equals("") == false)
				result = Utils.unformatDateTime(result,maskValue[realColumn]);
			if (maskPattern[realColumn].equals("") == false)
				result = Utils.formatDateTime(result,maskPattern[realColumn]);
		}
		// A non-empty suffix is appended to every formatted cell of the column.
		if (this.columnSuffix[realColumn].equals("") == false)
			result += this.columnSuffix[realColumn];
		return result;
	}

	//-------------------------------------------------------------------------
	void syncVariables(int realRow) {
		// Only columns bound to a variable in range are written; a negative row writes "".
		for (int iColumn = 0; iColumn < columnCount; iColumn++) {
			boolean localFlag = false;
			if ((variableIdA[iColumn] >= 0) && (variableIdA[iColumn] < 1000))
				localFlag = true;
			if ((variableIdB[iColumn] >= 0) && (variableIdB[iColumn] < 100))
				localFlag = true;
			if (localFlag == true) {
				//---------------
				String value;
				if (realRow < 0)
					value = "";
				else {
					value = cellText[iColumn][realRow];
					if (value == null)
						value = "";
				}
				// Date-like values go to variables formatted with maskValue, as getCell returns
				// them.
				if (columnType[iColumn] == 3) {
					if (maskValue[iColumn].equals("") == false)
						value = Utils.formatDate(value, maskValue[iColumn]);
				} else if (columnType[iColumn] == 4) {
					if (maskValue[iColumn].equals("") == false)
						value = Utils.formatTime(value, maskValue[iColumn]);
				} else if (columnType[iColumn] == 8) {
					if (maskValue[iColumn].equals("") == false)
						value = Utils.formatDateTime(value, maskValue[iColumn]);
				}
				//---------------
				if ((variableIdA[iColumn] >= 0) && (variableIdA[iColumn] < 1000))
					CDadosCarregados.setVariable(null, null, variableIdA[iColumn], value, true, columnType[iColumn] != 2, dialog.tablePrefix);
				if ((variableIdB[iColumn] >= 0) && (variableIdB[iColumn] < 100))
					CDadosCarregados.setVariable(dialog, null, variableIdB[iColumn], value, true, columnType[iColumn] != 2, dialog.tablePrefix);
			}
		}
	}

	//-----------------------------------------------------------------------------
	void computeColumnWidth(final int realColumn, final int requiredWidth) {
		//---------------
		if (requiredWidth >= 0) {
			//---------------
			columnWidth[realColumn] = dialog.scalePixelsForPlane(requiredWidth, 1);
		} else {
			//---------------
			GridAdapter adapter = (GridAdapter) listView.getAdapter();
			TextView textView = new TextView(dialog);
			textView.setSingleLine(true);
			textView.setTypeface(typeface, fontStyleFlags);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dialog.scaleToDisplay(this.offset[dialog.orientation]));
			// Padding is 60% of rowHeight: a rowHeight of 40 adds 24 pixels to each measured text.
			int padding = (int) (rowHeight * 0.6);
			//---------------
			int maxWidth = 0;
			for (int iRow = 0; iRow < rowCounter.get(); iRow++) {
				int requiredWidth2 = 0;
				try {
					// A measurement that throws counts as width 0.
					requiredWidth2 = (int) textView.getPaint().measureText(formatCell(iRow, realColumn, cellText[realColumn][iRow])) + padding;
				} catch (Exception e) {
				}
				maxWidth = Math.max(maxWidth, requiredWidth2);
			}
			//---------------
			if (requiredWidth == -2) {
				int requiredWidth2 = 0;
				try {
					requiredWidth2 = (int) textView.getPaint().measureText(this.columnHeader[realColumn]) + padding;
				} catch (Exception e) {
				}
				maxWidth = Math.max(maxWidth, requiredWidth2);
			}
			//---------------
			columnWidth[realColumn] = maxWidth;
			// The last column is widened to fill the container when the table is narrower:
			// container 500, other columns 300 and a measured 120 give the last column 200.
			if (realColumn == columnCount - 1) {
				int totalWidth2 = 0;
				for (int iColumn = 0; iColumn < columnCount - 1; iColumn++)
					totalWidth2 += columnWidth[iColumn] * columnVisible[iColumn];
				int maxWidth2 = this.containerView.getLayoutParams().width;
				if (columnWidth[realColumn] * columnVisible[realColumn] + totalWidth2 < maxWidth2) {
					columnWidth[realColumn] = maxWidth2 - totalWidth2;
				}
			}
		}
		//----------------
	}

	//-------------------------------------------------------
	void setColumnVisible(int realColumn, boolean visibleFlag) {
		//---------------
		if (visibleFlag == true)
			columnVisible[realColumn] = 1;
		else
			columnVisible[realColumn] = 0;
		//---------------
		scheduleRefresh();
	}

	//----------------------------------------
	void scheduleRefresh() {
		// Posts ColumnWidthUpdater to the UI handler.
		Utils.runOnHandler(true, dialog.uiHandler, new ColumnWidthUpdater(this));
	}


	void scheduleUpdate() {
		// Posts ColumnOffsetUpdater to the UI handler.
		Utils.runOnHandler(true, dialog.uiHandler, new ColumnOffsetUpdater(this));
	}

	//-------------------------------------------------------------------------------------------------------------------------------------------------------------
	void updateFitFlag() {
		//-------------
		int limitWidth = (int) (dialog.scalePixelsForPlane(views[dialog.orientation].getWidth(), 1) * 1.01);
		fitsScreen = (totalWidth <= limitWidth) ? true : false;
	}

	//----------------------------------------------
	public void setCurrentColumn(int newColumn) {
		//-------------
		selectedColumn = newColumn;
		//-------------
		GridAdapter adapter = (GridAdapter) listView.getAdapter();
		// Redraws rows so the new current column shows.
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	//----------------------------------------------------
	@Override
	public View getView() {
		// The container is the control's root view; null before attachView.
		return containerView;
	}

	//-------------------------------------------
	@Override
	public void reset() {
		//-------------
		if (containerView != null) {
			// Reapplies position and size for the current orientation, as after a rotation.
			update();
			int n = dialog.orientation;
			containerView.setLayoutParams(new AbsoluteLayout.LayoutParams(dialog.scalePixelsForPlane(views[n].getWidth(), 1), dialog.scalePixelsForPlane(views[n].getHeight(), 2), dialog.scalePixelsForPlane(views[n].getX(), 1), dialog.scalePixelsForPlane(views[n].getY(), 2)));
			scrollContainer.setLayoutParams(new AbsoluteLayout.LayoutParams(dialog.scalePixelsForPlane(views[n].getWidth(), 1), dialog.scalePixelsForPlane(views[n].getHeight(), 2), 0, 0));
		}
		//-------------
		updateFitFlag();
		//-------------
		if (listView != null) {
			// With a header row the list is rowHeight shorter and its parent layout takes the full
			// height.
			if (usesRowButtons == true) {
				listView.getLayoutParams().height = dialog.scalePixelsForPlane(views[dialog.orientation].getHeight(), 2) - rowHeight;
				((AbsoluteLayout) listView.getParent()).getLayoutParams().height = dialog.scalePixelsForPlane(views[dialog.orientation].getHeight(), 2);
			} else {
				listView.getLayoutParams().height = dialog.scalePixelsForPlane(views[dialog.orientation].getHeight(), 2);
			}
		}
	}

	//------------------------------------
	@Override
	public void setDesignX(int newValue) {
		//-------------
		if ((dialog.orientation == 1) && (CDadosCarregados.rotationMode == 2))
			newValue = dialog.scaleWidthValue(newValue);
		views[dialog.orientation].setX(newValue);
		//-------------
		if (containerView != null) {
			//-------------
			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) containerView.getLayoutParams();
			layoutParams.x = dialog.scalePixelsForPlane(newValue, 1);
			containerView.setLayoutParams(layoutParams);
			//-------------
		}
	}

	//---------------------------------------
	@Override
	public void setDesignY(int newValue) {
		//-------------
		if (dialog.orientation == 1 && CDadosCarregados.rotationMode == 2)
			newValue = dialog.scaleHeightValue(newValue);
		views[dialog.orientation].setY(newValue);
		//-------------
		if (containerView != null) {
			//-------------
			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) containerView.getLayoutParams();
			layoutParams.y = dialog.scalePixelsForPlane(newValue, 2);
			containerView.setLayoutParams(layoutParams);
			//-------------
		}
	}

	//-------------------------------------
	@Override
	public void setDesignWidth(int newValue) {
		//-------------
		if ((dialog.orientation == 1) && (CDadosCarregados.rotationMode == 2))
			newValue = dialog.scaleWidthValue(newValue);
		views[dialog.orientation].setWidth(newValue);
		//-------------
		if (containerView != null) {
			//-------------
			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) containerView.getLayoutParams();
			// Container and scroll view share the new width.
			layoutParams.width = dialog.scalePixelsForPlane(newValue, 1);
			containerView.setLayoutParams(layoutParams);
			//-------------
			AbsoluteLayout.LayoutParams layoutParams1 = (AbsoluteLayout.LayoutParams) scrollContainer.getLayoutParams();
			layoutParams1.width = dialog.scalePixelsForPlane(newValue, 1);
			scrollContainer.setLayoutParams(layoutParams1);
		}
	}

	//------------------------------------
	@Override
	public void setDesignHeight(int newValue) {
		//-------------
		if ((dialog.orientation == 1) && (CDadosCarregados.rotationMode == 2))
			newValue = dialog.scaleHeightValue(newValue);
		views[dialog.orientation].setHeight(newValue);
		//-------------
		if (containerView != null) {
			//-------------
			AbsoluteLayout.LayoutParams layoutParams = (AbsoluteLayout.LayoutParams) containerView.getLayoutParams();
			layoutParams.height = dialog.scalePixelsForPlane(newValue, 2);
			containerView.setLayoutParams(layoutParams);
			//-------------
			AbsoluteLayout.LayoutParams layoutParams1 = (AbsoluteLayout.LayoutParams) scrollContainer.getLayoutParams();
			layoutParams1.height = dialog.scalePixelsForPlane(newValue, 2);
			scrollContainer.setLayoutParams(layoutParams1);
		}
		// Header layout and list follow the new height, the list staying rowHeight below the
		// header.
		if (usesRowButtons != false) {
			if (buttonLayout != null)
				buttonLayout.getLayoutParams().height=dialog.scalePixelsForPlane(newValue,2);
		}
		if (listView != null) {
			if (usesRowButtons == true) {
				listView.getLayoutParams().height = dialog.scalePixelsForPlane(newValue, 2) - rowHeight;
			} else {
				listView.getLayoutParams().height = dialog.scalePixelsForPlane(newValue, 2);
			}
		}
	}

	//--------------------------
	@Override
	public int getDesignX() {
		// Design values are returned for the current orientation, unscaled.
		return views[dialog.orientation].getX();
	}

	//--------------------------
	@Override
	public int getDesignY() {
		return views[dialog.orientation].getY();
	}

	//---------------------------
	@Override
	public int getDesignWidth() {
		return views[dialog.orientation].getWidth();
	}

	//----------------------------
	@Override
	public int getDesignHeight() {
		return views[dialog.orientation].getHeight();
	}

	//-----------------------------------
	@Override
	public void setValue(String newText) {
		// The value is stored in suffix and returned by getText2.
		this.suffix = newText;
	}

	//-------------------------
	@Override
	public String getText2() {
		return this.suffix;
	}

	//-----------------------------------
	@Override
	public void setTag(String newText) {
		// The tag is stored in prefix and returned by getValue.
		this.prefix = newText;
	}

	//--------------------------
	@Override
	public String getValue() {
		return this.prefix;
	}

	//------------------------------------
	public void setViewId(int newValue) {
		// Stores the index and uses it as the container's view id; containerView must already
		// exist.
		this.selectedIndex = newValue;
		containerView.setId(newValue);
	}


} // END OF CLASS
