/*
 * Binds PersonalData items to rows of item_personal_center, each showing place, task, a formatted
 * time, and the point and total scores. The row count always follows the data's current count, so
 * changes appear only after the activity calls notifyDataSetChanged.
 */
package com.norvonix.iaishan.personal_center

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norvonix.iaishan.R
import com.norvonix.iaishan.common.util.Util

class PersonalRecyclerAdapter : RecyclerView.Adapter<PersonalRecyclerAdapter.ViewHolder> {

    var mContext: Context? = null
    var mData: PersonalData? = null

    constructor() : super() {}

    constructor(mContext: Context, mData: PersonalData) : this() {
        this.mContext = mContext
        this.mData = mData
    }

    override fun onBindViewHolder(holder: PersonalRecyclerAdapter.ViewHolder?, position: Int) {
        val item = mData!!.getItem(position)
        if (holder != null && item != null) {
            // A null field or the literal text "null" clears the view, so a recycled row never
            // keeps a previous item's text.
            if (item.place != null && !item.place.equals("null")) {
                holder.place!!.text = item.place
            } else {
                holder.place!!.text = ""
            }

            if (item.task != null && !item.task.equals("null")) {
                holder.content!!.text = item.task
            } else {
                holder.content!!.text = ""
            }

            if (item.insertTime != null && !item.insertTime.equals("null")) {
                // The date shows a fixed prefix followed by the raw insertTime passed through
                // Util.parsePersonalCenterDate.
                holder.date!!.text = "时间：" + Util.parsePersonalCenterDate(item.insertTime!!)
            } else {
                holder.date!!.text = ""
            }

            // The point gets a plus sign, so point 5 and total 120 show "本次积分:+5" and "总积分:120".
            holder.total!!.text = "本次积分:+" + item.point
            holder.total_all!!.text = "总积分:" + item.total
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): PersonalRecyclerAdapter.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_personal_center, null)
        return PersonalRecyclerAdapter.ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return mData!!.count
    }

    class ViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView) {
        var place: TextView? = null
        var content: TextView? = null
        var date: TextView? = null
        var total: TextView? = null
        var total_all: TextView? = null

        /**
         * The views are found once when the holder is built and are reused on every bind.
         */
        init {
            if (itemView != null) {
                this.place = itemView.findViewById(R.id.item_personal_text_place) as TextView
                this.content = itemView.findViewById(R.id.item_personal_text_content) as TextView
                this.date = itemView.findViewById(R.id.item_personal_text_date) as TextView
                this.total = itemView.findViewById(R.id.item_personal_text_total) as TextView
                this.total_all = itemView.findViewById(R.id.item_personal_text_total_all) as TextView
            }
        }
    }
}
