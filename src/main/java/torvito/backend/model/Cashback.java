package torvito.backend.model;

/**
 * A history entry for a cashback (HistoryResponse tells it apart by "id" and "name").
 */
public class Cashback {
}
