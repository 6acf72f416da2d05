/*
 * Builds a page's controls from the MFPGD rows of the project database, then serves lookups and
 * property changes on them. loadPage runs checkPageControls' two queries: a per-type count sizes
 * one array per type and the shared controls array, then each full row, in PGDFOR order, creates a
 * control, loads it with ControlBase.loadFromRecord and files it in both arrays. The find, get and
 * set methods search this page first, then the selected page of each ListControl sub-page,
 * recursively. attachToLayout and detachFromLayout bind the loaded controls to a layout's children
 * and release them, so loadPage must run first.
 */
package com.milerel.kclientlibv40;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AbsoluteLayout;

public class PageControlsLoader {

	/**
	 * Every loaded control in PGDFOR order; only the first controlCount entries are valid, and
	 * each control also sits in its per-type array.
	 */
	ControlBase[] controls;

	/**
	 * Number of controls of types 2, 3, 4, 6, 8, 9 and 14, the only ones whose views go into
	 * controlViews and focusViews.
	 */
	int totalViewCount;
	View[] controlViews;

	/** The views of the page's controls that can take the focus, in the page's order. */
	int focusCount;
	View[] focusViews;

	int controlCount;

	boolean loaded;

	boolean editMode;
	AbsoluteLayout layout;
	CMyFormDlg dialog;
	ListControl parentPage;
	/**
	 * Running number handed to each control at load time; loadPage does not reset it.
	 */
	int nextControlIndex;

	/* Count and array for each control type; the type number is the PGDTIP value
	 * read in loadPage.
	 * */

	int typeOneCount = 0;
	EditControl[] typeOneControls;

	int typeTwoCount = 0;
	FormControl[] typeTwoControls;

	int typeFiveCount = 0;
	ButtonControl[] typeFiveControls;

	int typeSixCount = 0;
	DropdownOptionsField[] typeSixControls;

	int typeEightCount = 0;
	ChoiceFieldControl[] typeEightControls;

	int typeFourCount = 0;
	RadioGroupQuestion[] typeFourControls;

	int typeThreeCount = 0;
	ToggleWidget[] typeThreeControls;

	int typeElevenCount = 0;
	ReportForm[] typeElevenControls;

	int typeNineCount = 0;
	ListTableControl[] typeNineControls;

	int typeSevenCount = 0;
	ControlView[] typeSevenControls;

	int typeTenCount = 0;
	ControlTypeTen[] typeTenControls;

	int typeTwelveCount = 0;
	GraphElement[] typeTwelveControls;

	int subPageCount = 0;
	/**
	 * The lookup methods recurse into the page each of these returns from getSelectedItem.
	 */
	ListControl[] subPages;

	int typeFourteenCount = 0;
	HtmlViewer[] typeFourteenControls;

	public PageControlsLoader(){
		controlCount = 0;
		totalViewCount = 0;

		loaded = false;

		editMode = false;
		layout = null;
		dialog = null;
		parentPage = null;
		nextControlIndex = 0;
	}

	/**
	 * Executes both cursors for the rows of dialog.pageId whose PGDPID equals parentControlId:
	 * controlsQuery gets one (PGDTIP, count) row per type, controlQuery gets every column in
	 * PGDFOR order. Returns an empty string on success, or the error text with the failing
	 * cursor's lastError; the second query is not run if the first fails.
	 */
	static String checkPageControls( CMyFormDlg dialog, int parentControlId,
			DbCursor controlsQuery, DbCursor controlQuery ){
		String error = "";

		if( !controlsQuery.execute( ("Select PGDTIP, Count(*) From " + dialog.tablePrefix + "MFPGD" +
							" Where PGDIDJ = " + dialog.pageId +
									" And PGDPID=" + Utils.formatNumber( parentControlId ) +
							" Group By PGDTIP") ) )
			return ( "Error reading the controls of the page!\r\n" + controlsQuery.lastError );
		else if( !controlQuery.execute( "Select PGDIDC, PGDTIP, PGDXPS, PGDYPS, PGDWDT, " +
				"PGDHGT, PGDHDD, PGDEDT, PGDIM1, PGDFNT, PGDFNS, PGDFNC, PGDFNP, PGDJTF, " +
				"PGDFCR, PGDBCR, PGDSTP, PGDMSK, PGDDFV, PGDMNL, PGDMXL, PGDMNV, PGDMXV, " +
				"PGDLHG, PGDIPT, PGDMND, PGDFOR, PGDTXT, PGDDSC, PGDFCE, PGDSVR, PGDSID, " +
				"PGDSFD, PGDDFD, PGDTID, PGDTFD, PGDPTH, PGDPLN, PGDNOM, PGDSHD, PGDDEC, " +
				"PGDSLV, PGDEVN, PGDTOS, PGDSQA, PGDOPT, PGDCTB, PGDCCL, PGDORB, PGDFLT, " +
				"PGDLEP, PGDIDP, PGDBDR, PGDBDE, PGDTPM, PGDIM2, PGDTPC, PGDLNS, PGDIMX, " +
				"PGDIMY, PGDXP2, PGDYP2, PGDWD2, PGDHG2, PGDANE, PGDATF, PGDMKV, PGDFVR, " +
				"PGDSGL, PGDADS, PGDRHT, PGDTPB, PGDORC, PGDERC, PGDSRB, PGDSLT, PGDDET, " +
				"PGDLCR, PGDSTC, PGDELH, PGDIMW, PGDIMH, PGDITX, PGDITY, PGDITW, PGDITH, " +
				"PGDRDC, PGDCRP, PGDCRL, PGDPID, PGDLOP, PGDLOL, PGDCWP, PGDCWL, PGDCHP, " +
				"PGDCHL, PGDSFS, PGDDBP, PGDTX1, PGDTX0, PGDBDC, PGDBSH, PGDNCP, PGDNCL, " +
				"PGDHTX, PGDFS2, PGDWRP, PGDSFC, PGDSFP, PGDSBC From " + dialog.tablePrefix + "MFPGD" +
				" Where PGDIDJ = " + dialog.pageId + " And PGDPID=" + Utils.formatNumber( parentControlId ) +
				" Order By PGDFOR Asc" ) )
			return ( "Error reading the controls of the page!\r\n" + controlQuery.lastError );
		else return error;
	}

	/**
	 * Loads the controls whose PGDPID is pageId; the PGDIDJ filter comes from dialog.pageId. Null
	 * cursors are opened here and both queries are then run through checkPageControls; when the
	 * caller passes both cursors, neither is executed here, so they must already hold the results
	 * of those two queries. Returns an empty string on success or the query error text.
	 */
	String loadPage( CMyFormDlg dialog, int pageId, boolean editModeObj,
			DbCursor controlsQuery, DbCursor controlQuery ){
		// Only edit mode creates a layout here; otherwise layout keeps its current value, null on
		// a new loader.
		if( editModeObj )
			layout = new TouchInterceptLayout( this, dialog );
		this.dialog = dialog;
		this.editMode = editModeObj;
		// statements created here are closed here
		boolean ownsControlsQuery = ( controlsQuery == null );
		boolean ownsControlQuery = ( controlQuery == null );
		if( ownsControlsQuery )
			controlsQuery = new DbCursor( CDadosCarregados.projectDb );
		if( ownsControlQuery )
			controlQuery = new DbCursor( CDadosCarregados.projectDb );

		// On error only the cursors opened here are closed; caller-supplied cursors stay open.
		if( ownsControlsQuery || ownsControlQuery ){
			String error = checkPageControls( dialog, pageId, controlsQuery, controlQuery );
			if( !error.equals( "" ) ){
				if( ownsControlsQuery )
					controlsQuery.close();
				if( ownsControlQuery )
					controlQuery.close();
				return error;
			}
		}

		int controlType, typeCount;

		//count the controls of each type
		controlsQuery.moveFirst();
		// Only types 2, 3, 4, 6, 8, 9 and 14 add to totalViewCount; this set must match the test
		// after loadFromRecord below, or controlViews overflows or keeps null slots.
		totalViewCount = 0;
		while( !controlsQuery.isEof() ){
			controlType = Utils.toInt( controlsQuery.getString( 0 ) );
			typeCount = Utils.toInt( controlsQuery.getString( 1 ) );

			switch( controlType ){
				case 1://EditControl
					typeOneControls = new EditControl[typeCount];
					typeOneCount = typeCount;
					break;
				case 2://FormControl
					typeTwoControls = new FormControl[typeCount];
					typeTwoCount = typeCount;
					totalViewCount += typeTwoCount;
					break;
				case 3://ToggleWidget
					typeThreeControls = new ToggleWidget[typeCount];
					typeThreeCount = typeCount;
					totalViewCount += typeThreeCount;
					break;
				case 4://RadioGroupQuestion
					typeFourControls = new RadioGroupQuestion[typeCount];
					typeFourCount = typeCount;
					totalViewCount += typeFourCount;
					break;
				case 5://ButtonControl
					typeFiveControls = new ButtonControl[typeCount];
					typeFiveCount = typeCount;
					break;
				case 6://DropdownOptionsField
					typeSixControls = new DropdownOptionsField[typeCount];
					typeSixCount = typeCount;
					totalViewCount += typeSixCount;
					break;
				case 7://ControlView
					typeSevenControls = new ControlView[typeCount];
					typeSevenCount = typeCount;
					break;
				case 8://ChoiceFieldControl
					typeEightControls = new ChoiceFieldControl[typeCount];
					typeEightCount = typeCount;
					totalViewCount += typeEightCount;
					break;
				case 9://ListTableControl
					typeNineControls = new ListTableControl[typeCount];
					typeNineCount = typeCount;
					totalViewCount += typeNineCount;
					break;
				case 10://ControlTypeTen
					typeTenControls = new ControlTypeTen[typeCount];
					typeTenCount = typeCount;
					break;
				case 11://ReportForm
					typeElevenControls = new ReportForm[typeCount];
					typeElevenCount = typeCount;
					break;
				case 12://GraphElement
					typeTwelveControls = new GraphElement[typeCount];
					typeTwelveCount = typeCount;
					break;
				case 13://ListControl
					subPages = new ListControl[typeCount];
					subPageCount = typeCount;
					break;
				case 14://HtmlViewer
					typeFourteenControls = new HtmlViewer[typeCount];
					typeFourteenCount = typeCount;
					totalViewCount += typeFourteenCount;
					break;
			}
			controlsQuery.moveNext();
		}

		// Counts for all types size controls; e.g. 3 rows of type 1 and 2 of type 2 give
		// controlCount 5 but totalViewCount 2, since type 1 has no view entry.
		controls = new ControlBase[(controlCount =
										(typeOneCount + typeTwoCount + typeThreeCount + typeFourCount +
												typeFiveCount + typeSixCount + typeSevenCount + typeEightCount +
												typeNineCount + typeTenCount + typeElevenCount +
												typeTwelveCount + subPageCount + typeFourteenCount))];

		// With no view-bearing type, controlViews stays unallocated (null on a new loader), while
		// focusViews is still allocated with length 0.
		if( totalViewCount > 0 )
			controlViews = new View[totalViewCount];
		for( int i = 0; i < totalViewCount; i++ )
			controlViews[i] = null;
		focusViews = new View[totalViewCount];
		focusCount = 0;

		// Reset so that it ends equal to the number of rows actually loaded below.
		controlCount = 0;
		int viewCount = 0;
		// nextIndex[t - 1] is the next free slot in type t's array; it advances after each control
		// of that type, so every per-type array fills in PGDFOR order.
		short[] nextIndex = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
		ControlTypeTen dropZoneControl = null;
		controlQuery.moveFirst();
		int n = 0;
		while( !controlQuery.isEof() ){
			controlType = Utils.toInt( controlQuery.getString( 1 ) );
			// A type outside 1..14 was skipped by the counting switch, but here it indexes outside
			// nextIndex and throws ArrayIndexOutOfBoundsException.
			short index = nextIndex[controlType - 1];
			switch( controlType ){
				case 1:
					typeOneControls[index] = new EditControl();
					controls[n] = typeOneControls[index];
					break;
				case 2:
					typeTwoControls[index] = new FormControl();
					controls[n] = typeTwoControls[index];
					break;
				case 3:
					typeThreeControls[index] = new ToggleWidget();
					controls[n] = typeThreeControls[index];
					break;
				case 4:
					typeFourControls[index] = new RadioGroupQuestion();
					controls[n] = typeFourControls[index];
					break;
				case 5:
					typeFiveControls[index] = new ButtonControl();
					controls[n] = typeFiveControls[index];
					break;
				case 6:
					typeSixControls[index] = new DropdownOptionsField();
					controls[n] = typeSixControls[index];
					break;
				case 7:
					typeSevenControls[index] = new ControlView();
					controls[n] = typeSevenControls[index];
					break;
				case 8:
					typeEightControls[index] = new ChoiceFieldControl();
					controls[n] = typeEightControls[index];
					break;
				case 9:
					typeNineControls[index] = new ListTableControl();
					controls[n] = typeNineControls[index];
					break;
				case 10:
					typeTenControls[index] = new ControlTypeTen();
					controls[n] = typeTenControls[index];
					// The most recent type-10 control becomes dropZoneControl and is passed to it
					// and to every control loaded after it; controls before the first type-10 row
					// get null.
					dropZoneControl = typeTenControls[index];
					break;
				case 11:
					typeElevenControls[index] = new ReportForm();
					controls[n] = typeElevenControls[index];
					break;
				case 12:
					typeTwelveControls[index] = new GraphElement();
					controls[n] = typeTwelveControls[index];
					break;
				case 13:
					subPages[index] = new ListControl();
					controls[n] = subPages[index];
					break;
				case 14:
					typeFourteenControls[index] = new HtmlViewer();
					controls[n] = typeFourteenControls[index];
					break;
			}

			// Because nextControlIndex is a field, each control gets a number one higher than the
			// previous, counting across every loadPage call on this loader.
			ControlBase.loadFromRecord( controls[n], controlQuery, dialog, this,
					editModeObj, layout, (nextControlIndex++), dropZoneControl );

			// Same type set as the counting loop, so viewCount ends exactly at totalViewCount.
			if( controlType == 2 || controlType == 3 || controlType == 4 || controlType == 6
					|| controlType == 8 || controlType == 9 || controlType == 14 ){
				controlViews[viewCount++] = controls[n].getView();
				focusViews[focusCount++] = controls[n].getView();
			}
			nextIndex[controlType - 1]++;
			controlCount++;
			controlQuery.moveNext();
			++n;
		}

		if( ownsControlsQuery )
			controlsQuery.close();
		if( ownsControlQuery )
			controlQuery.close();

		// In edit mode the new TouchInterceptLayout is asked to lay out and redraw.
		if( editModeObj )
			onPageLoaded();
		return "";
	}

	/**
	 * Called once the page is loaded in edit mode and whenever a control's visibility changes:
	 * the page's layout is measured and drawn again.
	 */
	@SuppressLint("NewApi")
	public void onPageLoaded(){
		// layout is null in view mode before attachToLayout and after detachFromLayout, which
		// makes this a no-op.
		if( layout != null ){
			layout.requestLayout();
			layout.invalidate();
		}
	}

	void refreshControls(){
		for( int i = 0; i < controlCount; i++ )
			controls[i].reset();
	}

	/**
	 * The id string is parsed with Utils.toInt and searched through this page and its selected
	 * sub-pages; an unknown id gives an empty string here and in getControlText, while
	 * getControlStyle returns 0.
	 */
	String getControlValue( String controlId ){
		ControlBase control = findControlById( Utils.toInt( controlId ) );
		if( control != null )
			return control.getText2();
		else return "";
	}

	String getControlText( String controlId ){
		ControlBase control = findControlById( Utils.toInt( controlId ) );
		if( control != null )
			return control.quoteValue( true );
		else return "";
	}

	int getControlStyle( String controlId ){
		ControlBase control = findControlById( Utils.toInt( controlId ) );
		if( control != null )
			return ( control.kind );
		else return 0;
	}

	/**
	 * Returns the objectId, not a position, of the first control whose caption matches name
	 * ignoring case, checking this page and then each sub-page's selected page depth-first; -1
	 * when nothing matches.
	 */
	int indexOfControl( String name ){
		int result;
		for( int i = 0; i < controlCount; i++ ){
			if( name.equalsIgnoreCase( controls[i].caption ) ){
				result = controls[i].objectId;
				return result;
			}
		}
		for( int i = 0; i < subPageCount; i++ ){
			PageControlsLoader subPage = subPages[i].getSelectedItem();
			if( subPage != null ){
				result = subPage.indexOfControl( name );
				if( result != -1 )
					return result;
			}
		}
		result = -1;
		return result;
	}

	/**
	 * Looks only at type-7 controls of this page, then recurses into the selected page of each
	 * sub-page; null when no match.
	 */
	public ControlView findItemById( int controlId ){
		ControlView result;
		for( int i = 0; i < typeSevenCount; i++ ){
			if( typeSevenControls[i].objectId == controlId ){
				result = typeSevenControls[i];
				return result;
			}
		}
		for( int i = 0; i < subPageCount; i++ ){
			PageControlsLoader subPage = subPages[i].getSelectedItem();
			if( subPage != null ){
				result = subPage.findItemById( controlId );
				if( result != null )
					return result;
			}
		}
		result = null;
		return result;
	}

	/**
	 * First match wins: this page's controls are checked before any sub-page, so an id present in
	 * both resolves to this page's control. Only each ListControl's selected page is searched, at
	 * every depth.
	 */
	ControlBase findControlById( int controlId ){
		ControlBase result;
		for( int i = 0; i < controlCount; i++ ){
			if( controls[i].objectId == controlId ){
				result = controls[i];
				return result;
			}
		}
		for( int i = 0; i < subPageCount; i++ ){
			PageControlsLoader subPage = subPages[i].getSelectedItem();
			if( subPage != null ){
				result = subPage.findControlById( controlId );
				if( result != null )
					return result;
			}
		}
		result = null;
		return result;
	}

	/**
	 * Like findControlById, except that at the first sub-page level a non-negative subPageIndex
	 * picks that item of each ListControl instead of its selected one; deeper levels still use
	 * selected items via findControlById.
	 */
	ControlBase findControlInPage( int controlId, int subPageIndex ){
		ControlBase result;
		for( int i = 0; i < controlCount; i++ ){
			if( controls[i].objectId == controlId ){
				result = controls[i];
				return result;
			}
		}
		for( int i = 0; i < subPageCount; i++ ){
			PageControlsLoader subPage;
			if( subPageIndex < 0 )
				subPage = subPages[i].getSelectedItem();
			else subPage = subPages[i].getItem( subPageIndex );
			if( subPage != null ){
				result = subPage.findControlById( controlId );
				if( result != null )
					return result;
			}
		}
		result = null;
		return result;
	}

	void setControlValue( int controlId, String value ){
		ControlBase control = findControlById( controlId );
		if( control != null )
			control.setValue( value );
	}

	/**
	 * property selects the setting; codes other than 1-11 and 13-19 do nothing, as does an unknown
	 * controlId.
	 */
	void setControlProperty( int controlId, int property, String value ){
		ControlBase control = findControlById( controlId );
		if( control != null ){
			// Only "1" enables, any other value disables; the linked table follows only when the
			// control's width mode is CUSTOM.
			if( property == 1 ){ //CtrlProp_Enabled enabled
				control.setEnabled2( value.equals( "1" ) );
				if( control.linkedTable != null && control.widthMode == ControlStyle.CUSTOM )
					control.linkedTable.setEnabled2( value.equals( "1" ) );

			}else if( property == 2 ){ //CtrlProp_Editable editable
				// "1" and "3" both make the control editable; "3" is passed on to the FormControl
				// sync.
				if( value.equals( "1" ) || value.equals( "3" ) )
					control.setEditable( true );
				else control.setEditable( false );
				// The cast depends on rowIndex alone; a control with rowIndex 2 that is not an
				// FormControl throws ClassCastException.
				if( control.rowIndex == 2 )
					( (FormControl) control ).syncTextFromView( value.equals( "3" ) );

			}else if( property == 3 ){ //CtrlProp_Locked locked
				if( value.equals( "1" ) )
					control.locked = true;
				else control.locked = false;

			}else if( property == 4 ){ //CtrlProp_Tag
				control.setTag( value );

			}else if( property == 5 ){ //text colour
				control.setTextColor( value );

			}else if( property == 6 ){ //background colour
				// With a linked table, the background colour goes to the table instead of the control.
				if( control.linkedTable != null )
					control.linkedTable.setBackColor( value );
				else control.setBackColor( value );

			}else if( property == 7 ){ //x
				// For codes 7 to 10 the parsed value is applied to the linked table as well, so
				// both keep the same design geometry.
				control.setDesignX( Utils.toInt( value ) );
				if( control.linkedTable != null )
					control.linkedTable.setDesignX( Utils.toInt( value ) );

			}else if( property == 8 ){ //y
				control.setDesignY( Utils.toInt( value ) );
				if( control.linkedTable != null )
					control.linkedTable.setDesignY( Utils.toInt( value ) );

			}else if( property == 9 ){ //width
				control.setDesignWidth( Utils.toInt( value ) );
				if( control.linkedTable != null )
					control.linkedTable.setDesignWidth( Utils.toInt( value ) );

			}else if( property == 10 ){ //height
				control.setDesignHeight( Utils.toInt( value ) );
				if( control.linkedTable != null )
					control.linkedTable.setDesignHeight( Utils.toInt( value ) );

			}else if( property == 11 ){ //custom size
				// With "1", a control with a linked table switches to CUSTOM and re-enables the
				// table only if the control itself is enabled; without a linked table it gets
				// STANDARD. Any other value selects NONE and disables the table.
				if( value.equals( "1" ) ){
					if( control.linkedTable != null ){
						if( control.enabled )
							control.linkedTable.setEnabled2( true );
						control.setSizeMode( ControlStyle.CUSTOM );
					}else control.setSizeMode( ControlStyle.STANDARD );
				}else{
					control.setSizeMode( ControlStyle.NONE );
					if( control.linkedTable != null )
						control.linkedTable.setEnabled2( false );
				}

			}else if( property == 13 ){ //mode
				// Clamped to 0..99, e.g. "150" becomes 99 and "-3" becomes 0.
				control.mode = Utils.toInt( value );
				if( control.mode < 0 )
					control.mode = 0;
				else if( control.mode > 99 )
					control.mode = 99;
				if( control.linkedTable != null )
					control.linkedTable.mode = control.mode;
				// Visible only if enabled and its mode is 0 or dialog.startPlane; e.g. with
				// startPlane 2, modes 0 and 2 show and mode 3 hides. The linked table gets the
				// same visibility.
				if( ( control.mode == dialog.startPlane || control.mode == 0 ) && control.enabled == true ){
					control.setVisible( true );
					if( control.linkedTable != null )
						control.linkedTable.setVisible( true );
				}else{
					control.setVisible( false );
					if( control.linkedTable != null )
						control.linkedTable.setVisible( false );

				}

			}else if( property == 14 ){ //watermark
				// Only controls with rowIndex 2 take a hint; others ignore the value.
				if( control.rowIndex == 2 )
					( (FormControl) control ).setHint( value );

			}else if( property == 15 ){ //text
				control.setPosition( value, control.offset[0], control.offset[1], control.gravity );

			}else if( property == 16 ){ //offset for the current orientation
				// Copies the current offsets and replaces the one at dialog.orientation, which
				// must be 0 or 1; e.g. offset {10, 20}, orientation 1 and value "40" call
				// setPosition with 10 and 40.
				int[] offset = {control.offset[0], control.offset[1]};
				offset[dialog.orientation] = Utils.toInt( value );
				control.setPosition( control.text, offset[0], offset[1], control.gravity );

			}else if( property == 17 ){ //align
				control.setPosition( control.text, control.offset[0], control.offset[1], Utils.toInt( value ) );

			}else if( property == 18 ){ //pressed image
				// A rowIndex of 11 is taken to mean a ReportForm; other controls ignore this
				// property.
				if( control.rowIndex == 11 )
					( (ReportForm) control ).setPressedImagePath( value );

			}else if( property == 19 ){ //tooltip
				control.tooltip = value;

			}
		}
	}

	/**
	 * Pairs control i with child i of layout, so the layout's children must follow the order of
	 * controls; sets the back-reference layout.control and makes this the layout onPageLoaded
	 * refreshes. Always returns true.
	 */
	boolean attachToLayout( ControlLayout layout ){
		int viewsPos = 0;
		for( int i = 0; i < controlCount; i++ ){
			controls[i].attachView( layout, i, dialog, layout.getChildAt( viewsPos++ ) );
		}
		layout.control = this;
		this.layout = layout;
		return true;
	}

	/**
	 * Clearing layout makes onPageLoaded a no-op until the next attachToLayout or edit-mode
	 * loadPage. Always returns true.
	 */
	boolean detachFromLayout(){
		for( int i = 0; i < controlCount; i++ )
			controls[i].detachView();
		layout = null;
		return true;
	}
}
