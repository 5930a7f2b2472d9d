/*
 * Extension functions on FragmentManager that build fragment transactions and commit them right
 * away: adding, showing or adding, replacing and removing fragments with custom animations, plus
 * clearing the back stack. Add, show-or-add and replace put the transaction on the back stack
 * under the fragment's tag, so pressing back reverses it. Removal is not put on the back stack.
 * removeAllFragments removes each fragment and then calls popBackStackToBottom to empty the back
 * stack.
 */
package com.synevik.library

import androidx.annotation.AnimRes
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

fun FragmentManager.addFragmentWithAnimation(@IdRes containerId: Int,
                                             fragment: Fragment,
                                             tag: String?,
                                             @AnimRes enterAnim: Int = R.anim.anim_hc_fade_in,
                                             @AnimRes exitAnim: Int = R.anim.anim_hc_fade_out) {
    // The enter and exit animations are passed twice, so popping this entry plays the same pair as
    // the forward step.
    val ft = this.beginTransaction()
                 .setCustomAnimations(enterAnim,
                                      exitAnim,
                                      enterAnim,
                                      exitAnim)
                 .addToBackStack(tag)
                 .add(containerId, fragment, tag)

    ft.commit()
}

fun FragmentManager.showOrAddFragment(@IdRes containerId: Int,
                                      fragment: Fragment,
                                      tag: String?,
                                      @AnimRes enterAnim: Int,
                                      @AnimRes exitAnim: Int) {
    val ft = this.beginTransaction()
                 .setCustomAnimations(enterAnim,
                                      exitAnim,
                                      enterAnim,
                                      exitAnim)
                 .addToBackStack(tag)
    // A null tag skips the lookup, so the passed fragment is then always added.
    val fragmentWitchTag = tag?.let { findTypedFragmentByTag<Fragment>(tag) }

    if (fragmentWitchTag != null) {
        // Hides every fragment the manager holds, including the one that was found; the show call
        // later in the same transaction makes that fragment visible again.
        for (f in this.fragments) {
            ft.hide(f)
        }
        ft.show(fragmentWitchTag)
    } else {
        ft.add(containerId, fragment, tag)
    }
    ft.commit()
}

/**
 * Gives null both when the manager holds no fragments and when the last fragment has no tag.
 */
fun FragmentManager.getLastFragmentTag(): String? = this.fragments.lastOrNull()?.tag

fun FragmentManager.getLastFragmentTagOrEmpty(): String = this.getLastFragmentTag().orEmpty()

fun FragmentManager.replaceWithAnimation(@IdRes containerId: Int,
                                         fragment: Fragment,
                                         tag: String?,
                                         @AnimRes enterAnim: Int = R.anim.anim_hc_fade_in,
                                         @AnimRes exitAnim: Int = R.anim.anim_hc_fade_out) {
    val ft = this.beginTransaction()
                 .setCustomAnimations(enterAnim,
                                      exitAnim,
                                      enterAnim,
                                      exitAnim)
                 .addToBackStack(tag)
                 .replace(containerId, fragment, tag)

    ft.commit()
}

fun FragmentManager.removeFragmentWithAnimation(fragment: Fragment,
                                                @AnimRes enterAnim: Int,
                                                @AnimRes exitAnim: Int) {
    // The transaction is not added to the back stack, so back cannot undo this removal.
    val ft = this.beginTransaction()
                 .setCustomAnimations(enterAnim,
                                      exitAnim,
                                      enterAnim,
                                      exitAnim)
                 .remove(fragment)

    ft.commit()
}

fun FragmentManager.popBackStackToBottom() {
    // The guard keeps entry 0 from being requested on an empty back stack.
    if (this.backStackEntryCount > 0) {
        val first = this.getBackStackEntryAt(0)
        // With POP_BACK_STACK_INCLUSIVE the first entry is popped too, so the whole back stack is
        // emptied.
        this.popBackStack(first.id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
    }
}

fun FragmentManager.removeAllFragments() {
    for (fragment in this.fragments) {
        // Each fragment is removed in its own transaction.
        this.beginTransaction().remove(fragment).commit()
    }

    // clear back stack
    popBackStackToBottom()
}

/**
 * Gives null when no fragment has the tag.
 */
fun <T> FragmentManager.findTypedFragmentByTag(tag: String): T? = this.findFragmentByTag(tag) as? T
