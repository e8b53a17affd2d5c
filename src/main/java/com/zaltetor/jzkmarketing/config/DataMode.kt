/*
 * Declares the four data modes New, Edit, View and OutNew.
 */
package com.zaltetor.jzkmarketing.config

enum class DataMode { New, Edit, View, OutNew }
