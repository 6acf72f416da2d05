/*
 * Finishes push delivery after a form's push event has run. It delivers the pending message to the
 * receiver's dialog when one is still marked pending, then clears the stored sender and data.
 */
package com.milerel.kclientlibv40;

class PushCallback implements Task
{
    final PushReceiver receiver;

    PushCallback(PushReceiver receiver)
    {
        this.receiver = receiver;
    }

    @Override
    public void execute()
    {
        if (CDadosCarregados.pushMessagePending) {
            MyGcmListenerService.deliverMessage(receiver.dlg, CDadosCarregados.pendingPushFrom, CDadosCarregados.pendingPushData);
        }
        // The sender and data are cleared even when pushMessagePending is false.
        CDadosCarregados.pendingPushData = null;
        CDadosCarregados.pendingPushFrom = null;
    }
}
