package com.milerel.kclientlibv40;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;

/**
 * Each action handler reads its arguments from getItemText(dw), split on fieldDelimiter, and
 * reports through the CDadosCarregados error state. Row and column arguments are 1-based, and a
 * row of 0 usually means the selected row.
 */
public class CMyFormDlg extends Activity {

	int pageId;

	String formTitle;

	int minHeight, minWidth, minWidthPort, minMargin, orientation;

	volatile boolean done;

	CacheStore helper;

	CMyFormDlg parentForm;

	ControlCollection controlList;

	Runnable idleRunnable;

	double scaleX;

	double scaleY;

	volatile Object completionLock;

	volatile ItemData pendingData;

	/**
	 * The handlers below make UI changes by posting tasks to this handler.
	 */
	final Handler uiHandler;

	int currentHeight;

	boolean visible;

	void selectCell(ActionParams dw) { // Args: control, row variable, column variable
		int controlId, i;
		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utilities.toInt(Utilities.concat("CTRL(", tz.nextToken(), ")"));
		String itemRef = tz.nextToken();
		String colRef = tz.nextToken();

		for (i = 0; i < controlList.typeNineCount; ++i)
			if (controlList.typeNineControls[i].objectId == controlId)
				break;
		// An unknown table is not treated as an error: the error state is cleared and no variable
		// is written.
		if (i == controlList.typeNineCount) {
			CDadosCarregados.clearError(getItemStyle(dw));
			return;
		}
		if (controlList.typeNineControls[i].modeValue != TableSelectionMode.CELL) {
			CDadosCarregados.setError(getItemStyle(dw), -1704, "This table control does not have cell selection mode activated!",
					"1.784", dw.code);
			return;
		}
		// Row and column are both written 1-based.
		setFieldValue(itemRef, Utilities.numberToString(controlList.typeNineControls[i].refreshLoop() + 1), true, false,
				getItemData(dw));
		setFieldValue(colRef, Utilities.numberToString(controlList.typeNineControls[i].selectedColumn + 1), true, false,
				getItemData(dw));
		CDadosCarregados.clearError(getItemStyle(dw));
	}

	void setColumnVisibility(ActionParams dw) {
		int controlId, colInd, visibility, visibilityValue;
		String visibilityString;
		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utilities.toInt(Utilities.concat("CTRL(", tz.nextToken(), ")"));

		colInd = Utilities.toInt(formatValueCompact(Utilities.concat("COL_IND(", tz.nextToken(), ")"), getItemData(dw)));

		visibility = Utilities.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));

		visibilityString = tz.nextToken();

		// The visibility string is read only when the flag is 1; any other flag changes nothing. A
		// column outside 1..columnCount is ignored, and no error is set or cleared either way.
		visibilityValue = (visibility == 1) ? Utilities.toInt(visibilityString) : 0;

		for (int i = 0; i < controlList.typeNineCount; ++i) {
			if (controlList.typeNineControls[i].objectId == controlId) {

				if (colInd > 0 && colInd <= controlList.typeNineControls[i].columnCount && visibility == 1) {
					controlList.typeNineControls[i].setColumnVisible(colInd - 1, visibilityValue == 1);
				}
				break;
			}
		}

	}

	void setColumnValues(ActionParams dw) {
		int controlId, i, colInd, selValue, wait;
		boolean needRefresh;
		String selection, waitString;

		needRefresh = false;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utilities.toInt(Utilities.concat("CTRL(", tz.nextToken(), ")"));

		colInd = Utilities.toInt(formatValueCompact(Utilities.concat("COL_IND(", tz.nextToken(), ")"), getItemData(dw)));

		selValue = Utilities.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));

		selection = tz.nextToken();

		waitString = tz.nextToken();

		wait = Utilities.toInt(formatValueCompact(waitString, getItemData(dw)));

		// With no explicit width argument, a flag of 1 becomes -1 and any other flag becomes -2.
		// computeColumnWidth receives these values instead of a width.
		if (selection.equals(""))
			selValue = (selValue == 1) ? -1 : -2;
		else
			selValue = Utilities.toInt(formatValueCompact(selection, getItemData(dw)));

		for (i = 0; i < controlList.typeNineCount; ++i) {
			if (controlList.typeNineControls[i].objectId == controlId) {

				if (selection.equals("")) {
					if (wait == -1) {
						// A wait of -1 polls every 250 ms until loading ends, with no timeout.
						// This blocks the calling thread, so the handler must not run on the UI
						// thread.
						while (controlList.typeNineControls[i].loadingFlag == true) {
							Utilities.sleep(250);
						}
					} else if (wait > 0) {
						// A positive wait stops polling when loading ends or when the loaded-row
						// counter reaches that many rows, whichever comes first.
						while (controlList.typeNineControls[i].loadingFlag == true
								&& controlList.typeNineControls[i].rowCounter.get() < wait)
							Utilities.sleep(250);
					}

				}
				if (colInd == 0) {
					for (int r = 0; r < controlList.typeNineControls[i].columnCount; ++r) {
						controlList.typeNineControls[i].computeColumnWidth(r, selValue);
						needRefresh = true;
					}
				} else {
					if (colInd > 0 && colInd <= controlList.typeNineControls[i].columnCount)
						controlList.typeNineControls[i].computeColumnWidth(colInd - 1, selValue);
					needRefresh = true;
				}
				if (needRefresh == true) {
					controlList.typeNineControls[i].scheduleRefresh();
				}
				break;
			}
		}

	}

	void getColumnWidth(ActionParams dw) {
		int controlId, i, colInd;
		String colWidthStr;
		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utilities.toInt(Utilities.concat("CTRL(", tz.nextToken(), ")"));
		colInd = Utilities.toInt(formatValueCompact(Utilities.concat("COL_IND(", tz.nextToken(), ")"), getItemData(dw)));
		String varValue = tz.nextToken();

		// The reported width stays "0" when the table or the column is not found.
		colWidthStr = "0";

		for (i = 0; i < controlList.typeNineCount; ++i) {
			if (controlList.typeNineControls[i].objectId == controlId) {
				if (colInd > 0 && colInd <= controlList.typeNineControls[i].columnCount)
					colWidthStr = Utilities.numberToString(convertWidth(controlList.typeNineControls[i].columnWidth[colInd - 1],
							1));
				break;
			}
		}

		setFieldValue(varValue, colWidthStr, true, false, getItemData(dw));
	}

	void setColumnOrder(ActionParams dw) {
		int controlId, i, r;
		String colIndArray;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utilities.toInt(Utilities.concat("CTRL(", tz.nextToken(), ")"));
		colIndArray = tz.nextToken();

		for (i = 0; i < controlList.typeNineCount; ++i) {
			if (controlList.typeNineControls[i].objectId == controlId) {
				// A table with no columns is left as it is, and no update is scheduled for it.
				if (controlList.typeNineControls[i].columnCount > 0) {
					Tokenizer colInd = new Tokenizer(colIndArray, itemDelimiter);
					for (r = 0; r < controlList.typeNineControls[i].columnCount; ++r) {
						if (colInd.hasMoreTokens()) {
							// The listed indices are 1-based and stored 0-based. Positions with no
							// entry get 0, the first column, and extra entries are ignored.
							controlList.typeNineControls[i].columnDisplayOrder[r] = Utilities.toInt(Utilities.concat(
									"COL_IND(", colInd.nextToken(), ")")) - 1;
						} else {
							controlList.typeNineControls[i].columnDisplayOrder[r] = 0;
						}

					}
					controlList.typeNineControls[i].scheduleUpdate();
				}
				break;
			}
		}

	}

	void applyRowValues(ActionParams dw) {
		int controlId, i, rowInd;
		String itemValue;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utilities.toInt(Utilities.concat("CTRL(", tz.nextToken(), ")"));

		rowInd = Utilities.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));
		itemValue = tz.nextToken();

		if (rowInd < 0)
			rowInd = 0;

		for (i = 0; i < controlList.typeNineCount; ++i) {
			if (controlList.typeNineControls[i].objectId == controlId) {
				if (controlList.typeNineControls[i].columnCount > 0) {
					// A value of 0 targets index rowCount, one past the last row; negatives were
					// already turned into 0 above. Any other value is 1-based and converted to an
					// index.
					if (rowInd == 0)
						rowInd = controlList.typeNineControls[i].rowCount();
					else
						--rowInd;

					Tokenizer tz2 = new Tokenizer(itemValue, itemDelimiter);

					// The cells are written to choice.value, which getRowValue can change, not to
					// rowInd. A non-empty returned string is shown as a message and aborts the
					// whole action.
					IntHolder choice = new IntHolder(rowInd);

					String error = controlList.typeNineControls[i].getRowValue(rowInd, false,
							choice);

					if (!error.equals("")) {
						Utilities.showMessage(error, this);
						return;
					}

					// Entries are separated by itemDelimiter, and each one is "column",
					// valueDelimiter, "value", with a 1-based column.
					while (tz2.hasMoreTokens()) {
						Tokenizer tz3 = new Tokenizer(tz2.nextToken(), valueDelimiter);

						int colInd = Utilities.toInt(Utilities.concat("COL_IND(", tz3.nextToken(), ")"));
						String cellValue = formatValue(tz3.nextToken(), getItemData(dw));
						controlList.typeNineControls[i].setCell(choice.value, colInd - 1, cellValue, false,
								false);
					}
					// The line is redrawn once, by a task posted to uiHandler, after all of its
					// cells are set.
					Utilities.runOnHandler(true, uiHandler, new LineRefreshTask(this, i));

				}
				break;
			}
		}

	}

	void deleteRow(ActionParams dw) {
		int controlId, i, r, itemValue;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utilities.toInt(Utilities.concat("CTRL(", tz.nextToken(), ")"));

		itemValue = Utilities.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));

		for (i = 0; i < controlList.typeNineCount; ++i) {
			if (controlList.typeNineControls[i].objectId == controlId) {
				// The value -1 is passed to removeRow unchanged and skips the row checks.
				if (itemValue == -1)
					controlList.typeNineControls[i].removeRow(-1);
				else {
					r = itemValue;

					// A value of 0 means the selected row, and a negative refreshLoop result means
					// nothing is selected. Example: selection 2 becomes 3 here and goes back to
					// index 2 after the decrement below.
					if (r == 0) {
						r = controlList.typeNineControls[i].refreshLoop();
						if (r >= 0)
							r = r + 1;
						else
							r = 0;

						if (r == 0) {
							CDadosCarregados.setError(getItemStyle(dw), -1701,
									"Trying to delete selected line, but there is no selected line!",
									"1.778", dw.code);
							return;
						}
					}
					r = r - 1;
					// Deletion checks the bound against rowCount only; the loaded-row counter is
					// not consulted.
					if (r >= controlList.typeNineControls[i].rowCount()) {
						CDadosCarregados.setError(getItemStyle(dw), -1702,
								"Trying to delete line " + Utilities.numberToString((long) (r + 1))
										+ ", but this line does not exist!", "1.779", dw.code);
						return;
					} else {
						controlList.typeNineControls[i].removeRow(r);
					}
				}

				break;
			}
		}

		// This line is also reached when no table matches, so an unknown id ends with the error
		// cleared.
		CDadosCarregados.clearError(getItemStyle(dw));
	}

	void getRowValue(ActionParams dw) {
		int controlId, i, rowInd, colInd, colType;
		String itemValue;
		boolean literal;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utilities.toInt(Utilities.concat("CTRL(", tz.nextToken(), ")"));

		rowInd = Utilities.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));
		colInd = Utilities.toInt(formatValueCompact(Utilities.concat("COL_IND(", tz.nextToken(), ")"), getItemData(dw)));
		itemValue = tz.nextToken();

		for (i = 0; i < controlList.typeNineCount; ++i) {
			if (controlList.typeNineControls[i].objectId == controlId) {

				if (rowInd == 0) {
					rowInd = controlList.typeNineControls[i].refreshLoop();
					if (rowInd >= 0)
						rowInd = rowInd + 1;
					else
						rowInd = 0;

					if (rowInd == 0) {
						CDadosCarregados.setError(getItemStyle(dw), -1701,
								"Trying to get value from selected line, but there is no selected line!",
								"1.786", dw.code);
						return;
					}
				}

				rowInd = rowInd - 1;

				// A row is rejected only when it lies past both the loaded-row counter and
				// rowCount, so a row already counted during loading still passes. Example: with
				// rowCounter 10 and rowCount 8, an argument of 9 gives index 8, which is accepted.
				if ((rowInd >= controlList.typeNineControls[i].rowCounter.get() || rowInd < 0)
						&& rowInd >= controlList.typeNineControls[i].rowCount()) {
					CDadosCarregados.setError(getItemStyle(dw), -1702,
							"Trying to get value from line " + Utilities.numberToString((long) (rowInd + 1))
									+ ", but this line does not exist!", "1.787", dw.code);
					return;
				}
				if (colInd - 1 >= controlList.typeNineControls[i].columnCount) {
					CDadosCarregados.setError(getItemStyle(dw), -1703, "Trying to get value from column "
							+ Utilities.numberToString((long) colInd) + ", but this column does not exist!", "1.788", dw.code);
					return;
				}

				colType = controlList.typeNineControls[i].columnType[colInd - 1];
				// Only column type 2 passes literal as false; every other type is passed true.
				literal = (colType != 2);

				setFieldValue(itemValue, controlList.typeNineControls[i].getCellText(rowInd, colInd - 1), true,
						literal, getItemData(dw));

				break;
			}
		}

		CDadosCarregados.clearError(getItemStyle(dw));
	}

	void setRowValue(ActionParams dw) {
		int controlId, i, rowInd, colInd;
		String cellValue;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utilities.toInt(Utilities.concat("CTRL(", tz.nextToken(), ")"));

		rowInd = Utilities.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));
		colInd = Utilities.toInt(formatValueCompact(Utilities.concat("COL_IND(", tz.nextToken(), ")"), getItemData(dw)));
		cellValue = formatValue(tz.nextToken(), getItemData(dw));

		for (i = 0; i < controlList.typeNineCount; ++i) {
			if (controlList.typeNineControls[i].objectId == controlId) {

				if (rowInd == 0) {
					rowInd = controlList.typeNineControls[i].refreshLoop();
					if (rowInd >= 0)
						rowInd = rowInd + 1;
					else
						rowInd = 0;

					if (rowInd == 0) {
						CDadosCarregados.setError(getItemStyle(dw), -1701,
								"Trying to set value in selected line, but there is no selected line!",
								"1.789", dw.code);
						return;
					}
				}

				rowInd = rowInd - 1;

				if ((rowInd >= controlList.typeNineControls[i].rowCounter.get() || rowInd < 0)
						&& rowInd >= controlList.typeNineControls[i].rowCount()) {
					CDadosCarregados.setError(getItemStyle(dw), -1702,
							"Trying to set value in line " + Utilities.numberToString((long) (rowInd + 1))
									+ ", but this line does not exist!", "1.790", dw.code);
					return;
				}

				if (colInd - 1 >= controlList.typeNineControls[i].columnCount) {
					CDadosCarregados.setError(getItemStyle(dw), -1703, "Trying to set value in column "
							+ Utilities.numberToString((long) colInd) + ", but this column does not exist!", "1.791", dw.code);
					return;
				}

				controlList.typeNineControls[i].setCell(rowInd, colInd - 1, cellValue, true, true);

				break;
			}
		}

		CDadosCarregados.clearError(getItemStyle(dw));
	}

	void checkArgs(ActionParams dw) {
		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		// Arguments are only parsed; the table itself is left untouched
		Utilities.toInt(Utilities.concat("CTRL(", tz.nextToken(), ")"));

		Utilities.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));
		Utilities.toInt(formatValueCompact(Utilities.concat("COL_IND(", tz.nextToken(), ")"), getItemData(dw)));

		CDadosCarregados.clearError(getItemStyle(dw));
	}

	void findCellIndex(ActionParams dw) {
		int controlId, colInd, condition, rowInd, r, i;
		String cellValue;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utilities.toInt(Utilities.concat("CTRL(", tz.nextToken(), ")"));

		colInd = Utilities.toInt(formatValueCompact(Utilities.concat("COL_IND(", tz.nextToken(), ")"), getItemData(dw)));

		condition = Utilities.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));
		// Condition 3 compares numbers, so its value is formatted compactly and parsed as a
		// number. The other conditions compare text, and condition 2 passes true to findIndex.
		cellValue = (condition == 3) ? formatValueCompact(tz.nextToken(), getItemData(dw))
				: formatValue(tz.nextToken(), getItemData(dw));

		rowInd = Utilities.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));

		String keyAlias = tz.nextToken();

		// The search start row is 1-based, and anything below 1 starts at the first row.
		if (rowInd < 1)
			rowInd = 1;

		r = -1;

		for (i = 0; i < controlList.typeNineCount; ++i) {
			if (controlList.typeNineControls[i].objectId == controlId) {

				if (condition != 3)
					r = controlList.typeNineControls[i].findIndex(rowInd - 1, colInd - 1, condition == 2,
							cellValue);
				else
					r = controlList.typeNineControls[i].findNumber(rowInd - 1, colInd - 1, Utilities.parseNumber(cellValue));

			}
		}

		// Found indices are written 1-based, and a negative result is written unchanged. That
		// includes -1 when no table matches. Example: a match at index 4 writes 5.
		setFieldValue(keyAlias, Utilities.numberToString((long) ((r >= 0) ? r + 1 : r)), true, false, getItemData(dw));
	}

	void refreshTable(ActionParams dw) {
		int controlId, from, to;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utilities.toInt(Utilities.concat("CTRL(", tz.nextToken(), ")"));

		from = Utilities.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));
		// Only the third argument goes through COL_IND. The table lookup and redraw happen later
		// in TableRefreshTask, on uiHandler.
		to = Utilities.toInt(formatValueCompact(Utilities.concat("COL_IND(", tz.nextToken(), ")"), getItemData(dw)));

		Utilities.runOnHandler(true, uiHandler, new TableRefreshTask(this, controlId, dw, from, to));
	}

	void setCellColors(ActionParams dw) {
		int controlId, i, r, colInd;
		String foreStr, backStr;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utilities.toInt(Utilities.concat("CTRL(", tz.nextToken(), ")"));

		r = Utilities.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));
		colInd = Utilities.toInt(formatValueCompact(Utilities.concat("COL_IND(", tz.nextToken(), ")"), getItemData(dw)));
		foreStr = formatValue(tz.nextToken(), getItemData(dw));
		backStr = formatValue(tz.nextToken(), getItemData(dw));

		for (i = 0; i < controlList.typeNineCount; ++i) {
			if (controlList.typeNineControls[i].objectId == controlId) {
				// Cell colors require enableMemo to be set on the table; without it the action
				// fails with -1706.
				if (!controlList.typeNineControls[i].enableMemo) {
					CDadosCarregados.setError(getItemStyle(dw), -1706,
							"Trying to set color in table control, but the advanced style is not active!",
							"1.1365", dw.code);
					return;
				}

				if (r == 0) {
					r = controlList.typeNineControls[i].refreshLoop();
					if (r >= 0)
						r = r + 1;
					else
						r = 0;

					if (r == 0) {
						CDadosCarregados.setError(getItemStyle(dw), -1701,
								"Trying to set color in selected line, but there is no selected line!",
								"1.1366", dw.code);
						return;
					}
				}

				r = r - 1;

				if (r >= controlList.typeNineControls[i].rowCounter.get()
						&& r >= controlList.typeNineControls[i].rowCount()) {
					CDadosCarregados.setError(getItemStyle(dw), -1702,
							"Trying to set color in line " + Utilities.numberToString((long) (r + 1))
									+ ", but this line does not exist!", "1.1367", dw.code);
					return;
				}

				if ((colInd - 1) >= controlList.typeNineControls[i].columnCount) {
					CDadosCarregados.setError(getItemStyle(dw), -1703,
							"Trying to set color in column " + Utilities.numberToString((long) colInd)
									+ ", but this column does not exist!", "1.1369", dw.code);
					return;
				}

				// An empty color string passes false for that color's flag, with black as the
				// placeholder value.
				controlList.typeNineControls[i].setCellFormat(r, colInd - 1, !foreStr.equals(""), (!foreStr
						.equals("") ? Utilities.parseColor(foreStr) : Color.rgb(0, 0, 0)), !backStr.equals(""), (!backStr
						.equals("") ? Utilities.parseColor(backStr) : Color.rgb(0, 0, 0)), true);
				break;
			}
		}

		CDadosCarregados.clearError(getItemStyle(dw));

	}

	void getCellColors(ActionParams dw) {
		int controlId, i, r, colInd;
		String foreStr, backStr;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utilities.toInt(Utilities.concat("CTRL(", tz.nextToken(), ")"));

		r = Utilities.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));
		colInd = Utilities.toInt(formatValueCompact(Utilities.concat("COL_IND(", tz.nextToken(), ")"), getItemData(dw)));
		foreStr = tz.nextToken();
		backStr = tz.nextToken();

		for (i = 0; i < controlList.typeNineCount; ++i) {
			if (controlList.typeNineControls[i].objectId == controlId) {
				if (!controlList.typeNineControls[i].enableMemo) {
					CDadosCarregados.setError(getItemStyle(dw), -1706,
							"Trying to get color in table control, but the advanced style is not active!",
							"1.1370", dw.code);
					return;
				}

				if (r == 0) {
					r = controlList.typeNineControls[i].refreshLoop();
					if (r >= 0)
						r = r + 1;
					else
						r = 0;

					if (r == 0) {
						CDadosCarregados.setError(getItemStyle(dw), -1701,
								"Trying to get color in selected line, but there is no selected line!",
								"1.1371", dw.code);
						return;
					}
				}

				r = r - 1;

				if (r >= controlList.typeNineControls[i].rowCounter.get()
						&& r >= controlList.typeNineControls[i].rowCount()) {
					CDadosCarregados.setError(getItemStyle(dw), -1702,
							"Trying to get color in line " + Utilities.numberToString((long) (r + 1))
									+ ", but this line does not exist!", "1.1373", dw.code);
					return;
				}

				if ((colInd - 1) >= controlList.typeNineControls[i].columnCount) {
					CDadosCarregados.setError(getItemStyle(dw), -1703,
							"Trying to get color in column " + Utilities.numberToString((long) colInd)
									+ ", but this column does not exist!", "1.1376", dw.code);
					return;
				}

				IntHolder foreColor = new IntHolder(0);
				IntHolder backColor = new IntHolder(0);

				// When getCellFormat returns false, error -1 is set and neither variable is
				// written.
				if (!controlList.typeNineControls[i].getCellFormat(r, colInd - 1, foreColor,
						backColor)) {
					CDadosCarregados.setError(getItemStyle(dw), -1, "Error retrieving color!", "1.1377", dw.code);
					return;
				}

				// An empty variable name skips that write, so either color can be fetched on its
				// own.
				if (!foreStr.equals(""))
					setFieldValue(foreStr, Utilities.colorToString(foreColor.value), true, true, getItemData(dw));
				if (!backStr.equals(""))
					setFieldValue(backStr, Utilities.colorToString(backColor.value), true, true, getItemData(dw));

				break;
			}
		}

		CDadosCarregados.clearError(getItemStyle(dw));
	}

	void setListValues(ActionParams dw) {
		int controlId, i, r;

		String itemValue;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utilities.toInt(Utilities.concat("CTRL(", tz.nextToken(), ")"));

		r = Utilities.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));
		itemValue = tz.nextToken();

		if (r < 0)
			r = 0;

		for (i = 0; i < controlList.subPageCount; ++i) {
			if (controlList.subPages[i].objectId == controlId) {
				// This follows the same row rule as applyRowValues, applied to a sub-page list: 0
				// or a negative targets rowCount, otherwise the value is 1-based.
				if (r == 0) {
					r = controlList.subPages[i].rowCount();

				} else {
					--r;
				}
				Tokenizer tz2 = new Tokenizer(itemValue, itemDelimiter);
				IntHolder choice = new IntHolder(r);
				String error = controlList.subPages[i].getRowText(r, choice);
				if (!error.equals("")) {
					Utilities.showMessage(error, this);
					return;
				}

				while (tz2.hasMoreTokens()) {
					Tokenizer tz3 = new Tokenizer(tz2.nextToken(), valueDelimiter);

					int colInd = Utilities.toInt(Utilities.concat("COL_IND(", tz3.nextToken(), ")"));
					String cellValue = formatValue(tz3.nextToken(), getItemData(dw));
					controlList.subPages[i].setRowText(choice.value, colInd - 1, cellValue);
				}
				Utilities.runOnHandler(true, uiHandler, new ListRefreshTask(this, i));

				break;
			}
		}

	}

	void deleteListRow(ActionParams dw) {
		int controlId, i, r;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utilities.toInt(Utilities.concat("CTRL(", tz.nextToken(), ")"));

		r = Utilities.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));

		for (i = 0; i < controlList.subPageCount; ++i) {
			if (controlList.subPages[i].objectId == controlId) {
				// The value -1 is passed to removeRowAt unchanged and skips the row checks.
				if (r == -1)
					controlList.subPages[i].removeRowAt(-1);
				else {
					if (r == 0) {
						// Here the selection comes from currentRow, and a negative result means
						// nothing is selected.
						r = controlList.subPages[i].currentRow();

						if (r >= 0)
							r = r + 1;
						else
							r = 0;

						if (r == 0) {
							CDadosCarregados.setError(getItemStyle(dw), -1701,
									"Trying to delete selected line, but there is no selected line!",
									"1.778", dw.code);
							return;
						}
					}
					r = r - 1;

					if (r >= controlList.subPages[i].rowCount()) {
						CDadosCarregados.setError(getItemStyle(dw), -1702,
								"Trying to delete line " + Utilities.numberToString((long) (r + 1))
										+ ", but this line does not exist!", "1.779", dw.code);
						return;
					} else {
						controlList.subPages[i].removeRowAt(r);
					}
				}

				break;
			}
		}

		CDadosCarregados.clearError(getItemStyle(dw));
	}

	void refreshControl(ActionParams dw) {
		int controlId, from, to;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		controlId = Utilities.toInt(Utilities.concat("CTRL(", tz.nextToken(), ")"));

		from = Utilities.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));
		to = Utilities.toInt(formatValueCompact(tz.nextToken(), getItemData(dw)));

		// Only sdlControls are searched. An unknown id does nothing and sets no error.
		for (int i = 0; i < controlList.sdlControlCount; ++i)
			if (controlList.sdlControls[i].objectId == controlId) {
				Utilities.runOnHandler(true, uiHandler, new ControlRefreshTask(this, i, from, to));
				break;
			}
	}

	void setCurrentControl(ActionParams dw, int controlId) {
		int i;

		Tokenizer tz = new Tokenizer(getItemText(dw), fieldDelimiter);

		String destVar = tz.nextToken();
		String value = tz.nextToken();

		// CURRENTCTRL refers to the control passed in as controlId.
		if (destVar.equalsIgnoreCase("CURRENTCTRL")) {
			destVar = "CTRL(" + Utilities.numberToString((long) controlId) + ")";
		} else if (Utilities.left(destVar, 8).equalsIgnoreCase("DYN_CTRL")) {
			String dynCtrl = formatValue(Utilities.mid(destVar, 9, destVar.length() - 10), getItemData(dw));
			i = controlList.indexOfControl(dynCtrl);
			if (i >= 0)
				destVar = "CTRL(" + Utilities.numberToString(i) + ")";
			else {
				CDadosCarregados.setError(getItemStyle(dw), -17, "Control \"" + dynCtrl + "\"not found!",
						"1.1885", dw.code);
				return;
			}
		}

		controlId = Utilities.toInt(Utilities.concat("CTRL(", destVar, ")"));

		boolean found = false;

		int controlCount = controlList.controlCount;
		ControlBase[] controls = controlList.controls;

		for (i = 0; i < controlCount; ++i) {
			if (controls[i].objectId == controlId) {
				found = true;
				break;
			}
		}
		if (found == false) {
			CDadosCarregados.setError(getItemStyle(dw), -17, "Control \"" + destVar + "\"not found!",
					"1.1446", dw.code);
			return;
		}

		// Here i still indexes the control the loop stopped on. Its tooltip is copied into the
		// variable named by the second argument.
		setFieldValue(value, controls[i].tooltip, true, true, getItemData(dw));

		CDadosCarregados.clearError(getItemStyle(dw));
	}

	/**
	 * Arguments are split by fieldDelimiter and list arguments by itemDelimiter. Within each list
	 * entry, valueDelimiter separates the column from the value.
	 */
	static final String fieldDelimiter = CDadosCarregados.fieldSeparator,
			itemDelimiter = CDadosCarregados.itemSeparator, valueDelimiter = CDadosCarregados.valueSeparator;

}
