/*
 * Shows one grid item per database record: a leanback HorizontalGridView or VerticalGridView whose
 * items are PageControlsLoader pages built from the looper's child controls. readRecord stores the
 * source, layout and selection settings and calls loadColumns, which maps each result column to a
 * control id. loadRecords prepares SQL through loadQuery and SqlExpressionBuilder, runs it on a
 * DbConnection, and fillRecords turns each row into an item through addRecord. Changes to the
 * visible grid go to the dialog's UI handler through small task objects. The volatile flags busy,
 * filling and cancelled let callers on other threads wait for, or stop, a load that is in
 * progress.
 */
package com.milerel.kclientlibv40;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Every setting that depends on orientation is a two-slot array indexed by dialog.orientation:
 * slot 0 is portrait and slot 1 is landscape, as the paired COL_ constants read them.
 */
public class ListControl extends ControlBase {
	/**
	 * ARGB value worked out by setBackColor, transparent when the colour text converts to a
	 * negative number; selection style 3 puts it back on a row when the row is deselected.
	 */
	int parsedBackColor;
	/**
	 * Length of the items array; only the first recordCount slots hold records, and addRecord
	 * grows the array once the count reaches this length.
	 */
	int capacity;
	boolean hasX1Flag = true;
	/**
	 * Set by the X6 format token; when true, setSelected runs the X6 event whenever the selected
	 * row changes.
	 */
	boolean refreshOnSelect = true;
	boolean hasX18Flag = true;
	/**
	 * Set by the X20 format token; when true, the X20 action runs once for every row that
	 * fillRecords adds.
	 */
	boolean hasX20Flag = true;
	int[] layoutTypes = new int[2]; // 2 = horizontal grid, otherwise vertical grid
	/**
	 * For each orientation, height gives the row height of a horizontal grid and width gives the
	 * column width of a vertical grid, both in design units.
	 */
	CellSize[] cellSizes = new CellSize[2];
	int[] columnCounts = new int[2]; // Rows of a horizontal grid, columns of a vertical grid
	/**
	 * The value "2.4" makes loadRecords use the six-argument builder path, where a filter that
	 * starts with ORDER BY or GROUP BY is appended without a Where or And.
	 */
	String sqlVersion = "";
	String filterSql = "";
	String sortSql = "";
	/**
	 * Values 0 and 1 make loadRecords return without loading anything, 2 builds the statement from
	 * the MFPTD rows, and any other value builds it from sourceName; 3 also reads the query
	 * columns in columnOrder.
	 */
	int dataMode = 0;
	String databaseId = "";
	String schemaPrefix = "";
	String sourceName = "";
	/**
	 * Records held in items, updated by loader and UI code; an AtomicInteger lets other threads
	 * read it without locking.
	 */
	AtomicInteger recordCount = new AtomicInteger(0);
	AtomicInteger loadedCount = new AtomicInteger(0);
	/**
	 * -1 means no row is selected; insertRecord and removeRecord shift it so that it stays on the
	 * same record.
	 */
	int selectedPosition = -1; // 0-based
	int lastIndex = -1;
	/**
	 * Created by fillRecords and replaced by growItemArray; loadRecords and removeRecord(-1) set
	 * it to null.
	 */
	PageControlsLoader[] items = null;
	int columnCount = 0;
	int[] columnIds = null; // From MFPTD.PTDTCT
	int[] columnLengths = null; // From MFPTD.PTDTPR
	/**
	 * In mode 3 each entry is the zero-based query column for mapping n; in every other mode entry
	 * n is simply n.
	 */
	int[] columnOrder = null; // From MFPTD.PTDIND, which starts on 1
	/**
	 * Polled by refreshLoop, awaitLoad, loadRecords and removeRecord, which all sleep until it is
	 * false.
	 */
	volatile boolean filling = false;
	/**
	 * Read inside the fillRecords loops; setting it stops the fill after the current row.
	 */
	volatile boolean cancelled = false;
	volatile boolean busy = false; // Set while loadRecords runs
	private final Object busyLock = new Object();
	/**
	 * Built again by loadQuery whenever the prepared statement is invalid; loadRecords connects
	 * it, runs it and disconnects it.
	 */
	DbConnection query = null;
	/**
	 * Stays true until CDadosCarregados.dataVersion differs from lastVersion, so loadQuery
	 * rebuilds the clauses only after the loaded data has changed.
	 */
	boolean queryReady = false;
	String lastVersion = "";
	/**
	 * OFFSET of the current page for local queries; starts at 0 and grows by 200 for each full
	 * page.
	 */
	int rowOffset = 0;
	String baseSql = "";
	String whereSql = "";
	String fromSql = "";
	String selectSql = "";
	/**
	 * baseSql with the LIMIT/OFFSET of the current page, used only when the query is local.
	 */
	String pagedSql = "";
	/**
	 * This page size must stay equal to the literal 200 that fillRecords uses to detect the last
	 * page and to advance rowOffset. If they differ, pages are skipped or the loop stops early.
	 */
	String pageSizeText = Utils.formatNumber(200);
	public RecyclerView listView = null;
	public int selectionColor = Utils.parseColor("041164204");
	public int selectionStyle = 1; // 2 = bordered overlay, 3 = row background color
	/**
	 * Created the first time style 2 selects a row, then moved from row to row instead of being
	 * created again.
	 */
	ControlLayout selectionOverlay = null;
	/**
	 * Both cursors are opened by loadColumns and passed to loadPage of every new item; they are
	 * closed and set to null when checkPageControls reports an error.
	 */
	DbCursor fieldDefs = null;
	DbCursor fieldDefsAux = null;

	/**
	 * Sets up both orientation slots of the design bounds and the cell sizes before readRecord
	 * fills them.
	 */
	public ListControl() {
		this.rowIndex = 13;
		this.mode = 0;
		this.views = new LayoutBounds[2];
		this.views[0] = new LayoutBounds();
		this.views[1] = new LayoutBounds();
		this.cellSizes[0] = new CellSize();
		this.cellSizes[1] = new CellSize();
		this.caption = "";
	}

	// Columns of the MFPGD row that only the looper reads
	static final int COL_TOS = 43;		// PGDTOS  selection style (2 bordered overlay, 3 row colour)
	static final int COL_ANE = 64;		// PGDANE  evaluate every control of a record, not only the bound ones
	static final int COL_CRP = 87;		// PGDCRP  portrait rows (horizontal) or columns (vertical)
	static final int COL_CRL = 88;		// PGDCRL  landscape rows or columns
	static final int COL_LOP = 90;		// PGDLOP  portrait layout (2 horizontal grid)
	static final int COL_LOL = 91;		// PGDLOL  landscape layout
	static final int COL_CWP = 92;		// PGDCWP  portrait cell width
	static final int COL_CWL = 93;		// PGDCWL  landscape cell width
	static final int COL_CHP = 94;		// PGDCHP  portrait cell height
	static final int COL_CHL = 95;		// PGDCHL  landscape cell height

	// Records are evaluated (controls refreshed) while filled, until the first record shows
	// there is nothing to evaluate
	boolean evaluateRows = true;
	// Scope of that evaluation: every control (true) or only those bound to data (false)
	boolean evaluateFully = false;

	/**
	 * Reads the record source (kind 2: the table of the MFPTD columns, filtered and sorted; kind
	 * 3: the SQL text on the database given by schema prefix and table), the grid layout and
	 * cell size for each orientation, and the selection style and colour.
	 */
	@Override
	void readRecord(DbCursor record) {
		// Sets the fields that select the record source; each numeric field read with Utils.toInt.
		this.dataMode = Utils.toInt(record.getString(COL_TPC));
		this.databaseId = record.getString(COL_CTB);
		this.schemaPrefix = record.getString(COL_DBP);
		this.sourceName = record.getString(COL_SLT);
		this.filterSql = record.getString(COL_FLT);
		this.sortSql = record.getString(COL_ORB);
		this.sqlVersion = record.getString(COL_DET);
		this.layoutTypes[0] = Utils.toInt(record.getString(COL_LOP));
		this.layoutTypes[1] = Utils.toInt(record.getString(COL_LOL));
		this.columnCounts[0] = Utils.toInt(record.getString(COL_CRP));
		this.columnCounts[1] = Utils.toInt(record.getString(COL_CRL));
		this.cellSizes[0].width = Utils.toInt(record.getString(COL_CWP));
		this.cellSizes[1].width = Utils.toInt(record.getString(COL_CWL));
		this.cellSizes[0].height = Utils.toInt(record.getString(COL_CHP));
		this.cellSizes[1].height = Utils.toInt(record.getString(COL_CHL));
		this.selectionStyle = Utils.toInt(record.getString(COL_TOS));
		// An empty colour column keeps the default selectionColor.
		if (!record.getString(COL_SBC).equals("")) {
			this.selectionColor = Utils.parseColor(record.getString(COL_SBC));
		}
		// Set back to true on every read, so the first record of the next fill decides again
		// whether rows need evaluation.
		this.evaluateRows = true;
		this.evaluateFully = record.getString(COL_ANE).equals("1");
		// The controls of an item (MFPGD rows whose parent is this looper) and the columns that
		// feed them (MFPTD), read once for every item the looper builds.
		loadColumns();
	}

	/**
	 * Creates the grid for the current orientation, or reuses initLAdmin when it is given; a
	 * reused view keeps its own row count, sizes and cache.
	 */
	@Override
	public boolean attachView(AbsoluteLayout layout, int id, Context context, View initLAdmin) {
		if (layoutTypes[dialog.orientation] == 2) { // Horizontal grid
			android.support.v17.leanback.widget.HorizontalGridView horizontalGrid = null;
			if (initLAdmin == null) {
				horizontalGrid = new android.support.v17.leanback.widget.HorizontalGridView(context);
				// For a horizontal grid the per-orientation count is the number of rows; the
				// scaled cell height on plane 2 gives the row height.
				horizontalGrid.setNumRows(columnCounts[dialog.orientation]);
				horizontalGrid.setRowHeight(dialog.scalePixelsForPlane(cellSizes[dialog.orientation].height, 2));
				horizontalGrid.setAnimateChildLayout(false);
				horizontalGrid.setHasFixedSize(true);
				horizontalGrid.setSaveChildrenPolicy(1);
				// Keeps two rows (or columns) of item views cached; for example, a count of 3
				// keeps 6.
				horizontalGrid.setItemViewCacheSize(columnCounts[dialog.orientation] * 2);
			} else {
				horizontalGrid = (android.support.v17.leanback.widget.HorizontalGridView)initLAdmin;
			}
			listView = horizontalGrid;
		} else { // Vertical grid
			android.support.v17.leanback.widget.VerticalGridView verticalGrid = null;
			if (initLAdmin == null) {
				verticalGrid = new android.support.v17.leanback.widget.VerticalGridView(context);
				verticalGrid.setNumColumns(columnCounts[dialog.orientation]);	
				// For a vertical grid the count is the number of columns; the width is scaled on
				// plane 1.
				verticalGrid.setColumnWidth(dialog.scalePixelsForPlane(cellSizes[dialog.orientation].width, 1));
				verticalGrid.setAnimateChildLayout(false);
				verticalGrid.setHasFixedSize(true);
				verticalGrid.setSaveChildrenPolicy(1);
				verticalGrid.setItemViewCacheSize(columnCounts[dialog.orientation] * 2);
			} else {
				verticalGrid = (android.support.v17.leanback.widget.VerticalGridView)initLAdmin;
			}
			listView = verticalGrid;
		}
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		// setViewId calls listView.setId, so it must come after listView is assigned.
		this.setEnabled2(enabled);
		this.setViewId(id);
		// Position and size are the design bounds of the current orientation, converted to pixels;
		// x and width use plane 1, y and height use plane 2.
		layout.addView(this.getView(), id, new AbsoluteLayout.LayoutParams(dialog.scalePixelsForPlane(views[dialog.orientation].getWidth(), 1), dialog.scalePixelsForPlane(views[dialog.orientation].getHeight(), 2), dialog.scalePixelsForPlane(views[dialog.orientation].getX(), 1), dialog.scalePixelsForPlane(views[dialog.orientation].getY(), 2)));
		return true;
	}

	@Override
	public boolean detachView() {
		// Drops only the reference; getView then returns null and the view-dependent setters skip
		// the view.
		this.listView = null;
		return true;
	}

	@Override
	public void setVisible(boolean foundArgs) {
		if (this.listView != null) {
			this.listView.setVisibility(foundArgs ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * The items draw with the fonts of their own controls; the rows are bound again so they show
	 * the current ones.
	 */
	@Override
	public void update() {
		if (this.listView != null && this.listView.getAdapter() != null) {
			this.listView.getAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public void setTextColor(String color) {
		this.foreColor = color;
	}

	@Override
	public void setBackColor(String color) {
		this.backColor = color;
		// A colour text whose number is negative gives a transparent background.
		if (Utils.toInt(color) >= 0) {
			this.parsedBackColor = Utils.parseColor(color);
		} else {
			this.parsedBackColor = 0x00000000;
		}
		// The adapter is notified so that bound rows draw the new colour again; any exception,
		// including a failed adapter cast, is swallowed.
		try {
			if (this.listView != null) {
				this.listView.setBackgroundColor(this.parsedBackColor);
				ItemListAdapter ada1 = (ItemListAdapter)this.listView.getAdapter();
				if (ada1 != null) {
					ada1.notifyDataSetChanged();
				}
			}
		} catch (Exception ex) {}
	}

	@Override
	public void setSizeMode(ControlStyle propertyError) {
		this.widthMode = propertyError;
	}

	@Override
	public void setEditable(boolean value) {
		this.active = value;
		if (this.listView != null) {
			this.listView.setEnabled(value);
		}
	}

	@Override
	public void setFormat(String format) {
		// All four flags are cleared first, so an empty format turns off every option, although
		// the fields start as true.
		this.hasX1Flag = false;
		this.refreshOnSelect = false;
		this.hasX18Flag = false;
		this.hasX20Flag = false;
		if (!format.equals("")) {
			// Tokens are split on CDadosCarregados.separator and compared without regard to case;
			// unknown tokens are ignored.
			Tokenizer tokenizer = new Tokenizer(format, CDadosCarregados.separator);
			while (tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				if (token.equalsIgnoreCase("X1")) {
					this.hasX1Flag = true;
				} else if (token.equalsIgnoreCase("X6")) {
					this.refreshOnSelect = true;
				} else if (token.equalsIgnoreCase("X18")) {
					this.hasX18Flag = true;
				} else if (token.equalsIgnoreCase("X20")) {
					this.hasX20Flag = true;
				}
			}
		}
	}

	@Override
	public View getView() {
		return this.listView;
	}

	@Override
	public void reset() {
		if (this.listView != null) {
			this.update();
			// Applies the design bounds of the current orientation again, for example after the
			// orientation changes.
			int n = dialog.orientation;
			this.listView.setLayoutParams(new AbsoluteLayout.LayoutParams(dialog.scalePixelsForPlane(views[n].getWidth(), 1), dialog.scalePixelsForPlane(views[n].getHeight(), 2), dialog.scalePixelsForPlane(views[n].getX(), 1), dialog.scalePixelsForPlane(views[n].getY(), 2)));
		}
		// Refreshes the controls of each record held, up to the current count.
		for (int n = 0; n < this.getRecordCount(); n++) {
			this.items[n].refreshControls();
		}
	}

	@Override
	public void setValue(String value) {
		// setValue and getText2 share suffix, while setTag and getValue share prefix.
		this.suffix = value;
	}

	@Override
	public String getText2() {
		return this.suffix;
	}

	@Override
	public void setTag(String tag) {
		this.prefix = tag;
	}

	@Override
	public String getValue() {
		return this.prefix;
	}

	@Override
	public void setDesignX(int x) {
		// In landscape with rotationMode 2 the design value is scaled first, and the scaled value
		// is what gets stored; the three sibling setters follow the same rule.
		if (dialog.orientation == 1 && CDadosCarregados.rotationMode == 2) {
			x = dialog.scaleWidthValue(x);
		}
		this.views[dialog.orientation].setX(x);
		if (this.listView != null) {
			// Assumes the view still carries the AbsoluteLayout params that attachView gave it.
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)(this.listView.getLayoutParams());
			lp.x = dialog.scalePixelsForPlane(x, 1);
			this.listView.setLayoutParams(lp);
		}
	}

	@Override
	public void setDesignY(int y) {
		if (dialog.orientation == 1 && CDadosCarregados.rotationMode == 2) {
			y = dialog.scaleHeightValue(y);
		}
		views[dialog.orientation].setY(y);
		if (listView != null) {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)(listView.getLayoutParams());
			lp.y = dialog.scalePixelsForPlane(y, 2);
			this.listView.setLayoutParams(lp);
		}
	}

	@Override
	public void setDesignWidth(int width) {
		if (dialog.orientation == 1 && CDadosCarregados.rotationMode == 2) {
			width = dialog.scaleWidthValue(width);
		}
		views[dialog.orientation].setWidth(width);
		if (listView != null) {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)(listView.getLayoutParams());
			lp.width = dialog.scalePixelsForPlane(width, 1);
			listView.setLayoutParams(lp);
		}
	}

	@Override
	public void setDesignHeight(int height) {
		if (dialog.orientation == 1 && CDadosCarregados.rotationMode == 2) {
			height = dialog.scaleHeightValue(height);
		}
		this.views[dialog.orientation].setHeight(height);
		if (this.listView != null) {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)(listView.getLayoutParams());
			lp.height = dialog.scalePixelsForPlane(height, 2);
			this.listView.setLayoutParams(lp);
		}
	}

	@Override
	public int getDesignX() {
		return this.views[dialog.orientation].getX();
	}

	@Override
	public int getDesignY() {
		return this.views[dialog.orientation].getY();
	}

	@Override
	public int getDesignWidth() {
		return this.views[dialog.orientation].getWidth();
	}

	@Override
	public int getDesignHeight() {
		return this.views[dialog.orientation].getHeight();
	}

	@Override
	public int getSpacing() {
		// Reports the record count, after waiting for any fill in progress.
		return this.refreshLoop();
	}

	/**
	 * Blocks the calling thread, polling every 250 ms, until filling is false, then returns the
	 * final count.
	 */
	int refreshLoop() {
		while (this.filling) {
			Utils.sleep(250);
		}
		return this.recordCount.get();
	}

	public int getRecordCount() {
		return this.recordCount.get();
	}

	int getSelectedIndex() {
		return this.selectedPosition;
	}

	PageControlsLoader getSelectedItem() {
		int pos = this.getSelectedIndex();
		// Checks the current count first and waits for the fill only when pos lies beyond it, so a
		// row that is still loading can be returned once the load ends.
		if (pos < 0 || (pos >= this.recordCount.get() && pos >= this.refreshLoop()) || this.items == null) {
			return null;
		}
		return this.items[pos];
	}

	/**
	 * Returns null when items is absent or position is out of range, after waiting for a running
	 * fill when position lies beyond the current count.
	 */
	PageControlsLoader getItem(int position) {
		PageControlsLoader item = null;
		if (this.items != null) {
			if (position >= 0 && position < this.recordCount.get()) {
				item = this.items[position];
			} else if (position >= 0 && position < this.refreshLoop()) {
				item = this.items[position];
			}
		}
		return item;
	}

	public void setViewId(int newId) {
		// The id is kept in the inherited selectedIndex as well as on the view; listView must be
		// non-null.
		this.selectedIndex = newId;
		this.listView.setId(newId);
	}

	/**
	 * Returns false, after showing a message, when the page controls fail their check or the
	 * column query fails; the message text returned by checkPageControls is empty on success.
	 */
	public boolean loadColumns() {
		this.fieldDefs = new DbCursor(CDadosCarregados.projectDb);
		this.fieldDefsAux = new DbCursor(CDadosCarregados.projectDb);
		String s = PageControlsLoader.checkPageControls(this.dialog, this.objectId, this.fieldDefs, this.fieldDefsAux);
		if (s.length() != 0) {
			this.fieldDefs.close();
			this.fieldDefs = null;
			this.fieldDefsAux.close();
			this.fieldDefsAux = null;
			Utils.showMessage("Error", s, this.dialog, dialog.uiHandler);
			return false;
		}
		// Open the column names and lengths table...
		String sql = "Select PTDTCT, PTDTPR, PTDIND From " + this.dialog.tablePrefix + "MFPTD Where PTDIDC = " +
				Utils.formatNumber(this.objectId) +	" And PTDPAR = 0 Order By PTDORD Asc";
		// Ordered by PTDORD so that mapping n lines up with query column n in the SELECT list that
		// loadQuery builds.
		DbCursor ttda2 = new DbCursor(CDadosCarregados.projectDb);
		if (!ttda2.execute(sql)) {
			Utils.showMessage("Error", "Error reading the columns from the Looper!", this.dialog, dialog.uiHandler);
			ttda2.close();
			return false;
		}
		this.columnCount = ttda2.getRowCount();
		// With no rows the arrays keep their earlier contents and the loop below does not run.
		if (this.columnCount > 0) {
			this.columnIds = new int[this.columnCount];
			this.columnLengths = new int[this.columnCount];
			this.columnOrder = new int[this.columnCount];
		}
		ttda2.moveFirst();
		int n = 0;
		while (!ttda2.isEof()) {
			// Keeps only the number inside "CTRL(...)"; for example, "CTRL(15)" gives control id
			// 15.
			this.columnIds[n] = Utils.toInt(Utils.extractBetween("CTRL(", ttda2.getString(0), ")"));
			this.columnLengths[n] = Utils.toInt(ttda2.getString(1));
			if (this.dataMode == 3) {
				final int n2 = Utils.toInt(ttda2.getString(2));
				// PTDIND starts at 1, so a value of 3 becomes query column 2.
				this.columnOrder[n] = n2 - 1; 
			} else {
				this.columnOrder[n] = n;
			}
			n++;
			ttda2.moveNext();
		}
		ttda2.close();
		return true;
	}

	void loadQuery() {
		// Invalidate the prepared query when the loaded data changed
		if (this.queryReady && !this.lastVersion.equals(CDadosCarregados.dataVersion)) {
			this.queryReady = false;
		}
		// Mode 1 never needs a query, and a ready query is reused as it is.
		if (this.queryReady || this.dataMode == 1) {
			return;
		}
		// The previous connection is dropped before a new one is configured.
		if (this.query != null) {
			this.query.disconnect();
		}
		this.query = new DbConnection();
		this.whereSql = "";
		this.fromSql = "";
		this.selectSql = "";
		// Prepare the basic query
		DbCursor ttda2 = new DbCursor(CDadosCarregados.projectDb);
		boolean queryOk;
		// In mode 2 the connection settings come from the table named in the first PTDPAR = 0 row;
		// other modes use the schema prefix and database id from readRecord.
		if (this.dataMode == 2) { // SQL Query
			if (!ttda2.execute("Select PTDIDP From " + this.dialog.tablePrefix + "MFPTD Where PTDIDC = " + Utils.formatNumber(this.objectId) + " And PTDPAR=0")) {
				Utils.showMessage("Error", "Error reading the columns from the Looper!", this.dialog, dialog.uiHandler);
				ttda2.close();
				return;
			}
			ttda2.moveFirst();
			if (ttda2.isEof()) {
				Utils.showMessage("Error", "Error reading the columns from the Looper!\r\nNo table to use was found!", this.dialog, dialog.uiHandler);
				ttda2.close();
				return;
			}
			queryOk = this.query.loadOdbcConfig(this.dialog.tablePrefix, "", ttda2.getString(0), false);
		} else {
			queryOk = this.query.loadOdbcConfig(this.schemaPrefix, this.databaseId, "", false);
		}
		// On any failure queryReady stays false, so the next call tries again.
		if (!queryOk) {
			Utils.showMessage("Error", "Error reading the columns from the Looper!\r\n" + this.query.errorMessage, this.dialog, dialog.uiHandler);
			ttda2.close();
			return;
		}
		// One SELECT item per PTDPAR = 0 row in PTDORD order; an empty PTDSCI becomes the literal
		// '' so that later columns keep their positions.
		if (this.dataMode == 2) { // SQL Query
			// Prepare the SELECT statement:
			if (!ttda2.execute("Select PTDIDP, PTDSCI From " + this.dialog.tablePrefix + "MFPTD Where PTDIDC = " + Utils.formatNumber(this.objectId) + " And PTDPAR = 0 Order By PTDORD Asc")) {
				Utils.showMessage("Error", "Error reading the columns from the Looper!", this.dialog, dialog.uiHandler);
				ttda2.close();
				return;
			}
			ttda2.moveFirst();
			int tl2 = 0;
			while (!ttda2.isEof()) {
				if (tl2 != 0) {
					this.selectSql += ", ";
				}
				if (ttda2.getString(1).equals("")) {
					this.selectSql += "''"; // Place column as empty string
				} else {
					// With useAltQuery, table and column names are wrapped in double quotes.
					if (this.query.useAltQuery) {
						this.selectSql += this.query.schemaPrefix + "\"" + ttda2.getString(0) + "\".\"" + ttda2.getString(1) + "\"";
					} else {
						this.selectSql += this.query.schemaPrefix + ttda2.getString(0) + "." + ttda2.getString(1);
					}
				}
				tl2++;
				ttda2.moveNext();
			}
			// Prepare the FROM statement:
			if (!ttda2.execute("Select PTDIDP From " + this.dialog.tablePrefix + "MFPTD Where PTDIDC = " + Utils.formatNumber(this.objectId) + " And PTDIDP<>'' Group By PTDIDP")) {
				Utils.showMessage("Error", "Error reading the columns from the Looper!", this.dialog, dialog.uiHandler);
				ttda2.close();
				return;
			}
			ttda2.moveFirst();
			tl2 = 0;
			while (!ttda2.isEof()) {
				if (tl2 != 0) {
					this.fromSql += ", ";
				}
				if (this.query.useAltQuery) {
					if (this.query.noLogin) {
						this.fromSql += this.query.schemaPrefix + "\"" + ttda2.getString(0) + "\"(nolock)";
					} else {
						this.fromSql += this.query.schemaPrefix + "\"" + ttda2.getString(0) + "\"";
					}
				} else {
					if (this.query.noLogin) {
						this.fromSql += this.query.schemaPrefix + ttda2.getString(0) + "(nolock)";
					} else {
						this.fromSql += this.query.schemaPrefix + ttda2.getString(0);
					}
				}
				tl2++;
				ttda2.moveNext();
			}
			// Prepare the WHERE statement:
			if (!ttda2.execute("Select PTDIDP, PTDSCI, PTDPAR, PTDORD From " + this.dialog.tablePrefix + "MFPTD Where PTDIDC = " + Utils.formatNumber(this.objectId) +
					" And PTDPAR > 0 Order By PTDPAR, PTDORD")) {
				Utils.showMessage("Error", "Error reading the columns from the Looper!", this.dialog, dialog.uiHandler);
				ttda2.close();
				return;
			}
			ttda2.moveFirst();
			String lastSci = "";
			int lastPar = 0;
			tl2 = 0;
			while (!ttda2.isEof()) {
				// Example: (A.x, par 1) then (B.y, par 1) gives "B.y = A.x"; a following row with
				// par 2 adds no clause and starts a new chain, because lastPar starts at 0.
				if (lastPar == Utils.toInt(ttda2.getString(2))) {
					if (tl2 != 0) {
						this.whereSql += " And ";
					}
					if (this.query.useAltQuery) {
						this.whereSql += this.query.schemaPrefix + "\"" + ttda2.getString(0) + "\".\"" + ttda2.getString(1) + 
								"\" = " + lastSci;
					} else {
						this.whereSql += this.query.schemaPrefix + ttda2.getString(0) + "." + ttda2.getString(1) + " = " + lastSci;
					}
					tl2++;
				}
				lastPar = Utils.toInt(ttda2.getString(2));
				if (this.query.useAltQuery) {
					lastSci = this.query.schemaPrefix + "\"" + ttda2.getString(0) + "\".\"" + ttda2.getString(1) + "\"";
				} else {
					lastSci = this.query.schemaPrefix + ttda2.getString(0) + "." + ttda2.getString(1);
				}
				ttda2.moveNext();
			}
		} // ... If dataMode = 2 (SQL Query)
		// Only reached without error; the data version is recorded so that loadQuery can detect
		// later changes.
		this.queryReady = true;
		this.lastVersion = CDadosCarregados.dataVersion;
		ttda2.close();
	}

	/**
	 * Returns "" on success or an error message; busy is cleared on every return path below.
	 */
	String loadRecords(int position) {
		// The loop runs while holding busyLock, so callers that arrive later wait on the lock
		// until the current load clears busy.
		synchronized (this.busyLock) {
			while (this.busy) {
				Utils.sleep(100);
			}
			this.busy = true;
		}
		String clas = "";
		if (this.dataMode == 1 || this.dataMode == 0) {
			this.busy = false;
			return clas;
		}
		this.baseSql = "";
		// Cancel the previous query
		if (this.filling) {
			this.cancelled = true;
		}
		while (this.filling) {
			Utils.sleep(100);
		}
		// Must be cleared before the new fill starts, or fillRecords would stop at once.
		this.cancelled = false; // Will be read by fillRecords!
		this.recordCount.set(0);
		// Clear the records that are in the list control
		Utils.runOnHandler(true, dialog.uiHandler, new ClearListTask(this));
		// Set last selected index to none
		this.lastIndex = -1;
		// Set current selected index to none
		this.selectedPosition = -1;
		// Delete the items
		this.items = null;
		// Prepare the query
		String sql;
		String clause;
		this.loadQuery();
		SqlExpressionBuilder cache1 = new SqlExpressionBuilder(this.dialog);
		StringHolder ssc = new StringHolder("");
		// Mode 2: the join conditions come first, and the filter is joined to them with And, or
		// becomes the Where when there are no joins.
		if (this.dataMode == 2) { // SQL query
			// Place the select statement
			sql = "Select ";
			sql += this.selectSql;
			sql += " From " + this.fromSql;
			// Add the WHERE clause
			if (!this.whereSql.equals("")) {
				if( this.sqlVersion.equals("2.4") ) {
					sql += " Where " + this.whereSql;
					clause = cache1.build(
						this.sortSql,
						null,
						this.query.useAltQuery,
						false,
						this.query.schemaPrefix,
						null);
					String clause3 = cache1.build(
						this.filterSql,
						null,
						this.query.useAltQuery,
						false,
						this.query.schemaPrefix,
						null);
					if(!clause3.equals("")) {
						clause3 = clause3.trim();
						// A filter that starts with ORDER BY or GROUP BY, with one or two spaces,
						// is appended as it is, so that a Group By filter such as "Group By X" is
						// not placed after And.
						if(!Utils.left(clause3,8).equalsIgnoreCase("ORDER BY") && !Utils.left(clause3,8).equalsIgnoreCase("GROUP BY") && !Utils.left(clause3,9).equalsIgnoreCase("ORDER  BY") && !Utils.left(clause3,9).equalsIgnoreCase("GROUP  BY")) {
							sql += " And " + clause3;
						} else {
							sql += " " + clause3;
						}
					}
					if (!clause.equals("")) {
						sql += " Order By " + clause.trim();
					}
				} else {
					// The builder receives the statement built so far through ssc, and the
					// statement is read back from ssc afterwards.
					ssc.value = sql;
					String clause2 = cache1.build(
							this.filterSql,
							null,
							1,
							1,
							ssc,
							this.query.useAltQuery,
							this.query.noLogin,
							this.query.schemaPrefix,
							null,
							0,
							null,
							0);
					sql = ssc.value;
					clause2 = clause2.trim();
					sql += " Where " + this.whereSql;
					if (!clause2.equals("")) {
						sql += " And " + clause2;
					}
					clause = cache1.build(
							this.sortSql,
							null,
							1,
							1,
							null,
							true,
							false,
							"",
							null,
							0,
							null,
							0);
					clause = clause.trim();
					if (!clause.equals("")) {
						sql += " Order By " + clause;
					}
				}
			} else {
				if( this.sqlVersion.equals("2.4") ) {
					clause = cache1.build(
						this.sortSql,
						null,
						this.query.useAltQuery,
						false,
						this.query.schemaPrefix,
						null);
					String clause3 = cache1.build(
						this.filterSql,
						null,
						this.query.useAltQuery,
						false,
						this.query.schemaPrefix,
						null);
					if(!clause3.equals("")) {
						clause3 = clause3.trim();
						if(!Utils.left(clause3,8).equalsIgnoreCase("ORDER BY") && !Utils.left(clause3,8).equalsIgnoreCase("GROUP BY") && !Utils.left(clause3,9).equalsIgnoreCase("ORDER  BY") && !Utils.left(clause3,9).equalsIgnoreCase("GROUP  BY")) {
							sql += " Where " + clause3;
						} else {
							sql += " " + clause3;
						}
					}
					if (!clause.equals("")) {
						sql += " Order By " + clause.trim();
					}
				} else {
					ssc.value = sql;
					String clause2 = cache1.build(
							this.filterSql,
							null,
							1,
							1,
							ssc,
							this.query.useAltQuery,
							this.query.noLogin,
							this.query.schemaPrefix,
							null,
							0,
							null,
							0);
					sql = ssc.value;
					clause2 = clause2.trim();
					if (!clause2.equals("")) {
						sql += " Where " + clause2;
					}
					clause = cache1.build(
							this.sortSql,
							null,
							1,
							1,
							null,
							true,
							false,
							"",
							null,
							0,
							null,
							0);
					clause = clause.trim();
					if (!clause.equals("")) {
						sql += " Order By " + clause;
					}
				}
			}
		} else {
			// Other data modes: the query comes from sourceName
			sql = cache1.build(
			this.sourceName,
			null,
			1,
			1,
			null,
			true,
			false,
			"",
			null,
			0,
			null,
			0);
		}
		this.baseSql = sql;
		this.capacity = 0;
		if (this.query.isLocal) {
			this.rowOffset = 0;
			// Append the limit clause
			if (!Utils.left(this.baseSql, 6).equalsIgnoreCase("pragma")) {
				this.pagedSql = this.baseSql +	" LIMIT " + this.pageSizeText +
						" OFFSET " + Utils.formatNumber(this.rowOffset);
			} else {
				this.pagedSql = this.baseSql;
			}
		}
		if (!this.query.connect()) {
			clas = "Error connecting to database!\r\n" + this.query.errorMessage;
			this.busy = false;
			return clas;
		}
		// Position 1 hands the fill to DelayedItemSelector on the shared executor and returns
		// after a short pause; any other position fills on the calling thread.
		if (this.query.execute(this.query.isLocal ? this.pagedSql : this.baseSql)) {
			if (position == 1) {
				// Fill the records in the background
				CDadosCarregados.executor.execute(new DelayedItemSelector(this, position));
				Utils.sleep(50);
			} else if (!this.fillRecords(position)) {
				this.busy = false;
				return "Error adding records to table control!";
			}
		} else {
			clas = "Error executing query!\r\n" + this.query.errorMessage;
			this.busy = false;
			this.query.disconnect();
			return clas;
		}
		this.busy = false;
		return "";
	}

	/**
	 * Builds the items from the executed query page by page, notifying the adapter of new rows in
	 * batches; it returns false only when a later page fails to run.
	 */
	boolean fillRecords(int position) {
		// Populate the list box
		int count = 0;
		int pos = 0;
		int n = 0;
		int posn = 0;
		PageControlsLoader item2 = null;
		int rowCount = query.getRowCount(); // Returns the found count
		// The array starts with 25 spare slots beyond the rows of the first page, and addRecord
		// grows it when more pages arrive.
		capacity = rowCount + 25;
		this.items = new PageControlsLoader[this.capacity];
		Utils.runOnHandler(false, dialog.uiHandler, new ListAdapterInstaller(this));
		// Outer loop: one pass per result page; inner loop: one pass per row.
		while (rowCount > 0 && !this.cancelled) {
			// Run thru all the records
			this.query.moveFirst();
			while (!this.query.isEof() && !this.cancelled) {
				// Add a record
				if (posn >= capacity) {
					notifyCount(count);
					count = 0;
				}
				item2 = this.addRecord(posn);
				for (n = 0; n < columnCount; n++) {
					final int n2;
					if (this.dataMode == 3) {
						n2 = this.columnOrder[n];
					} else {
						n2 = n;
					}
					// A positive length sets a property of that length on the control; otherwise
					// the column value is set.
					if (this.columnLengths[n] > 0) {
						item2.setControlProperty(this.columnIds[n], this.columnLengths[n], this.query.getColumn(n2));
					} else {
						item2.setControlValue(this.columnIds[n], this.query.getColumn(n2));
					}
					if (n == 0) {
						// count rises once per row, at the first mapping, so rows are counted only
						// when at least one column is mapped.
						count++;
					}
				}
				if (this.hasX20Flag || this.evaluateRows) {
					this.updateItemDetails(posn);
				}
				if (this.cancelled) {
					break;
				}
				posn++;
				// Update it from time to time
				if ((posn < 10 || posn % 10 == 0) && position != 3) {
					this.notifyCount(count);
					count = 0;
				}
				this.query.moveNext();
			}
			if (this.cancelled) {
				break;
			}
			if (this.query.isLocal) {
				// Example: pages of 200 then 37 rows run at offsets 0 and 200 and stop after the
				// second; a full last page costs one more query that returns 0 rows and ends the
				// outer loop.
				if (rowCount < 200) { // Fewer records than the page size: this was the last page
					break;
				}
				this.rowOffset += 200;
				if (!Utils.left(this.baseSql, 6).equalsIgnoreCase("pragma")) {
					this.pagedSql = this.baseSql + " LIMIT " + this.pageSizeText +
							" OFFSET " + Utils.formatNumber(this.rowOffset);
				} else {
					this.pagedSql = this.baseSql;
				}
				if (!this.query.execute(this.pagedSql)) {
					Utils.showMessage("Error", "Error filling a ListView!", this.dialog, dialog.uiHandler);
					this.query.disconnect();
					// pos is still 0 at this point, so the result is false.
					return pos != 0;
				}
				rowCount = this.query.getRowCount();
			} else { // If this is not a local query, break from the loop
				break;
			}
		}
		// With position 3 the pending count is notified after the query is closed
		if (position != 3) {
			this.notifyCount(count);
		} else {
			pos = count;
		}
		this.query.disconnect();
		notifyCount(pos);
		return true;
	}

	// Inserts a new record at the given position and returns it
	PageControlsLoader addRecord(int position) {
		String error = "";
		if (position >= this.capacity || this.recordCount.get() >= this.capacity) {
			if (!(error = this.growItemArray(true)).equals("")) {
				Utils.showMessage("Error", "Error filling a Looper!\r\n" + error, this.dialog, dialog.uiHandler);
				return null;
			}
		}
		// Opens a slot by shifting later records right; for example, with 3 records and position
		// 1, items[3]=items[2] and then items[2]=items[1].
		if (position < this.recordCount.get()) {
			for (int n = this.recordCount.get(); n > position; n--) {
				this.items[n] = items[n - 1];
			}
		}
		this.items[position] = new PageControlsLoader();
		this.items[position].parentPage = this;
		// Each item builds its controls from the cursors that loadColumns opened.
		items[position].loadPage(dialog, objectId, false, fieldDefs, fieldDefsAux);
		this.recordCount.incrementAndGet();
		return this.items[position];
	}

	void updateItemDetails(int position) {
		// The first record decides for the whole fill: when it has none of the four counted
		// control types, rows are no longer evaluated.
		if (this.evaluateRows && position == 0 && this.items[0].typeSixCount + this.items[0].typeEightCount +
				this.items[0].typeFourCount + this.items[0].typeNineCount == 0) {
			// Nothing to evaluate in the records
			this.evaluateRows = false;
		}
		if (this.hasX20Flag || this.evaluateRows) {
			// selectedPosition points at the row being filled only while the dialog updates and the
			// X20 action run. It is restored afterwards, so the user's selection is unchanged.
			int oldPos = this.selectedPosition;
			this.selectedPosition = position;
			if (this.evaluateRows) {
				// Scope 1 evaluates every control of the item and scope 2 only the bound ones, as
				// set by evaluateFully.
				dialog.applyToControls(false, 1, 0, this.evaluateFully ? 1 : 2, items[position]);
				dialog.refreshControls(null, 0, 0, items[position]);
			}
			// If hasX20Flag=true, run the Action for X20
			if (this.hasX20Flag) {
				new ActionRunner(dialog.uiHandler, dialog).runCommand(
					dialog.pageId,
					this.objectId,
					"X20",
					false,
					null);
					
			}
			this.selectedPosition = oldPos;
		}
	}

	/**
	 * Returns "" on success or the text of any Exception or Error caught, for example when memory
	 * runs out.
	 */
	String growItemArray(boolean fromRecords) {
		String clas = "";
		try {
			PageControlsLoader[] newItems = null;
			// Example: capacity 225 becomes 550; capacity 0 becomes 100.
			int newCapacity = this.capacity * 2 + 100;
			newItems = new PageControlsLoader[newCapacity];
			// Move the records
			int tl2 = 0;
			// Copies the current count directly, or waits for a running fill first when
			// fromRecords is false.
			if (fromRecords) {
				tl2 = this.recordCount.get();
			} else {
				tl2 = this.refreshLoop();
			}
			for (int n = 0; n < tl2; n++) {
				newItems[n] = this.items[n];
			}
			// Slots past the copied records get empty items bound to this looper.
			for (int n = tl2; n < newCapacity; n++) { 
				newItems[n] = new PageControlsLoader();
				newItems[n].parentPage = this;
			}
			this.items = newItems;
			this.capacity = newCapacity;
		} catch (Exception error) {
			return error.toString(); }
		  catch (Error error) {
			return error.toString();
		}
		return clas;
	}

	// If this looper is busy, wait for it to load:
	void awaitLoad() {
		while (this.filling) {
			Utils.sleep(100);
		}
	}

	void notifyCount(final int count) {
		// A count of zero is skipped, so callers can report pending rows without checking them
		// first.
		if (count != 0) {
			Utils.runOnHandler(false, dialog.uiHandler, new ItemRangeShifter(this, count));
		}
	}

	/**
	 * Always returns ""; the index actually used is written to ivSpot.
	 */
	String insertRecord(int position, IntHolder ivSpot) {
		final int total = this.refreshLoop();
		// Out-of-range positions append instead; for example, with 5 records, -1 or 7 both become
		// 5.
		if (position < 0 || position >= total) {
			position = total;
		}
		// Increase the index for selection
		if (this.selectedPosition >= position) {
			this.selectedPosition++;
		}
		this.loadQuery();
		// Add the record to the array
		this.addRecord(position);
		// Add the record to the table control
		Utils.runOnHandler(false, dialog.uiHandler, new ItemInserter(this, position));
		// Return the insertion spot
		ivSpot.value = position;
		return "";
	}

	void removeRecord(int position) {
		// Position -1 clears everything, with the same cancel, wait and reset steps as
		// loadRecords.
		if (position == -1) { // Delete all records:
			// Cancel any current query
			if (this.filling) {
				this.cancelled = true;
			}
			while (this.filling) {
				Utils.sleep(100);
			}
			// Clear the records that are in the list control
			this.recordCount.set(0);
			Utils.runOnHandler(true, dialog.uiHandler, new ClearItemsTask(this));
			// Set last selected index to none
			this.lastIndex = -1;
			// Set current selected index to none
			this.selectedPosition = -1;
			// Delete the items
			this.items = null;
			this.capacity = 0;
		} else {
			// Negative positions other than -1, and positions at or past the count, do nothing.
			if (position < 0) {
				return;
			}
			final int total = this.refreshLoop();
			if (position < total) {
				// Decrease the index for selection
				if (this.selectedPosition == position) {
					this.selectedPosition = -1;
				} else if (this.selectedPosition > position) {
					this.selectedPosition--;
				}
				// Delete the item
				for (int index = position; index < total - 1; index++) {
					this.items[index] = this.items[index + 1];
				}
				this.recordCount.decrementAndGet();
				// Remove the item
				Utils.runOnHandler(false, dialog.uiHandler, new ItemRemover(this, position));
			}
		}
	}

	/**
	 * Returns false for an out-of-range row or column, waiting for a running fill only when the
	 * row lies beyond the current count.
	 */
	boolean setCellValue(final int row, final int column, String newValue) {
		if (row < 0 || (row >= this.recordCount.get() && row >= this.refreshLoop()) || column < 0 || column >= this.columnCount) {
			return false;
		}
		// Set the value
		if (this.columnLengths[column] > 0) {
			this.items[row].setControlProperty(this.columnIds[column], this.columnLengths[column], newValue);
		} else {
			this.items[row].setControlValue(this.columnIds[column], newValue);
		}
		return true;
	}

	/**
	 * Moves the selection highlight to newPosition, scrolls the grid there when callId is true,
	 * and runs the X6 event when the row changed.
	 */
	public void setSelected(int newPosition, boolean callId) {
		// Prepare the selection overlay, detaching it from the previously selected row
		if (this.selectionStyle == 2) {
			// The overlay is made once, with a transparent fill and a border in the selection
			// colour; later calls only detach it from its current row.
			if (this.selectionOverlay == null) {
				this.selectionOverlay = new ControlLayout(this.dialog, null, dialog);
				this.selectionOverlay.drawBorder = true;
				this.selectionOverlay.setClickable(false);
				this.selectionOverlay.setBackgroundColor(0x00000000);
				this.selectionOverlay.setBorderColor(this.selectionColor);
			} else {
				ControlLayout parLay = (ControlLayout)this.selectionOverlay.getParent();
				if (parLay != null) {
					parLay.removeView(this.selectionOverlay);
				}
			}
		}
		if (this.selectedPosition >= 0) {
			// Restore the background of the previously selected row
			if (this.selectionStyle == 3) {
				if (this.items[this.selectedPosition].layout != null) {
					this.items[this.selectedPosition].layout.setBackgroundColor(this.parsedBackColor);
				}
			}
		}
		int oldPosition = this.selectedPosition;
		// A position at or past the count clears the selection; a negative position is stored and
		// then treated as no selection by the checks below.
		if (newPosition >= this.recordCount.get()) {
			this.selectedPosition = -1;
		} else {
			this.selectedPosition = newPosition;
		}
		if (this.selectedPosition >= 0) {
			// First, make sure the required position is visible
			if (callId) {
				// The view is cast according to the layout type of the current orientation, which
				// matches the grid that attachView created.
				if (layoutTypes[dialog.orientation] == 2) { // Horizontal grid
					android.support.v17.leanback.widget.HorizontalGridView horizGrid = (android.support.v17.leanback.widget.HorizontalGridView)this.listView;
					if (horizGrid != null) {
						horizGrid.setSelectedPosition(selectedPosition);
					}
				} else { // Vertical grid
					android.support.v17.leanback.widget.VerticalGridView vertGrid = (android.support.v17.leanback.widget.VerticalGridView)this.listView;
					if (vertGrid != null) {
						vertGrid.setSelectedPosition(selectedPosition);
					}
				}
			}
			//Setting selected
			if (this.items[this.selectedPosition].layout != null) {
				// The overlay takes the row's fixed size and is added as the last child, so it
				// draws over the row's controls.
				if (this.selectionStyle == 2) {
					ControlLayout slay = (ControlLayout)(this.items[selectedPosition].layout);
					this.selectionOverlay.fixedWidth = slay.fixedWidth;
					this.selectionOverlay.fixedHeight = slay.fixedHeight;
					slay.addView(
							this.selectionOverlay, slay.getChildCount(),
							new AbsoluteLayout.LayoutParams(
									slay.fixedWidth, slay.fixedHeight, 0, 0));
				} else if (this.selectionStyle == 3) {
					((ControlLayout)(this.items[this.selectedPosition].layout)).setBackgroundColor(this.selectionColor);
				}
			}
		}
		// When the selection changed and X6 is set, run its action
		if (this.selectedPosition != oldPosition && this.refreshOnSelect) {
			new ActionRunner(new Handler(), this.dialog).runEvent(
					this.dialog.pageId, this.objectId, "X6");
		}
	}
}
