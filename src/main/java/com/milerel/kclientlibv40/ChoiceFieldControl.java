/*
 * Backs a single-choice list field on a form page. readRecord loads the option source and row
 * style, loadOptions fills the parallel labels and values arrays from fixed answers and an
 * optional external query, and attachView builds or reuses the Android list that ChoiceListAdapter
 * draws from those arrays. The chosen row is kept in selectedPosition, not in the ListView, so
 * selection changes notify the adapter to redraw. List updates are posted as Task callbacks
 * through dialog.uiHandler. Taps, focus changes and selection raise page events through
 * ActionRunner, and fireSelectionEvents writes the chosen value to the variables given by minimum
 * and maximum.
 */
package com.milerel.kclientlibv40;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ListView;

import java.util.concurrent.atomic.AtomicInteger;

public class ChoiceFieldControl extends ControlBase {

	public ChoiceFieldControl() {
		super();
		rowIndex = 8;
		mode = 0;
		// There is one LayoutBounds per layout, and dialog.orientation picks the one in use, so
		// that index must be 0 or 1.
		this.views = new LayoutBounds[2];
		this.views[0] = new LayoutBounds();
		this.views[1] = new LayoutBounds();
		this.caption = "";
	}
	
	/**
	 * itemCount, not the length of values or labels, bounds the reads: the adapter's getCount,
	 * setValue, getText2 and the cache copy all stop at it, so arrays left over after a count of 0
	 * are not read by them.
	 */
	int itemCount = 0; 					// Number of options stored
	/**
	 * values[n] and labels[n] describe the same option, and loadOptions and the cache copy
	 * allocate both together with itemCount entries.
	 */
	String[] values = null; 		 	// Option values
	String[] labels = null; 			// Labels displayed to the user
	/**
	 * Values 2 and 3 add the fixed answers stored for this field; 2 places them before the query
	 * rows, 3 after them.
	 */
	int sourceKind = 0; 				// Way to get possible values
	/**
	 * Value 2 selects from linkTable, 3 runs sqlText, and any other value means no external query.
	 */
	int queryKind = 0; 					// How values are read from an external data source
	String ownerTable = "";
	String schemaPrefix = "";
	String valueColumn = "";
	String labelColumn = "";
	/**
	 * "2.4" switches loadOptions to the other build overload, which has the where and order text
	 * appended by this class.
	 */
	String version = ""; 				// Format version
	String whereClause = "";			// Optional Where clause
	String orderClause = ""; 			// Optional Order by clause
	String linkTable = ""; 				// Name of table/view 
	String sqlText = ""; 				// Custom SQL Select
	
	/**
	 * -1 means no selection; the adapter paints this row in the selected colors.
	 */
	int selectedPosition = -1;	// 0-based in listView
	/**
	 * Color int used for the list background and, with row colors off, for unselected rows.
	 */
	int parsedBackColor = 0;
	
	// Selection changes made in code whose select event is skipped
	AtomicInteger pendingSelections = new AtomicInteger(0);
	
	/**
	 * When true the adapter uses the even, odd and selected colors below and honors rowHeightPx
	 * and multiLine; when false it ignores them.
	 */
	boolean useRowColors = false;
	int evenRowColor = 0;
	int oddRowColor = 0;
	int selectedBackColor = 0;
	int selectedTextColor = 0;
	
	/**
	 * Already scaled to pixels by configureStyle; 0 leaves the height to the TextView.
	 */
	int rowHeightPx = 0;
	boolean multiLine = false;
	
	// Events configuration
	
	boolean allowSingleTap = true;
	/**
	 * All six flags start true, but setFormat clears them and re-enables only the tokens it finds:
	 * X1 single tap, X2 focus gain, X3 focus loss, X6 select, X7 double tap, X18 long press.
	 */
	boolean allowFocusGain = true;
	boolean allowFocusLoss = true;
	boolean allowSelectEvent = true;

	boolean allowDoubleTap = true;
	boolean allowLongPress = true;
	
	/**
	 * Null while detached; the control's methods check it before use, apart from setViewId, which
	 * attachView calls right after setting it.
	 */
	public ChoiceListView listView = null;
	
	/**
	 * Replaced by attachView, RebuildAdapterCallback and RefreshAdapterCallback;
	 * ClearAdapterCallback removes it from the list but leaves this field set.
	 */
	ChoiceListAdapter adapter = null;
	Typeface typeface;
	/**
	 * Style bits from update(), passed to setTypeface by the adapter: 1 for bold, 2 for italic.
	 */
	int typeStyle;
	int textHeight;

	/**
	 * Reads the option source and the row style. Query kind 2 reads linkTable with the value and
	 * label columns, kind 3 runs sqlText on the database named by schemaPrefix and
	 * ownerTable.
	 */
	@Override
	void readRecord(DbCursor record) {
		this.sourceKind = Utils.toInt(record.getString(COL_OPT));
		this.queryKind = Utils.toInt(record.getString(COL_TPC));
		// The same column feeds linkTable, used by query kind 2, and ownerTable, used by kind 3.
		this.linkTable = record.getString(COL_CTB);
		this.ownerTable = record.getString(COL_CTB);
		this.schemaPrefix = record.getString(COL_DBP);
		// The query's first column is the one shown (labels[]), the optional second one the value
		// (values[]): the label column and the value column, as for the radio group and the chart.
		this.labelColumn = record.getString(COL_CCL);
		this.valueColumn = record.getString(COL_LEP);
		this.sqlText = record.getString(COL_SLT);
		this.whereClause = record.getString(COL_FLT);
		this.orderClause = record.getString(COL_ORB);
		this.version = record.getString(COL_DET);
		// Style flags are stored as the string "1"; with row colors on and a positive height,
		// configureStyle scales that height through dialog.
		configureStyle(record.getString(COL_SRB).equals("1"), Utils.toInt(record.getString(COL_RHT)),
				Utils.parseColor(record.getString(COL_ERC)), Utils.parseColor(record.getString(COL_ORC)),
				Utils.parseColor(record.getString(COL_SBC)), Utils.parseColor(record.getString(COL_SFC)),
				record.getString(COL_LNS).equals("1"));
	}


	@Override // Actual creation of view
	public boolean attachView(AbsoluteLayout form, int viewID, Context context, View cachedView) {
		// A cached view is reused as it stands; only a new view gets an id, is added to form and
		// gets listeners.
		if (cachedView == null) {
			this.listView = new ChoiceListView(this, context);
		} else {
			this.listView = (ChoiceListView)cachedView;
		}
		this.listView.setFocusable(true);
		this.listView.setFocusableInTouchMode(true);
		this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// Pushes the settings held in fields onto the view, which matters when the view is new or
		// the settings changed while it was detached.
		setEnabled2(enabled);
		setTextHeight(textHeight);

		setTextColor(foreColor);

		setBackColor(backColor);

		setEditable(active);

		// The adapter reads typeface and typeStyle when it draws rows, so update runs before the
		// adapter is set.
		update();

		setSizeMode(widthMode);
		
		// A fresh adapter on each attach makes the list read itemCount and labels as they are now.
		this.adapter = new ChoiceListAdapter(this);
		this.listView.setAdapter(this.adapter);
		
		this.adapter.notifyDataSetChanged();
		
		// suffix holds the value saved by detachView, so the earlier choice is found again by
		// value; with no match, selectedPosition is left as it was.
		setValue(this.suffix);

		if (cachedView == null) {
			setViewId(viewID);

			// Stored bounds are design units: scalePixelsForPlane converts x and width with plane
			// 1 and y and height with plane 2.
			form.addView(getView(), viewID, new AbsoluteLayout.LayoutParams(dialog.scalePixelsForPlane(
					views[dialog.orientation].getWidth(), 1),
					dialog.scalePixelsForPlane(views[dialog.orientation].getHeight(),
							2), dialog.scalePixelsForPlane(views[dialog.orientation].getX(),
							1), dialog.scalePixelsForPlane(views[dialog.orientation].getY(), 2)));
			// Listeners are installed only if a matching flag is already set, so setFormat must
			// run before the first attach for those events to work; each listener checks its flag
			// again when it fires.
			if (this.allowFocusGain || this.allowFocusLoss) {
				this.listView.setOnFocusChangeListener(new FieldFocusListener(this));
			}
			if (this.allowDoubleTap || this.allowSingleTap || this.allowLongPress) {
				GestureDetector gestureDetector = new GestureDetector(
						new GestureEventListener(this));
				this.listView.setOnTouchListener(new GestureTouchListener(
						this, gestureDetector));
			}
		} else {
			// A cached view keeps its id and listeners; only its position and size are updated.
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams)this.listView.getLayoutParams();
			lp.x = dialog.scalePixelsForPlane(views[dialog.orientation].getX(), 1);
			lp.y = dialog.scalePixelsForPlane(views[dialog.orientation].getY(), 2);
			lp.width = dialog.scalePixelsForPlane(views[dialog.orientation].getWidth(), 1);
			lp.height = dialog.scalePixelsForPlane(views[dialog.orientation].getHeight(), 2);
			this.listView.setLayoutParams(lp);
		}
		
		return true;
	}
	
	@Override
	public boolean detachView() { 
		// Saves the selected value in suffix before dropping the view, for attachView to restore
		// through setValue.
		this.suffix = getText2();
		this.listView = null;
		return true;
	}

	/**
	 * Sets colors, row height and whether multiline, before attachView is called.
	 * 
	 * @param useRowColors
	 * @param rowHeightPx
	 * @param evenRowColor
	 * @param oddRowColor
	 * @param selectedBackColor
	 * @param selectedTextColor
	 * @param multiLine
	 */
	public void configureStyle(boolean useRowColors, int rowHeightPx, 
			int evenRowColor, int oddRowColor, int selectedBackColor, 
			int selectedTextColor, boolean multiLine) {
		
		this.useRowColors = useRowColors;
		this.evenRowColor = evenRowColor;
		this.oddRowColor = oddRowColor;
		this.selectedBackColor = selectedBackColor;
		this.selectedTextColor = selectedTextColor;
		// rowHeightPx is replaced only when row colors are on and the height is positive;
		// otherwise it keeps its previous value.
		if (this.useRowColors && rowHeightPx > 0) {
			this.rowHeightPx = dialog.scalePixelsForPlane(rowHeightPx, 2);
		}
		this.multiLine = multiLine;		
	}

	/**
	 * Sets whether this control shows or not
	 * 
	 * @param b
	 */
	@Override
	public void setVisible(boolean b) {
		if (this.listView != null) {
			this.listView.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
		}
		// owner.onPageLoaded runs even when no view exists.
		owner.onPageLoaded();
	}

	/**
	 * Sets control text height
	 * 
	 * @param height
	 *            Relative to screen
	 */
	public void setTextHeight(int height) {
		this.textHeight = height;
	}
	
	/**
	 * Gets the touched row and the gesture code. Example: a double tap moving the choice from row
	 * 1 to row 3, with X6 enabled and no pending selections, runs one event, X6 with X7 as extra
	 * argument; a double tap on row 3 again runs X7 alone; with a pending selection the change
	 * only lowers the counter and X7 runs alone.
	 */
	void selectItem(int selectedItem, String tapEvent) {
		boolean selectFired = false;
		int oldSelected = this.selectedPosition;
		this.selectedPosition = selectedItem;
		if (this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
		// Variables are written before any event is requested, so they already hold the new value.
		fireSelectionEvents(true);
		
		if (this.allowSelectEvent && oldSelected != selectedItem) {
			if (this.pendingSelections.get() <= 0) {
				ActionRunner request = new ActionRunner(new Handler(), this.dialog);
				if (tapEvent.equals("")) {
					request.runEvent(this.dialog.pageId, this.objectId, "X6");
				} else {
					request.runEvent(this.dialog.pageId, this.objectId, "X6", tapEvent);
				}

				selectFired = true;
			} else {
				this.pendingSelections.decrementAndGet();
			}
		}
		
		if (!selectFired && !tapEvent.equals("")) {
			new ActionRunner(new Handler(), this.dialog).runEvent(
					this.dialog.pageId, this.objectId, tapEvent);	
		}
	}
	
	@Override
	public void setFormat(String format) {
		this.allowFocusGain = false;
		this.allowFocusLoss = false;
		this.allowSingleTap = false;
		this.allowSelectEvent = false;
		this.allowDoubleTap = false;
		this.allowLongPress = false;
		
		// Tokens are compared ignoring case, unknown ones are skipped, and a format naming none of
		// the six leaves every event off.
		Tokenizer toke = new Tokenizer(format, CDadosCarregados.separator);
		while (toke.hasMoreTokens()) {
			String token = toke.nextToken();
			if (token.equalsIgnoreCase("X1")) {
				this.allowSingleTap = true;
			} else
			if (token.equalsIgnoreCase("X2")) {
				this.allowFocusGain = true;
			} else
			if (token.equalsIgnoreCase("X3")) {
				this.allowFocusLoss = true;
			} else
			if (token.equalsIgnoreCase("X6")) {
				this.allowSelectEvent = true;
			} else
			if (token.equalsIgnoreCase("X7")) {
				this.allowDoubleTap = true;
			} else
			if (token.equalsIgnoreCase("X18")) {
				this.allowLongPress = true;
			}
		}
	}
	
	/**
	 * Sets Enabled
	 * 
	 * @param b
	 */
	@Override
	public void setEditable(boolean b) {
		this.active = b;
		if (this.listView != null) {
			this.listView.setEnabled(b);
		}
	}

	/**
	 * Sets the control style; the standard style adds a padding of one pixel
	 * 
	 * @param sizeMode
	 *            Style to use
	 */
	@Override
	public void setSizeMode(ControlStyle sizeMode) {
		this.widthMode = sizeMode;
		if (this.listView != null) {
			this.listView.standardStyle = (this.widthMode == ControlStyle.STANDARD);
			if (this.widthMode == ControlStyle.STANDARD) {
				this.listView.setPadding(1, 1, 1, 1);
			} else {
				this.listView.setPadding(0, 0, 0, 0);
			}
			this.listView.invalidate();
		}
	}

	/**
	 * Sets the text color of non-selected items
	 * 
	 * @param foreColor
	 */
	@Override
	public void setTextColor(String foreColor) {
		// foreColor holds the text color string that the adapter parses for unselected rows.
		this.foreColor = foreColor;
		if (this.listView != null && this.adapter != null) {
			this.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets the background color of the list and of non-selected items
	 * 
	 * @param backColor
	 */
	@Override
	public void setBackColor(String backColor) {
		// The back color string is kept in backColor. An invalid code gives 0, which Android
		// draws as transparent.
		this.backColor = backColor;
		if (Utils.colorCode(backColor) < 0) {
			this.parsedBackColor = 0;
		} else {
			this.parsedBackColor = Utils.parseColor(backColor);
		}
		if (this.listView != null) {
			// Errors from setBackgroundColor are swallowed so the adapter is still notified.
			try {
				this.listView.setBackgroundColor(this.parsedBackColor);
			} catch (Exception e) {
			}
			if (this.adapter != null) {
				this.adapter.notifyDataSetChanged();
			}
		}
	}

	/** Computes the typeface and its style from the font settings */
	@Override
	public void update() {
		// gravity 1 and 5 give bold, 3 and 7 italic, 4 and 6 both, so gravity 4 yields style 3;
		// any other value gives 0.
		typeStyle = 0;
		if (gravity == 1 || gravity == 4
				|| gravity == 5
				|| gravity == 6) {
			typeStyle |= 1;
		}
		if (gravity == 3 || gravity == 4
				|| gravity == 6
				|| gravity == 7) {
			typeStyle |= 2;
		}
		typeface = Utils.getTypeface(text, gravity);
	}

	/**
	 * Empties the list by removing its adapter; used after a load failure and when a cached option
	 * list is empty.
	 */
	void refreshLoop() {
		if (listView != null) {
			Utils.runOnHandler(true, dialog.uiHandler, new ClearAdapterCallback(this));
		}
	}
	
	/**
	 * Copies options from the copy of this field, matched by objectId, in the parent page item
	 * before the selected index, so a selected index of 3 reads item 2. Returns false with no
	 * parent page, an index of 0 or less, a null item or no matching control, and true after a
	 * copy, even of zero options.
	 */
	boolean restoreOptionsFromCache() {
		boolean foundInCache = false;
		if (owner.parentPage != null) {
			int currentRow = owner.parentPage.getSelectedIndex();
			if (currentRow > 0) {
				PageControlsLoader entry = owner.parentPage.getItem(currentRow - 1);
				if (entry != null) {
					int count = entry.typeEightCount;
					ChoiceFieldControl[] choices = entry.typeEightControls;
					for (int i = 0; i < count; i++) {
						if (choices[i].objectId == this.objectId) {
							this.itemCount = choices[i].itemCount;
							this.values = this.labels = null;
							if (this.itemCount > 0) {
								// New arrays are filled element by element, so this control does
								// not share arrays with the cached one.
								this.values = new String[this.itemCount];
								this.labels = new String[this.itemCount];
							}
							for (int n = 0; n < this.itemCount; n++) {
								this.labels[n] = choices[i].labels[n];
								this.values[n] = choices[i].values[n];
							}
							// An empty copy clears the list; otherwise a new adapter is posted so
							// the list rereads itemCount.
							if (this.itemCount == 0) {
								refreshLoop();
							} else {
								if (this.listView != null) {
									Utils.runOnHandler(true, dialog.uiHandler, new RebuildAdapterCallback(this));
								}
							}
							foundInCache = true;
							break;
						}
					}
				}
			}
		}
		return foundInCache;
	}
	
	// Returns an error message, or an empty string on success
	
	String loadOptions() {
		// Raising pendingSelections makes the next selectItem call that changes the choice skip
		// its X6 event; the choice and count are reset before any rows are read.
		this.pendingSelections.incrementAndGet();
		this.selectedPosition = -1;
		this.itemCount = 0;
		String errorMsg = "";
		DbCursor dbDefault = null;
		// The cache is tried only for hidden controls; a visible control, or a hidden one with no
		// cached copy, reads the database.
		if (!this.hidden || !restoreOptionsFromCache()) {
			dbDefault = new DbCursor(CDadosCarregados.projectDb);
			
			com.milerel.kclientlibv40.DbConnection dbQuery = new com.milerel.kclientlibv40.DbConnection();
			com.milerel.kclientlibv40.SqlExpressionBuilder builder = new com.milerel.kclientlibv40.SqlExpressionBuilder(dialog);
			// Fixed answers for this page and field come in PGRPOS order; column 0 is the value
			// and column 1 the label, as fillOptions reads them.
			if (this.sourceKind == 2 || this.sourceKind == 3) {
				if (!dbDefault.execute("Select " + "PGRRSP, " + "PGRSCR, "
						+ "PGRPOS" + " From " + dialog.tablePrefix + "MFPGR"
						+ " Where " + "PGRIDJ = " + dialog.pageId + " And "
						+ "PGRIDC = "
						+ Utils.formatNumber(this.objectId) + " Order By "
						+ "PGRPOS")
				) {
					// On this and the two later failures the cursor is closed and the list emptied
					// before the message is returned.
					dbDefault.close();
					refreshLoop();
					return "Error reading possible answers from the Data Base!\r\n"
							+ dbDefault.lastError;
				}
				this.itemCount = dbDefault.getRowCount();
			}
			// Connection settings come from tablePrefix and linkTable for kind 2, and from
			// schemaPrefix and ownerTable for kind 3.
			if (this.queryKind == 2 || this.queryKind == 3) {
				if ((this.queryKind == 2 ? (dbQuery.loadOdbcConfig(
						dialog.tablePrefix, "", this.linkTable, true))
						: (dbQuery.loadOdbcConfig(this.schemaPrefix,
								this.ownerTable, "", true)))) {
					String sql = "";
					int fieldCount = 1;
					if (this.queryKind == 2) {
						// Without a value column only the label column is selected, and its text
						// fills both the label and the value.
						fieldCount = (!this.valueColumn.equals("") ? 1 : 0);
						String columnList = "Select ";
						// With useAltQuery, column and table names are wrapped in double quotes;
						// the connection's schemaPrefix goes in front of the table either way.
						if (dbQuery.useAltQuery) {
							columnList += "\"" + this.labelColumn + "\"";
							if (fieldCount > 0) {
								columnList += ", \"" + this.valueColumn + "\"";
							}
						} else {
							columnList += this.labelColumn;
							if (fieldCount > 0) {
								columnList += ", " + this.valueColumn;
							}
						}
						if (dbQuery.useAltQuery) {
							sql = columnList + " From " + dbQuery.schemaPrefix
									+ "\"" + this.linkTable + "\"";
						} else {
							sql = columnList + " From " + dbQuery.schemaPrefix
									+ this.linkTable;
						}
						// noLogin appends the (nolock) hint right after the table name, before any
						// Where or Order By.
						if (dbQuery.noLogin) {
							sql += " (nolock)";
						}
						com.milerel.kclientlibv40.StringHolder qbuf = new com.milerel.kclientlibv40.StringHolder(
								"");
						// Here the where builder gets the query in qbuf, and its rewritten form
						// replaces sql before " Where " and the where text are added.
						if (!this.version.equals("2.4")) {
							if (!this.whereClause.equals("")) {
								qbuf.value = sql;
								String wherePart = builder.build(
										this.whereClause, null, 1, 1, qbuf,
										dbQuery.useAltQuery, dbQuery.noLogin,
										dbQuery.schemaPrefix, null, 0, null, 0);
								sql = qbuf.value;
								if (!wherePart.equals("")) {
									sql += " Where " + wherePart;
								}
							}
							if (!this.orderClause.equals("")) {
								String orderByT = builder.build(this.orderClause,
										null, 1, 1, null, true, false,
										"", null, 0, null, 0);
								if (!orderByT.equals("")) {
									sql += " Order By " + orderByT;
								}
							}
						} else {
							// For version 2.4 both builds share qbuf and the rewritten query is
							// taken after both; where text that already starts with ORDER BY or
							// GROUP BY, with one or two spaces, is appended without Where.
							// Example: where text "group by x" adds " group by x".
							qbuf.value = sql;
							String orderByT = builder.build(this.orderClause,
									qbuf, dbQuery.useAltQuery, dbQuery.noLogin,
									dbQuery.schemaPrefix, null);
							String whereT = builder.build(this.whereClause,
									qbuf, dbQuery.useAltQuery, dbQuery.noLogin,
									dbQuery.schemaPrefix, null);
							sql = qbuf.value;
							if (!whereT.equals("")) {
								whereT = whereT.trim();
								if (!(Utils.left(whereT, 8).equalsIgnoreCase("ORDER BY")
										|| Utils.left(whereT, 8).equalsIgnoreCase("GROUP BY")
										|| Utils.left(whereT, 9).equalsIgnoreCase("ORDER  BY")
										|| Utils.left(whereT, 9).equalsIgnoreCase("GROUP  BY"))) {
									sql += " Where ";
								} else {
									sql += " ";
								}
								sql += whereT;
							}
							if (!orderByT.equals("")) {
								orderByT = "Order By " + orderByT.trim();
								sql += " " + orderByT;
							}
						}
					} else {
						// Kind 3 runs sqlText, after the builder, as the whole statement.
						sql = builder.build(this.sqlText, null, 1, 1,
								null, true, false, "", null, 0, null, 0);
					}
					if (dbQuery.execute(sql)) {
						// Query rows add to the fixed answer count, so one pair of arrays holds
						// both. Example: 2 answers and 3 rows give 5 entries; sourceKind 2 puts
						// answers at 0-1 and rows at 2-4, sourceKind 3 rows at 0-2 and answers at
						// 3-4, any other kind only the 3 rows.
						this.itemCount += dbQuery.getRowCount();
						if (this.itemCount > 0) {
							this.values = new String[this.itemCount];
							this.labels = new String[this.itemCount];
						}
						int itemIndex = 0;
						// refIndex carries the next free slot into and out of fillOptions.
						IntHolder refIndex = new IntHolder(0);
						if (this.sourceKind == 2) {
							fillOptions(dbDefault, refIndex);
							itemIndex = refIndex.value;
						}
						dbQuery.moveFirst();
						while (!dbQuery.isEof()) {
							this.labels[itemIndex] = dbQuery.getColumn(0);
							if (fieldCount > 0) {
								this.values[itemIndex] = dbQuery.getColumn(1);
							} else {
								this.values[itemIndex] = dbQuery.getColumn(0);
							}
							itemIndex++;
							dbQuery.moveNext();
						}
						if (this.sourceKind == 3) {
							refIndex.value = itemIndex;
							fillOptions(dbDefault, refIndex);
						}
						dbQuery.disconnect();
					} else {
						dbDefault.close();
						dbQuery.disconnect();
						refreshLoop();
						return "Error filling a combo box!\r\n"
								+ dbQuery.errorMessage;
					}
				} else {
					dbDefault.close();
					refreshLoop();
					return "Error reading the tables from the Data Base!\r\n"
							+ dbQuery.errorMessage;
				}
			} else {
				// Without an external query only the fixed answers load; with neither source
				// itemCount stays 0.
				if (this.sourceKind == 2 || this.sourceKind == 3) {
					if (this.itemCount > 0) {
						values = new String[this.itemCount];
						labels = new String[this.itemCount];
					}
					IntHolder refIndex = new IntHolder(0);
					fillOptions(dbDefault, refIndex);
				}
			}

			// The new options reach the list through a fresh adapter posted through
			// dialog.uiHandler.
			if (this.listView != null) {
				Utils.runOnHandler(true, dialog.uiHandler, new RefreshAdapterCallback(this));
			}
			dbDefault.close();
		}
		return errorMsg;
	}

	/**
	 * Writes every row of the executed answer cursor from refIndex onward and leaves refIndex one
	 * past the last slot written; the arrays must have room for these rows.
	 */
	void fillOptions(DbCursor dbDefault, IntHolder refIndex) {
		dbDefault.moveFirst();
		while (!dbDefault.isEof()) {
			this.labels[refIndex.value] = dbDefault.getString(1); // PGRSCR
			this.values[refIndex.value] = dbDefault.getString(0); // PGRRSP
			refIndex.value++;
			dbDefault.moveNext();
		}
	}

	/**
	 * Gets index of current selection *or* -1 if none.
	 * 
	 * @return Index of selected item in list
	 */
	int getSelectedIndex() {
		return this.selectedPosition;
	}

	/**
	 * Selects specified item
	 * 
	 * @param index
	 */
	private void setSelectedIndex(int index) {
		// The index is stored first because the adapter colors rows from selectedPosition; the
		// list selection itself is moved by a posted callback.
		this.selectedPosition = index;
		if (this.listView != null) {
			Utils.runOnHandler(true, dialog.uiHandler, new SelectItemCallback(this, index));
			if (this.adapter != null) {
				this.adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Selects item matching a value
	 * 
	 * @param value
	 *            Value to look for
	 */
	@Override
	public void setValue(String value) {
		// Compares values exactly; with no match or no options the choice is left as it is.
		for (int n = 0; n < this.itemCount; n++) {
			if (this.values[n].equals(value)) {
				setSelectedIndex(n);
				break;
			}
		}
	}
		
	/**
	 * Selects specified row (1-based)
	 * 
	 * @param oneBasedIndex
	 */
	public void selectOneBasedIndex(int oneBasedIndex) { // Selects one-based item (_not_ value)
		// 1 selects row 0, while 0 passes the check and stores -1, the no-selection marker; values
		// above itemCount or below 0 are ignored.
		if (oneBasedIndex <= this.itemCount && oneBasedIndex >= 0) {
			setSelectedIndex(oneBasedIndex - 1);
		}
	}

	/**
	 * Gets *value* of selected item (not "DESCRIPTION")
	 * 
	 * @return Value, "0" or empty string when nothing is selected
	 */
	@Override
	public String getText2() {
		int selectedItem = getSelectedIndex();
		String result = "";
		// With no choice, a control of kind 2 reports "0" and any other kind an empty string.
		if (selectedItem == -1) {
			if (this.kind == 2) {
				result = "0";
			}
		} else {
			if (this.itemCount != 0 && this.values != null) {
				result = this.values[selectedItem];
			} else {
				result = "";
			}
		}
		return result;
	}

	/**
	 * Sets the cached label text
	 * 
	 * @param value
	 *            New prefix;
	 */
	@Override
	public void setTag(String value) {
		this.prefix = value;
	}

	/**
	 * Gets the label of the selected item and caches it.
	 * 
	 * @return Label of the selected item, or empty string
	 */
	@Override
	public String getValue() { 
		// The label is also stored in prefix, the same field setTag writes.
		int selectedItem = getSelectedIndex();
		if (selectedItem < 0) {
			this.prefix = "";
		} else {
			if (this.itemCount != 0 && this.values != null) {
				this.prefix = this.labels[selectedItem];
			} else {
				this.prefix = "";
			}
		}
		return this.prefix;
	}
	
	void fireSelectionEvents(boolean allowCachePurge) {
		// minimum and maximum are passed to setVariable as targets: minimum when in 0 to 999
		// without the dialog, maximum when in 0 to 99 with it; each gets the value from getText2.
		if (this.minimum >= 0 && this.minimum < 1000) {
			CDadosCarregados.setVariable(null, null, this.minimum, 
					getText2(), true, this.kind != 2, dialog.tablePrefix);
		}
		if (this.maximum >= 0 && this.maximum < 100) {
			CDadosCarregados.setVariable(dialog, null, this.maximum, 
					getText2(), true, this.kind != 2, dialog.tablePrefix);
		}
	}

	/**
	 * Gets reference to the underlying view
	 * 
	 * @return Reference to underlying Android object
	 */
	@Override
	public View getView() {
		return this.listView;
	}
	
	/**
	 * Re-applies font settings and geometry of the control
	 */
	@Override
	public void reset() {
		if (this.listView != null) {
			update();
			int offsetIndex = dialog.orientation;
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
					dialog.scalePixelsForPlane(this.views[offsetIndex].getWidth(), 1),
					dialog.scalePixelsForPlane(this.views[offsetIndex].getHeight(), 2),
					dialog.scalePixelsForPlane(this.views[offsetIndex].getX(), 1),
					dialog.scalePixelsForPlane(this.views[offsetIndex].getY(), 2));
			this.listView.setLayoutParams(params);
		}
	}

	@Override
	public void setDesignX(int value) { // X
		int newWidth;
		int offsetIndex = dialog.orientation;
		newWidth = value;
		// In layout 1 with rotationMode 2 the value is first rescaled with scaleWidthValue; the
		// stored result is then scaled to pixels for the view.
		if (offsetIndex == 1 && CDadosCarregados.rotationMode == 2) {
			newWidth = dialog.scaleWidthValue(value);	
		}
		this.views[offsetIndex].setX(newWidth);
		if (this.listView != null) {
			AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams)
					this.listView.getLayoutParams();
			params.x = dialog.scalePixelsForPlane(newWidth, 1);
			this.listView.setLayoutParams(params);
		}
	}
	
	@Override
	public void setDesignY(int value) { // Y
		int newHeight;
		int offsetIndex = dialog.orientation;
		newHeight = value;
		// Same rule as setDesignX, with scaleHeightValue and plane 2.
		if (offsetIndex == 1 && CDadosCarregados.rotationMode == 2) {
			newHeight = dialog.scaleHeightValue(value);
		}
		this.views[offsetIndex].setY(newHeight);
		if (this.listView != null) {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) this.listView.getLayoutParams();
			lp.y = dialog.scalePixelsForPlane(newHeight, 2);
			this.listView.setLayoutParams(lp);
		}
	}
	
	@Override
	public void setDesignWidth(int value) { // Width
		int newWidth;
		int offsetIndex = dialog.orientation;
		newWidth = value;
		if (offsetIndex == 1 && CDadosCarregados.rotationMode == 2) {
			newWidth = dialog.scaleWidthValue(value);
		}
		this.views[offsetIndex].setWidth(newWidth);
		if (this.listView != null) {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) this.listView.getLayoutParams();
			lp.width = dialog.scalePixelsForPlane(newWidth, 1);
			this.listView.setLayoutParams(lp);
		}
	}
	
	@Override
	public void setDesignHeight(int value) { // Height
		int newHeight;
		int offsetIndex = dialog.orientation;
		newHeight = value;
		if (offsetIndex == 1 && CDadosCarregados.rotationMode == 2) {
			newHeight = dialog.scaleHeightValue(value);
		}
		this.views[offsetIndex].setHeight(newHeight);
		if (this.listView != null) {
			AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) this.listView.getLayoutParams();
			lp.height = dialog.scalePixelsForPlane(newHeight, 2);
			this.listView.setLayoutParams(lp);
		}
	}
	
	/**
	 * The getters mirror the setters: getDesignX is X, getDesignY is Y, getDesignWidth is width and
	 * getDesignHeight is height, all in stored units. getSpacing is the option count.
	 */
	@Override
	public int getDesignX() { return this.views[dialog.orientation].getX(); }
	@Override
	public int getDesignY() { return this.views[dialog.orientation].getY(); }
	@Override
	public int getDesignWidth() { return this.views[dialog.orientation].getWidth(); }
	@Override
	public int getDesignHeight() { return this.views[dialog.orientation].getHeight(); }
	@Override
	public int getSpacing() { return this.itemCount; }

	public void setViewId(int index) {
		// The id is also kept in selectedIndex; listView must be non-null when this runs.
		this.selectedIndex = index;
		this.listView.setId(index);
	}
}
