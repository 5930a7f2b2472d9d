package torvito.backend.model;

/**
 * A history entry for an invited member (HistoryResponse tells it apart by "r_name").
 */
public class Referrer {
}
