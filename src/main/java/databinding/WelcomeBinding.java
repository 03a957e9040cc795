/*
 * Inflates layout welcome with no parent and keeps its toolbar and continue button as fields. Only
 * inflate builds one, and getRoot returns the root to set as content.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import inno.filelocker.R;

/** View binding of layout welcome. */
public final class WelcomeBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final Button continueButton;

    /**
     * A field is null when layout welcome lacks that id.
     */
    private WelcomeBinding(LinearLayout root) {
        rootView = root;
        toolbar = root.findViewById(R.id.toolbar);
        continueButton = root.findViewById(R.id.continueButton);
    }

    public static WelcomeBinding inflate(LayoutInflater inflater) {
        return new WelcomeBinding((LinearLayout) inflater.inflate(R.layout.welcome, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
