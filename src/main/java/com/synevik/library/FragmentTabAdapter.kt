/*
 * Backs a ViewPager with fragments and titles that addTab appends in pairs. The two lists stay
 * index-aligned, so position n gives the nth added fragment and title.
 */
package com.synevik.library

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class FragmentTabAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, 1) {

    private val fragments = ArrayList<Fragment>()

    private val titles = ArrayList<String>()

    fun addTab(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * An out-of-range position throws IndexOutOfBoundsException.
     */
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }
}
