package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.View;

// Listener for a change in the focus of a text entry field
class FocusHandler implements View.OnFocusChangeListener
{
    // The control to act upon
    final FormControl owner;

    FocusHandler( FormControl doc )
    {
        owner = doc;
    }


    // Respond to changes in the focus of the text edit field
    @Override
    public void onFocusChange( View v, boolean hasFocus )
    {
        // Send the focus gained event if it is tracked
        if( hasFocus && owner.focusGainEvent )
        {
            // The gain event is sent before any check, since the checks run only when focus is
            // lost.
            ActionRunner r = new ActionRunner( new Handler(), owner.dialog );
            r.runEvent( owner.dialog.pageId, owner.objectId, "X2" );
        }

        // If this control just lost focus, then we have to ensure the contents are in
        // range for the control, if needed
        if( !hasFocus && (owner.checkMin || owner.checkMax
                          || owner.limitLength || owner.limitDecimals
                          || (  owner.kind == 3 || owner.kind == 4
                             || owner.kind == 8)) )
        {
            // Get the text value in this field
            String t = owner.editView.getText().toString();

            // Empty text skips every check. A check that empties the field empties t too, so the
            // checks after it do not write back any part of the rejected text.
            if( !t.equals( "" ) )
            {
                // Every check parses the text as a number, whatever the kind of field.
                double d = Utils.toDouble( t );

                // Enforce lower limit if needed
                if( owner.checkMin && d < owner.minValue )
                {
                    t = "";
                    // lastText is updated before setText. With syncText on, the watcher then sees
                    // the new text as expected and does not bring back the old text.
                    owner.lastText = "";
                    owner.editView.setText( "" );
                    owner.saveValue();
                }

                // Enforce upper limit if needed
                if( owner.checkMax && d > owner.maxValue )
                {
                    t = "";
                    owner.lastText = "";
                    owner.editView.setText( "" );
                    owner.saveValue();
                }

                // Enforce maximum length if needed
                if( owner.limitLength && t.length() > owner.maxLength )
                {
                    // The text is cut to maxLength characters.
                    owner.lastText = Utils.left( t, owner.maxLength );
                    owner.editView.setText( owner.lastText );
                    owner.saveValue();
                }

                // Number field
                if( owner.kind == 2 )
                {
                    // If limiting decimals and some allowed, ensure they are observed
                    if( owner.limitDecimals && owner.maxDecimals > 0 )
                    {
                        // Look for the first decimal point
                        int pos = t.indexOf( '.' );
                        if( pos >= 0 )
                        {
                            int places = t.length() -pos -1;
                            if( places > owner.maxDecimals )
                            {
                                // Example: "12.3456" with 2 decimals has pos 2 and 4 places, so
                                // left = 7 - 2 = 5 and the text becomes "12.34". The cursor goes
                                // to the end.
                                int left = t.length() -(places -owner.maxDecimals);
                                t = Utils.left( t, left );
                                owner.lastText = t;
                                owner.editView.setText( t );
                                owner.editView.setSelection( left );
                                owner.saveValue();
                            }
                        }
                    }

                    // Remove minus signs when negatives are not allowed
                    if( !owner.allowNegative )
                    {
                        if( t.indexOf( '-' ) >= 0 )
                        {
                            // Removes every minus sign, not just a leading one.
                            owner.lastText = t.replace( "-", "" );
                            owner.editView.setText( owner.lastText );
                            owner.saveValue();
                        }
                    }
                }

                // Else if date-only field, enforce the correct format
                else if( owner.kind == 3 )
                {
                    // Only check when a mask and a stored value are present
                    if( !owner.inputMask.equals( "" ) && !owner.formattedValue.equals( "" ) )
                    {
                        // See if we're matching the mask provided
                        if( !Utils.isValidDate( t, owner.inputMask ) )
                        {
                            owner.lastText = "";
                            owner.editView.setText( "" );
                            owner.saveValue();
                        }
                    }
                }

                // Else if time-only field, enforce the correct format
                else if( owner.kind == 4 )
                {
                    // Only check when a mask and a stored value are present
                    if( !owner.inputMask.equals( "" ) && !owner.formattedValue.equals( "" ) )
                    {
                        // Pad a single-digit hour with a leading zero, if needed
                        String corrected = t;
                        // Pads a single-digit hour when the second character equals the mask's
                        // third. For example, mask "HH:mm" turns "9:30" into "09:30". The mask
                        // needs at least three characters here.
                        if( t.length() > 1 && Character.isDigit( t.charAt( 0 ) ) && !Character.isDigit( t.charAt( 1 ) ) )
                            if( t.charAt( 1 ) == owner.inputMask.charAt( 2 ) )
                                corrected = "0" +t;

                        // See if we're matching the mask provided
                        if( !Utils.isValidTime( corrected, owner.inputMask ) )
                        {
                            owner.lastText = "";
                            owner.editView.setText( "" );
                            owner.saveValue();
                        }

                        // Else if the value entered differs from the corrected value, apply the value
                        else if( !t.equals( corrected ) )
                        {
                            owner.lastText = corrected;
                            owner.editView.setText( corrected );
                            owner.saveValue();
                        }
                    }
                }

                // Else if date and time field, enforce the correct format
                else if( owner.kind == 8 )
                {
                    // Only check when a mask and a stored value are present
                    if( !owner.inputMask.equals( "" ) && !owner.formattedValue.equals( "" ) )
                    {
                        // See if we're matching the mask provided
                        if( !Utils.isValidDateTime( t, owner.inputMask ) )
                        {
                            owner.lastText = "";
                            owner.editView.setText( "" );
                            owner.saveValue();
                        }
                    }
                }
            }
        }

        // Send the focus lost event if it is tracked
        if( !hasFocus && owner.focusLossEvent )
        {
            // Sent after the corrections and saveValue, so the event follows the final value.
            ActionRunner r = new ActionRunner( new Handler(), owner.dialog );
            r.runEvent( owner.dialog.pageId, owner.objectId, "X3" );
        }
    }
}
