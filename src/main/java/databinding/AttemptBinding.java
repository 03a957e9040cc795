/*
 * Inflates layout attempt with no parent and keeps its timer text, message text, forgot button and
 * ad container as fields. Only inflate builds one, and getRoot returns the LinearLayout root to
 * show.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import inno.filelocker.R;

/** View binding of layout attempt. */
public final class AttemptBinding {
    private final LinearLayout rootView;
    public final TextView timerText;
    public final TextView messageText;
    public final Button forgotButton;
    public final LinearLayout adContainer;

    private AttemptBinding(LinearLayout root) {
        rootView = root;
        timerText = root.findViewById(R.id.timerText);
        messageText = root.findViewById(R.id.messageText);
        forgotButton = root.findViewById(R.id.forgotButton);
        adContainer = root.findViewById(R.id.adContainer);
    }

    /**
     * With a null parent, the root's own layout attributes are not applied until a container adds
     * the view.
     */
    public static AttemptBinding inflate(LayoutInflater inflater) {
        return new AttemptBinding((LinearLayout) inflater.inflate(R.layout.attempt, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
