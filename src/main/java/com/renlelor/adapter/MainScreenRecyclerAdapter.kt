/*
 * Lists chats on the main screen, one row per notification message, with title, content, formatted
 * date and a profile picture read from external storage when one exists. Tapping a row opens
 * ChatDetailActivity with the chat's title under the "title" extra. setDataList replaces the whole
 * list, while addItem inserts a single message at the top.
 */
package com.renlelor.adapter

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renlelor.R
import com.renlelor.activity.ChatDetailActivity
import com.renlelor.roomDb.dbModel.NotificationMessage
import com.renlelor.util.GeneralUtils

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File
import java.util.ArrayList

class MainScreenRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var dataList = ArrayList<NotificationMessage>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_chat, parent, false))
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as ItemViewHolder).bindView(dataList[position])
    }

    /**
     * Same as calling the two-argument form with false.
     */
    fun setDataList(dataList: ArrayList<NotificationMessage>) {
        setDataList(dataList, false)
    }

    fun setDataList(dataList: ArrayList<NotificationMessage>, deleted: Boolean) {
        this.dataList = dataList
        notifyDataSetChanged()
    }

    /**
     * Inserts at index 0 of the stored list, which is the caller's own list, and animates only the
     * new top row.
     */
    fun addItem(model: NotificationMessage) {
        this.dataList.add(0, model)
        notifyItemInserted(0)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindView(model: NotificationMessage) {
            itemView.findViewById<TextView>(R.id.chat_name_txt).text = model.title
            itemView.findViewById<TextView>(R.id.chat_description).text = model.content

            itemView.findViewById<TextView>(R.id.chat_date_txt).text = GeneralUtils.convertLongToTime(model.date)

            // The path comes from the title, e.g. a chat titled Team gives the external storage
            // root followed by whatsdelete/ProfilePic/Team.jpg, so chats with the same title show
            // the same picture.
            val myFile = File(Environment.getExternalStorageDirectory().toString() + File.separator + "whatsdelete/ProfilePic/${model.title}.jpg")

            // When no file exists, the row's default icon is shown.
            if (myFile.exists()) {
                val myBitmap = BitmapFactory.decodeFile(myFile.absolutePath)
                itemView.findViewById<CircleImageView>(R.id.icon).setImageBitmap(myBitmap)
            } else {
                // The reset is needed because a recycled row may still hold the previous chat's
                // picture.
                itemView.findViewById<CircleImageView>(R.id.icon).setImageResource(R.drawable.ic_message)
            }

            // Set again on each bind, so the click uses the message bound now rather than one from
            // before the row was recycled.
            itemView.setOnClickListener {
                val intent = Intent(itemView.context, ChatDetailActivity::class.java)
                // Only the title is passed to the detail screen, under the key "title".
                intent.putExtra("title", model.title)
                itemView.context.startActivity(intent)
            }
        }
    }
}
