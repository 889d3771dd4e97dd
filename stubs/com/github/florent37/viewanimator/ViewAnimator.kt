// Stand-in for florent37's ViewAnimator, which no registry here serves: written from
// GameActivity's calls alone, it plays them with Android's animators. Builders joined by
// andAnimate play together, thenAnimate starts the next group once the one before has ended.
package com.github.florent37.viewanimator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.Interpolator

class ViewAnimator private constructor() {

    private val groups = mutableListOf<MutableList<AnimationBuilder>>()
    private var animatorSet: AnimatorSet? = null
    internal var startListener: AnimationListener.Start? = null
    internal var stopListener: AnimationListener.Stop? = null

    internal fun addBuilder(view: View, newGroup: Boolean): AnimationBuilder {
        if (newGroup) groups.add(mutableListOf())
        return AnimationBuilder(this, view).also { groups.last().add(it) }
    }

    fun start(): ViewAnimator {
        val set = AnimatorSet()
        set.playSequentially(groups.map { group ->
            AnimatorSet().apply { playTogether(group.flatMap { it.createAnimators() }) }
        })
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                startListener?.onStart()
            }

            override fun onAnimationEnd(animation: Animator) {
                stopListener?.onStop()
            }
        })
        animatorSet = set
        set.start()
        return this
    }

    fun cancel() {
        animatorSet?.cancel()
    }

    companion object {
        @JvmStatic
        fun animate(view: View): AnimationBuilder = ViewAnimator().addBuilder(view, true)
    }
}

class AnimationBuilder internal constructor(private val viewAnimator: ViewAnimator, private val view: View) {

    private val animators = mutableListOf<Animator>()
    private var duration: Long? = null
    private var interpolator: Interpolator? = null

    private fun property(name: String, values: FloatArray) = apply {
        animators.add(ObjectAnimator.ofFloat(view, name, *values))
    }

    /**
     * This stub offers only translation, scale and alpha, with duration and interpolator, while
     * the public ViewAnimator builder also has calls such as rotation, startDelay and repeatCount.
     */
    fun translationX(vararg values: Float) = property("translationX", values)

    fun translationY(vararg values: Float) = property("translationY", values)

    fun scaleX(vararg values: Float) = property("scaleX", values)

    fun scaleY(vararg values: Float) = property("scaleY", values)

    fun scale(vararg values: Float) = scaleX(*values).scaleY(*values)

    fun alpha(vararg values: Float) = property("alpha", values)

    fun duration(duration: Long) = apply { this.duration = duration }

    fun interpolator(interpolator: Interpolator) = apply { this.interpolator = interpolator }

    fun onStart(listener: AnimationListener.Start) = apply { viewAnimator.startListener = listener }

    fun onStop(listener: AnimationListener.Stop) = apply { viewAnimator.stopListener = listener }

    fun andAnimate(view: View) = viewAnimator.addBuilder(view, false)

    fun thenAnimate(view: View) = viewAnimator.addBuilder(view, true)

    fun start() = viewAnimator.start()

    internal fun createAnimators(): List<Animator> = animators.onEach { animator ->
        duration?.let { animator.duration = it }
        interpolator?.let { animator.interpolator = it }
    }
}
