package unnamed

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/** JSON through Gson, and its field-name annotation. */
typealias JsonCodec = Gson
typealias cm0 = SerializedName
