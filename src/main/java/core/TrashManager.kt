package core

import kk.filelock.MyApplication
import valtavio.commonutils.LockedFileDatabase
import valtavio.commonutils.StorageUtils
import java.io.File

/** The trash: the rows that the home and folder screens moved from lockedfiles to trashtable. */
object TrashManager {
    private fun database() = LockedFileDatabase(MyApplication.getContext())

    fun getItems(): List<TrashItem> {
        val items = ArrayList<TrashItem>()
        val db = database().helper.readableDatabase
        db.rawQuery("select fileid, filename, foldername, filesize from trashtable", null).use { cursor ->
            while (cursor.moveToNext()) {
                items.add(TrashItem(cursor.getString(0), cursor.getString(1) ?: "", cursor.getString(2) ?: "", cursor.getString(3) ?: ""))
            }
        }
        db.close()
        return items
    }

    fun getFolders(): List<String> = getItems().map { it.folder }.distinct()

    /**
     * Takes the file of this id out of the trash. A file that was not restored to lockedfiles is
     * gone for good: its locked copy is deleted too.
     */
    fun remove(fileId: String) {
        val database = database()
        database.deleteByFileId("trashtable", fileId)
        val db = database.helper.readableDatabase
        val restored = db.rawQuery("select fileid from lockedfiles where fileid=?", arrayOf(fileId)).use { it.count > 0 }
        db.close()
        if (!restored) File(StorageUtils.findStorageRootByName(fileId) + "/.valtavio/" + fileId).delete()
    }
}
