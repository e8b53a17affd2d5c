/*
 * Declares the two register types: Register and Forget.
 */
package com.zaltetor.jzkmarketing.config

enum class RegisterType { Register, Forget }
