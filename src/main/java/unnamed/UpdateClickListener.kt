package unnamed

/**
 * which is 0 for cancel and 1 for confirm.
 */
interface UpdateClickListener {
    fun onClick(which: Int)
}
