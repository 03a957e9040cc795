/*
 * Inflates layout activity_trash with no parent and looks up its toolbar, ad container, list,
 * empty text, progress bar and two delete buttons once, so a screen reaches them through fields.
 * Only the static inflate builds one, and getRoot gives the root to pass to setContentView.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import inno.filelocker.R;

/** View binding of layout activity_trash. */
public final class ActivityTrashBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final FrameLayout adViewContainer;
    public final RecyclerView recyclerView;
    public final TextView emptyView;
    public final ProgressBar loadingProgress;
    public final Button btnDeleteSelected;
    public final Button btnDeleteAll;

    /**
     * A field is null when the layout has no view of that id, and a root that is not a
     * LinearLayout makes the cast in inflate throw.
     */
    private ActivityTrashBinding(LinearLayout root) {
        rootView = root;
        toolbar = root.findViewById(R.id.toolbar);
        adViewContainer = root.findViewById(R.id.adViewContainer);
        recyclerView = root.findViewById(R.id.recyclerView);
        emptyView = root.findViewById(R.id.emptyView);
        loadingProgress = root.findViewById(R.id.loadingProgress);
        btnDeleteSelected = root.findViewById(R.id.btnDeleteSelected);
        btnDeleteAll = root.findViewById(R.id.btnDeleteAll);
    }

    public static ActivityTrashBinding inflate(LayoutInflater inflater) {
        return new ActivityTrashBinding((LinearLayout) inflater.inflate(R.layout.activity_trash, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
