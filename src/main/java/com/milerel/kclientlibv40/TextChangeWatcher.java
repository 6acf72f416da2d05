package com.milerel.kclientlibv40;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

class TextChangeWatcher implements TextWatcher
{
    final FormControl owner;

    TextChangeWatcher( FormControl doc )
    {
        owner = doc;
    }
    
    
    /**
     * setText inside this method triggers it again. On that second pass the text matches lastText
     * or is already within the decimal limit, so no further change is made.
     */
    @Override
    public void afterTextChanged( Editable s )
    {
    	// Validate we have a view to take data
    	if( owner.editView == null )
    		return;
    	
        // If the field must keep the text last set, restore it
        if( owner.syncText && !owner.editView.getText().toString().equals( owner.lastText ) )
        {
            // Ensure maximum length must not be exceeded
            if( owner.limitLength && owner.lastText.length() > owner.maxLength )
                owner.lastText = Utils.left( owner.lastText, owner.maxLength );

            // Brings back the last text set by the program, cut to maxLength first, since the
            // length filter applies to setText as well.
            owner.editView.setText( owner.lastText );
        }

        else
        {
            // Make certain we are within the limit of decimals
            String t = s.toString();
            // saveMe follows any cut, so lastValidated matches what ends up on screen.
            String saveMe = t;
            if( owner.limitDecimals && owner.maxDecimals > 0 )
            {
                // Look for the first decimal point
                int pos = t.indexOf( '.' );
                if( pos >= 0 )
                {
                    int places = t.length() -pos -1;
                    if( places > owner.maxDecimals )
                    {
                        int left = t.length() -(places -owner.maxDecimals);
                        t = Utils.left( t, left );
                        owner.lastText = t;
                        saveMe = t;
                        owner.editView.setText( t );
                        owner.editView.setSelection( left );
                    }
                }
            }

            // Update the control's value
            owner.saveValue();

            // Send the change event when the text differs from the last one sent
            if( owner.textChangeEvent && !owner.lastValidated.equals( saveMe ) )
            {
                ActionRunner r = new ActionRunner( new Handler(), owner.dialog );
                r.runEvent( owner.dialog.pageId, owner.objectId, "X6" );

                // Indicate we sent this
                owner.lastValidated = saveMe;
            }
        }
    }


    @Override
    public void beforeTextChanged( CharSequence s, int start, int count, int after )
    {
        // Ignore
    }


    @Override
    public void onTextChanged( CharSequence s, int start, int before, int count )
    {
        // Ignore
    }
}
