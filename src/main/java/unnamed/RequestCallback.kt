package unnamed

interface RequestCallback {
    fun onSuccess(result: String)
    fun onError(s: String?)
}
