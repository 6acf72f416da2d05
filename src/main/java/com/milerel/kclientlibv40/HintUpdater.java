/*
 * When run as a task, copies the owner's hintText onto its edit view as the hint.
 */
package com.milerel.kclientlibv40;

class HintUpdater implements Task
{
    final FormControl owner;

    HintUpdater(FormControl owner)
    {
        this.owner = owner;
    }

    @Override
    public void execute()
    {
        owner.editView.setHint(owner.hintText);
    }
}
