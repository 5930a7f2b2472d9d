package moo.locker.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.synevik.library.WeatherInfo;

import common.R;

import java.util.List;
import java.util.Map;

import moo.locker.Locker;
import moo.locker.adapter.model.AppSuggestionItem;
import moo.locker.adapter.model.SearchSuggestionItem;
import moo.locker.backend.AdBackend;
import moo.locker.backend.Link;
import moo.locker.backend.SearchBackend;
import moo.locker.backend.SharedBackend;
import moo.locker.backend.model.Ad;
import moo.locker.backend.model.AdsResponse;
import moo.locker.backend.model.AppSuggestion;
import moo.locker.backend.model.LockscreenGigsResponse;
import moo.locker.backend.model.Search;
import moo.locker.common.DataExecutor;
import moo.locker.common.Weather;
import moo.locker.core.App;
import moo.locker.core.Result;
import moo.locker.dialog.PinDialog;
import moo.locker.listener.OnSwipeListener;
import moo.locker.util.LockUtil;
import moo.locker.util.Utils;

/**
 * The lock screen LockscreenReceiver opens. Its view is laid over everything through LockUtil:
 * the clock, the weather, the search bar (installed apps, history, cashback, offers and the web),
 * an ad and a gig that open the app's profile page, and a swipe up that unlocks, after the PIN
 * when one is set. A ringing phone unlocks it so the call screen shows.
 */
public class LockScreenActivity extends AppCompatActivity implements PinDialog.PinListener, Weather.Listener {

    private static final int SUGGESTION_LIMIT = 6;

    private LockUtil mLockUtil;
    private SearchBackend mSearchBackend;
    private Weather mWeather;
    private FloatingSearchView mSearchView;
    private TextView mAdView;
    private TextView mGigView;
    private TextView mWeatherView;
    private String mQuery = "";

    private final BroadcastReceiver mPhoneRingingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            unlock();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (App.getInstance() == null) {
            App.init(getApplicationContext());
        }
        mSearchBackend = new SearchBackend(getApplicationContext());

        View lockView = getLayoutInflater().inflate(R.layout.activity_lock_screen, null);
        mWeatherView = lockView.findViewById(R.id.lock_weather);
        mAdView = lockView.findViewById(R.id.lock_ad);
        mGigView = lockView.findViewById(R.id.lock_gig);
        mSearchView = lockView.findViewById(R.id.lock_search);
        setUpSwipe(lockView);
        setUpSearch();

        mLockUtil = LockUtil.getInstance(this);
        mLockUtil.setLockView(lockView);
        mLockUtil.lock();

        IntentFilter ringing = new IntentFilter("phone.ringing");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mPhoneRingingReceiver, ringing, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mPhoneRingingReceiver, ringing);
        }
        // A PIN dialog that closes without the right PIN puts the lock back.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                if (f instanceof PinDialog && !isFinishing()) {
                    mLockUtil.lock();
                }
            }
        }, false);

        mWeather = new Weather(this, this);
        loadAd();
        loadGig();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mPhoneRingingReceiver);
        mWeather.destroy();
        mLockUtil.unlock();
        super.onDestroy();
    }

    private void setUpSwipe(View lockView) {
        final GestureDetector detector = new GestureDetector(this, new OnSwipeListener() {
            @Override
            public boolean onSwipe(Direction direction, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (direction == Direction.up) {
                    requestUnlock();
                    return true;
                }
                return false;
            }
        });
        lockView.setOnTouchListener((v, event) -> {
            detector.onTouchEvent(event);
            return true;
        });
    }

    /**
     * With a PIN set (security type 1) the lock view steps aside for the PIN dialog; otherwise the
     * screen unlocks at once.
     */
    private void requestUnlock() {
        SharedBackend sharedBackend = new SharedBackend(getApplicationContext());
        if (sharedBackend.getSecurityType() == 1 && !sharedBackend.getLockscreenPin().isEmpty()) {
            mLockUtil.unlock();
            PinDialog.newInstance(null, this).show(getSupportFragmentManager(), "pin_dialog");
        } else {
            unlock();
        }
    }

    private void unlock() {
        mLockUtil.unlock();
        finish();
    }

    @Override
    public void onPinSuccessEnabled() {
        unlock();
    }

    @Override
    public void onValidateSuccess() {
        unlock();
    }

    @Override
    public void onWeatherComplete(WeatherInfo weather, String weatherIconId) {
        mWeatherView.setText(getString(R.string.lockscreen_weather, weather.getTemperature()));
    }

    // Search bar

    private void setUpSearch() {
        mSearchView.setOnQueryChangeListener((oldQuery, newQuery) -> {
            mQuery = newQuery;
            if (newQuery.isEmpty()) {
                DataExecutor.getInstance().diskIO().execute(() -> {
                    List<AppSuggestion> history = mSearchBackend.getHistory();
                    runOnUiThread(() -> mSearchView.swapSuggestions(history));
                });
            } else {
                mSearchBackend.query(this, newQuery, SUGGESTION_LIMIT, 0,
                        suggestions -> mSearchView.swapSuggestions(suggestions), Locker.sIsTorvitoEnabled);
            }
        });
        mSearchView.setOnBindSuggestionCallback((suggestionView, leftIcon, textView, item, itemPosition) -> {
            AppSuggestion suggestion = (AppSuggestion) item;
            Search search = App.gson().fromJson(suggestion.getJson(), Search.class);
            // Installed apps show their own icon and name; the rest show the kind's icon.
            if (search.app_id != null && Utils.isAppInstalled(search.app_id)) {
                new AppSuggestionItem(suggestion).bindViewHolder(new AppSuggestionItem.ViewHolder(suggestionView), itemPosition);
            } else {
                new SearchSuggestionItem(suggestion, suggestion.isHistory(), mQuery).bindViewHolder(new SearchSuggestionItem.ViewHolder(suggestionView), itemPosition);
            }
        });
        mSearchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                openSuggestion((AppSuggestion) searchSuggestion);
            }

            @Override
            public void onSearchAction(String currentQuery) {
                Search search = new Search();
                search.title = currentQuery;
                search.type = "web";
                openSuggestion(new AppSuggestion(0L, currentQuery, App.gson().toJson(search), false));
            }
        });
    }

    /**
     * An installed app is launched and logged; cashback, offers and web searches open the search
     * page of the rewards host in the browser. Each goes into the history.
     */
    private void openSuggestion(AppSuggestion suggestion) {
        final Search search = App.gson().fromJson(suggestion.getJson(), Search.class);
        final String json = suggestion.getJson();
        if (search.app_id != null && Utils.isAppInstalled(search.app_id)) {
            DataExecutor.getInstance().diskIO().execute(() -> {
                mSearchBackend.insertHistory(search.title, "installed", json);
                mSearchBackend.log(search.title, search.app_id);
            });
            Utils.openAppInstalled(search.app_id);
        } else {
            Bundle args = new Bundle();
            args.putString(SearchBackend.APP_ID, search.app_id);
            args.putString(SearchBackend.TITLE, search.title);
            args.putString(SearchBackend.QUERY, search.title);
            Uri.Builder uri = Uri.parse(Link.SEARCH_URL).buildUpon();
            for (Map.Entry<String, String> param : SearchBackend.getParams(search.type, args).entrySet()) {
                uri.appendQueryParameter(param.getKey(), param.getValue());
            }
            DataExecutor.getInstance().diskIO().execute(() -> mSearchBackend.insertHistory(search.title, search.type, json));
            startActivity(new Intent(Intent.ACTION_VIEW, uri.build()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        unlock();
    }

    // Ad and gig

    private void loadAd() {
        AdBackend adBackend = new AdBackend(getApplicationContext());
        DataExecutor.getInstance().diskIO().execute(() -> {
            Result result = adBackend.getItem();
            if (!result.isSuccess()) {
                return;
            }
            AdsResponse response = (AdsResponse) result.getResult();
            if (response.ads.length == 0) {
                return;
            }
            final Ad ad = response.ads[0];
            runOnUiThread(() -> {
                mAdView.setText(ad.title);
                mAdView.setVisibility(View.VISIBLE);
                mAdView.setOnClickListener(v -> {
                    Locker.setTorvitoAdTracking(this, ad, ad.tracking_link, Utils.getAppId(this));
                    unlock();
                });
            });
        });
    }

    private void loadGig() {
        AdBackend adBackend = new AdBackend(getApplicationContext());
        DataExecutor.getInstance().diskIO().execute(() -> {
            Result result = adBackend.getFeaturedTasks();
            if (!result.isSuccess() || !((LockscreenGigsResponse) result.getResult()).success) {
                return;
            }
            final LockscreenGigsResponse gig = (LockscreenGigsResponse) result.getResult();
            runOnUiThread(() -> {
                mGigView.setText(getString(R.string.lockscreen_gig, gig.title, gig.coin));
                mGigView.setVisibility(View.VISIBLE);
                mGigView.setOnClickListener(v -> {
                    if ("video".equals(gig.open)) {
                        Locker.setGigVideoTask(this);
                    } else if ("page".equals(gig.open)) {
                        Locker.setGigRedirectTask(this, true);
                    } else {
                        Locker.setGigsFeaturedTasks(this, gig.url);
                    }
                    unlock();
                });
            });
        });
    }
}
