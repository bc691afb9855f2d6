/*
 * A function object that takes an Int and prints it to standard output.
 */
package com.velvelix.zhuo.das.dialog

object VipExpireDialog1: (Int) -> Unit {

    override fun invoke(value: Int) {
        println(value)
    }
}
