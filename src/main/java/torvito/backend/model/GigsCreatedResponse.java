package torvito.backend.model;

public class GigsCreatedResponse {
    public String title;
    public int task_id;
    public int coin;
    public int current_coin;
    public String submitted_id;
    public boolean automated;
}
