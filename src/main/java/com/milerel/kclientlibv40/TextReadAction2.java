/*
 * When executed, copies the owner's labelView text into holder.value, so a caller can read the
 * text through a Task.
 */
package com.milerel.kclientlibv40;

class TextReadAction2 implements Task {
  final ReportForm owner;
  final StringHolder holder;

  TextReadAction2(ReportForm owner, StringHolder holder) {
      this.owner=owner;
      this.holder=holder;
  }

  @Override
  public void execute() {
    holder.value=owner.labelView.getText().toString();
  }
}
