package com.milerel.kclientlibv40;

/**
 * Keeps its action, so a reply can reach that action's fields.
 */
class BindServiceReplyHandler implements com.obsatro.navclient.RequestPayload {
    final BindServiceAction parent;

    BindServiceReplyHandler(BindServiceAction parent) {
        this.parent = parent;
    }
    @Override
    public void onReply(int status, String data) {
        // The status goes to the action's holder before the reply wakes whoever waits on it.
        parent.holder.value = status;
        parent.reply.deliver(data);
    }
}
