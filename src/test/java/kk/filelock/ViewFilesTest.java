/*
 * Checks, under Robolectric, how locked files get opened. A tapped image on the home screen opens
 * the image viewer over the locked images, and the viewer's move, unlock, delete, share and crop
 * actions change the locked-file tables or start other screens. A non-image file is decrypted to a
 * copy and handed to an outside viewer, FileOpener picks a viewer from the file extension, and the
 * slideshow ends by itself. setUp rebuilds storage and the locked store before each test. The
 * image tests all go through the same chain: viewer calls tapInHome, so each one opens the viewer
 * with the extras the home screen builds.
 */
package kk.filelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import inno.filelocker.R;

import java.io.File;
import java.util.ArrayList;

import kk.appinfo.AppRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import testutil.Locker;
import testutil.TestStorage;
import testutil.Ui;
import valtavio.commonutils.FileOpener;

/** Opening locked files: the image viewer, the slideshow and other files in outside viewers. */
@RunWith(RobolectricTestRunner.class)
public class ViewFilesTest {

    /**
     * Every screen the tests build shares this application; preferences is its default store, and
     * setUp writes into it before any screen exists.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Root returned by TestStorage.prepare; unlocked files are checked under its FileLocker
     * subfolder.
     */
    private File storage;
    /**
     * Labels returned by Locker.lock; viewer records and table rows are compared against these,
     * not against the file names.
     */
    private String first;
    private String second;
    private String song;

    @Before
    public void setUp() throws Exception {
        storage = TestStorage.prepare();
        // Committed before any activity is built, so the home screen that tapInHome builds already
        // sees display_view set to list and shows the imageList view.
        preferences.edit().putString("display_view", "list").putBoolean("status", true).commit();
        // Trip gives the move dialog a folder; the move test clicks item 0 and expects the row to
        // name Trip.
        Locker.folder(app, "Trip");
        // Sizes 10, 20 and 30 let the share test match the decrypted copy of one.jpg by its length
        // of 10 bytes.
        first = Locker.lock(app, "default_no_folder", "one.jpg", 10);
        second = Locker.lock(app, "default_no_folder", "two.jpg", 20);
        song = Locker.lock(app, "default_no_folder", "song.mp3", 30);
    }

    /** Taps a file in the home screen's list and returns the screen it asked for. */
    private Intent tapInHome(String name) {
        // A fresh home screen is built on each call, so each tap starts from a newly loaded list.
        FileLockMainActivity home = Robolectric.buildActivity(FileLockMainActivity.class).setup().get();
        ListView list = home.findViewById(R.id.imageList);
        // The list gets its adapter only after loading, so reading the count before this wait
        // could hit a null adapter.
        Ui.waitFor(() -> list.getAdapter() != null);
        // Rows are matched by getSourceDir against the original file name; every matching row is
        // clicked, so two records with the same name would start two screens.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(((AppRecord) list.getAdapter().getItem(i)).getSourceDir())) {
                // The listener is called directly with a freshly built row view, the way a real
                // tap reaches it, with position and id both set to i.
                list.getOnItemClickListener().onItemClick(list, list.getAdapter().getView(i, null, list), i, i);
            }
        }
        // The next activity can be started after background work, such as decrypting a copy, so
        // the test waits for it before reading it.
        Ui.waitFor(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        return Ui.nextStarted(home);
    }

    private ImageViewerActivity viewer(String name) {
        Intent open = tapInHome(name);
        // Fails early if the tap led anywhere other than the image viewer.
        assertEquals(ImageViewerActivity.class.getName(), open.getComponent().getClassName());
        ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, open).setup().get();
        // The condition is always true, so this call only lets pending work run before the viewer
        // is returned.
        Ui.waitFor(() -> true);
        return viewer;
    }

    /**
     * Presses the positive button of the latest dialog, which is the confirmation shown by unlock
     * and delete, then lets the work that follows run.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.waitFor(() -> true);
    }

    @Test
    public void aTappedImageOpensTheViewerOnItAmongTheLockedImages() {
        ImageViewerActivity viewer = viewer("one.jpg");
        ViewPager pager = viewer.findViewById(R.id.pager);
        // Two pages, because only the two .jpg files are in the viewer's list and the song is left
        // out.
        assertEquals(2, pager.getAdapter().getCount());
        // The viewer opens on the tapped image, so the current page's record carries the label of
        // one.jpg.
        assertEquals(first, ((AppRecord) viewer.images.get(pager.getCurrentItem())).getLabel());
        // Page 0 holds two.jpg, so the page order is not the lock order; the check after it needs
        // viewer.position to follow the page change.
        pager.setCurrentItem(0);
        Ui.waitFor(() -> true);
        assertEquals(second, ((AppRecord) viewer.images.get(viewer.position)).getLabel());
    }

    @Test
    public void unlockDeleteAndMoveActOnTheImageOnScreen() {
        ImageViewerActivity viewer = viewer("two.jpg");
        // A null view is accepted; item 0 of the move dialog moves two.jpg into Trip, and the row
        // then reads label, a space, then folder name.
        viewer.moveButtonClick(null);
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertTrue(Locker.rows(app, "lockedfiles").contains(second + " Trip"));

        // Unlock writes the plain file into the folder the image was last moved to, removes its
        // row and drops it from the viewer's list.
        viewer.unLockButtonClick(null);
        confirm();
        assertTrue(new File(storage, "FileLocker/Trip/two.jpg").exists());
        assertFalse(Locker.rows(app, "lockedfiles").contains(second + " Trip"));
        // After the unlock only one.jpg is left in the viewer.
        assertEquals(1, viewer.images.size());

        // Deleting the remaining image copies its row, with folder default_no_folder, into
        // trashtable, and the viewer finishes with nothing left to show.
        viewer.deleteClick(null);
        confirm();
        assertTrue(Locker.rows(app, "trashtable").contains(first + " default_no_folder"));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void sharesACopyAndCropsTheLockedImage() {
        ImageViewerActivity viewer = viewer("one.jpg");
        // Share starts a chooser, so the real share intent is read from its EXTRA_INTENT.
        viewer.shareButClicked(null);
        Ui.waitFor(() -> Shadows.shadowOf(viewer).peekNextStartedActivity() != null);
        Intent share = Ui.nextStarted(viewer).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri copy = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream is a decrypted copy whose length matches the 10 bytes locked for
        // one.jpg.
        assertEquals(10, new File(copy.getPath()).length());

        // The crop menu item starts the crop library's activity on the file stored under the
        // locked label, not under the original name.
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.imgviewer_crop));
        Intent crop = Ui.nextStarted(viewer);
        assertEquals(com.soundcloud.android.crop.CropImageActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(crop.getData().getPath().endsWith(".valtavio/" + first));
    }

    @Test
    public void otherFilesOpenInAViewerFromACopy() {
        // The home screen decrypts a copy to the share folder and hands it to FileOpener.
        Intent view = tapInHome("song.mp3");
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/*", view.getType());
        // The copy already exists on disk when the intent is sent.
        assertTrue(new File(view.getData().getPath()).exists());
    }

    @Test
    public void fileTypesOpenInTheirViewers() {
        FileLockMainActivity activity = Robolectric.buildActivity(FileLockMainActivity.class).setup().get();
        // For some types openFile returns a kind string and the test checks that string: image
        // here, zip for the archive below.
        assertEquals("image", FileOpener.openFile(activity, "/x/photo.bmp"));
        FileOpener.openFile(activity, "/x/clip.M4V");
        assertEquals("video/*", Ui.nextStarted(activity).getType());
        FileOpener.openFile(activity, "/x/manual.pdf");
        assertEquals("application/pdf", Ui.nextStarted(activity).getType());
        assertEquals("zip", FileOpener.openFile(activity, "/x/backup.zip"));
        // With checkActivities(true), Robolectric throws when no activity resolves, so the .log
        // file takes the not-found branch and shows the toast.
        Shadows.shadowOf(app).checkActivities(true);
        FileOpener.openFile(activity, "/x/notes.log");
        assertEquals("Sorry, couldn't find a text viewer", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSlideshowShowsTheImagesThenCloses() {
        ArrayList<AppRecord> records = new ArrayList<>();
        // The song sits between the two images; the slideshow is still expected to run through to
        // its end.
        for (String[] file : new String[][]{{first, "one.jpg"}, {song, "song.mp3"}, {second, "two.jpg"}}) {
            AppRecord record = new AppRecord();
            record.setLabel(file[0]);
            // For this screen the package-name field carries the file path.
            record.setPackageName(storage + "/DCIM/" + file[1]);
            records.add(record);
        }
        // childlist holds the records and position the index to start at.
        Intent intent = new Intent(app, ImageSlideshowActivity.class).putExtra("childlist", records).putExtra("position", 0);
        org.robolectric.android.controller.ActivityController<ImageSlideshowActivity> controller =
                Robolectric.buildActivity(ImageSlideshowActivity.class, intent).setup();
        ImageSlideshowActivity slideshow = controller.get();
        // Called once while the show runs and once after pause, so the handler runs in both
        // states.
        slideshow.onConfigurationChanged(app.getResources().getConfiguration());
        // The show ends on its own after the last item, so the test waits for finishing instead of
        // advancing pages.
        Ui.waitFor(slideshow::isFinishing);
        controller.pause();
        slideshow.onConfigurationChanged(app.getResources().getConfiguration());
        assertEquals(app.getString(R.string.slideshow_finished), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theSlideshowGoesOnAfterAPauseThatKeepsItOpen() {
        ArrayList<AppRecord> records = new ArrayList<>();
        AppRecord record = new AppRecord();
        record.setLabel(first);
        record.setPackageName(storage + "/DCIM/one.jpg");
        records.add(record);
        // With ad_showing set to true before the build, pause followed by stop leaves the
        // slideshow open, as the next assertion checks.
        preferences.edit().putBoolean("ad_showing", true).commit();
        Intent intent = new Intent(app, ImageSlideshowActivity.class).putExtra("childlist", records).putExtra("position", 0);
        org.robolectric.android.controller.ActivityController<ImageSlideshowActivity> slideshow =
                Robolectric.buildActivity(ImageSlideshowActivity.class, intent).setup();
        slideshow.pause().stop();
        assertFalse(slideshow.get().isFinishing());
        // After start and resume the show goes on and again finishes by itself.
        slideshow.start().resume();
        Ui.waitFor(slideshow.get()::isFinishing);
        slideshow.pause();
        assertEquals(app.getString(R.string.slideshow_finished), ShadowToast.getTextOfLatestToast());
    }
}
