/*
 * Sends a request for the named service through the navigation client's request sender;
 * StartServiceReplyHandler later stores the reply status in holder, then passes the data to reply.
 */
package com.milerel.kclientlibv40;

class StartServiceAction implements Task {
    final ActionRunner host;
    final String name;
    final Reply reply;
    final IntHolder holder;

    StartServiceAction(ActionRunner host, String name, Reply reply, IntHolder holder) {
        this.host = host;
        this.name = name;
        this.reply = reply;
        this.holder = holder;
    }

    @Override
    public void execute() {
        CDadosCarregados.navigationClient.getRequestSender().sendRequest(name, 1, new StartServiceReplyHandler(this));
    }
}
