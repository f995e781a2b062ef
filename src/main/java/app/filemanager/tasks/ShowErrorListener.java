package app.filemanager.tasks;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import c.a.c.q.a_2;
import c.a.c.u;

/**
 * Any request error sends the user back to the login screen.
 */
public final class ShowErrorListener implements a_2 {
    public final FileManagerActivity activity;

    public ShowErrorListener(final FileManagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void b(u error) {
        this.activity.showLoginScreen();
    }
}
