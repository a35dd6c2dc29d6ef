/*
 * BlockManager is the root of a block tree. It builds or adopts a root view and gives it a context
 * and a shared BookShelfManager white board, seeded from the host activity's intent and the
 * fragment's arguments, and then calls create on itself. It finds or adds a headless
 * LifecycleFragment under a fixed tag in the host's fragment manager and binds itself to it.
 * startActivityForResult goes through that fragment. Each lifecycle override calls super first and
 * then records the matching state.
 */
package com.torbedor.app.view.block

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.annotation.CallSuper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.function.Consumer
import tracing.Tracer

class BlockManager : BlockGroup {
    /**
     * Set only by ensureLifecycleFragment, and stays null until a fragment manager is available.
     */
    private var lifecycleFragment: LifecycleFragment? = null

    private var activity: FragmentActivity? = null

    private var fragment: Fragment? = null
    /**
     * Starts as Idle. It changes after each lifecycle super call, or through setState.
     */
    private var state = LifecycleFragment.State.Idle

    constructor(activity: FragmentActivity?) : super() {
        this.activity = activity
        setContext(this.activity)
        mWhiteBoard = BookShelfManager()
        mWhiteBoard?.putIntent(this.activity?.intent)
    }

    constructor(fragment: Fragment) : super() {
        this.fragment = fragment
        setContext(this.fragment?.context)
        mWhiteBoard = BookShelfManager()
        // The intent is stored only when the fragment is attached to an activity, but the
        // arguments are always stored, even when they are null.
        if (this.fragment?.activity != null) mWhiteBoard?.putIntent( this.fragment?.activity?.intent)
        mWhiteBoard?.putArguments( this.fragment?.arguments)
    }

    constructor(context: Context) : super() {
        setContext(context)
        mWhiteBoard = BookShelfManager()
    }

    private fun bindViewTag(view: View?) {
        view?.tag = this
    }

    /**
     * The copy shares the same white board instance, so payloads posted through either manager
     * land on one board.
     */
    constructor(blockManager: BlockManager) : super() {
        this.fragment = blockManager.getFragment()
        this.activity = blockManager.getActivity()
        setContext(blockManager.context)
        mWhiteBoard = blockManager.mWhiteBoard
    }

    /**
     * Caches the fragment's activity the first time it is non-null, and later calls return that
     * cached value.
     */
    override fun getActivity(): FragmentActivity? {
        val f = fragment
        if (activity == null && f != null) {
            activity = f.activity
        }
        return activity
    }


    override fun getFragment(): Fragment? = fragment


    /**
     * Prefers the child manager. If childFragmentManager throws, for example on a fragment that is
     * not attached, it falls back to the parent fragmentManager.
     */
    override fun getFragmentManager(): FragmentManager? {
        if (fragment != null) {
            try {
                return fragment!!.childFragmentManager
            } catch (ignore: Exception) {
            }
            return fragment!!.fragmentManager
        } else {
            return activity?.supportFragmentManager
        }
    }


    /**
     * 加载Block成View
     *
     * @return 加载Block的View
     */
    fun createViewByType(block_type: Int): View? {
        // When a view already exists, block_type is ignored. The view is detached from its old
        // parent so the caller can re-add it, and the lifecycle fragment is ensured again in case
        // a manager is available now.
        if (getView() != null) {
            if (getView()!!.parent != null) {
                (getView()!!.parent as ViewGroup).removeView(getView())
            }
            ensureLifecycleFragment()
            return getView()
        }

        val layout: ViewGroup?
        when (block_type) {
            LAYOUT_LINEAR -> {
                layout = LinearLayout(getContext())
                initBlock(layout, layout)
            }
            LAYOUT_LINEAR_VERTICAL -> {
                layout = LinearLayout(getContext())
                layout.orientation = LinearLayout.VERTICAL
                initBlock(layout, layout)
            }
            LAYOUT_FRAME -> {
                layout = FrameLayout(getContext()!!)
                initBlock(layout, layout)
            }
            // The ScrollView becomes the block's view, while the inner vertical LinearLayout
            // becomes the container that receives children.
            LAYOUT_SCROLL -> {
                val scroll = ScrollView(getContext())
                layout = LinearLayout(getContext())
                layout?.orientation = LinearLayout.VERTICAL
                scroll.addView(layout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                mContainer = layout
                initBlock(scroll, layout)
            }
            LAYOUT_CONSTRAINT -> {
                layout = ConstraintLayout(getContext()!!)
                initBlock(layout, layout)
            }
            else -> {
                // Any non-negative value is inflated as a layout resource with no parent. Its root
                // must be a ViewGroup or the cast throws.
                layout = LayoutInflater.from(getContext()).inflate(block_type, null, false) as ViewGroup
                initBlock(layout, layout)
            }
        }
        return getView()
    }

    fun createViewInGroup(viewGroup: ViewGroup?): View? {
        if (getView() != null) {
            if (getView()!!.parent != null) {
                (getView()!!.parent as ViewGroup).removeView(getView())
            }
            ensureLifecycleFragment()
            return getView()
        }
        // The given group serves as both view and container, and it is not removed from its
        // current parent.
        initBlock(viewGroup, viewGroup)
        return getView()
    }



    /**
     * The fixed tag makes repeated calls reuse one fragment per manager, and a second BlockManager
     * on the same manager rebinds that fragment to itself. commitNowAllowingStateLoss adds the
     * fragment synchronously, so the next lookup finds it.
     */
    fun ensureLifecycleFragment() {
        val fm = fragmentManager
        if (fm != null) {
            lifecycleFragment = fm.findFragmentByTag(lifecycleTag) as LifecycleFragment?
            if (lifecycleFragment == null) {
                lifecycleFragment = LifecycleFragment()
                fm.beginTransaction()
                        ?.add(lifecycleFragment!!, lifecycleTag)
                        ?.commitNowAllowingStateLoss()
            }
            lifecycleFragment?.bindBlockManager(this)
        }
    }

    fun getState(): LifecycleFragment.State {
        return state
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * After super runs, the result is also forwarded to the wrapped fragment, if there is one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragment != null) {
            fragment?.onActivityResult(requestCode, resultCode, data)
        }
    }

    @CallSuper
    override fun onCreate(): Boolean {
        val result = super.onCreate()
        state = LifecycleFragment.State.Create
        return result
    }

    @CallSuper
    override fun onDestroy() {
        super.onDestroy()
        state = LifecycleFragment.State.Destroy
    }

    @CallSuper
    override fun onPause() {
        super.onPause()
        state = LifecycleFragment.State.Pause
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        state = LifecycleFragment.State.Resume
    }

    @CallSuper
    override fun onStart() {
        super.onStart()
        state = LifecycleFragment.State.Start
    }

    @CallSuper
    override fun onStop() {
        super.onStop()
        state = LifecycleFragment.State.Stop
    }

    /**
     * Always false.
     */
    override fun createAsync(): Boolean {
        return false
    }

    fun setExecutor(executor: Executor?) {

    }

    /**
     * Block 初始化
     */
    fun initBlock(viewGroup: ViewGroup?, container: ViewGroup?) {
        // The view is set and tagged with this manager before create runs, and the lifecycle
        // fragment is attached afterwards. Tracer brackets the whole sequence.
        Tracer.begin(this, "initBlock")
        setView(viewGroup)
        mContainer = container
        bindViewTag(getView())
        create(null, getContext(), mWhiteBoard, LayoutInflater.from(getContext()), this)
        ensureLifecycleFragment()
        Tracer.end()
    }

    fun postPayloads(vararg payloads: Any) {
        // Payloads go onto the shared white board one at a time, in argument order.
        for (payload in payloads) {
            mWhiteBoard!!.putPayload(payload)
        }
    }

    fun supplyTo(supplier: Callable<View>, consumer: Consumer<View>) {
        // Runs synchronously on the caller's thread. If call throws, the consumer is never
        // invoked.
        consumer.accept(supplier.call())
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int, options: Bundle?) {
        // The call is silently dropped when the intent is null or the lifecycle fragment has no
        // host.
        if (intent != null && lifecycleFragment != null && lifecycleFragment!!.host != null) {
            lifecycleFragment!!.startActivityForResult(intent, requestCode, options)
        }
    }

    fun setState(state: LifecycleFragment.State) {
        this.state = state
    }

    override fun startActivityForResult(intent: Intent?, requestCode: Int) {
        // Same guard as the overload with options: nothing happens without an intent and a hosted
        // lifecycle fragment.
        if (intent != null && lifecycleFragment != null && lifecycleFragment!!.host != null) {
            lifecycleFragment!!.startActivityForResult(intent, requestCode)
        }
    }

    companion object {
        /**
         * A single tag shared by every BlockManager, so all managers using one fragment manager
         * share one LifecycleFragment.
         */
        private const val lifecycleTag = "lifecycle"

        // Negative layout ids select a built-in container; any other value is a layout resource id
        const val LAYOUT_LINEAR = -1
        const val LAYOUT_LINEAR_VERTICAL = -2
        const val LAYOUT_FRAME = -3
        const val LAYOUT_SCROLL = -4
        const val LAYOUT_CONSTRAINT = -5
    }
}
