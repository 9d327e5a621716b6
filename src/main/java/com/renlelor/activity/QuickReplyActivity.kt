/*
 * Shows a list of quick reply texts and lets the user add new ones. At startup it creates the
 * database handle, sets up the list and loads saved replies in an AsyncTask. The replies appear in
 * reverse order, followed by four fixed defaults. The add button opens a dialog; Save writes the
 * typed text on a background thread, then adds it to the adapter on the UI thread.
 */
package com.renlelor.activity

import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renlelor.R
import com.renlelor.adapter.QuickReplyRecyclerAdapter
import com.renlelor.roomDb.AppDatabase
import com.renlelor.roomDb.dbModel.QuickReply
import java.util.ArrayList

class QuickReplyActivity : AppCompatActivity() {

    /**
     * Read by GetDataFromDb on a background thread; it is null until onCreate assigns it. saveToDb
     * creates its own local instance instead.
     */
    private var database: AppDatabase? = null
    var adapter: QuickReplyRecyclerAdapter? =null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quick_reply)
        initToolbar()
        database = AppDatabase(this)
        initRecyclerView()
       findViewById<AppCompatButton>(R.id.btnAddMsg).setOnClickListener {
           showDialogForCstmMsg()
       }

    }

    private fun showDialogForCstmMsg() {
        val mDialogView = LayoutInflater.from(this@QuickReplyActivity).inflate(R.layout.dialog_cstm_msg, null)
        val mBuilder = AlertDialog.Builder(this@QuickReplyActivity)
                .setView(mDialogView)

        // The shown dialog is kept so both buttons can dismiss it.
        val  mAlertDialog = mBuilder.show()
        mDialogView.findViewById<AppCompatButton>(R.id.btnSave).setOnClickListener {
            mAlertDialog.dismiss()
            // The text is read after the dialog is dismissed; an empty field is still saved, since
            // there is no check.
            val text = mDialogView.findViewById<AppCompatEditText>(R.id.edMsg).text.toString()
            saveToDb(text)
        }
        mDialogView.findViewById<AppCompatButton>(R.id.btnCancel).setOnClickListener {
            mAlertDialog.dismiss()
        }
    }

    private fun saveToDb(value: String) {
        val reply = QuickReply(value)
        val database = AppDatabase(this)
            // The insert runs off the main thread, and the list update is posted back with
            // runOnUiThread.
            Thread{

                database.QuickReplyDao().insertAll(reply)
                runOnUiThread {
                    adapter?.addItem(QuickReply(value))
                    findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
                }
            }.start()

    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager =  LinearLayoutManager(this)
        adapter = QuickReplyRecyclerAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        GetDataFromDb(this).execute()

    }

    private fun initToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.innerToolbar))
        supportActionBar!!.apply {
            title = "Quick Response"
            setDisplayHomeAsUpEnabled(true)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }


    /**
     * Reads activity.database, so it must run after onCreate has assigned it; initRecyclerView is
     * called only after that assignment.
     */
    private class GetDataFromDb(var activity: QuickReplyActivity) : AsyncTask<Void, Void, List<QuickReply>?> () {

        override fun doInBackground(vararg params: Void): List<QuickReply>? {

                return activity.database?.QuickReplyDao()?.getAll()
        }

        override fun onPostExecute(dataListFromDb: List<QuickReply>?) {
            val list = ArrayList<QuickReply>()
            if (dataListFromDb != null) {
                // Reverses the order returned by getAll: for example, [A, B, C] is shown as C, B,
                // A, ahead of the defaults.
                list.addAll(0,dataListFromDb.reversed())
            }
            // The four defaults are appended on every load and never stored; if the query returns
            // null, only these four are shown.
            list.add(QuickReply("Hi"))
            list.add(QuickReply("Hello"))
            list.add(QuickReply("How are you"))
            list.add(QuickReply("Thanks"))
            activity.adapter?.setDataList(list)
        }

    }
}
