package com.raldator.icon.changernew.data.model

import com.raldator.icon.changernew.util.function.Retryable

/**
 * A failed page load: retryable runs the same load again, message is the error's text.
 */
class RequestFailure(val retryable: Retryable, val message: String?)
