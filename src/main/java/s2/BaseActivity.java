package s2;

/** Base of the newer lock screens: base.BaseActivity's, with their ad switch. */
public class BaseActivity extends base.BaseActivity {

    /** Whether the screen shows an ad when it shows again: the ad stand-in has none. */
    public void showAd(boolean show) {
    }
}
