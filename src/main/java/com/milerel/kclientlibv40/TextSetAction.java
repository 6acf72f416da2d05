package com.milerel.kclientlibv40;

/**
 * Sets labelView's text when run, so labelView must be non-null by then.
 */
class TextSetAction implements UiAction {
  final ImageButtonControl owner;
  final String text;

  TextSetAction(ImageButtonControl owner, String text) {
      this.owner=owner;
      this.text=text;
  }

  @Override
  public void run() {
    owner.labelView.setText(text);
  }
}
