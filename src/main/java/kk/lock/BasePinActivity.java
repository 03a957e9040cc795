/*
 * Builds PIN screens on the activity_pin layout: onCreate sets the layout and toolbar and binds
 * the views, and a subclass then calls setupKeypad to put twelve buttons into the grid. Each
 * button passes its number to the function set through setOnKeyClick, so only the subclass decides
 * what a key does. setupKeypad reads the binding, so it works only after onCreate.
 */
package kk.lock;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import inno.filelocker.R;
import kotlin.jvm.functions.Function1;

/**
 * A screen with the PIN keypad: keys 1 to 9, 10 (exit), 11 (0) and 12 (backspace), each handed
 * to the key listener as its number.
 */
public class BasePinActivity extends base.BaseActivity {

    /** The views of layout activity_pin. */
    public static final class PinBinding {
        public final TextView promptText;
        public final LinearLayout passcodeDisplay;
        public final GridLayout keypad;
        public final Button doneButton;

        /**
         * Looks up the four views by id, so it must run after setContentView; a missing id leaves
         * that field null.
         */
        PinBinding(BasePinActivity activity) {
            promptText = activity.findViewById(R.id.promptText);
            passcodeDisplay = activity.findViewById(R.id.passcodeDisplay);
            keypad = activity.findViewById(R.id.keypad);
            doneButton = activity.findViewById(R.id.doneButton);
        }
    }

    /**
     * Indexed by key minus one, so key 10 uses login_quit_button and key 11 uses zero_button.
     */
    private final int[] keyBackgrounds = {R.drawable.one_button, R.drawable.two_button, R.drawable.three_button,
            R.drawable.four_button, R.drawable.five_button, R.drawable.six_button, R.drawable.seven_button,
            R.drawable.eight_button, R.drawable.nine_button, R.drawable.login_quit_button, R.drawable.zero_button,
            R.drawable.backspace_button};
    private PinBinding binding;
    /**
     * While this is null, the keys do nothing.
     */
    private Function1<Integer, Object> onKeyClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        binding = new PinBinding(this);
    }

    public PinBinding getBinding() {
        return binding;
    }

    /** The keys' images, key 1 first; a screen may change them before setupKeypad. */
    public int[] getKeyBackgrounds() {
        // The array itself is returned, not a copy, so changes made to it reach setupKeypad.
        return keyBackgrounds;
    }

    public void setOnKeyClick(Function1<Integer, Object> onKeyClick) {
        this.onKeyClick = onKeyClick;
    }

    public void setupKeypad() {
        // Clearing the grid first stops a second call from doubling the keys.
        binding.keypad.removeAllViews();
        for (int key = 1; key <= 12; key++) {
            Button button = new Button(this);
            button.setTag(key);
            button.setBackgroundResource(keyBackgrounds[key - 1]);
            // A final copy made on each pass gives each lambda its own key number.
            final int pressed = key;
            button.setOnClickListener(v -> {
                if (onKeyClick != null) onKeyClick.invoke(pressed);
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // A width of zero with a column weight of 1 makes the keys share each row's width
            // equally.
            params.width = 0;
            params.height = GridLayout.LayoutParams.WRAP_CONTENT;
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            // These margins are in pixels, not dp.
            params.setMargins(8, 8, 8, 8);
            binding.keypad.addView(button, params);
        }
    }
}
