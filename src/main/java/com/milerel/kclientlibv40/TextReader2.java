/*
 * Copies the owner's edit view text into the StringHolder, where the caller reads it from
 * buffer.value after the task runs.
 */
package com.milerel.kclientlibv40;

class TextReader2 implements Task
{
    final FormControl owner;
    final StringHolder buffer;

    TextReader2(FormControl owner, StringHolder buffer)
    {
        this.owner = owner;
        this.buffer = buffer;
    }

    @Override
    public void execute()
    {
        buffer.value = owner.editView.getText().toString();
    }
}
