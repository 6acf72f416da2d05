/*
 * When executed, sets the owner's labelView text to the given string, so the change can run as a
 * Task.
 */
package com.milerel.kclientlibv40;

class TextSetAction implements Task {
  final ReportForm owner;
  final String text;

  TextSetAction(ReportForm owner, String text) {
      this.owner=owner;
      this.text=text;
  }

  @Override
  public void execute() {
    owner.labelView.setText(text);
  }
}
