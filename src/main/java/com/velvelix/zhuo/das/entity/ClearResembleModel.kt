/*
 * Holds one mutable list of imgs strings, created empty.
 */
package com.velvelix.zhuo.das.entity

class ClearResembleModel {
    var imgs: ArrayList<String> = arrayListOf()

}
