/*
 * Inflates recovery_email on its own and exposes the views under its LinearLayout root as fields
 * looked up once by id, so screens read the email field and hook the submit button without
 * searching again.
 */
package q2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import inno.filelocker.R;

/** View binding of layout recovery_email. */
public final class RecoveryEmailBinding {
    private final LinearLayout rootView;
    public final Toolbar toolbar;
    public final TextView titleText;
    public final TextView heading;
    public final TextView subtitleText;
    public final TextView infoText;
    public final EditText emailInput;
    public final Button submitButton;

    /**
     * Runs once per inflate; every view found here belongs to this one tree.
     */
    private RecoveryEmailBinding(LinearLayout root) {
        rootView = root;
        toolbar = root.findViewById(R.id.toolbar);
        titleText = root.findViewById(R.id.titleText);
        heading = root.findViewById(R.id.heading);
        subtitleText = root.findViewById(R.id.subtitleText);
        infoText = root.findViewById(R.id.infoText);
        emailInput = root.findViewById(R.id.emailInput);
        submitButton = root.findViewById(R.id.submitButton);
    }

    public static RecoveryEmailBinding inflate(LayoutInflater inflater) {
        // Inflated detached (no parent, attachToRoot false); the cast holds only while the
        // layout's root is a LinearLayout.
        return new RecoveryEmailBinding((LinearLayout) inflater.inflate(R.layout.recovery_email, null, false));
    }

    public View getRoot() {
        return rootView;
    }
}
