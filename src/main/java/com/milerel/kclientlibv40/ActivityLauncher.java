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
 * launchLock sees it.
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
  Utils.showError(ex.getMessage(),owner.activity);
  owner.activity.launchFailed = true;
  synchronized (owner.activity.launchLock) 
    {
    owner.activity.launchLock.notify();
    }
  }
}
}
