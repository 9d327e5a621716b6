/*
 * Lists the notification messages of one chat, showing title, content and formatted date, with
 * deleted messages in Crimson. setDataList swaps in a whole list and redraws it. addItem puts one
 * new message at the top and animates only that row.
 */
package com.renlelor.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.renlelor.R
import com.renlelor.roomDb.dbModel.NotificationMessage
import com.renlelor.util.GeneralUtils

import java.util.ArrayList

class ChatDetailRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts empty, so getItemCount returns zero until setDataList is called.
     */
    private var dataList = ArrayList<NotificationMessage>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_chat_detail, parent, false))
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as ItemViewHolder).bindView(dataList[position])
    }

    /**
     * Keeps the caller's own list, so later addItem calls insert into that same list.
     */
    fun setDataList(dataList: ArrayList<NotificationMessage>) {
        this.dataList = dataList
        notifyDataSetChanged()
    }

    fun addItem(model: NotificationMessage) {
        // Index 0 is the top row, so a new message appears above older ones; notifyItemInserted(0)
        // shifts the rest down by one without redrawing them.
        this.dataList.add(0, model)
        notifyItemInserted(0)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Read once, when the holder is created and before any bind has changed the colour, so it
         * holds the layout's own text colours to restore later.
         */
        private val normalColors = itemView.findViewById<TextView>(R.id.chat_description).textColors

        fun bindView(model: NotificationMessage) {
            itemView.findViewById<TextView>(R.id.chat_name_txt).text = model.title
            itemView.findViewById<TextView>(R.id.chat_description).text = model.content

            itemView.findViewById<TextView>(R.id.chat_date_txt).text = GeneralUtils.convertLongToTime(model.date)
            // Deleted messages are Crimson; the others get back the text's normal colour, as the
            // row may have shown a deleted one before.
            if (model.isDeleted)
                itemView.findViewById<TextView>(R.id.chat_description).setTextColor(ContextCompat.getColor(itemView.context, R.color.Crimson))
            else
                itemView.findViewById<TextView>(R.id.chat_description).setTextColor(normalColors)
        }
    }
}
