package com.milerel.kclientlibv40;

/**
 * Setting the text fires TextChangeWatcher just like a user edit. editView must be non-null when
 * this runs.
 */
class SetTextTask implements Task {
    final FormControl owner;

    final String text;

    SetTextTask( FormControl doc, String text ) {
        owner = doc;
        this.text = text;
    }


    @Override
    public void execute() {
        // Write the value provided to the control
        owner.editView.setText( text );
    }
}
