/*
 * Inflates password_recovery_send detached from any parent and keeps its views as fields found
 * once by id; inflate is the only way to get an instance.
 */
package q2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import inno.filelocker.R;

/** View binding of layout password_recovery_send. */
public final class PasswordRecoverySendBinding {
    private final LinearLayout rootView;
    public final TextView headerText;
    public final TextView messageText;
    public final Button sendButton;
    public final LinearLayout adContainer;

    private PasswordRecoverySendBinding(LinearLayout root) {
        rootView = root;
        headerText = root.findViewById(R.id.headerText);
        messageText = root.findViewById(R.id.messageText);
        sendButton = root.findViewById(R.id.sendButton);
        adContainer = root.findViewById(R.id.adContainer);
    }

    public static PasswordRecoverySendBinding inflate(LayoutInflater inflater) {
        // The cast needs the layout's root to be a LinearLayout; nothing is attached until the
        // caller does it.
        return new PasswordRecoverySendBinding((LinearLayout) inflater.inflate(R.layout.password_recovery_send, null, false));
    }

    /**
     * Returned as a plain View, ready to pass to setContentView.
     */
    public View getRoot() {
        return rootView;
    }
}
