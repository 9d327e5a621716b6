/*
 * Lists saved quick-reply texts, and a tap on one sends that text to a single fixed app. The
 * adapter keeps the list and binds each row's text. The row's click listener builds the share
 * intent and shows an error toast when that app cannot take it.
 */
package com.renlelor.adapter

import android.content.ActivityNotFoundException
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.renlelor.R
import com.renlelor.roomDb.dbModel.QuickReply

import kotlinx.android.synthetic.main.list_item_quick_reply.view.*

import java.util.ArrayList

class QuickReplyRecyclerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * setDataList stores the caller's list by reference, so addItem inserts into that same list.
     */
    private var dataList = ArrayList<QuickReply>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.list_item_quick_reply, parent, false
        )
        return ItemViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as ItemViewHolder).bindView(dataList[position])
    }

    fun setDataList(dataList: ArrayList<QuickReply>) {
        this.dataList = dataList
        notifyDataSetChanged()
    }

    fun addItem(model: QuickReply) {
        dataList.add(0, model)
        notifyItemInserted(0)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(model: QuickReply) {
            itemView.textView.text = model.textMsg
            // setPackage limits ACTION_SEND to one package, with no chooser. If that package is
            // not installed, startActivity throws ActivityNotFoundException and a generic error
            // toast is shown instead.
            itemView.setOnClickListener {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.setPackage("com.whatsapp")
                intent.putExtra(Intent.EXTRA_TEXT, model.textMsg)
                try {
                    itemView.context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        itemView.context, itemView.context.getString(R.string.error_something_wrong)
                        , Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }
}
