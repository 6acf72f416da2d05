package com.milerel.kclientlibv40;

import android.content.Intent;

class ActivityLauncher implements Runnable
{
final ActionRunner owner;
final Intent intent;

ActivityLauncher(ActionRunner owner,Intent intent) 
{
this.owner = owner;
this.intent = intent;
}

/**
 * Request code 2. On failure, launchFailed is set before notify, so the single woken waiter on
 * the page's resultLock sees it.
 */
@Override
public void run() 
{
try 
  {
  owner.activity.startActivityForResult(intent,2);
  } 
catch (Exception ex) 
  {
  Utils.showMessage(ex.getMessage(),owner.activity);
  owner.launchFailed = true;
  synchronized (owner.activity.resultLock) 
    {
    owner.activity.resultLock.notify();
    }
  }
}
}
