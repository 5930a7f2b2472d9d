package com.synevik.library;

/**
 * The response data a {@link CallbackRunnable} wraps. It declares no members.
 */
interface ResponseData2 {
}
