/*
 * Holds one shared LogUtil, exposed to Java as sharedLogInstance.
 */
package com.raldator.icon.changernew.util

val logInstance = LogUtil()

@JvmName("sharedLogInstance")
fun getLogInstance() = logInstance
