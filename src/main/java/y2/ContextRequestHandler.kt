/*
 * Serves app icons to Picasso for uris with the app-icon scheme. The part after the scheme is
 * either an installed package name or an absolute path to an .apk archive. Either way, the icon
 * drawable is turned into a bitmap.
 */
package y2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import com.squareup.picasso.Picasso
import com.squareup.picasso.Request
import com.squareup.picasso.RequestHandler

/** Serves app icons to Picasso, for uris app-icon:<package> or app-icon:<path of an .apk file>. */
class ContextRequestHandler(private val context: Context) : RequestHandler() {
    override fun canHandleRequest(data: Request): Boolean = data.uri.scheme == "app-icon"

    override fun load(request: Request, networkPolicy: Int): Result {
        val name = request.uri.schemeSpecificPart
        val packageManager = context.packageManager
        val icon = if (name.startsWith("/")) {
            val info = packageManager.getPackageArchiveInfo(name, 0)?.applicationInfo ?: throw java.io.IOException("Not an app: $name")
            // The archive's application info has no source paths set, so both point at the file to
            // let loadIcon read the icon from it.
            info.sourceDir = name
            info.publicSourceDir = name
            info.loadIcon(packageManager)
        } else {
            packageManager.getApplicationIcon(name)
        }
        val bitmap = if (icon is BitmapDrawable) icon.bitmap else {
            // Drawables with no intrinsic size report -1, and createBitmap rejects sizes below 1,
            // so each side is raised to at least 1.
            val drawn = Bitmap.createBitmap(maxOf(icon.intrinsicWidth, 1), maxOf(icon.intrinsicHeight, 1), Bitmap.Config.ARGB_8888)
            icon.setBounds(0, 0, drawn.width, drawn.height)
            icon.draw(Canvas(drawn))
            drawn
        }
        return Result(bitmap, Picasso.LoadedFrom.DISK)
    }
}
