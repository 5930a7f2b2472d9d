package torvito.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import torvito.fragment.ProfileHistoryTabFragment;

/**
 * The full list behind the history tab's "more": a history tab of the given "type" (see
 * ProfileHistoryTabFragment.onOfferSelected).
 */
public class PendingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt("type", getIntent().getIntExtra("type", 0));
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, ProfileHistoryTabFragment.newInstance(args))
                    .commit();
        }
    }
}
