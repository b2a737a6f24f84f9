package unnamed

import com.tencent.mmkv.MMKV

/**
 * The app's stored values, kept through MMKV. MMKV.initialize must run before init().
 */
object PreferenceStore {
    private lateinit var mmkv: MMKV

    fun init() {
        mmkv = MMKV.defaultMMKV()
    }

    fun getBoolean(key: String, default: Boolean): Boolean = mmkv.decodeBool(key, default)

    fun putBoolean(key: String, value: Boolean) {
        mmkv.encode(key, value)
    }

    fun getString(key: String): String? = mmkv.decodeString(key)

    fun putString(key: String, value: String) {
        mmkv.encode(key, value)
    }
}
