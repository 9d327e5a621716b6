/*
 * Lists the stored notification messages for one chat, named by the "title" intent extra. onCreate
 * sets title before initToolbar and database before initRecyclerView, because the toolbar and the
 * background query read those fields. GetDataFromDb runs the DAO lookup off the main thread. It
 * then gives the reversed result to mainAdapter on the main thread.
 */
package com.renlelor.activity

import android.os.AsyncTask
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.renlelor.R
import com.renlelor.adapter.ChatDetailRecyclerAdapter
import com.renlelor.roomDb.AppDatabase
import com.renlelor.roomDb.dbModel.NotificationMessage
import com.renlelor.util.BannerFacebookAdUtil
import kotlinx.android.synthetic.main.activity_chat_detail.*

class ChatDetailActivity : AppCompatActivity() {

    var title: String? = ""
    private var database: AppDatabase? = null
    var mainAdapter: ChatDetailRecyclerAdapter? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_detail)
        // Null if the extra is absent; the toolbar title is then null and the query yields
        // nothing.
        title = intent.getStringExtra("title")
        initToolbar()
        database = AppDatabase(this)
        initRecyclerView()
        BannerFacebookAdUtil(this).requestAd(bannerAdContainer)
    }

    private fun initRecyclerView() {
        mainAdapter = ChatDetailRecyclerAdapter()
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.VERTICAL, false)
        recyclerView.adapter = mainAdapter
        // Started only after mainAdapter is assigned, so onPostExecute finds the adapter set.
        GetDataFromDb(this).execute()
    }

    private fun initToolbar() {
        setSupportActionBar(innerToolbar)
        supportActionBar!!.title = title
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }


    // Reads title, database and mainAdapter from the activity it is given.
    private class GetDataFromDb(var activity: ChatDetailActivity) : AsyncTask<Void, Void, List<NotificationMessage>?>() {


        override fun doInBackground(vararg params: Void?): List<NotificationMessage>? {
            // Returns null when either the title or the database is null, instead of querying.
            return activity.title?.let { chatName ->
                activity.database?.NotificationDao()?.getUserChats(chatName)
            }
        }

        /**
         * Runs on the main thread, so the adapter can be updated directly.
         */
        override fun onPostExecute(dataListFromDb: List<NotificationMessage>?) {
            //Update App Ui based on result returned from db
            val tempDataList = ArrayList<NotificationMessage>()
            dataListFromDb?.let {
                // Shows the rows in reverse of the DAO's order; for example [a, b, c] is displayed
                // as [c, b, a].
                tempDataList.addAll(it.reversed())
            }
            // A null result still reaches the adapter, as an empty list.
            activity.mainAdapter?.setDataList(tempDataList)
        }
    }


}
