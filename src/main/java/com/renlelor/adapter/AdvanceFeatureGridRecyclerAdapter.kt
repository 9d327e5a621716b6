/*
 * Shows a grid of advanced features, each cell with a title and an icon, and opens a screen when a
 * cell is tapped. The caller hands the list to setDataList, which redraws every cell. The holder
 * picks which screen to open from the item's icon resource, not from its title.
 */
package com.renlelor.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renlelor.R
import com.renlelor.activity.EmptyMsgActivity
import com.renlelor.activity.QuickReplyActivity
import com.renlelor.activity.UnSaveMsgActivity
import com.renlelor.model.AdvancedFeature

class AdvanceFeatureGridRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var dataList: List<AdvancedFeature> = emptyList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_advanced_feature, parent, false))
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as ItemViewHolder).bindView(dataList[position])
    }

    /**
     * Stores the passed list itself rather than a copy, then redraws every cell, as no finer
     * change set is known.
     */
    fun setDataList(dataList: List<AdvancedFeature>) {
        this.dataList = dataList
        notifyDataSetChanged()
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Runs on each bind, so a recycled cell drops the click listener of the item it showed
         * before.
         */
        fun bindView(dataModel: AdvancedFeature) {
            itemView.findViewById<TextView>(R.id.text).text = dataModel.title
            itemView.findViewById<ImageView>(R.id.icon).setImageResource(dataModel.icon)
            itemView.setOnClickListener {
                // For example, an item with R.drawable.ic_quick_reply opens QuickReplyActivity,
                // while both the message and the find-user icons open UnSaveMsgActivity.
                val intent = when (dataModel.icon) {
                    R.drawable.ic_message -> Intent(itemView.context, UnSaveMsgActivity::class.java)
                    R.drawable.ic_quick_reply -> Intent(itemView.context, QuickReplyActivity::class.java)
                    R.drawable.ic_empty_msg -> Intent(itemView.context, EmptyMsgActivity::class.java)
                    R.drawable.ic_find_user -> Intent(itemView.context, UnSaveMsgActivity::class.java)
                    else -> null
                }

                itemView.context.startActivity(intent)
            }
        }
    }
}
