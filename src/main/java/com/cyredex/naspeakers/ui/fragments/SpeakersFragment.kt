/*
 * Shows two speaker pages in a ViewPager2 backed by SpeakerPagerAdapter, with a TabLayoutMediator
 * naming each tab from tabTitles by page position; the view binding is valid only from
 * onCreateView until onDestroyView.
 */
package com.cyredex.naspeakers.ui.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.cyredex.naspeakers.databinding.FragmentSpeakersBinding
import com.cyredex.naspeakers.ui.tools.SpeakerPagerAdapter

class SpeakersFragment : Fragment() {
    private var _binding: FragmentSpeakersBinding? = null
    private val binding get() = _binding!!

    /**
     * Tab labels are looked up by page position, so their order has to match the order of the
     * adapter's pages.
     */
    private val tabTitles = arrayOf("Single Speakers", "Basic Text 5th Ed")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSpeakersBinding.inflate(inflater, container, false)
        val view: View = binding.root

        val viewPager: ViewPager2 = binding.viewpagerSpeakers
        val tabLayout: TabLayout = binding.tabsSpeakers
        viewPager.adapter = SpeakerPagerAdapter(childFragmentManager, lifecycle)
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        viewPager.offscreenPageLimit = 2
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = tabTitles[position]
        }.attach()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
