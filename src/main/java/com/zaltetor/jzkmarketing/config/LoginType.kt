/*
 * Declares the three login types: Pwd, Code and Employee.
 */
package com.zaltetor.jzkmarketing.config

enum class LoginType { Pwd, Code, Employee }
