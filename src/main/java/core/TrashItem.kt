package core

/** A file in the trash: a row of trashtable. path is its file id, the name in the .valtavio folder. */
class TrashItem(private val path: String, val name: String, val folder: String, val size: String) {
    private var selected = false

    fun getPath(): String = path

    fun isSelected(): Boolean = selected

    fun setSelected(selected: Boolean) {
        this.selected = selected
    }
}
