/*
 * Inflates layout info and looks up its toolbar, title, texts and its store, share and feedback
 * buttons once, so the info screen sets text and click handlers through fields. Only the static
 * inflate builds one, and getRoot returns the LinearLayout root for setContentView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import inno.filelocker.R;

/** View binding of layout info. */
public final class InfoBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final TextView toolbarTitle;
    public final TextView headingText;
    public final TextView descriptionText;
    public final TextView footerText;
    public final TextView creditText;
    public final Button storeButton;
    public final Button shareButton;
    public final Button feedbackButton;

    /**
     * Ids are looked up under the root only, so a view missing from the layout leaves its field
     * null, and a root that is not a LinearLayout makes the cast in inflate throw.
     */
    private InfoBinding(LinearLayout root) {
        rootView = root;
        toolbar = root.findViewById(R.id.toolbar);
        toolbarTitle = root.findViewById(R.id.toolbarTitle);
        headingText = root.findViewById(R.id.headingText);
        descriptionText = root.findViewById(R.id.descriptionText);
        footerText = root.findViewById(R.id.footerText);
        creditText = root.findViewById(R.id.creditText);
        storeButton = root.findViewById(R.id.storeButton);
        shareButton = root.findViewById(R.id.shareButton);
        feedbackButton = root.findViewById(R.id.feedbackButton);
    }

    public static InfoBinding inflate(LayoutInflater inflater) {
        return new InfoBinding((LinearLayout) inflater.inflate(R.layout.info, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
