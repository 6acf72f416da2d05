package com.milerel.kclientlibv40;

/**
 * Task that stores the edit view's current text in buffer.value.
 */
class TextReader2 implements Task
{
    final FormControl owner;
    final SqlBuffer buffer;

    TextReader2(FormControl owner, SqlBuffer buffer)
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
