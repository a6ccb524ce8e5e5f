package com.torroria.common.result;

/**
 * A reply of the API: code ("100" is success), msg and data.
 */
public class SendResult<T> extends DataResult<T> {
}
