/*
 * One score record read from a JSON object. Missing strings become empty text and missing numbers
 * become 0, while a JSON null in a string field arrives as the text "null".
 */
package com.norvonix.iaishan.personal_center

import android.support.annotation.NonNull

import java.io.Serializable

import org.json.JSONObject

class PersonalItem : Serializable {
    var place: String? = null
    var task: String? = null
    var insertTime: String? = null
    var point: Int = 0
    var total: Int = 0

    fun parse(@NonNull json: JSONObject) {
        place = json.optString("place")
        task = json.optString("task")
        point = json.optInt("point")
        total = json.optInt("total")
        insertTime = json.optString("insertTime")
    }
}
