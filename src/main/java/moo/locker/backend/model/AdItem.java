package moo.locker.backend.model;

/**
 * A per-network ad setting of the notice (NoticeResponse).
 */
public class AdItem {
}
