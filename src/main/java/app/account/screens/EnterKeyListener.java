package app.account.screens;

import android.view.KeyEvent;
import android.view.View;

/**
 * Called when the user hits the enter key on the keyboard, indicating they're done
 * and we should sign them up
 */
public final class EnterKeyListener implements View.OnKeyListener {
    public final RegisterFragment fragment;

    public EnterKeyListener(final RegisterFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onKey(View view, int keycode, KeyEvent keyEvent) {
        boolean result = false;
        // Enter key-down is consumed without acting, so sign-up runs once, on key-up of Enter or
        // D-pad center. All other events return false.
        if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keycode == KeyEvent.KEYCODE_ENTER)) {
            result = true;
        } else if (keyEvent.getAction() == KeyEvent.ACTION_UP &&
                (keycode == KeyEvent.KEYCODE_DPAD_CENTER ||
                        keycode == KeyEvent.KEYCODE_ENTER)) {
            fragment.attemptSignup();

            result = true;
        }

        return result;
    }
}
