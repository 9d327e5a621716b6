/*
 * Shows a fixed two-column grid of four feature tiles under a toolbar with an up arrow, and a
 * banner ad below. onCreate inflates the layout before initToolbar and initRecyclerView because
 * both reach views from that layout. The grid items come only from listData, and the adapter
 * receives them after it is attached.
 */
package com.renlelor.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.renlelor.R
import com.renlelor.adapter.AdvanceFeatureGridRecyclerAdapter
import com.renlelor.model.AdvancedFeature
import com.renlelor.util.BannerFacebookAdUtil
import kotlinx.android.synthetic.main.activity_advanced_option.*

class AdvancedOptionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_advanced_option)
        initToolbar()
        initRecyclerView()
        BannerFacebookAdUtil(this).requestAd(bannerAdContainer)
    }

    private fun initRecyclerView() {
        // With two columns, the four items from listData fill two rows.
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        val mAdapter = AdvanceFeatureGridRecyclerAdapter()
        recyclerView.adapter = mAdapter
        mAdapter.setDataList(listData())
    }

    // Builds a new list on each call, with the tiles in the order they are added here.
    private fun listData(): List<AdvancedFeature> {
        val dataList = mutableListOf<AdvancedFeature>()
        dataList.add(AdvancedFeature("Msg Unsaved Number", R.drawable.ic_message))
        dataList.add(AdvancedFeature("Do Quick Reply", R.drawable.ic_quick_reply))
        dataList.add(AdvancedFeature("Empty Message", R.drawable.ic_empty_msg))
        dataList.add(AdvancedFeature("Find User", R.drawable.ic_find_user))
        return dataList
    }

    private fun initToolbar() {
        setSupportActionBar(innerToolbar)
        // supportActionBar is non-null here because setSupportActionBar has just been given the
        // toolbar.
        supportActionBar!!.title = "Advance Features"


        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
    }

    // The up arrow acts as a back press, and returning true reports the navigation as handled.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
