/*
 * When executed, copies the owner's text view contents into holder.value. EditControl.getValue
 * posts it to the UI handler and then reads the holder.
 */
package com.milerel.kclientlibv40;

class TextGetAction implements Task {
  final EditControl owner;
  final StringHolder holder;

  TextGetAction(EditControl owner, StringHolder holder) {
      this.owner=owner;
      this.holder=holder;
  }

  @Override
  public void execute() {
    holder.value=owner.textView.getText().toString();
  }
}
