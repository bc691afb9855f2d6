// Stand-in for the kotlin-android-extensions synthetic views of layout activity_main.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import com.qmuiteam.qmui.widget.QMUIViewPager
import com.qmuiteam.qmui.widget.tab.QMUITabSegment
import com.velvelix.zhuo.das.R

val Activity.pager: QMUIViewPager get() = findViewById(R.id.pager)

val Activity.tabs: QMUITabSegment get() = findViewById(R.id.tabs)
