package com.milerel.kclientlibv40;

/**
 * Copies labelView's current text into holder for the caller to read after run.
 */
class TextReadAction2 implements UiAction {
  final ImageButtonControl owner;
  final StringHolder holder;

  TextReadAction2(ImageButtonControl owner, StringHolder holder) {
      this.owner=owner;
      this.holder=holder;
  }

  @Override
  public void run() {
    holder.value=owner.labelView.getText().toString();
  }
}
