package com.milerel.kclientlibv40;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Date and/or time input started by CMyFormDlg.openInputDialog (request 7). Extras in: m_useDate,
 * m_useTime, m_dateVal (yyyymmdd), m_timeVal (hhmmss), m_title, m_xRatio/m_yRatio and the button
 * captions m_kbTranslationOk/Cancel. A picker is created only when it is used; OK returns the
 * launching intent with m_dateVal and m_timeVal from the pickers.
 */
public class CTeclDateTime extends Activity
{
	DatePicker datePicker = null;
	TimePicker timePicker = null;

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

		// An empty or short value starts the picker at the current date and time.
		Calendar now = Calendar.getInstance();
		if( intent.getBooleanExtra( "m_useDate", false ) )
		{
			String date = intent.getStringExtra( "m_dateVal" );
			int year = now.get( Calendar.YEAR );
			int month = now.get( Calendar.MONTH );
			int day = now.get( Calendar.DAY_OF_MONTH );
			if( date != null && date.length() >= 8 )
			{
				year = Utils.toInt( date.substring( 0, 4 ) );
				month = Utils.toInt( date.substring( 4, 6 ) ) - 1;
				day = Utils.toInt( date.substring( 6, 8 ) );
			}
			datePicker = new DatePicker( this );
			datePicker.updateDate( year, month, day );
			layout.addView( datePicker );
		}
		if( intent.getBooleanExtra( "m_useTime", false ) )
		{
			String time = intent.getStringExtra( "m_timeVal" );
			int hour = now.get( Calendar.HOUR_OF_DAY );
			int minute = now.get( Calendar.MINUTE );
			if( time != null && time.length() >= 4 )
			{
				hour = Utils.toInt( time.substring( 0, 2 ) );
				minute = Utils.toInt( time.substring( 2, 4 ) );
			}
			timePicker = new TimePicker( this );
			timePicker.setIs24HourView( android.text.format.DateFormat.is24HourFormat( this ) );
			timePicker.setCurrentHour( hour );
			timePicker.setCurrentMinute( minute );
			layout.addView( timePicker );
		}

		LinearLayout buttons = new LinearLayout( this );
		buttons.setOrientation( LinearLayout.HORIZONTAL );
		addButton( buttons, CTeclAlNum.caption( intent, "m_kbTranslationOk", "OK" ) ).setOnClickListener( new DateTimeOkListener( this ) );
		addButton( buttons, CTeclAlNum.caption( intent, "m_kbTranslationCancel", "Cancel" ) ).setOnClickListener( new DateTimeCancelListener( this ) );
		layout.addView( buttons, new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT ) );

		// Both pickers together can be taller than the screen.
		ScrollView scroll = new ScrollView( this );
		scroll.addView( layout );
		setContentView( scroll );
		CTeclAlNum.applySize( this, intent );
	}

	Button addButton( LinearLayout row, String text )
	{
		Button button = new Button( this );
		button.setText( text );
		row.addView( button, new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f ) );
		return button;
	}
}
