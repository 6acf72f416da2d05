package com.milerel.kclientlibv40;

class TextWriteAction implements Task {

    final ButtonControl owner;
    final String text;


    TextWriteAction (ButtonControl owner, String text) {

        this.owner = owner;
        this.text = text;
    }


    @Override
    public void execute()
    {
        // Runs on dialog.uiHandler. owner.button must still be non-null when the task runs.
        owner.button.setText (text);
    }
}
