package com.milerel.kclientlibv40;

/**
 * Task that sets the host activity's title to the stored string when executed.
 */
class SetTitleAction implements Task {
    final ActionRunner host;
    final String title;

    SetTitleAction(ActionRunner host, String title) {
        this.host = host;
        this.title = title;
    }

    @Override
    public void execute() {
        host.activity.setTitle(title);
    }
}
