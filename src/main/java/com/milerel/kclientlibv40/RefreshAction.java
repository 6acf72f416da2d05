package com.milerel.kclientlibv40;

/**
 * Wraps owner.refreshBackground() as a Task that can be passed around and run later.
 */
class RefreshAction implements Task {
  final ReportForm owner;

  RefreshAction(ReportForm owner) {
      this.owner=owner;
  }

  @Override
  public void execute() {
    owner.refreshBackground();
  }
}
