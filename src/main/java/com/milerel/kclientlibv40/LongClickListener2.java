/*
 * Each long click sends "X18" for the owner's page and object id through a new ActionRunner.
 * Returning true consumes the long press.
 */
package com.milerel.kclientlibv40;

import android.os.Handler;
import android.view.View;

class LongClickListener2 implements View.OnLongClickListener {
  final EditControl owner;

  LongClickListener2(EditControl owner) {
    this.owner=owner;
  }

  @Override
  public boolean onLongClick(View view) {
    ActionRunner request=new ActionRunner(new Handler(), owner.dialog);

    request.runEvent(owner.dialog.pageId, owner.objectId, "X18");
    return true;
  }
}
