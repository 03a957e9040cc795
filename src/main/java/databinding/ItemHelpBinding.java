/*
 * Binds one row of layout item_help: a title bar with its text and expand icon, and a details
 * block with an image and a description. Unlike the screen bindings, inflate takes the parent and
 * the attach flag, so a row can be inflated against its list's layout parameters.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import inno.filelocker.R;

/** View binding of layout item_help. */
public final class ItemHelpBinding {
    private final LinearLayout rootView;
    public final RelativeLayout titleBar;
    public final TextView titleText;
    public final ImageView expandIcon;
    public final RelativeLayout detailsBlock;
    public final ImageView helpImage;
    public final TextView descriptionText;

    private ItemHelpBinding(LinearLayout root) {
        rootView = root;
        titleBar = root.findViewById(R.id.title_bar);
        titleText = root.findViewById(R.id.title_text);
        expandIcon = root.findViewById(R.id.expand_icon);
        detailsBlock = root.findViewById(R.id.details_block);
        helpImage = root.findViewById(R.id.help_image);
        descriptionText = root.findViewById(R.id.description_text);
    }

    /**
     * With attachToParent true, the inflater returns the parent rather than the row, so the cast
     * and every lookup would act on the parent; false keeps the row as root.
     */
    public static ItemHelpBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new ItemHelpBinding((LinearLayout) inflater.inflate(R.layout.item_help, parent, attachToParent));
    }

    public LinearLayout getRoot() {
        return rootView;
    }
}
