package com.milerel.kclientlibv40;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PushReceiver extends BroadcastReceiver
{
    final CMyFormDlg dlg;

    PushReceiver(CMyFormDlg dlg)
    {
        this.dlg = dlg;
    }

    @Override
    public void onReceive (Context context, Intent intent)
    {
        CMyFormDlg dlgForReceipt;
        // When the active form has a push event, it receives the message instead of this
        // receiver's dialog.
        if (CDadosCarregados.currentForm.hasPushEvent) {
            dlgForReceipt = CDadosCarregados.currentForm;
        } else {
            dlgForReceipt = dlg;
        }
        // Forms with a push event hand delivery to PushCallback after the action runs. Otherwise
        // the message is saved when the setting is 1, delivered if pending, and the pending data
        // cleared.
        if (dlgForReceipt.hasPushEvent) {
            ActionRunner actRun = new ActionRunner(dlgForReceipt.uiHandler, dlgForReceipt);
            actRun.showProgress = false;
            actRun.runEvent(dlgForReceipt.pageId, -2, "S_(13)",
                new PushCallback(this));
        } else {
            DbCursor stmtSettings = new DbCursor(CDadosCarregados.projectDb);
            int lostMessages = Utils.toInt(Utils.getProperty(stmtSettings,"PUSH_NOTIFICATION_SAVE_LOST_MESSAGES", null));
            if (lostMessages == 1) {
                MyGcmListenerService.saveLostMessage(context, CDadosCarregados.pendingPushFrom, CDadosCarregados.pendingPushData);
            }
            if (CDadosCarregados.pushMessagePending) {
                MyGcmListenerService.deliverMessage(dlg, CDadosCarregados.pendingPushFrom, CDadosCarregados.pendingPushData);
            }
            CDadosCarregados.pendingPushData = null;
            CDadosCarregados.pendingPushFrom = null;
        }
    }
}
