/*
 * Shows a list of media files as a grid of rows and opens the file a row stands for when it is
 * tapped. The adapter holds the file list, and each ItemViewHolder binds one row by asking
 * ImageUtils for the file's media type. A tap then sends the file to an installer, an in-app image
 * pager or video screen, or any app that can view its MIME type. A per-row menu either shares the
 * file or passes deletion back through the OnItemClick listener.
 */
package com.renlelor.adapter

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.renlelor.R
import com.renlelor.activity.FullScreenMediaActivity
import com.renlelor.activity.FullScreenMediaPagerActivity
import com.renlelor.util.GeneralUtils
import com.renlelor.util.ImageUtils

import kotlinx.android.synthetic.main.layout_media_item.view.*

import java.io.File
import java.util.ArrayList
import java.util.Locale

class MediaRecyclerAdapter(
    var listener: OnItemClick?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The list given to setDataList is stored by reference, not copied, so addItem also inserts
     * into the caller's list, and changes made outside show only after a notify call.
     */
    private var dataList = arrayListOf<File>()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_media_item, parent, false
        )
        return ItemViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * The cast holds because onCreateViewHolder only creates ItemViewHolder; the whole list is
     * passed so a tap on an image can build the pager's list of paths.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        (viewHolder as ItemViewHolder).bindView(dataList, position, listener)
    }

    fun setDataList(dataList: ArrayList<File>) {
        this.dataList = dataList
        notifyDataSetChanged()
    }

    /**
     * Inserting at index 0 shifts every existing row down by one, which is why the delete menu
     * reads adapterPosition instead of the position captured at bind time.
     */
    fun addItem(model: File) {
        dataList.add(0, model)
        notifyItemInserted(0)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bindView(
            arrayList: ArrayList<File>,
            position: Int,
            listener: OnItemClick?,
        ) {
            // Each branch sets both overlays' visibility and the image, because a recycled holder
            // still shows whatever the previous row it displayed left behind.
            val file = arrayList[position]
            val mediaType = ImageUtils.getMediaType(file)
            if (mediaType == ImageUtils.VIDEO_TYPE) {
                Glide.with(itemView.context).load(file).into(itemView.image)
                itemView.icVideo.visibility = View.VISIBLE
                itemView.tvDocument.visibility = View.GONE
                itemView.date.text = GeneralUtils.convertLongToTime(file.lastModified())
            } else if (mediaType == ImageUtils.IMAGE_TYPE) {
                Glide.with(itemView.context).load(file).into(itemView.image)
                itemView.icVideo.visibility = View.GONE
                itemView.tvDocument.visibility = View.GONE
                itemView.date.text = GeneralUtils.convertLongToTime(file.lastModified())
            } else {
                itemView.icVideo.visibility = View.GONE
                itemView.tvDocument.visibility = View.VISIBLE
                // For "/x/report.pdf", fileExt gives "pdf" and the label reads "PDF File"; if
                // fileExt returns null, toString yields "null" and the label reads "NULL File".
                itemView.tvDocument.text =
                    "${ImageUtils.fileExt(file.absolutePath).toString().uppercase(Locale.getDefault())} File"
                // Placeholder and error are both black_light, so non-media rows show that flat
                // colour whether the load is pending or fails.
                Glide.with(itemView.context)
                    .load("black_background")
                    .placeholder(R.color.black_light)
                    .error(R.color.black_light)
                    .into(itemView.image)

                itemView.date.text = GeneralUtils.convertLongToTime(file.lastModified())
            }

            // The listener captures file, mediaType and position as they were at bind time.
            itemView.setOnClickListener {
                var path = Uri.fromFile(file)
                // file:// URIs can't be shared with other apps from Android N on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    path = FileProvider.getUriForFile(
                        itemView.context,
                        "com.renlelor.provider", file
                    )
                }
                if (mediaType == ImageUtils.APK_TYPE) {
                    val intent = Intent(Intent.ACTION_VIEW, path)
                    intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                    // This replaces the data set by the constructor and adds the package-archive
                    // MIME type, so the intent is matched by type as well as by URI.
                    intent.setDataAndType(path, "application/vnd.android.package-archive")
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    try {
                        itemView.context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(
                            itemView.context,
                            "No handler for this type of file.", Toast.LENGTH_LONG
                        ).show()
                    }
                } else if (mediaType == ImageUtils.IMAGE_TYPE) {
                    // Paths are collected from every file in the list, not only images, so
                    // "position" indexes this full list and matches "filePath".
                    val arrayListPaths = arrayListOf<String>()
                    arrayList.forEach {
                        arrayListPaths.add(it.absolutePath)
                    }
                    val intent = Intent(itemView.context, FullScreenMediaPagerActivity::class.java)
                    intent.putExtra("position", position)
                    intent.putExtra("filePath", file.absolutePath)
                    intent.putStringArrayListExtra("dataList", arrayListPaths)
                    itemView.context.startActivity(intent)
                } else if (mediaType == ImageUtils.VIDEO_TYPE) {
                    // A video is opened on its own, with no list of neighbouring files.
                    val intent = Intent(itemView.context, FullScreenMediaActivity::class.java)
                    intent.putExtra("filePath", file.absolutePath)
                    itemView.context.startActivity(intent)
                } else {
                    val myMime = MimeTypeMap.getSingleton()
                    val intent = Intent(Intent.ACTION_VIEW)
                    // fileExt already drops the dot ("pdf"), as MimeTypeMap takes the extension. An
                    // unknown extension gives a null type.
                    val newMimeType = myMime.getMimeTypeFromExtension(
                        ImageUtils.fileExt(
                            file.absolutePath
                        )
                    )
                    // When the extension is unknown the type is null and matching rests on the URI
                    // alone; if no app accepts it, the toast below is shown.
                    intent.setDataAndType(path, newMimeType)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    try {
                        itemView.context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(
                            itemView.context,
                            "No handler for this type of file.", Toast.LENGTH_LONG
                        ).show()
                    }
                }
            }

            itemView.moreOption.setOnClickListener {
                val popupMenu = PopupMenu(itemView.context, it)
                val inflater: MenuInflater = popupMenu.menuInflater
                inflater.inflate(R.menu.menu_media, popupMenu.menu)
                popupMenu.show()
                popupMenu.setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.id.delete -> {
                            // adapterPosition gives the row's current index after insertions, and
                            // can be RecyclerView.NO_POSITION (-1) if the row is being removed;
                            // the adapter does not remove the row itself.
                            listener?.onDeleteFile(file, adapterPosition)
                        }
                        R.id.action_share -> {
                            ImageUtils.shareMediaFile(itemView.context, file)
                        }
                    }
                    // True is returned for every item, including ids not matched above, which
                    // marks the click as handled.
                    return@setOnMenuItemClickListener true
                }
            }
        }
    }

    /**
     * Implemented by the adapter's owner, which is responsible for deleting the file and updating
     * the list.
     */
    interface OnItemClick {
        fun onDeleteFile(file: File, position: Int)
    }
}
