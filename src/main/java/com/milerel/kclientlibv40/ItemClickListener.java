/*
 * Passes a clicked grid row to selectRowAndFire with an empty event code, then moves focus back to
 * the grid's list.
 */
package com.milerel.kclientlibv40;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {

    final ListTableControl owner;

    ItemClickListener(ListTableControl owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int rowSelected, long id) {
        this.owner.selectRowAndFire(rowSelected, "");
        this.owner.listView.requestFocus();
    }
}
