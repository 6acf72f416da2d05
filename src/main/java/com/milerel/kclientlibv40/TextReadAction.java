package com.milerel.kclientlibv40;

class TextReadAction implements Task {

    final ButtonControl owner;
    final StringHolder holder;


    TextReadAction (ButtonControl owner, StringHolder holder) {

        this.owner = owner;
        this.holder = holder;
    }


    @Override
    public void execute(){

        // Runs on dialog.uiHandler. owner.button must still be attached when the task runs.
        holder.value = owner.button.getText ().toString();
    }
}
