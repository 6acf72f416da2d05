/*
 * Dialog click listener whose onClick ignores the click and both arguments.
 */
package com.milerel.kclientlibv40;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    public void onClick(DialogInterface i, int which) { }

}
