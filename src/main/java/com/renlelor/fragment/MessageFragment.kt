package com.renlelor.fragment

import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.renlelor.R
import com.renlelor.adapter.MainScreenRecyclerAdapter
import com.renlelor.roomDb.AppDatabase
import com.renlelor.roomDb.dbModel.NotificationMessage

class MessageFragment : Fragment() {

    /**
     * The database is created in onViewCreated and read by GetDataFromDb on a background thread.
     */
    private var database: AppDatabase?= null
    var mainAdapter: MainScreenRecyclerAdapter?= null
    private lateinit var recyclerView: RecyclerView
    /**
     * The list keeps one message per distinct title, most recent in DAO order first, and
     * GetDataFromDb.onPostExecute fills it.
     */
    var totalChatList = ArrayList<NotificationMessage>()

    /**
     * When true, every stored notification is listed; when false, only what the DAO returns for
     * getDeletedMsg(true).
     */
    var isAllMessages = true

    companion object{
        fun newInstance(isAllMessages: Boolean): MessageFragment {
            val fragment = MessageFragment()
            val bundle = Bundle()
            bundle.putBoolean("isAllMessages", isAllMessages)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_message, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This is null when there is no context; the background query then returns null and the
        // empty view shows.
        database = context?.let { AppDatabase(it) }
        // The !! throws if the fragment was not created through newInstance.
        isAllMessages = arguments?.getBoolean("isAllMessages", true)!!
        recyclerView = view.findViewById(R.id.recyclerView)

        initRecyclerView()
    }

    private fun initRecyclerView(){
        mainAdapter = MainScreenRecyclerAdapter()
        recyclerView.apply {
            layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
            adapter = mainAdapter
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            getMessageData()
        }

        // The first load runs as soon as the view is set up.
        getMessageData()
    }

    private fun getMessageData(){
        // The list is cleared before the query starts, so old rows do not mix with new ones. If
        // two refreshes overlap, both tasks add to the list, but the title check keeps duplicates
        // out.
        totalChatList.clear()
        GetDataFromDb(this).execute()
    }

    /**
     * The list is emptied and the mode's empty text is shown without querying the database; any
     * exception, such as a missing view, is caught and printed.
     */
    fun allMessagesDeleted(){
        Log.d("ALL_MSG_DELETED", "")
        try{
            totalChatList.clear()
            mainAdapter?.notifyDataSetChanged()

            if (isAllMessages)
                requireView().findViewById<TextView>(R.id.tvEmpty)
                    .text = requireContext().getString(R.string.empty_msgs)
            else
                requireView().findViewById<TextView>(R.id.tvEmpty)
                    .text = requireContext().getString(R.string.empty_deleted)

            recyclerView.visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE

        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    fun dismissSwipeRefresh() {
        try {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    //Background class to fetch data from the DB....
    private class GetDataFromDb(var fragment: MessageFragment) : AsyncTask<Void, Void, List<NotificationMessage>?>() {
        /**
         * The query runs off the main thread and returns null when the database or DAO is null;
         * the mode picks getAll or getDeletedMsg(true).
         */
        override fun doInBackground(vararg params: Void?): List<NotificationMessage>? {

            if(fragment.isAllMessages) return fragment.database?.NotificationDao()?.getAll()
            else return fragment.database?.NotificationDao()?.getDeletedMsg(true)
        }


        override fun onPostExecute(dataListFromDb: List<NotificationMessage>?) {
            // The user may have left the screen while the rows loaded; a new view loads its own.
            if (fragment.view == null) return
            val dataList = ArrayList<NotificationMessage>()

            dataListFromDb?.let {
                // The DAO order is reversed, and adding at index 0 of the empty list is the same
                // as appending.
                dataList.addAll(0, it.reversed())
                Log.d("DATA_SIZE", it.size.toString())
            }

            // Only the first message per title is kept in the reversed order. For example, DAO
            // rows r1 (Ann), r2 (Bob), r3 (Ann) become r3, r2, r1, and r3 and r2 are kept.
            for (i in dataList.indices) {
                val title = dataList[i].title
                if (!isAlreadyInChatList(title, fragment.totalChatList)) {
                    fragment.totalChatList.add(dataList[i])
                }
            }

            setDataList()
        }

        private fun setDataList(){
            if(fragment.totalChatList.size>0){
                // A non-empty list goes to the adapter and hides the empty text.
                fragment.mainAdapter?.setDataList(fragment.totalChatList)
                fragment.recyclerView.visibility = View.VISIBLE
                fragment.requireView().findViewById<TextView>(R.id.tvEmpty).visibility = View.GONE

            }else{
                setEmptyView()
            }

            // The spinner is stopped in both branches.
            fragment.dismissSwipeRefresh()
        }

        /**
         * This mirrors allMessagesDeleted, using the same empty text for each mode.
         */
        private fun setEmptyView(){
            if (fragment.isAllMessages)
                fragment.requireView().findViewById<TextView>(R.id.tvEmpty)
                    .text = fragment.getString(R.string.empty_msgs)
            else
                fragment.requireView().findViewById<TextView>(R.id.tvEmpty)
                    .text = fragment.getString(R.string.empty_deleted)

            fragment.recyclerView.visibility = View.GONE
            fragment.requireView().findViewById<TextView>(R.id.tvEmpty).visibility = View.VISIBLE
        }

        /**
         * The method scans the list in a line and compares titles by exact content, so "Ann" and
         * "ann" count as different; an empty list returns false, and the cost grows with the list
         * size for each message added.
         */
        fun isAlreadyInChatList(title: String, arrayList: ArrayList<NotificationMessage>): Boolean {

            if (arrayList.size > 0) {
                for (i in arrayList.indices) {
                    if (title.contentEquals(arrayList[i].title)) {
                        return true
                    }
                }
            }
            return false
        }
    }

}
