/*
 * Builds a number entry screen in code: one field whose keyboard type follows the intent's flags,
 * above a row of equally wide OK, Clear and Cancel buttons. The field and the buttons get
 * listeners that are given this activity, and they reach the field through valueField.
 */
package com.milerel.kclientlibv40;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Number input started by CMyFormDlg.openInputDialog (request 6). Extras in: m_valor (current
 * value), m_title, m_password, m_inteiro (whole numbers only), m_maxDecimais, m_allowNegative,
 * m_xRatio/m_yRatio and the button captions m_kbTranslationOk/Cancel/Clear/Enter. OK returns
 * the launching intent with the number in m_valor.
 */
public class CTeclNum extends Activity
{
	/**
	 * Set in onCreate before any listener exists, so the listeners can always read it.
	 */
	EditText valueField;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		android.content.Intent intent = getIntent();

		String title = intent.getStringExtra( "m_title" );
		if( title != null && !title.equals( "" ) )
			setTitle( title );

		LinearLayout layout = new LinearLayout( this );
		layout.setOrientation( LinearLayout.VERTICAL );

		valueField = new EditText( this );
		// Flags combine: with no extras the field takes unsigned decimals, and m_allowNegative
		// true with m_inteiro true gives an unsigned-free whole number, TYPE_CLASS_NUMBER |
		// TYPE_NUMBER_FLAG_SIGNED.
		int inputType = InputType.TYPE_CLASS_NUMBER;
		if( intent.getBooleanExtra( "m_allowNegative", false ) )
			inputType |= InputType.TYPE_NUMBER_FLAG_SIGNED;
		if( !intent.getBooleanExtra( "m_inteiro", false ) )
			inputType |= InputType.TYPE_NUMBER_FLAG_DECIMAL;
		// The password variation masks the digits as they are typed.
		if( intent.getBooleanExtra( "m_password", false ) )
			inputType |= InputType.TYPE_NUMBER_VARIATION_PASSWORD;
		valueField.setInputType( inputType );
		valueField.setImeOptions( EditorInfo.IME_ACTION_DONE );
		String enter = intent.getStringExtra( "m_kbTranslationEnter" );
		// A missing or empty caption leaves the keyboard's own label for the done key.
		if( enter != null && !enter.equals( "" ) )
			valueField.setImeActionLabel( enter, EditorInfo.IME_ACTION_DONE );
		String value = intent.getStringExtra( "m_valor" );
		valueField.setText( value != null ? value : "" );
		// The caret goes after the current value, so typing extends it rather than inserting
		// before it.
		valueField.setSelection( valueField.getText().length() );
		valueField.setOnEditorActionListener( new NumEditorActionListener( this ) );
		layout.addView( valueField, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT ) );

		LinearLayout buttons = new LinearLayout( this );
		buttons.setOrientation( LinearLayout.HORIZONTAL );
		addButton( buttons, CTeclAlNum.caption( intent, "m_kbTranslationOk", "OK" ) ).setOnClickListener( new NumOkListener( this ) );
		addButton( buttons, CTeclAlNum.caption( intent, "m_kbTranslationClear", "Clear" ) ).setOnClickListener( new NumClearListener( this ) );
		addButton( buttons, CTeclAlNum.caption( intent, "m_kbTranslationCancel", "Cancel" ) ).setOnClickListener( new NumCancelListener( this ) );
		layout.addView( buttons, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT ) );

		setContentView( layout );
		CTeclAlNum.applySize( this, intent );
		// The keyboard opens without the user tapping the field.
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
		valueField.requestFocus();
	}

	Button addButton( LinearLayout row, String text )
	{
		Button button = new Button( this );
		button.setText( text );
		// Width 0 with weight 1 gives each button an equal share of the row.
		row.addView( button, new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f ) );
		return button;
	}
}
