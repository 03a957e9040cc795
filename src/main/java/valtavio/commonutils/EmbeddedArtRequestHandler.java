/*
 * Picasso request handler that serves "byte:" URIs by reading the picture embedded in a media file
 * through MediaMetadataRetriever and decoding it to a Bitmap. load strips the scheme and calls
 * decodeEmbeddedArt, which builds decode options from the request. When the request has a target
 * size, a bounds-only decode runs first so computeSampleSize can choose a downsampling factor
 * before the real decode. Any failure along the way yields a null result.
 */
package valtavio.commonutils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.ByteArrayInputStream;

// Loads the embedded picture of a media file addressed as "byte:<path>".
public class EmbeddedArtRequestHandler extends RequestHandler {

    /**
     * Returns null when the request asks for neither a target size nor a bitmap config, so
     * decoding then uses platform defaults; with a size, inJustDecodeBounds is set so the first
     * decode only fills outWidth and outHeight.
     */
    static BitmapFactory.Options createDecodeOptions(Request data) {
        final boolean justBounds = data.hasSize();
        final boolean hasConfig = data.config != null;
        BitmapFactory.Options options = null;
        if (justBounds || hasConfig) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = justBounds;
            if (hasConfig) {
                options.inPreferredConfig = data.config;
            }
        }
        return options;
    }

    /**
     * Uses the smaller of the rounded height and width ratios so neither side drops far below the
     * target; e.g. a 4000x3000 image for a 1000x1000 target gives ratios 4 and 3, so inSampleSize
     * is 3. It also clears inJustDecodeBounds so the next decode produces pixels.
     */
    static void computeSampleSize(int reqWidth, int reqHeight, int width, int height,
                                  BitmapFactory.Options options) {
        int sampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            sampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
    }

    static void applySampleSize(int reqWidth, int reqHeight, BitmapFactory.Options options) {
        computeSampleSize(reqWidth, reqHeight, options.outWidth, options.outHeight, options);
    }

    static boolean isDecodeBoundsOnly(BitmapFactory.Options options) {
        return options != null && options.inJustDecodeBounds;
    }

    Bitmap decodeEmbeddedArt(String file, Request data) {
        BitmapFactory.Options options = createDecodeOptions(data);

        byte[] art;

        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            // release runs in finally so the retriever is freed even when setDataSource throws; a
            // failure of release itself is ignored.
            mmr.setDataSource(file);
            art = mmr.getEmbeddedPicture();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
        // A file without embedded art ends here with null.
        if (art == null) return null;

        // The bounds pass only reads dimensions; applySampleSize must run before the second
        // decode, because it both sets the sample size and turns bounds-only mode off.
        if (isDecodeBoundsOnly(options)) {
            BitmapFactory.decodeByteArray(art, 0, art.length, options);
            applySampleSize(data.targetWidth, data.targetHeight, options);
        }

        ByteArrayInputStream bais = new ByteArrayInputStream(art);
        Bitmap b = BitmapFactory.decodeStream(bais, null, options);

        return b;
    }

    @Override
    public boolean canHandleRequest(Request request) {
        String scheme = request.uri.getScheme();
        return "byte".equals(scheme);
    }

    @Override
    public RequestHandler.Result load(Request request, int networkPolicy) {
        Bitmap img = null;
        String file = request.uri.toString().replace("byte:", "");
        try {
            img = decodeEmbeddedArt(file, request);
        } catch (Exception e) {}

        // Successful results are reported to Picasso as loaded from disk.
        return img == null ? null : new RequestHandler.Result(img, Picasso.LoadedFrom.DISK);
    }

}
