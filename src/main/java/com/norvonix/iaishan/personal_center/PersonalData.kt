/*
 * Holds parsed score items. parse appends one PersonalItem per object in the response's "target"
 * array without clearing, and list, count and getItem all expose that same backing list.
 */
package com.norvonix.iaishan.personal_center

import java.io.Serializable
import java.util.ArrayList

import org.json.JSONObject

class PersonalData : Serializable {
    val list: ArrayList<PersonalItem>
        get() = mList

    private val mList = ArrayList<PersonalItem>()
    val count: Int
        get() = mList.size

    fun parse(json: JSONObject) {
        val array = json.optJSONArray("target") ?: return
        for (i in 0..array.length() - 1) {
            val temp = array.getJSONObject(i)
            val item = PersonalItem()
            item.parse(temp)
            mList.add(item)
        }
    }

    fun getItem(position: Int): PersonalItem {
        return mList[position]
    }
}
