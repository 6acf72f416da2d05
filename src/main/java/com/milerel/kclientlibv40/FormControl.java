package com.milerel.kclientlibv40;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.View;
import android.widget.AbsoluteLayout;

// Form control for an entry field
public class FormControl extends ControlBase
{
    // Whether to allow negative values
    boolean allowNegative = false;

    String unusedText = "";

    // If true, a limit on the number of decimal places is established
    boolean limitDecimals = false;

    // The maximum number of decimal places, only applicable if the
    // limitDecimals flag is set to true
    int maxDecimals = 0;

    // If true, indicates that checking data against the specified minimum
    // value should be performed
    boolean checkMin = false;

    // The minimum value allowed (only applicable if the checkMin flag is
    // set to true).
    double minValue = 0.0;

    // If true, indicates that checking data against the specified maximum
    // value should be performed
    boolean checkMax = false;

    // The maximum value allowed (only applicable if the checkMax flag is
    // set to true).
    double maxValue = 0.0;

    // If true, indicates the length of data that can be entered into this
    // field is limited to the specified amount
    boolean limitLength = false;

    // The maximum number of characters actually allowed (only applicable if
    // the limitLength flag is set to true).
    int maxLength = 0;

    // If true, a text field accepts multiple lines
    boolean capSentences = false;

    // The alignment of text within the control
    int alignment;

    // The text last set into the field
    String lastText;

    // The number of actions loaded for this field (-1 until loaded)
    int actionCount;

    // Action records, loaded on first use
    ActionParams actionRecords[];

    // The action codes for the actions
    int actionParams[];

    // The key event each action is attached to
    int actionSeqs[];

    // The text for which the last change event was sent
    String lastValidated = "";

    // The text to display when the field is empty
    String hintText = "";

    // If true, the field keeps showing the text last set by the program
    boolean syncText = false;

    // Default padding of the view, read once
    int basePaddingLeft = -1;
    int basePaddingTop = -1;
    int basePaddingRight = -1;
    int basePaddingBottom = -1;

    // The effective font scale factor based on the available space for the view
    double fontScale = 1.0;

    // If true, date and time fields are filled with the current date/time by applyFormat
    boolean formatOnExit = false;

    // The display mask for date and time values
    String inputMask = "";

    // The stored format for date and time values
    String formatPattern = "";

    // The prefix for generated values
    String prefixText = "";

    // The stored value of the field, used for date and time fields
    String formattedValue = "";

    // The events that this control is tracking
    boolean focusInEvent = true;
    boolean focusGainEvent = true;
    boolean focusLossEvent = true;
    boolean textChangeEvent = true;
    boolean touchEvent = true;
    boolean keyEvent = true;
    boolean longClickEvent = true;
    boolean clickEvent = true;

    // The actual text field
    public FormEditText editView = null;

    // The background drawable of the text field
    Drawable background = null;


    // Constructor
    public FormControl()
    {
        // Each control keeps one LayoutBounds per layout, chosen by dialog.orientation. An
        // actionCount of -1 means the actions are not loaded yet, so runActions loads them on its
        // first call.
        rowIndex = 2;
        mode = 0;
        views = new LayoutBounds[2];
        views[0] = new LayoutBounds();
        views[1] = new LayoutBounds();
        caption = "";
        actionCount = -1;
    }


    @SuppressLint("NewApi")
    public void refreshLoop()
    {
    }


    // Attach the view, setting up all needed components, and assigning it to
    // use the provided layout, control ID, and context
    // Read the entry settings of this field from its MFPGD row
    @Override
    void readRecord( DbCursor record )
    {
        alignment = Utils.toInt( record.getString( COL_JTF ) );
        allowNegative = record.getString( COL_SGL ).equals( "1" );

        // An empty setting means no limit
        String decimals = record.getString( COL_DEC ).trim();
        limitDecimals = !decimals.equals( "" );
        maxDecimals = limitDecimals ? Utils.toInt( decimals ) : 0;
        String min = record.getString( COL_MNV ).trim();
        checkMin = !min.equals( "" );
        minValue = checkMin ? Utils.toDouble( min ) : 0.0;
        String max = record.getString( COL_MXV ).trim();
        checkMax = !max.equals( "" );
        maxValue = checkMax ? Utils.toDouble( max ) : 0.0;
        maxLength = Utils.toInt( record.getString( COL_MXL ) );
        limitLength = maxLength > 0;

        capSentences = record.getString( COL_LNS ).equals( "1" );
        hintText = record.getString( COL_HTX );
        formatOnExit = record.getString( COL_ATF ).equals( "1" );
        inputMask = record.getString( COL_MSK );
        formatPattern = record.getString( COL_MKV );
        // The text of the row is the prefix of generated values
        prefixText = prefix;
    }

    @Override
    public boolean attachView( AbsoluteLayout layout, int ID, Context context, View myView )
    {
        // Create/reference the view for the text
        if( myView == null )
        {
            // A newly created view gets the stock edit box background. A reused view keeps its own
            // background, which is stored here so the control can reuse it.
            editView = new FormEditText( dialog, context );
            background = editView.getResources().getDrawable( android.R.drawable.editbox_background );
            editView.setBackgroundDrawable( background );
        }
        else
        {
            editView = (FormEditText) myView;
            background = editView.getBackground();
        }

        refreshLoop();

        // Set the type of input (text, number, etc) and the options that come with it
        int inputType = InputType.TYPE_CLASS_TEXT;
        // Input type by kind: 1 is text (multi-line when capSentences is set), 2 is a number, 7 is
        // a password, and any other kind is plain text.
        if( kind == 1 )
        {
            if( capSentences )
                inputType = InputType.TYPE_CLASS_TEXT +InputType.TYPE_TEXT_FLAG_MULTI_LINE;
            else
                inputType = InputType.TYPE_CLASS_TEXT;
        }
        else if( kind == 2 )
        {
            if( allowNegative )
                inputType = InputType.TYPE_CLASS_NUMBER +InputType.TYPE_NUMBER_FLAG_SIGNED;
            else
                inputType = InputType.TYPE_CLASS_NUMBER;

            // The decimal flag is left off only when decimals are limited to zero places, so such
            // a field accepts whole numbers only.
            if( !limitDecimals || (limitDecimals && maxDecimals > 0) )
                inputType = inputType +InputType.TYPE_NUMBER_FLAG_DECIMAL;
        }
        else if( kind == 7 )
            inputType = InputType.TYPE_CLASS_TEXT +InputType.TYPE_TEXT_VARIATION_PASSWORD;
        else
            inputType = InputType.TYPE_CLASS_TEXT;
        editView.setInputType( inputType );

        // Apply the colors of this entry box
        setEnabled2( enabled );
        // Text color goes on after the view exists, because setTextColor reads the disabled color
        // that the view already uses.
        setTextColor( foreColor );
        setBackColor( backColor );

        // Align the text in this entry box
        setAlignment( alignment );

        // Set the enabled state of the text box
        setEditable( this.active );

        // Takes the view's current text as lastText. The setValue call below replaces it with the
        // text actually displayed.
        syncTextFromView( syncText );

        // Apply the font in use
        update();

        // Indicate whether to use the system appearance or the control's
        // own appearance
        setSizeMode( widthMode );

        // Indicate if entry into field should be limited in length
        if( limitLength )
        {
            // setFilters replaces any filters on the view. When limitLength is off, a reused view
            // keeps whatever filters it already has.
            InputFilter fArray[] = new InputFilter[1];
            fArray[0] = new InputFilter.LengthFilter( maxLength );
            editView.setFilters( fArray );
        }

        // Set the text to show when empty
        setHint( hintText );

        // Show the initial value
        setValue( suffix );

        // Ensure the text field can receive focus like other controls
        editView.setFocusable( true );
        editView.setFocusableInTouchMode( true );

        // Intercept key presses when this field is active
        editView.setOnKeyListener( new KeyHandler2( this ) );

        // Listeners are attached only when the view is created here. A reused view is only moved
        // and resized, so it does not get a second set of listeners.
        if( myView == null )
        {
            // Identify this control uniquely
            setViewId( ID );

            // Add the new control to the absolute layout
            AbsoluteLayout.LayoutParams params =
                new AbsoluteLayout.LayoutParams( dialog.scalePixelsForPlane( views[dialog.orientation].getWidth(), 1 ),
                                                 dialog.scalePixelsForPlane( views[dialog.orientation].getHeight(), 2 ),
                                                 dialog.scalePixelsForPlane( views[dialog.orientation].getX(), 1 ),
                                                 dialog.scalePixelsForPlane( views[dialog.orientation].getY(), 2 ) );
            layout.addView( getView(), ID, params );

            // Watch focus changes when focus events or checks on exit are needed
            if( focusGainEvent || focusLossEvent || checkMin || checkMax || limitLength
                || limitDecimals || (kind == 3 || kind == 4 || kind == 8) )
                editView.setOnFocusChangeListener( new FocusHandler( this ) );

            // Watch text changes
            editView.addTextChangedListener( new TextChangeWatcher( this ) );

            // Watch taps if needed
            if( touchEvent || focusInEvent )
            {
                GestureDetector theTap = new GestureDetector( new ViewTapListener( this ) );
                editView.setOnTouchListener( new TouchListener( this, theTap ) );
            }

            // Watch long clicks if needed
            if( longClickEvent )
                editView.setOnLongClickListener( new LongClickListener( this ) );
        }
        else
        {
            // Update the position and size of the existing view
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) editView.getLayoutParams();
            // The existing params object is changed in place and then set again, so the layout
            // picks up the new position and size.
            params.x = dialog.scalePixelsForPlane( views[dialog.orientation].getX(), 1 );
            params.y = dialog.scalePixelsForPlane( views[dialog.orientation].getY(), 2 );
            params.width = dialog.scalePixelsForPlane( views[dialog.orientation].getWidth(), 1 );
            params.height = dialog.scalePixelsForPlane( views[dialog.orientation].getHeight(), 2 );

            editView.setLayoutParams( params );
        }

        // Ensure the internal padding is correct for the control
        applyPadding();

        // All is ok
        return true;
    }


    // Keep the current value and release the view
    @Override
    public boolean detachView()
    {
        // The value must be read before editView is cleared, since getText2 reads the view. For
        // kind 5, getText2 generates a new value instead of reading the screen.
        suffix = getText2();

        editView = null;
        background = null;

        // All is ok
        return true;
    }


    // Send the key event and the actions attached to the given key, if any;
    // returns true only when neither request returned true
    boolean runActions( int seq )
    {
        // Load actions if not yet loaded
        if( actionCount == -1 )
            loadActions();
        // The key is recorded before any request is sent.
        CDadosCarregados.lastKey = seq;

        // Send the key event (if one is needed)
        boolean ret1 = false;
        if( keyEvent )
        {
            ActionRunner r = new ActionRunner( new Handler(), dialog );
            ret1 = r.runEvent( dialog.pageId, objectId, "X15" );
        }

        // Run the actions attached to this key, if any
        boolean ret2 = false;
        // If loading failed, actionCount is still -1 and loading is tried again on the next key.
        // With 0 actions the arrays stay null and are never touched.
        if( actionCount > 0 )
        {
            // See if the event matches one of those allowed
            boolean found = false;
            int i = 0;
            // This only checks whether any action is attached to seq. All actions are passed on
            // together with seq.
            while( i < actionCount )
            {
                // If found, stop scanning
                if( actionSeqs[i] == seq )
                {
                    found = true;
                    break;
                }
                else
                    ++i;
            }

            if( found )
            {
                ActionRunner r = new ActionRunner( new Handler(), dialog );
                ret2 = r.runActions( actionCount, actionRecords, actionParams,
                                     objectId, seq,
                                     actionSeqs,
                                     null );
            }
        }

        return (!ret1 && !ret2);
    }


    // Load the actions attached to key events of this control
    void loadActions()
    {
        // Read the records for the view
        DbCursor c = new DbCursor( CDadosCarregados.projectDb );
        // Loads only rows whose ACTEVN does not start with X, V or S (case-insensitive), ordered
        // by ACTORD.
        String sql = "Select ACTEVN, ACTACT, ACTPAR, ACTORD, ACTIDA From " +dialog.tablePrefix
                     +"MFACT Where ACTIDJ = " +dialog.pageId
                     +" And ACTIDC = " +Utils.formatNumber( objectId )
                     +" And ACTEVN Not Like 'X%' COLLATE NOCASE"
                     + " And ACTEVN Not Like 'V%'" +" COLLATE NOCASE"
                     + " And ACTEVN Not Like 'S%'" +" COLLATE NOCASE"
                     +" Order By ACTORD Asc";
        if( !c.execute( sql ) )
        {
            Utils.showMessage( "Error", "Error reading the actions of the page!", dialog, dialog.uiHandler );
            c.close();
            return;
        }

        // Stop if there are no actions
        actionCount = c.getRowCount();
        // With no rows, actionCount becomes 0 and the arrays are not allocated.
        if( actionCount == 0 )
        {
            c.close();
            return;
        }

        // Allocate to read data
        actionRecords = new ActionParams[actionCount];
        actionParams = new int[actionCount];
        actionSeqs = new int[actionCount];

        // Store action definitions
        c.moveFirst();
        int i = 0;
        // The arrays are sized from getCount, so the cursor must return exactly that many rows.
        while( !c.isEof() )
        {
            // Store this action
            actionRecords[i] = new ActionParams();
            actionRecords[i].text = c.getString( 2 );
            actionRecords[i].code = Utils.toInt( c.getString( 4 ) );
            actionRecords[i].callback = null;

            actionParams[i] =  Utils.toInt( c.getString( 1 ) );
            actionSeqs[i] =  Utils.toInt(c.getString( 0 ) );

            // Advance to the next action, if any
            c.moveNext();
            ++i;
        }

        // Release these
        c.close();
    }



    // Act on updates to the alignment of the text
    public void setAlignment( int alignSetting )
    {
        // Remember the new setting
        alignment = alignSetting;

        // Update the view (if any)
        if( editView != null )
        {
            // Settings other than 1 to 3 leave the current gravity unchanged. The gravity flags
            // are separate bits, so adding them equals OR-ing them.
            if( alignSetting == 1 )
                editView.setGravity( Gravity.TOP +Gravity.LEFT );
            else if( alignSetting == 2 )
                editView.setGravity( Gravity.TOP +Gravity.CENTER_HORIZONTAL );
            else if( alignSetting == 3 )
                editView.setGravity( Gravity.TOP +Gravity.RIGHT );
        }
    }


    // Act on updates to the text color
    @Override
    public void setTextColor( String color )
    {
        // Remember the new setting
        foreColor = color;

        // Update the text color, keeping the color used when disabled
        if( editView != null )
        {
            // A null text color list just takes the plain color. Otherwise the disabled color is
            // read from the current list, falling back to the new color.
            int c = Utils.parseColor( color );
            ColorStateList current = editView.getTextColors();
            if( current == null )
                editView.setTextColor( c );
            else
            {
                // Get the disabled color currently in use
                int otherColor = current.getColorForState( new int[] {-android.R.attr.state_enabled}, c );
                
                // Set the new colors
                int [][] states = new int [][] { new int[] {-android.R.attr.state_enabled}, new int[] {}};
                // ColorStateList picks the first state set that matches. The empty set matches
                // every state, so the disabled entry must come before it.
                int[] colors = new int[] {otherColor, c };
                editView.setTextColor( new ColorStateList(states, colors) );
            }
        }
    }



    // Apply padding to adjust the location of text within the view as needed when
    // the view's height or appearance mode changes
    void applyPadding()
    {
        // Start with no font scaling
        fontScale = 1.0;

        if( editView != null )
        {
            // Cache default paddings if unknown
            int lPadding = editView.getPaddingLeft();
            // A negative value means the base padding has not been read yet. It is read once from
            // the first view, because setPadding below overwrites the view's own padding.
            if( basePaddingLeft < 0 )
                basePaddingLeft = lPadding;

            int toppPadding = editView.getPaddingTop();
            if( basePaddingTop < 0 )
                basePaddingTop = toppPadding;

            int rPadding = editView.getPaddingRight();
            if( basePaddingRight < 0 )
                basePaddingRight = rPadding;

        	int bPadding = editView.getPaddingBottom();
            if( basePaddingBottom < 0 )
                basePaddingBottom = bPadding;

            // Ensure extra padding is not added around the text edit view
            editView.setIncludeFontPadding( false );

            // Standard appearance: default paddings, with top and bottom at most 6 pixels
        	if( widthMode == ControlStyle.STANDARD )
        	{
                // Example: base top 10 and bottom 10 become 6 and 6. Their sum of 12 exceeds 6, so
                // with a height of 60 fontScale = 1 - (12 - 6) / 60 = 0.9.
                editView.setPadding( basePaddingLeft, Math.min( 6, basePaddingTop ), basePaddingRight, Math.min( 6, basePaddingBottom ) );

                // Scale text down if the vertical padding is larger than 6 pixels
                fontScale = (double) (editView.getPaddingTop() +editView.getPaddingBottom());
                if( fontScale > 6.0 )
                    fontScale = 1.0 -((fontScale -6.0)/views[dialog.orientation].getHeight());
                else
                    fontScale = 1.0;
        	}

            // If using the custom appearance, adjust padding appropriately
            else if( widthMode == ControlStyle.CUSTOM )
            {
                // computeSizes fills the horizontal (pad1) and vertical (pad2) padding. One extra
                // pixel is added on each side.
                IntHolder pad1 = new IntHolder(0);
                IntHolder pad2 = new IntHolder(0);
                computeSizes( pad1, pad2, false );
                editView.setPadding( pad1.value +1, pad2.value +1, pad1.value +1, pad2.value +1 );
            }

            else
                editView.setPadding( 2, 2, 2, 2 );
            
            // Update the font based on the chosen scale factor
            update();
        }
    }



    // Act on updates to the background color
    @Override
    public void setBackColor( String color )
    {
        // Remember the new setting
        backColor = color;

        if( editView != null )
        {
            // A negative color value makes the background transparent (color 0).
            if( Utils.toInt( color ) < 0 )
                editView.setBackgroundColor( 0 );
        	else if( widthMode == ControlStyle.STANDARD )
            {
            	// Re-retrieve the background so the tint applies to a fresh drawable
            	background = editView.getResources().getDrawable( android.R.drawable.editbox_background );
            	// The MULTIPLY filter tints the stock edit box with the chosen color.
            	background.setColorFilter( Utils.parseColor( this.backColor ), PorterDuff.Mode.MULTIPLY );
            	editView.setBackgroundDrawable( background );
            }
            else
            {
            	editView.setBackgroundColor( Utils.parseColor( backColor ) );
            }
        }
    }



    // Change the appearance mode of the control
    @Override
    public void setSizeMode( ControlStyle mode )
    {
        // Remember the new setting
        widthMode = mode;

        // Re-apply the background for the new mode
        setBackColor( backColor );

        // Apply any padding change for the new mode
        applyPadding();
    }



    // Set the enabled state of this control
    @Override
    public void setEditable( boolean textState )
    {
        // Remember the new setting
        active = textState;

        // Update the view (if any)
        if( editView != null )
            editView.setEnabled( textState );
    }



    // Act on updates to the text sync state
    public void syncTextFromView( boolean response )
    {
        // lastText becomes the text that TextChangeWatcher restores while syncText is true.
        syncText = response;
        if( editView != null )
        {
            lastText = editView.getText().toString();
        }
    }


    // Apply the font to the view
    @Override
    public void update()
    {
        // Update if we have a view
        if( editView != null )
        {
            // The font size is offset[layoutIndex] times fontScale, truncated. For example, 20 *
            // 0.9 gives 18.
            Utils.applyText( dialog, editView, text, (int) (offset[dialog.orientation] *fontScale), gravity );
        }
    }


    // Set all event tracking flags based on the current property value
    @Override
    public void setFormat( String events )
    {
        // Start out with all events disabled
        focusInEvent = false;
        // Every flag starts false, so any event not listed stays off, and an empty string turns
        // off all events. Before setFormat is first called, every event is on.
        focusGainEvent = false;
        focusLossEvent = false;
        textChangeEvent = false;
        touchEvent = false;
        keyEvent = false;
        longClickEvent = false;
        clickEvent = false;

        // Enable those requested
        Tokenizer st = new Tokenizer( events, CDadosCarregados.separator );
        // Tokens are compared case-insensitively, and unrecognized tokens are skipped.
        while( st.hasMoreTokens() )
        {
            // Get next entry
            String eventID = st.nextToken();

            // Enable the event if it is recognized (ignore any others)
            if( eventID.equalsIgnoreCase( "X1" ) )
                focusInEvent = true;
            else if( eventID.equalsIgnoreCase( "X2" ) )
                focusGainEvent = true;
            else if( eventID.equalsIgnoreCase( "X3" ) )
                focusLossEvent = true;
            else if( eventID.equalsIgnoreCase( "X6" ) )
                textChangeEvent = true;
            else if( eventID.equalsIgnoreCase( "X7" ) )
                touchEvent = true;
            else if( eventID.equalsIgnoreCase( "X15" ) )
                keyEvent = true;
            else if( eventID.equalsIgnoreCase( "X18" ) )
                longClickEvent = true;
            else if( eventID.equalsIgnoreCase( "S_(6)" ) )
                clickEvent = true;
        }
    }



    // Act on writes to the hint text for this field
    public void setHint( String textValue )
    {
        // Remember the new setting
        hintText = textValue;

        // Update the view (if any)
        if( editView != null )
            Utils.runOnHandler( true, dialog.uiHandler, new HintUpdater( this ) );
    }


    // Return the hint text
    public String getHint()
    {
        // Returns the stored hint even when no view is attached.
        return hintText;
    }


    // Act on updates to the field's tag value
    @Override
    public void setTag( String tagText )
    {
        // Remember the new setting
        prefix = tagText;

        // Update the view (if any)
        if( editView != null )
            Utils.runOnHandler( true, dialog.uiHandler, new TextUpdater2( this, tagText ) );
    }


    // Return the text currently shown in the field
    @Override
    public String getValue()
    {
        // Returns an empty string when no view is attached.
        StringHolder d = new StringHolder( "" );
        if( editView != null )
           Utils.runOnHandler( true, dialog.uiHandler, new TextReader2( this, d ) );

        // Return result
        return d.value;
    }


    // Act on updates to the field's value
    @Override
    public void setValue( String newText )
    {
        // Remember the value as given
        suffix = newText;

        // Drop a leading minus sign from numbers when negatives are not allowed
        if( kind == 2 )
        {
            // After trimming, only one leading minus sign is dropped, so " -5" becomes "5". suffix
            // keeps the text exactly as given.
            if( !allowNegative )
            {
                if( Utils.left( Utils.trim( newText ), 1 ).equals( "-" ) )
                    newText = Utils.substringFrom( Utils.trim( newText ), 1 );
            }
        }

        // formattedValue holds the stored form. It equals the given text unless a date or time
        // pattern rewrites it below.
        formattedValue = newText;

        // Store the value in the linked variables, if any
        if( minimum >= 0 && minimum < 1000 )
            CDadosCarregados.setVariable( null, null, minimum,
                                formattedValue, true,
                                (kind != 2), dialog.tablePrefix );
        if( maximum >= 0 && maximum < 100 )
            CDadosCarregados.setVariable( dialog, null, maximum,
                                formattedValue, true,
                                (kind != 2), dialog.tablePrefix );

        // Date field: convert the value into its stored and displayed forms
        String newVal = newText;
        // The value is read using formatPattern and written back with it to get the stored form.
        // It is then shown through inputMask. Empty text skips all conversion.
        if( kind == 3 && !newText.equals( "" ) )
        {
            newVal = newText;
            if( !formatPattern.equals( "" ) )
            {
                newVal = Utils.unformatDate( newVal, formatPattern );
                formattedValue = Utils.formatDate( newVal, formatPattern );
            }

            // Display with the mask (if defined)
            if( !inputMask.equals( "" ) )
                newVal = Utils.formatDate( newVal, inputMask );
        }

        // Time field: convert the value into its stored and displayed forms
        else if( kind == 4 && !newText.equals( "" ) )
        {
            newVal = newText;
            if( !formatPattern.equals( "" ) )
            {
                newVal = Utils.unformatTime( newVal, formatPattern );
                formattedValue = Utils.formatTime( newVal, formatPattern );
            }

            // Display with the mask (if defined)
            if( !inputMask.equals( "" ) )
                newVal = Utils.formatTime( newVal, inputMask );
        }

        // Date and time field: convert the value into its stored and displayed forms
        else if( kind == 8 && !newText.equals( "" ) )
        {
            newVal = newText;
            if( !formatPattern.equals( "" ) )
            {
                newVal = Utils.unformatDateTime( newVal, formatPattern );
                formattedValue = Utils.formatDateTime( newVal, formatPattern );
            }

            // Display with the mask (if defined)
            if( !inputMask.equals( "" ) )
                newVal = Utils.formatDateTime( newVal, inputMask );
        }

        // Remember the text being shown
        lastText = newVal;

        // Update field's text as requested
        if( editView != null )
            Utils.runOnHandler( true, dialog.uiHandler, new SetTextTask( this, newVal ) );
    }


    // Return the value of this field
    @Override
    public String getText2()
    {
        String rslt;
        if( kind == 3 || kind == 4
            || kind == 8 )
        {
            // A date or time field returns its stored value when one exists, and otherwise returns
            // the screen text.
            if( !formattedValue.equals( "" ) )
                return formattedValue;
            StringHolder r = new StringHolder( "" );
            Utils.runOnHandler( true, dialog.uiHandler, new ReadTextTask( this, r ) );
            return r.value;
        }
        else if( kind == 5 )
        {
            // Generate a new value with the prefix
            rslt = prefixText+Utils.generateId();
            // Every call generates a new value, so two calls return different results.
            setValue( rslt );
            if( minimum >= 0 && minimum < 1000 )
                CDadosCarregados.setVariable( null, null, minimum, rslt, true, true, dialog.tablePrefix );
            if( maximum >= 0 && maximum < 100 )
                CDadosCarregados.setVariable( dialog, null, maximum, rslt, true, true, dialog.tablePrefix );
            return rslt;
        }

        // Return current screen text
        StringHolder r = new StringHolder( "" );
        Utils.runOnHandler( true, dialog.uiHandler, new ReadTextTask( this, r ) );
        return r.value;
    }



    // Fill the field with a generated value, depending on the type of field
    void applyFormat()
    {
        // If needed, fill date and time fields with the current date/time
        String toSet = null;
        // Kind 3 takes the date part, kind 4 the time part, and kind 8 joins both parts before
        // formatting.
        if( formatOnExit )
        {
            if( kind == 3 )
            {
                StringHolder lo = new StringHolder( "" );
                StringHolder up = new StringHolder( "" );
                Utils.currentDateAndTime( lo, up );
                lo.value = Utils.formatDate( lo.value, formatPattern );
                toSet = lo.value;
                setValue( toSet );
            }

            // Else a time-only format
            else if( kind == 4 )
            {
                StringHolder lo = new StringHolder( "" );
                StringHolder up = new StringHolder( "" );
                Utils.currentDateAndTime( lo, up );
                up.value = Utils.formatTime( up.value, formatPattern );
                toSet = up.value;
                setValue( toSet );
            }

            // Else a date-and-time format
            else if( kind == 8 )
            {
                StringHolder lo = new StringHolder( "" );
                StringHolder up = new StringHolder( "" );
                Utils.currentDateTimeParts( lo, up );
                lo.value = lo.value +up.value;
                lo.value = Utils.formatDateTime( lo.value, formatPattern );
                toSet = lo.value;
                setValue( toSet );
            }
        }

        // Prefixed field: generate a new value
        if( kind == 5 )
            setValue( prefixText+Utils.generateId() );

        else if( kind == 6 )
        {
            setValue( CDadosCarregados.generatedValue );
            if( minimum >= 0 && minimum < 1000 )
                CDadosCarregados.setVariable( null, null, minimum, CDadosCarregados.generatedValue, true, true, dialog.tablePrefix );
            if( maximum >= 0 && maximum < 100 )
                CDadosCarregados.setVariable( dialog, null, maximum, CDadosCarregados.generatedValue, true, true, dialog.tablePrefix );
        }
    }


    // Save the value in this control to the linked variables, if any
    void saveValue()
    {
        // Read any data on the screen
        String d = "";
        // Reads the view directly, without runOnUi. In this code it is called from FocusHandler
        // and TextChangeWatcher.
        if( editView != null )
            d = editView.getText().toString();

        // Date field: convert the shown text into the stored form
        if( kind == 3 )
        {
            // The shown text is read using the mask, then formatted with the stored pattern. If
            // both are empty, the raw text is stored.
            if( !inputMask.equals( "" ) )
                d = Utils.unformatDate( d, inputMask );

            formattedValue = d;
            if( !formatPattern.equals( "" ) )
                formattedValue = Utils.formatDate( d, formatPattern );
            d = formattedValue;
        }

        // Time field: convert the shown text into the stored form
        else if( kind == 4 )
        {
            if( !inputMask.equals( "" ) )
                d = Utils.unformatTime( d, inputMask );

            formattedValue = d;
            if( !formatPattern.equals( "" ) )
                formattedValue = Utils.formatTime( d, formatPattern );
            d = formattedValue;
        }

        // Prefixed field: convert the shown text into the stored form
        else if( kind == 5 )
        {
            if( !inputMask.equals( "" ) )
                d = Utils.unformatDateTime( d, inputMask );

            formattedValue = d;
            if( !formatPattern.equals( "" ) )
                formattedValue = Utils.formatDateTime( d, formatPattern );
            d = formattedValue;
        }

        // Date and time field: convert the shown text into the stored form
        else if( kind == 8 )
        {
            if( !inputMask.equals( "" ) )
                d = Utils.unformatDateTime( d, inputMask );

            formattedValue = d;
            if( !formatPattern.equals( "" ) )
                formattedValue = Utils.formatDateTime( d, formatPattern );
            d = formattedValue;
        }

        // Store the value in the linked variables, if any
        if( minimum >= 0 && minimum < 1000 )
            CDadosCarregados.setVariable( null, null, minimum, d, true, (kind != 2), dialog.tablePrefix );
        if( maximum >= 0 && maximum < 100 )
            CDadosCarregados.setVariable( dialog, null, maximum, d, true, (kind != 2), dialog.tablePrefix );
    }



    // Hide or show the object as indicated
    @Override
    public void setVisible( boolean visible )
    {
        // Update the object as requested
        if( editView != null )
            editView.setVisibility( visible ? View.VISIBLE : View.INVISIBLE );

        // Runs even without a view. INVISIBLE keeps the control's space in the layout.
        owner.onPageLoaded();
    }


    // Method to retrieve the view for the object
    @Override
    public View getView()
    {
        // Return any view present
        return editView;
    }


    // Reset the position and size of the view
    @Override
    public void reset()
    {
        if( editView != null )
        {
            // Padding is applied again afterwards because the font scale depends on the new
            // height.
            AbsoluteLayout.LayoutParams params =
                new AbsoluteLayout.LayoutParams( dialog.scalePixelsForPlane( views[dialog.orientation].getWidth(), 1 ),
                                                 dialog.scalePixelsForPlane( views[dialog.orientation].getHeight(), 2 ),
                                                 dialog.scalePixelsForPlane( views[dialog.orientation].getX(), 1 ),
                                                 dialog.scalePixelsForPlane( views[dialog.orientation].getY(), 2 ) );

            editView.setLayoutParams( params );

            // Re-apply padding for the current size
            applyPadding();
        }
    }



    // Set the x position of this object
    @Override
    public void setDesignX( int x )
    {
        // Layout 1 in layoutMode 2 converts the value first. The stored value is unscaled, and
        // only the view gets the scaled one. The setters below follow the same pattern.
        if( dialog.orientation == 1 && CDadosCarregados.rotationMode == 2 )
           x = dialog.scaleWidthValue( x );
        views[dialog.orientation].setX( x );

        if( editView != null )
        {
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) editView.getLayoutParams();
            params.x = dialog.scalePixelsForPlane( x, 1 );
            editView.setLayoutParams( params );
        }
    }



    // Set the y position of this object
    @Override
    public void setDesignY( int y )
    {
        if( dialog.orientation == 1 && CDadosCarregados.rotationMode == 2 )
            y = dialog.scaleHeightValue( y );
        views[dialog.orientation].setY( y );

        if( editView != null )
        {
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) editView.getLayoutParams();
            params.y = dialog.scalePixelsForPlane( y, 2 );
            editView.setLayoutParams( params );
        }
    }



    // Set the width of this object
    @Override
    public void setDesignWidth( int width )
    {
        if( dialog.orientation == 1 && CDadosCarregados.rotationMode == 2 )
            width =  dialog.scaleWidthValue( width );
        views[dialog.orientation].setWidth( width );

        if( editView != null )
        {
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) editView.getLayoutParams();
            params.width = dialog.scalePixelsForPlane( width, 1 );
            editView.setLayoutParams( params );
        }
    }



    // Set the height of this object
    @Override
    public void setDesignHeight( int height )
    {
        if( dialog.orientation == 1 && CDadosCarregados.rotationMode == 2 )
           height = dialog.scaleHeightValue( height );
        views[dialog.orientation].setHeight( height );

        if( editView != null )
        {
            AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) editView.getLayoutParams();
            params.height = dialog.scalePixelsForPlane( height, 2 );
            editView.setLayoutParams( params );
        }
    }


    // Return the x position of the object
    @Override
    public int getDesignX()
    {
        return views[dialog.orientation].getX();
    }


    // Return the y position of the object
    @Override
    public int getDesignY()
    {
        return views[dialog.orientation].getY();
    }


    // Return the width of the object
    @Override
    public int getDesignWidth()
    {
        return views[dialog.orientation].getWidth();
    }


    // Return the height of the object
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


    // Set the ID for the view of this control
    public void setViewId( int ID )
    {
        // Cache the control's new ID
        selectedIndex = ID;

        // Requires editView to be non-null.
        editView.setId( ID );
    }
}
