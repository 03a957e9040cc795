package helper

import android.content.ContentValues
import kk.filelock.MyApplication
import valtavio.commonutils.LockedFileDatabase
import java.io.File

/**
 * Restores a locked file from the trash: its trashtable row goes back to lockedfiles (and its
 * folder to folderlist when missing). The file itself never left the .valtavio folder.
 */
object TrashRestorer {
    fun execute(lockedFilePath: String) {
        val fileId = File(lockedFilePath).name
        val database = LockedFileDatabase(MyApplication.getContext())
        val db = database.helper.readableDatabase
        var row: ContentValues? = null
        db.rawQuery("select * from trashtable where fileid=?", arrayOf(fileId)).use { cursor ->
            if (cursor.moveToFirst()) {
                row = ContentValues()
                for (i in 0 until cursor.columnCount) row!!.put(cursor.getColumnName(i), cursor.getString(i))
            }
        }
        db.close()
        val values = row ?: return
        database.addFolderIfMissing(values.getAsString("foldername"))
        database.insertRow(values, "lockedfiles")
    }
}
