package torvito.core;

/**
 * Why a request gave no usable result. Inside torvito.core this name stands before java.lang.Error.
 */
public enum Error {
    NETWORK,
    OFFLINE,
    DATA,
    EMPTY,
    CUSTOM
}
