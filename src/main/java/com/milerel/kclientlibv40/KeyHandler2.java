package com.milerel.kclientlibv40;

import android.view.KeyEvent;
import android.view.View;

// Action to take when a key is pressed in context of form field
class KeyHandler2 implements View.OnKeyListener
{
    // The control this listener belongs to
    final FormControl owner;

    KeyHandler2( FormControl doc )
    {
        owner = doc;
    }


    // Handle key events
    @Override
    public boolean onKey( View v, int keyCode, KeyEvent event )
    {
        // Test for a key press
        int keyAction = event.getAction();
        boolean enabled = false;
        // Mode 1 tracks key down, mode 2 key up, and mode 3 both. Any other mode ignores keys.
        if( keyAction == KeyEvent.ACTION_DOWN )
        {
            // Key down events are tracked in modes 1 and 3
            enabled = (CDadosCarregados.eventKeyMode == 1 || CDadosCarregados.eventKeyMode == 3);
        }

        // Test for a key release
        else if( keyAction == KeyEvent.ACTION_UP )
        {
            // Key up events are tracked in modes 2 and 3
            enabled = (CDadosCarregados.eventKeyMode == 2 || CDadosCarregados.eventKeyMode == 3);
        }

        // If tracking these events, run the actions and pass the key on to the dialog
        if( enabled )
        {
            // The dialog handles the key only when no request returned true.
            if( owner.runActions( KeyCodeMap.toKeyCode( keyCode ) ) )
                owner.dialog.handleKey( KeyCodeMap.toKeyCode( keyCode ) );
        }

        // Always returns false so the field still processes the key and typing works as usual.
        return false;
    }
}
