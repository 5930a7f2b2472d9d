package moo.locker.core;

/**
 * Why a backend call failed; a successful Result carries none.
 */
public enum Error {
    NETWORK,
    OFFLINE,
    DATA,
    EMPTY,
    CUSTOM
}
