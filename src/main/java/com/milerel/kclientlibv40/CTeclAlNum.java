/*
 * Builds a text entry window in code from the launching intent's extras. It has an edit field
 * whose input type, length limit and action label come from those extras, and a row of equal-width
 * OK, Clear and Cancel buttons. The field, kept in textField, is what the button and editor
 * listeners are given access to through this activity. caption and applySize are static, so
 * CTeclDateTime reuses them for its own button captions and window size.
 */
package com.milerel.kclientlibv40;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Text input started by CMyFormDlg.openInputDialog (request 5). Extras in: m_texto (current
 * text), m_title, m_password, m_multiLine, m_maxCar, m_checkCaps (all capitals), m_checkShift
 * (capital first letter), m_xRatio/m_yRatio (share of the screen, 0 for the default size) and the
 * button captions m_kbTranslationOk/Cancel/Clear/Enter. OK returns the launching intent with the
 * typed text in m_texto.
 */
public class CTeclAlNum extends Activity
{
	EditText textField;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		android.content.Intent intent = getIntent();

		// An absent or empty title keeps the activity's default one.
		String title = intent.getStringExtra( "m_title" );
		if( title != null && !title.equals( "" ) )
			setTitle( title );

		LinearLayout layout = new LinearLayout( this );
		layout.setOrientation( LinearLayout.VERTICAL );

		textField = new EditText( this );
		int inputType = InputType.TYPE_CLASS_TEXT;
		if( intent.getBooleanExtra( "m_password", false ) )
			inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
		if( intent.getBooleanExtra( "m_multiLine", false ) )
			inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		// All capitals takes precedence over a capital first letter when both extras are true.
		if( intent.getBooleanExtra( "m_checkCaps", false ) )
			inputType |= InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
		else if( intent.getBooleanExtra( "m_checkShift", false ) )
			inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		textField.setInputType( inputType );
		// Without m_maxCar the limit is 10000 characters. The filter is set before setText, so a
		// longer starting text is cut to the limit.
		textField.setFilters( new InputFilter[]{ new InputFilter.LengthFilter( intent.getIntExtra( "m_maxCar", 10000 ) ) } );
		textField.setImeOptions( EditorInfo.IME_ACTION_DONE );
		String enter = intent.getStringExtra( "m_kbTranslationEnter" );
		if( enter != null && !enter.equals( "" ) )
			textField.setImeActionLabel( enter, EditorInfo.IME_ACTION_DONE );
		String text = intent.getStringExtra( "m_texto" );
		textField.setText( text != null ? text : "" );
		// Places the cursor after the last character, so typing appends to the existing text.
		textField.setSelection( textField.getText().length() );
		textField.setOnEditorActionListener( new TeclEditorActionListener( this ) );
		layout.addView( textField, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT ) );

		LinearLayout buttons = new LinearLayout( this );
		buttons.setOrientation( LinearLayout.HORIZONTAL );
		addButton( buttons, caption( intent, "m_kbTranslationOk", "OK" ) ).setOnClickListener( new TeclOkListener( this ) );
		addButton( buttons, caption( intent, "m_kbTranslationClear", "Clear" ) ).setOnClickListener( new TeclClearListener( this ) );
		addButton( buttons, caption( intent, "m_kbTranslationCancel", "Cancel" ) ).setOnClickListener( new TeclCancelListener( this ) );
		layout.addView( buttons, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT ) );

		setContentView( layout );
		applySize( this, intent );
		// Asks for the soft keyboard to show as the window opens, with the field focused right
		// after.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
		textField.requestFocus();
	}

	/**
	 * Gives the button width 0 and weight 1 so all buttons in the row share its width equally, and
	 * returns it so the caller can attach a listener.
	 */
	Button addButton( LinearLayout row, String text )
	{
		Button button = new Button( this );
		button.setText( text );
		row.addView( button, new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f ) );
		return button;
	}

	/**
	 * The caption passed in extra name, or fallback when there is none.
	 */
	static String caption( android.content.Intent intent, String name, String fallback )
	{
		String text = intent.getStringExtra( name );
		// Empty text counts as absent, so a blank caption falls back: an m_kbTranslationOk of ""
		// shows OK.
		return ( text == null || text.equals( "" ) ) ? fallback : text;
	}

	/**
	 * Sizes the window to m_xRatio and m_yRatio of the screen; a ratio of 0 or less keeps that
	 * side as the theme makes it.
	 */
	static void applySize( Activity activity, android.content.Intent intent )
	{
		double xRatio = intent.getDoubleExtra( "m_xRatio", 0.0 );
		double yRatio = intent.getDoubleExtra( "m_yRatio", 0.0 );
		// Returns early, so neither the display metrics nor the window attributes are touched when
		// no side is sized.
		if( xRatio <= 0.0 && yRatio <= 0.0 )
			return;
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		if( xRatio > 0.0 )
			params.width = (int) ( metrics.widthPixels * xRatio );
		if( yRatio > 0.0 )
			params.height = (int) ( metrics.heightPixels * yRatio );
		// The changed attributes take effect only once they are set back on the window.
		activity.getWindow().setAttributes( params );
	}
}
