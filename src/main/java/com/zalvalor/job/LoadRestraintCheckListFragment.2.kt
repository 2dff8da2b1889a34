package com.zalvalor.job

/**
 * File-private keys; only code in this file can refer to them.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
