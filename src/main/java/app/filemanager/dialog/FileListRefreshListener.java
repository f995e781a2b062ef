package app.filemanager.dialog;

public class FileListRefreshListener implements c.a.c.q.a_2
{
    public final FileManagerContext state;
    public FileListRefreshListener(FileManagerContext state)
    {
        this.state = state;
    }

    /**
     * On error this only hides the activity's progress; no message is shown.
     */
    @Override
    public void b(c.a.c.u error)
    {
        state.activity.requestQueue.b(this);

        state.activity.hideProgress();
    }
}
