package com.renlelor.fragment

import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.renlelor.R
import com.renlelor.adapter.MediaRecyclerAdapter
import com.renlelor.util.ImageUtils
import java.io.File
import java.util.Arrays

/**
 * Two-column grid of files: either the "Deleted" folder under ImageUtils.root, or status
 * images and videos, chosen by isDeletedMedia.
 */
class MediaFragment : Fragment(), MediaRecyclerAdapter.OnItemClick {

    private lateinit var recyclerView: RecyclerView
    /**
     * The list handed to the adapter: each scan clears and refills it, and onDeleteFile removes
     * entries by adapter position, so its order must match the grid.
     */
    private val mediaDataList = ArrayList<File>()
    var mediaAdapter: MediaRecyclerAdapter?= null
    /**
     * The default of true only holds until onViewCreated reads the "isDeletedMedia" argument that
     * newInstance stores.
     */
    var isDeletedMedia = true

    companion object{

        fun newInstance(isDeletedMedia: Boolean): MediaFragment {
            val fragment = MediaFragment()
            val bundle = Bundle()
            bundle.putBoolean("isDeletedMedia", isDeletedMedia)
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_media, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! throws if the fragment was created without arguments, that is, other than through
        // newInstance.
        isDeletedMedia = arguments?.getBoolean("isDeletedMedia", true)!!
        recyclerView = view.findViewById(R.id.recyclerView)

        initRecyclerView()
    }


    private fun initRecyclerView() {
        mediaAdapter = MediaRecyclerAdapter(this)
        recyclerView.apply {
            layoutManager = GridLayoutManager(recyclerView.context, 2)
            adapter = mediaAdapter
        }

        // Pull-to-refresh reruns the same scan, and setDataList then stops the spinner.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            getMediaFiles()
        }
        // The first scan runs right away on the main thread, as soon as the view exists.
        getMediaFiles()
    }


    private fun getMediaFiles() {
        // The list is cleared first so that a refresh replaces the rows instead of appending to
        // them.
        mediaDataList.clear()
        if (isDeletedMedia) {
            try {
                val directoryDeleted = File(ImageUtils.root + "Deleted" + File.separator)
                // listFiles returns null when the folder is missing or unreadable; the sort then
                // throws, the catch logs it, and the empty list leads to the empty view.
                val listFilesOfDeletedFile = directoryDeleted.listFiles()
                // Oldest first; the list is reversed later so the newest shows on top
                Arrays.sort(listFilesOfDeletedFile) { value, value1 ->
                    if (value.lastModified() < value1.lastModified()) -1 else if (value.lastModified() == value1.lastModified()) 0 else 1
                }
                // Every entry is added, directories included, without the image or video filter
                // used for statuses.
                mediaDataList.addAll(listFilesOfDeletedFile)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Both folders are scanned into one list, and a folder whose listFiles returns null
            // adds nothing.
            val requiredFilePaths = arrayOf("/WhatsApp/Media/.Statuses/", "/WhatsApp Business/Media/.Statuses/")
            for (url in requiredFilePaths) {
                try {
                    val f = File(Environment.getExternalStorageDirectory().toString() + url)
                    val listFiles = f.listFiles()
                    if(listFiles != null) {
                        Log.d("Path", "File path " + f.exists() + f.path)

                        for (file in listFiles) {
                            // Only regular files that ImageUtils reports as an image or a video
                            // are kept.
                            if (file.isFile) {
                                if (ImageUtils.isImageFile(file) || ImageUtils.isVideoFile(file)) {
                                    mediaDataList.add(file)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A failure in one folder shows a toast, but the loop still goes on to the
                    // next path.
                    Toast.makeText(context, "Can't fetch any statuses please try again later!", Toast.LENGTH_SHORT).show()
                }
            }
        }
        Log.d("MEDIA_LIST", mediaDataList.size.toString())
        setDataList()
    }


    private fun setDataList(){
        if(mediaDataList.size>0){
            // The list is reversed in place, so the oldest-first sort of the deleted folder
            // becomes newest first, for example modified times 10, 20, 30 become 30, 20, 10.
            // Statuses keep the reverse of their listFiles order.
            mediaDataList.reverse()
            // The adapter gets this same list object, and onDeleteFile later removes rows from it
            // by position.
            mediaAdapter?.setDataList(mediaDataList)
            recyclerView.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvEmpty).visibility = View.GONE
        }else{
            setEmptyView()
        }
        // This runs in both branches, so the refresh spinner stops even when no files were found.
        dismissSwipeRefresh()
    }

    private fun setEmptyView(){
        if(isDeletedMedia) requireView().findViewById<TextView>(R.id.tvEmpty).text = getString(R.string.empty_media)
        else requireView().findViewById<TextView>(R.id.tvEmpty).text = getString(R.string.empty_status)
        recyclerView.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
    }


    /**
     * The file is deleted first and the row is removed afterwards, whatever delete() returns.
     */
    override fun onDeleteFile(file: File, position: Int) {
        try {
            file.delete()
            // The position must be a valid index; an out-of-range value throws and is caught after
            // the file has already been deleted.
            mediaDataList.removeAt(position)
            mediaAdapter?.notifyItemRemoved(position)

            // When the last row is removed, the empty message appears without a rescan.
            if(mediaDataList.size == 0){
                setEmptyView()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The call is wrapped in try because requireView throws IllegalStateException once the
     * fragment's view is gone.
     */
    fun dismissSwipeRefresh() {
        try {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
