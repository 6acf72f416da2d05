package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.View;

/**
 * Each click sends "X1" for this control's form and object id through a new ActionRunner.
 */
class ClickListener implements View.OnClickListener {

  final EditControl owner;

  ClickListener(EditControl owner) {
    this.owner=owner;
  }

  @Override
  public void onClick(View view) {
    ActionRunner request=new ActionRunner(new Handler(), owner.dialog);

    request.runEvent(owner.dialog.pageId, owner.objectId, "X1");
  }
}
