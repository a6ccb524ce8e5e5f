package com.ralvovo.bean;

/**
 * Receiver names of signalling messages.
 */
public enum MsgType {
    __all, __allExceptSender, __allSuperUsers, __none
}
