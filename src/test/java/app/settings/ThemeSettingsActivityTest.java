/*
 * Robolectric tests that drive the theme settings screen and check the results through the default
 * shared preferences and other screens. A colour theme button stores its number, which the main
 * screen then applies as its style. The background grid toggles a built-in lock-screen picture
 * that the login screen shows or hides. Its last tile sends a crop request, and the saved crop
 * adds a tile that can be deleted again. Each test opens a fresh screen after the setup step has
 * prepared storage and saved a PIN.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import inno.filelocker.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import kk.filelock.FileLockMainActivity;
import kk.filelock.LoginActivity;
import testutil.TestStorage;
import testutil.Ui;
import valtavio.commonutils.HeaderGridView;
import valtavio.commonutils.StorageUtils;
import valtavio.commonutils.Theme;

/** App colour themes and lock-screen backgrounds, and the screens that show them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ThemeSettingsActivityTest {

    /**
     * The application and its default preferences are shared by the screens under test and by the
     * assertions, so a value one activity writes can be read back here directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // Runs before each test so every screen starts from the storage that TestStorage.prepare
        // sets up, with PIN 1357 already saved.
        TestStorage.prepare();
        Ui.savePin(app, "1357");
    }

    private ThemeSettingsActivity open() {
        // setup() takes the activity through create, start and resume, so its grid and buttons are
        // laid out before a test touches them.
        return Robolectric.buildActivity(ThemeSettingsActivity.class).setup().get();
    }

    /** The background tile at this position of the grid (after the header row). */
    private static View tile(ThemeSettingsActivity themes, int position) {
        // Adapter positions begin with one header cell per column, so tile 0 is adapter item
        // numColumns; with 3 columns, tile 2 would be item 5.
        HeaderGridView grid = themes.findViewById(R.id.imageGrid);
        ListAdapter adapter = grid.getAdapter();
        return adapter.getView(grid.getNumColumns() + position, null, grid);
    }

    private static int tiles(ThemeSettingsActivity themes) {
        HeaderGridView grid = themes.findViewById(R.id.imageGrid);
        // Subtracting the header cells leaves only the background tiles, the count that the tests
        // compare with 12 and 13.
        return grid.getAdapter().getCount() - grid.getNumColumns();
    }

    @Test
    public void aColourThemeIsSavedAndTheScreensShowIt() {
        ThemeSettingsActivity themes = open();
        themes.findViewById(R.id.theme7_but).performClick();
        // The main activity is built only after the click, so it reads the stored number 7 and
        // must have taken theme7 as its theme resource.
        assertEquals(7, preferences.getInt("current_theme", 0));
        FileLockMainActivity home = Robolectric.buildActivity(FileLockMainActivity.class).setup().get();
        assertEquals(R.style.theme7, (int) Shadows.shadowOf(home).callGetThemeResId());
    }

    @Test
    public void aBuiltInBackgroundIsPickedShownByTheLoginAndDeselected() {
        ThemeSettingsActivity themes = open();
        // Twelve tiles exist before any upload, so tile 2 below is a built-in picture.
        assertEquals(12, tiles(themes));
        tile(themes, 2).findViewById(R.id.theme_top_overlay).performClick();
        // Selecting the third tile stores the PRE_DEFINED type and its drawable img_3.
        assertEquals(Theme.LockScreenThemeType.PRE_DEFINED.ordinal(), preferences.getInt("lock_screen_theme_type", -1));
        assertEquals(R.drawable.img_3, preferences.getInt("lock_screen_theme_resource_id", -1));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.background_img).getVisibility());

        // A second click on the same tile deselects it. The default of 0 in the read makes sure
        // that -1 was actually written, and a newly built login then hides its background view.
        tile(themes, 2).findViewById(R.id.theme_top_overlay).performClick();
        assertEquals(-1, preferences.getInt("lock_screen_theme_resource_id", 0));
        LoginActivity plain = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.GONE, plain.findViewById(R.id.background_img).getVisibility());
    }

    @Test
    public void anUploadedBackgroundIsCroppedSavedSelectedAndDeleted() throws Exception {
        ThemeSettingsActivity themes = open();
        // The last tile starts the cropper for a result. peek leaves the request in place, so the
        // same intent can later be matched when the result is delivered.
        tile(themes, tiles(themes) - 1).findViewById(R.id.imageview_background1).performClick();
        Intent cropRequest = Shadows.shadowOf(themes).peekNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), cropRequest.getComponent().getClassName());

        // The cropper asks for a picture, crops it and writes it where the theme screen said.
        File picture = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 100 by 200 PNG in the cache directory stands in for the picture that the cropper's
            // picker returns.
            Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The cropper is built from the theme screen's own request, so it writes its output where
        // that request said.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        Intent pick = Ui.nextStarted(cropper);
        Shadows.shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        View cropView = cropper.findViewById(R.id.cropImageView);
        // The image loads in the background, so the test polls the crop view's private bitmap
        // field through reflection before pressing crop.
        Ui.waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(cropView, "bitmap") != null);
        cropper.findViewById(R.id.crop_button).performClick();
        Ui.waitFor(cropper::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(cropper).getResultCode());

        // Handing the cropper's result intent back under the original request is what makes the
        // theme screen save and select the new file.
        Shadows.shadowOf(themes).receiveResult(cropRequest, Activity.RESULT_OK, Shadows.shadowOf(cropper).getResultIntent());
        // The empty default makes the path checks fail if nothing was saved.
        String saved = preferences.getString("lock_screen_theme_path", "");
        assertTrue(saved.startsWith(StorageUtils.themeDir));
        assertTrue(new File(saved).length() > 0);
        assertEquals(Theme.LockScreenThemeType.USER_DEFINED.ordinal(), preferences.getInt("lock_screen_theme_type", -1));
        assertEquals(13, tiles(themes));

        // With 13 tiles, index 11 is the one just before the last tile.
        tile(themes, 11).findViewById(R.id.theme_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> true);
        assertFalse(new File(saved).exists());
        // Deleting the selected upload removes its file and resets the stored type to -1, and the
        // grid returns to 12 tiles.
        assertEquals(-1, preferences.getInt("lock_screen_theme_type", 0));
        assertEquals(12, tiles(themes));
    }
}
