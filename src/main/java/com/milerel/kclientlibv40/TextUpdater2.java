/*
 * When run as a task, replaces the text in the owner's edit view with the stored string.
 */
package com.milerel.kclientlibv40;

class TextUpdater2 implements Task
{
    final FormControl owner;
    final String text;

    TextUpdater2(FormControl owner, String text)
    {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public void execute()
    {
        owner.editView.setText(text);
    }
}
