/*
 * Drives a dropdown field on a form page. readRecord stores where the options come from, and
 * buildOptions fills the parallel labels and values arrays. The options come from the page's own
 * answer rows, an external table or query, or a copy of the matching field on the parent page;
 * buildOptions then posts a task to dialog.uiHandler that rebuilds the adapter. attachView creates
 * or reuses the spinner, applies colour, size and position, and restores the value that detachView
 * saved in suffix. nullSelected marks the empty state, in which the adapter shows an extra blank
 * row at position optionCount. pendingChanges counts selections made by code, so
 * ItemSelectListener consumes them instead of firing the X6 event.
 */
package com.milerel.kclientlibv40;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.View;
import android.widget.AbsoluteLayout;

import java.util.concurrent.atomic.AtomicInteger;

import garleno.doo.QSystem_demo.R;

public class DropdownOptionsField extends ControlBase
{
	/**
	 * Set by update() and read by OptionAdapter when it draws each row.
	 */
	Typeface typeface;
	int typeStyle;
	int fontSize;
	/**
	 * Number of real options; the blank row, when shown, sits at this position, one past the last
	 * option.
	 */
	int optionCount = 0;
	String[] values = null;
	String[] labels = null;
	/**
	 * 2 reads the local answer rows before the external rows, 3 reads them after; buildOptions
	 * reads local rows only for these two values.
	 */
	int sourceType = 0;
	/**
	 * 2 builds a select on tableName, 3 runs the query built from sourceName; any other value
	 * reads no external rows.
	 */
	int tableMode = 0;
	String primaryOwner = "";
	String schemaPrefix = "";
	String valueColumn = "";
	String labelColumn = "";
	String sqlVersion = "";
	String filterSql = "";
	String sortSql = "";
	String tableName = "";
	String sourceName = "";
	/**
	 * Incremented by buildOptions and by SelectIndexTask when code changes the selection; each
	 * selection event decrements it instead of firing X6 while it is above zero.
	 */
	AtomicInteger pendingChanges = new AtomicInteger(0);
	boolean nullSelected = false;
	/**
	 * These three flags start true and are overwritten by setFormat from the X2, X3 and X6 tokens.
	 */
	boolean focusGainEnabled = true;
	boolean focusLossEnabled = true;
	boolean selectEnabled = true;
	
	public DropdownSpinner spinner = null;
	OptionAdapter adapter = null;
	
	StateListDrawable dropdownBackground = null;
	
	public DropdownOptionsField()
	{
		rowIndex = 6;
		mode = 0;
		// One set of design bounds per orientation, indexed by dialog.orientation (0 or 1).
		views = new LayoutBounds[2];
		views[0] = new LayoutBounds();
		views[1] = new LayoutBounds();
		caption = "";
	}
	
	/**
	 * Reads the option source: query kind 2 reads tableName with the value and label columns,
	 * kind 3 runs sourceName on the database named by schemaPrefix and
	 * primaryOwner.
	 */
	@Override
	void readRecord(DbCursor record)
	{
		sourceType = Utils.toInt(record.getString(COL_OPT));
		tableMode = Utils.toInt(record.getString(COL_TPC));
		tableName = record.getString(COL_CTB);
		primaryOwner = record.getString(COL_CTB);
		schemaPrefix = record.getString(COL_DBP);
		// The query's first column is the one shown (labels[]), the optional second one the value
		// (values[]): the label column and the value column, as for the radio group and the list.
		labelColumn = record.getString(COL_CCL);
		valueColumn = record.getString(COL_LEP);
		sourceName = record.getString(COL_SLT);
		filterSql = record.getString(COL_FLT);
		sortSql = record.getString(COL_ORB);
		sqlVersion = record.getString(COL_DET);
		// The starting size is the one for orientation 0.
		fontSize = offset[0];
	}
	

	@Override
	public boolean attachView(AbsoluteLayout pageView, int index, Context ctx, View v)
	{
		if (v == null)
		{
			spinner = new DropdownSpinner(dialog, ctx);
			
			// The state list is built once per field and reused on later attach calls.
			if (dropdownBackground == null)
			{
				// A StateListDrawable uses the first entry whose states match, so the order
				// matters: pressed before selected, focused-and-disabled before plain disabled,
				// and the wildcard last as the fallback.
				dropdownBackground = new StateListDrawable();
				
				Resources res = spinner.getResources();
				
				Bitmap bgColored = BitmapFactory.decodeResource(res, R.drawable.my_btn_dropdown_pressed);
				dropdownBackground.addState(new int[]{android.R.attr.state_pressed}, new NinePatchDrawable(res, new NinePatch(bgColored, bgColored.getNinePatchChunk(), null)));
				
				bgColored = BitmapFactory.decodeResource(res, R.drawable.my_btn_dropdown_selected);
				dropdownBackground.addState(new int[]{android.R.attr.state_selected}, new NinePatchDrawable(res, new NinePatch(bgColored, bgColored.getNinePatchChunk(), null)));
				
				bgColored = BitmapFactory.decodeResource(res, R.drawable.my_btn_dropdown_disabled_focused);
				dropdownBackground.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_enabled}, new NinePatchDrawable(res, new NinePatch(bgColored, bgColored.getNinePatchChunk(), null)));
				
				bgColored = BitmapFactory.decodeResource(res, R.drawable.my_btn_dropdown_disabled);
				dropdownBackground.addState(new int[]{-android.R.attr.state_enabled}, new NinePatchDrawable(res, new NinePatch(bgColored, bgColored.getNinePatchChunk(), null)));
				
				bgColored = BitmapFactory.decodeResource(res, R.drawable.my_btn_dropdown_normal);
				dropdownBackground.addState(StateSet.WILD_CARD, new NinePatchDrawable(res, new NinePatch(bgColored, bgColored.getNinePatchChunk(), null)));
			}
			spinner.setBackgroundDrawable(dropdownBackground);
			spinner.setPadding(5, 0, 33, 0);  // Cria margens direita (para drawable) e esquerda (original)
		}
		else
		{
			// This branch sets no listeners and no id; those are set only for a newly created
			// spinner further down.
			spinner = (DropdownSpinner)v;
		}
		
		spinner.setFocusable(true);
		spinner.setFocusableInTouchMode(true);
		// In the new-view branch the background is already set, so the colour filter applied by
		// setBackColor has a drawable to tint.
		setEnabled2(enabled);
		setTextColor(foreColor);
		setBackColor(backColor);
		setFontSize2(fontSize);
		setEditable(active);
		update();
		setSizeMode(widthMode);
		// The adapter is null until an adapter task posted by buildOptions or refreshLoop has run.
		if (adapter != null)
		{
			spinner.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
		// Restores the text that detachView saved into suffix. This runs after the adapter is
		// attached, and the match is by value.
		setValue(suffix);
		
		if (v == null)
		{
			// The id must be set before addView, and it needs the spinner created above.
			setViewId(index);
			
			// Design bounds for the current orientation are scaled with plane 1 for x and width
			// and plane 2 for y and height.
			pageView.addView(getView(), index, new AbsoluteLayout.LayoutParams(
					dialog.scalePixelsForPlane(views[dialog.orientation].getWidth(), 1),
					dialog.scalePixelsForPlane(views[dialog.orientation].getHeight(), 2),
					dialog.scalePixelsForPlane(views[dialog.orientation].getX(), 1),
					dialog.scalePixelsForPlane(views[dialog.orientation].getY(), 2)));
			
			spinner.setOnTouchListener(new TouchClickListener(this));
			
			// The focus listener is attached only if X2 or X3 was enabled when the view was
			// created.
			if (focusGainEnabled || focusLossEnabled)
				spinner.setOnFocusChangeListener(new FocusNotifyListener(this));
			
			spinner.setOnItemSelectedListener(new ItemSelectListener(this));
		}
		else
		{
			// A reused view keeps its layout params object, which is updated in place for the
			// current orientation.
			AbsoluteLayout.LayoutParams layoutParam = (AbsoluteLayout.LayoutParams)spinner.getLayoutParams();
			layoutParam.x = dialog.scalePixelsForPlane(views[dialog.orientation].getX(), 1);
			layoutParam.y = dialog.scalePixelsForPlane(views[dialog.orientation].getY(), 2);
			layoutParam.width = dialog.scalePixelsForPlane(views[dialog.orientation].getWidth(), 1);
			layoutParam.height = dialog.scalePixelsForPlane(views[dialog.orientation].getHeight(), 2);
			spinner.setLayoutParams(layoutParam);
		}
		
		return true;
	}
	
	
	@Override
	public boolean detachView()
	{
		// Saves the stored value, not the label. For a kind 2 field with the blank row selected,
		// this is "0", which attachView then matches against values.
		suffix = getText2();
		spinner = null;
		
		return true;
	}
	
	public void setFontSize2(int newSize)
	{
		fontSize = newSize;
	}
	
	@Override
	public void setFormat(String newFormat)
	{
		// Every flag is cleared first, so a format without any token disables all three events.
		// For example, a format holding only "X6" enables the selection event alone.
		focusGainEnabled = false;
		focusLossEnabled = false;
		selectEnabled = false;
		
		// Tokens are split on CDadosCarregados.separator and compared without regard to case.
		Tokenizer tokens = new Tokenizer(newFormat, CDadosCarregados.separator);
		while (tokens.hasMoreTokens())
		{
			String token = tokens.nextToken();
			if (token.equalsIgnoreCase("X2"))
				focusGainEnabled = true;
			else if (token.equalsIgnoreCase("X3"))
				focusLossEnabled = true;
			else if (token.equalsIgnoreCase("X6"))
				selectEnabled = true;
		}
	}
	
	@Override
	public void setEditable(boolean newEnabled)
	{
		if (spinner != null)
			spinner.setEnabled(newEnabled);
		
		active = newEnabled;
	}
	
	@Override
	public void setSizeMode(ControlStyle newSizeMode)
	{
		widthMode = newSizeMode;
	}
	
	@Override
	public void setTextColor(String newColor)
	{
		foreColor = newColor;
		// Redraws the rows so that OptionAdapter reads the new foreColor.
		if (spinner != null && adapter != null)
			adapter.notifyDataSetChanged();
	}
	
	@Override
	public void setBackColor(String newColor)
	{
		backColor = newColor;
		int color = Utils.toInt(newColor);
		
		// A negative colour value means no colour; any other is multiplied over the background
		// drawable.
		if (color >= 0 && spinner != null)
			spinner.getBackground().setColorFilter(Utils.parseColor(newColor), PorterDuff.Mode.MULTIPLY);
	}
	
	@Override
	public void update()
	{
		// Maps the gravity code to a style: 1 and 5 give bold, 3 and 7 give italic, and 4 and 6
		// give both. For example, gravity 4 gives BOLD | ITALIC.
		typeStyle = 0;
		if (gravity == 1 || gravity == 4 || gravity == 5 || gravity == 6)
			typeStyle = typeStyle | Typeface.BOLD;
		if (gravity == 3 || gravity == 4 || gravity == 6 || gravity == 7)
			typeStyle = typeStyle | Typeface.ITALIC;
		
		typeface = Utils.getTypeface(text, gravity);
	}
	
	void refreshLoop()
	{
		// Installs the one-empty-string adapter. With optionCount 0 it shows one blank row if
		// nullSelected, else no rows.
		Utils.runOnHandler(true, dialog.uiHandler, new LoadAdapterTask(this));
	}
	
	/**
	 * Returns true only when a field with the same objectId is found on the parent page; its
	 * options are then copied and the adapter refresh is posted.
	 */
	boolean copyOptionsFromParent()
	{
		boolean optionsExist = false;
		
		if (owner.parentPage != null)
		{
			int parentIdx = owner.parentPage.getSelectedIndex();
			// With a selected index of 0 or less, nothing is copied and false is returned; a
			// positive index is 1-based, hence getItem(parentIdx - 1).
			if (parentIdx <= 0) return optionsExist;
			
			PageControlsLoader parentPage = owner.parentPage.getItem(parentIdx - 1);  // Localiza Página pai
			
			if (parentPage != null)
			{
				DropdownOptionsField[] fieldList = parentPage.typeSixControls;
				int fieldCount = parentPage.typeSixCount;
				
				for (int i = 0; i < fieldCount; i++)
				{
					if (fieldList[i].objectId == objectId)
					{
						optionCount = fieldList[i].optionCount;
						
						// The arrays are replaced, and they stay null when the parent field has no
						// options.
						values = null;
						labels = null;
						if (optionCount > 0)
						{
							values = new String[optionCount];
							labels = new String[optionCount];
						}
						
						for (int v = 0; v < optionCount; v++)
						{
							labels[v] = fieldList[i].labels[v];
							values[v] = fieldList[i].values[v];
						}
						
						// A field with no options gets the blank adapter; otherwise
						// RefreshAdapterTask installs the copied labels and selects the blank row.
						if (optionCount == 0)
						{
							refreshLoop();  // Se campo não tiver opções atualiza visual
						}
						else
						{
							Utils.runOnHandler(true, dialog.uiHandler, new RefreshAdapterTask(this));
						}
						
						return true;
					}
				}
			}
		}
		
		return optionsExist;
	}
	
	/**
	 * Returns "" on success or an error message. Each error path first posts the blank adapter
	 * through refreshLoop.
	 */
	String buildOptions()
	{
		// Counted before any adapter task is posted, so ItemSelectListener consumes one selection
		// event instead of firing X6.
		pendingChanges.incrementAndGet();
		optionCount = 0;
		// A hidden field first tries to copy from the parent page and reads the database only when
		// no matching field is found there.
		if (hidden && copyOptionsFromParent())
		{
			// As opções foram copiadas da página pai
		}
		else
		{
			DbCursor possibleAnswers = new DbCursor(CDadosCarregados.projectDb);
			DbConnection source = new DbConnection();
			SqlExpressionBuilder sqlBuilder = new SqlExpressionBuilder(dialog);
			
			if (sourceType == 2 || sourceType == 3)  // As opções podem vir da própria aplicação
			{
				// Local answers for this page and object: PGRRSP is the value and PGRSCR is the
				// label, in PGRPOS order.
				if (!possibleAnswers.execute("Select PGRRSP, PGRSCR, PGRPOS From " + dialog.tablePrefix + "MFPGR Where PGRIDJ = " + dialog.pageId + " And PGRIDC = " + Utils.formatNumber(objectId) + " Order By PGRPOS"))
				{
					possibleAnswers.close();
					refreshLoop();
					return "Error reading possible answers from the Data Base!\r\n" + possibleAnswers.lastError;
				}
				else
					optionCount = possibleAnswers.getRowCount();
			}
			
			if (tableMode == 2 || tableMode == 3)
			{
				// Abre a tabela de origem:
				if ((tableMode == 2 && !source.loadOdbcConfig(dialog.tablePrefix, "", tableName, true)) || (tableMode == 3 && !source.loadOdbcConfig(schemaPrefix, primaryOwner, "", true)))
				{
					possibleAnswers.close();
					refreshLoop();
					return "Error reading the tables from the Data Base!\r\n" + source.errorMessage;
				}
				
				// Prepara a query SQL:
				String nativeSQL = "";
				// With no value column, only the label column is selected and it also serves as
				// the value.
				int useAliasColumns = 1;
				if (tableMode == 2)
				{
					if (valueColumn.equals(""))
						useAliasColumns = 0;
					else
						useAliasColumns = 1;
					
					// useAltQuery wraps names in double quotes. For example, label NAME, value ID
					// and table T give Select "NAME", "ID" From <schemaPrefix>"T".
					if (source.useAltQuery)
					{
						if (useAliasColumns == 1)
							nativeSQL = "Select \"" + labelColumn + "\", \"" + valueColumn + "\"";
						else
							nativeSQL = "Select \"" + labelColumn + "\"";
					}
					else
					{
						if (useAliasColumns == 1)
							nativeSQL = "Select " + labelColumn + ", " + valueColumn;
						else
							nativeSQL = "Select " + labelColumn;
					}
					
					// FROM + WHERE + ORDER BY:
					if (source.useAltQuery)
						nativeSQL += " From " + source.schemaPrefix + "\"" + tableName + "\"";
					else
						nativeSQL += " From " + source.schemaPrefix + tableName;
					
					// Inclui (nolock) quando a conexão pede:
					if (source.noLogin) nativeSQL += " (nolock)";
					
					// Constrói o WHERE da query lendo o construtor SQL:
					StringHolder sqlHolder = new StringHolder("");
					
					// In this format both fragments are built against the same holder, which
					// starts as the select text, sort first and then filter. The holder's final
					// text becomes the query base.
					if (sqlVersion.equals("2.4"))
					{
						sqlHolder.value = nativeSQL;
						String order = sqlBuilder.build(sortSql, sqlHolder, source.useAltQuery, source.noLogin, source.schemaPrefix, null);
						String where = sqlBuilder.build(filterSql, sqlHolder, source.useAltQuery, source.noLogin, source.schemaPrefix, null);
						
						nativeSQL = sqlHolder.value;
						
						if (!where.equals(""))
						{
							where = where.trim();
							// A filter that already starts with ORDER BY or GROUP BY (one or two
							// spaces) is appended as is; any other filter gets " Where ". For
							// example, "A = 1" becomes " Where A = 1".
							if (Utils.left(where, 8).equalsIgnoreCase("ORDER BY") || Utils.left(where, 8).equalsIgnoreCase("GROUP BY") || Utils.left(where, 9).equalsIgnoreCase("ORDER  BY") || Utils.left(where, 9).equalsIgnoreCase("GROUP  BY"))
								nativeSQL += " " + where;
							else
								nativeSQL += " Where " + where;
						}
						
						if (!order.equals(""))
							nativeSQL += " Order By " + order.trim();
					}
					else
					{
						// In other formats the filter is built only when it is not empty, and the
						// sort is built without a holder.
						if (!filterSql.equals(""))
						{
							sqlHolder.value = nativeSQL;
							String where = sqlBuilder.build(filterSql, null, 1, 1, sqlHolder, source.useAltQuery, source.noLogin, source.schemaPrefix, null, 0, null, 0);
							nativeSQL = sqlHolder.value;
							if (!where.equals(""))
							{
								nativeSQL += " Where " + where;
							}
						}
						
						if (!sortSql.equals(""))
						{
							String order = sqlBuilder.build(sortSql, null, 1, 1, null, true, false, "", null, 0, null, 0);
							if (!order.equals(""))
								nativeSQL += " Order By " + order;
						}
					}
				}
				else
				{
					// For mode 3 the whole query comes from sourceName. useAliasColumns stays 1,
					// so two columns are read.
					nativeSQL = sqlBuilder.build(sourceName, null, 1, 1, null, true, false, "", null, 0, null, 0);
				}
				
				// Executa a query SQL:
				if (!source.execute(nativeSQL))
				{
					possibleAnswers.close();
					source.disconnect();
					refreshLoop();
					return "Error filling a combo box!\r\n" + source.errorMessage;
				}
				else
					optionCount += source.getRowCount();
				
				// Lê o array de opções:
				if (optionCount > 0)
				{
					// With zero rows the old arrays are kept, but optionCount 0 hides them
					// everywhere they are read.
					values = new String[optionCount];
					labels = new String[optionCount];
				}
				
				int k = 0;
				IntHolder _ptr = new IntHolder(0);
				
				// With sourceType 2 the local rows fill slots 0 onwards and k continues after
				// them.
				if (sourceType == 2)  // Se lista começando pelas opções locais:
				{
					loadRows(possibleAnswers, _ptr);
					k = _ptr.value;
				}
				
				source.moveFirst();
				while (!source.isEof())
				{
					// Column 0 is the label; without a value column it is also the value.
					labels[k] = source.getColumn(0);
					if (useAliasColumns == 1)
						values[k] = source.getColumn(1);
					else
						values[k] = source.getColumn(0);
					
					k++;
					source.moveNext();
				}
				
				// With sourceType 3 the local rows follow the external ones. For example, 5 table
				// rows fill slots 0 to 4 and 2 local rows fill 5 and 6.
				if (sourceType == 3)  // Se lista terminando com as opções locais
				{
					_ptr.value = k;
					loadRows(possibleAnswers, _ptr);
					k = _ptr.value;
				}
				
				source.disconnect();
			}
			else if (sourceType == 2 || sourceType == 3)
			{
				// Só as opções locais:
				if (optionCount > 0)
				{
					values = new String[optionCount];
					labels = new String[optionCount];
				}
				
				IntHolder _ptr = new IntHolder(0);
				loadRows(possibleAnswers, _ptr);
			}
			
			// ReloadAdapterTask installs the new labels and selects the blank row.
			if (optionCount > 0)
				Utils.runOnHandler(true, dialog.uiHandler, new ReloadAdapterTask(this));
			else
				refreshLoop();
			
			possibleAnswers.close();
		}
		
		return "";
	}
	
	/**
	 * Column 1 (PGRSCR) becomes the label and column 0 (PGRRSP) the value. Writes from _ptr.value
	 * on and leaves _ptr just past the last row, so the caller must size the arrays for every row.
	 */
	void loadRows(DbCursor possibleAnswers, IntHolder _ptr)
	{
		possibleAnswers.moveFirst();
		
		while (!possibleAnswers.isEof())
		{
			labels[_ptr.value] = possibleAnswers.getString(1);
			values[_ptr.value] = possibleAnswers.getString(0);
			
			_ptr.value++;
			possibleAnswers.moveNext();
		}
	}
	
	@Override
	public void setTag(String newTag)
	{
		// The tag is kept in prefix, which getValue returns when there is no spinner.
		prefix = newTag;
	}
	
	@Override
	public String getValue()
	{
		// Returns the label of the selection, not its value, and caches it in prefix.
		if (spinner != null)
		{
			IntHolder idx = new IntHolder(0);
			idx.value = getSelectedIndex();
			
			if (idx.value < 0 || nullSelected)
			{
				prefix = "";
				return prefix;
			}
			else
			{
				if (optionCount == 0 || labels == null)
					prefix = "";
				else
					prefix = labels[idx.value];
			}
		}
		
		return prefix;
	}
	
	@Override
	public void setValue(String newText)
	{
		// Matches by value. With no match, or no options, the blank row is selected.
		for (int i = 0; i < optionCount; i++)
		{
			if (values[i].equals(newText))
			{
				selectIndex(i);
				return;
			}
		}
		
		selectIndex(-1);
	}
	
	public void selectByPosition(int position)
	{
		// Positions are 1-based, and 0 selects the blank row. For example, position 3 selects
		// index 2; positions above optionCount or below 0 are ignored.
		if (position <= optionCount && position >= 0)
			selectIndex(position - 1);
	}
	
	@Override
	public String getText2()
	{
		IntHolder index = new IntHolder(-1);
		String resultText = "";
		
		// The index is read on the UI handler. When nullSelected is set, it stays at -1.
		if (!nullSelected)
			Utils.runOnHandler(true, dialog.uiHandler, new SafeIndexReader(this, index));
		
		if (index.value == -1 || nullSelected)
		{
			if (kind == 2)  // Tipo "number":
				resultText = "0";
			else
				resultText = "";
		}
		else
		{
			// Returns the value, while getValue returns the label for the same index.
			if (optionCount == 0 || values == null)
				resultText = "";
			else
				resultText = values[index.value];
		}
		
		return resultText;
	}
	
	void refreshLinks(boolean forceChange)
	{
		String newValue = "";
		
		// A minimum from 0 to 999 names a global variable that receives the stored value; a
		// maximum from 0 to 99 names one local to the dialog.
		if (minimum >= 0 && minimum < 1000)  // Identifica referência global:
		{
			newValue = getText2();
			CDadosCarregados.setVariable(null, null, minimum, newValue, true, (kind != 2), dialog.tablePrefix);
		}
		
		if (maximum >= 0 && maximum < 100)  // Identifica referência local:
		{
			newValue = getText2();
			CDadosCarregados.setVariable(dialog, null, maximum, newValue, true, (kind != 2), dialog.tablePrefix);
		}
	}
	
	int getSelectedIndex()
	{
		int currentValue = -1;
		
		// Returns -1 when the field is empty or there is no spinner.
		if (!nullSelected)
		{
			IntHolder index = new IntHolder(-1);
			if (spinner != null)
				Utils.runOnHandler(true, dialog.uiHandler, new IndexReader(this, index));
			
			currentValue = index.value;
		}
		
		return currentValue;
	}
	
	private void selectIndex(int index)
	{
		// An index of -1 selects the blank row at optionCount.
		Utils.runOnHandler(true, dialog.uiHandler, new SelectIndexTask(this, index));
	}
	
	@Override
	public void setVisible(boolean value)
	{
		// INVISIBLE keeps the view's space in the layout.
		if (spinner != null)
			spinner.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
		
		owner.onPageLoaded();
	}
	
	@Override
	public View getView()
	{
		return spinner;
	}
	
	@Override
	public void reset()
	{
		if (spinner != null)
		{
			// Recomputes the typeface, then rebuilds the layout params from the current
			// orientation's bounds.
			update();
			
			int orientation = dialog.orientation;
			spinner.setLayoutParams(new AbsoluteLayout.LayoutParams(
					dialog.scalePixelsForPlane(views[orientation].getWidth(), 1),
					dialog.scalePixelsForPlane(views[orientation].getHeight(), 2),
					dialog.scalePixelsForPlane(views[orientation].getX(), 1),
					dialog.scalePixelsForPlane(views[orientation].getY(), 2)));
		}
	}
	
	@Override
	public void setDesignX(int newValue)
	{
		// In orientation 1 with rotationMode 2, the design value is scaled before it is stored.
		// The setters below follow the same pattern, each updating only its own field of the
		// layout params.
		if (dialog.orientation == 1 && CDadosCarregados.rotationMode == 2)
			newValue = dialog.scaleWidthValue(newValue);
		
		views[dialog.orientation].setX(newValue);
		
		if (spinner != null)
		{
			AbsoluteLayout.LayoutParams layoutParam = (AbsoluteLayout.LayoutParams)spinner.getLayoutParams();
			layoutParam.x = dialog.scalePixelsForPlane(newValue, 1);
			spinner.setLayoutParams(layoutParam);
		}
	}
	
	@Override
	public void setDesignY(int newValue)
	{
		if (dialog.orientation == 1 && CDadosCarregados.rotationMode == 2)
			newValue = dialog.scaleHeightValue(newValue);
		
		views[dialog.orientation].setY(newValue);
		
		if (spinner != null)
		{
			AbsoluteLayout.LayoutParams layoutParam = (AbsoluteLayout.LayoutParams)spinner.getLayoutParams();
			layoutParam.y = dialog.scalePixelsForPlane(newValue, 2);
			spinner.setLayoutParams(layoutParam);
		}
	}
	
	@Override
	public void setDesignWidth(int newValue)
	{
		if (dialog.orientation == 1 && CDadosCarregados.rotationMode == 2)
			newValue = dialog.scaleWidthValue(newValue);
		
		views[dialog.orientation].setWidth(newValue);
		
		if (spinner != null)
		{
			AbsoluteLayout.LayoutParams layoutParam = (AbsoluteLayout.LayoutParams)spinner.getLayoutParams();
			layoutParam.width = dialog.scalePixelsForPlane(newValue, 1);
			spinner.setLayoutParams(layoutParam);
		}
	}
	
	@Override
	public void setDesignHeight(int newValue)
	{
		if (dialog.orientation == 1 && CDadosCarregados.rotationMode == 2)
			newValue = dialog.scaleHeightValue(newValue);
		
		views[dialog.orientation].setHeight(newValue);
		
		if (spinner != null)
		{
			AbsoluteLayout.LayoutParams layoutParam = (AbsoluteLayout.LayoutParams)spinner.getLayoutParams();
			layoutParam.height = dialog.scalePixelsForPlane(newValue, 2);
			spinner.setLayoutParams(layoutParam);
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
		// Reports the number of real options, not counting the blank row.
		return optionCount;
	}
	
	public void setViewId(int id)
	{
		// Keeps the id in selectedIndex as well; the spinner must already exist.
		selectedIndex = id;
		spinner.setId(id);
	}
}
