/*
 * Checks under Robolectric, which gives android.net.Uri a working parse, that
 * EmbeddedArtRequestHandler accepts a Picasso request for a byte: uri and refuses one for the same
 * path under the file: scheme.
 */
package valtavio.commonutils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.squareup.picasso.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmbeddedArtRequestHandlerTest {

    @Test
    public void takesOnlyByteUris() {
        EmbeddedArtRequestHandler handler = new EmbeddedArtRequestHandler();
        assertTrue(handler.canHandleRequest(new Request.Builder(Uri.parse("byte:/sdcard/song.mp3")).build()));
        assertFalse(handler.canHandleRequest(new Request.Builder(Uri.parse("file:///sdcard/song.mp3")).build()));
    }
}
