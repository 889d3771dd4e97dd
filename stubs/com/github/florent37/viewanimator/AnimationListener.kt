// Stand-in for florent37's ViewAnimator, which no registry here serves: the listeners that
// GameActivity hands to it.
package com.github.florent37.viewanimator

interface AnimationListener {

    fun interface Start {
        fun onStart()
    }

    fun interface Stop {
        fun onStop()
    }
}
