/*
 * Hosts a two-page import flow in a pager the user cannot swipe: page 0 takes pasted text and page
 * 1 asks for a list name. Pages change only in code. ImportFragment stores the parsed lines in
 * importedItems and then sets viewPager.currentItem to 1. The page-change listener sets the
 * toolbar title to match the page, and the Up button closes the activity.
 */
package valleVel.com.modules.importList

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import valleVel.com.R
import valleVel.com.util.TravelChecklistBaseActivity
import valleVel.com.util.Utils
import valleVel.com.util.tracking.TrackingHelper

import net.gartavo.sharedLib.Logger
import net.gartavo.sharedLib.NonSwipeableViewPager

/**
 * Activity allowing user to import a text list
 */
class ImportActivity : TravelChecklistBaseActivity() {
    private lateinit var pagerAdapter: ImportFragmentPagerAdapter
    /**
     * Public so ImportFragment can switch pages from its Continue button.
     */
    lateinit var viewPager: NonSwipeableViewPager
    /**
     * Shared hand-off between the pages, replaced by ImportFragment when the user confirms the
     * recognized lines.
     */
    var importedItems: ArrayList<String> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(Utils.getSelectedTheme(this))
        setContentView(R.layout.import_activity)

        // Set up the toolbar
        val toolbar = findViewById<Toolbar>(R.id.importToolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        Logger.v(message = "ImportActivity shown…")

        // Initialize the PagerAdapter
        pagerAdapter = ImportFragmentPagerAdapter(supportFragmentManager)
        viewPager = findViewById<NonSwipeableViewPager>(R.id.pager)
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        // We are in the ImportFragment so show ImportActivity
                        supportActionBar?.setTitle(R.string.importActivity)
                    }
                    1 -> {
                        // We are in the SelectNameForImportFragment so show text which tells the user that
                        // he has to select a name for the list
                        supportActionBar?.setTitle(R.string.selectName)
                    }
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    override fun onStart() {
        super.onStart()
        TrackingHelper.trackScreenStarted(this, javaClass.simpleName)
    }

    /**
     * The result is always true, so Up finishes the activity and every other item is also reported
     * as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        super.onOptionsItemSelected(item)
        // Respond to the action bar's Up/Home button
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return true
    }

    inner class ImportFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            // Position 0 gives the text-entry page and every other position the naming page. With
            // a count of 2, that other position is only 1.
            return if (position == 0) {
                ImportFragment.newInstance()
            } else {
                SelectNameForImportFragment.newInstance()
            }
        }

        override fun getCount(): Int {
            return 2
        }
    }
}
