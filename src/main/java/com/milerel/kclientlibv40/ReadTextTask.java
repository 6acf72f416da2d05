/*
 * Copies the edit view's current text into a holder; FormControl.getText2 queues this on the
 * dialog's UI handler, then returns that holder's value.
 */
package com.milerel.kclientlibv40;

class ReadTextTask implements Task {
    final FormControl owner;

    final StringHolder result;

    ReadTextTask( FormControl doc, StringHolder result ) {
        owner = doc;
        this.result = result;
    }


    @Override
    public void execute() {
        // Read the value in the text control
        result.value = owner.editView.getText().toString();
    }
}
