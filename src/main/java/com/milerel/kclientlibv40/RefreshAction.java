package com.milerel.kclientlibv40;

/**
 * Wraps owner.refreshBackground() as a UiAction that can be passed around and run later.
 */
class RefreshAction implements UiAction {
  final ImageButtonControl owner;

  RefreshAction(ImageButtonControl owner) {
      this.owner=owner;
  }

  @Override
  public void run() {
    owner.refreshBackground();
  }
}
