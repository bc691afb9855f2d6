/*
 * Base of the main screen's tabs. Context and activity are kept from onAttach, and the layout is
 * inflated without attaching it. Once the view exists, the fragment registers with EventBus if it
 * has subscribers, then runs initViews() and loadData() in that order.
 */
package com.velvelix.zhuo.das.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus

/**
 * Base of the main screen's tabs: inflates the layout, then initViews() and loadData().
 */
abstract class BaseFragment : Fragment() {
    protected lateinit var mContext: Context
    protected lateinit var mActivity: Activity

    protected abstract fun getLayoutId(): Int

    protected abstract fun initViews()

    protected open fun loadData() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        mActivity = requireActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onViewCreated can run again when the view is rebuilt while the fragment lives on, and
        // registration lasts until onDestroy, so a fragment that is already registered is not
        // registered twice.
        if (BaseActivity.hasSubscriber(this) && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initViews()
        loadData()
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
