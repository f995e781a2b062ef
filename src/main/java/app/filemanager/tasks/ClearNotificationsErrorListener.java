package app.filemanager.tasks;

/**
 * Error side of the clear-all request; stops the spinner whatever the failure was.
 */
public class ClearNotificationsErrorListener implements c.a.c.q.a_2 {
    public final NotificationsController controller;

    public ClearNotificationsErrorListener(NotificationsController controller) {
        this.controller = controller;
    }

    @Override
    public void b(c.a.c.u error) {
        controller.activity.requestQueue.b(this);
        controller.adapter.hideProgress();
    }
}
