/*
 * When executed, sets the owner's text view to the given string. EditControl.setTag posts it
 * through the dialog's uiHandler.
 */
package com.milerel.kclientlibv40;

class TextSetAction2 implements Task {
  final EditControl owner;
  final String text;

  TextSetAction2(EditControl owner, String text) {
      this.owner=owner;
      this.text=text;
  }

  @Override
  public void execute() {
    owner.textView.setText(text);
  }
}
