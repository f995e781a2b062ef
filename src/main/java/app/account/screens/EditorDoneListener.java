package app.account.screens;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Called when the user hits the done key on the keyboard, indicating they're done
 * and we should log them in
 */
public final class EditorDoneListener implements TextView.OnEditorActionListener {
    public final LoginFragment fragment;

    public EditorDoneListener(final LoginFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Only IME_ACTION_DONE starts a login, and returning true consumes it. Other actions return
     * false so the default handling still runs.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        boolean replied = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            fragment.attemptLogin();

            replied = true;
        }

        return replied;
    }
}
