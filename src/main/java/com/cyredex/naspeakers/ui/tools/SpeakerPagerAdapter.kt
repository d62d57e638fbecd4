/*
 * Feeds a two-page ViewPager2 its pages, building a new fragment whenever the pager asks for a
 * position.
 */
package com.cyredex.naspeakers.ui.tools

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.cyredex.naspeakers.ui.fragments.BasicTextFragment
import com.cyredex.naspeakers.ui.fragments.SingleSpeakersFragment

class SpeakerPagerAdapter(fragmentManager: FragmentManager, lifecycle: Lifecycle) : FragmentStateAdapter(fragmentManager, lifecycle) {

    override fun getItemCount(): Int {
        // Fixed at two, so the pager only requests positions 0 and 1 from createFragment.
        return 2
    }

    override fun createFragment(position: Int): Fragment {
        // Position 0 gets the speakers fragment; any other position, here only 1, gets the text
        // fragment.
        return if(position == 0) {
            SingleSpeakersFragment()
        }
        else {
            BasicTextFragment()
        }
    }
}
