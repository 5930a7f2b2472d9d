/*
 * Shows a floating pop-up ad as a small tile with an icon and caption, plus a full-size panel that
 * holds an AdWebView. loadAd builds a request URL from the space id and device info and runs an
 * AdRequest. On success, responseHandler fills the icon and web view, makes the view visible and
 * calls show. Ready, shown, clicked and closed state is kept in an InterstitialAdStatus, whose
 * property changes reach the AdListener only after the web view has loaded. Taps toggle between
 * extendAds and shrinkAds, and closing stops PopUpAdService.
 */
package com.torvito;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvito.info.AdUtils;
import com.torvito.info.DeviceInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/*package*/ class PopUpAdView extends FrameLayout implements Ad {
	private static final String TAG = "[AdSdk]PopUpAdView";
	
	
	/**
	 * Used to build every child view, to launch the click intent and to stop the service; its type
	 * also decides how getScreenSize finds the display.
	 */
	private final Context mContext;
	private final String mSpaceId ;
	private boolean mTesting = false ;
	
	//UI compinents
	private TextView mInfo ;
	private ImageView mIconView ;
	private AdWebView mWebview ;
	private FrameLayout mShadowView ;
	
	private FrameLayout mWrapperView ;
	private FrameLayout mExtendView, mAdsWrapperView ;
	private FrameLayout mShrinkView ;
	
	/**
	 * mReady becomes true only in the web view's onLoad and is cleared at the start of loadAd and
	 * on a failed response. mShow is set by show and cleared by hide, and the "showed" event needs
	 * both to be true.
	 */
	private boolean mReady = false ;
	private boolean mShow = false ;
	private InterstitialAdStatus mAdStatus ;
	private AdListener mAdListener = null ;
	private AdRequest mAdRequest ;
	
	/**
	 * These four sizes are declared in dp and converted to pixels in place by init, so a second
	 * conversion would scale them again.
	 */
	private int mIconSize = 48 ;
	private int mMargin = 10 ;
	private int mBackgroundColor;
	private int mShadowMargin = 3 ;
	
	private static String mBaseUrl = "https://adserver.example/get_ad/?sid=%s&os=android";
	private static String mTestUrl = "https://testserver.example/?act=get_ad&sid=%s&os=android" ;
	/**
	 * The same code is passed to every AdRequest this view creates.
	 */
	private static int REQUEST_CODE = 2 ;
	private boolean mIsExpanded = false ;
	
	private AdResult mAdResult ;
	/**
	 * Computed in init: at density 2 the icon is 96px and the margin 20px, so the width is
	 * 96+40=136 and the height is 136+28=164.
	 */
	private int mShrinkHeight = 0 ;
	private int mShrinkWidth = 0 ;
	
	public PopUpAdView(Context context, String SpaceId) {
		super(context);
		
		mContext = context ;
		mSpaceId = SpaceId ;
		init();
	}
	
	/**
	 * The float result is truncated by the cast; for example, 48dp at density 2.0 gives 96px.
	 */
	private int convertDpToPx(float dp){
	    return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	protected boolean onChange(){
		return false ;
	}
	
	/**
	 * Returning false leaves the touch unconsumed, so the view's click listener still receives
	 * taps.
	 */
	protected boolean onDrag(View view, MotionEvent event){
		return false ;
	}
	
	/**
	 * Drag handling is switched off while expanded and switched back on by shrinkAds(false).
	 */
	private void enableListener(boolean isEnable){
		if (isEnable)
			setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					return PopUpAdView.this.onDrag(view,event);
				}
			});
		else
			setOnTouchListener(null);
		
	}
	
	/**
	 * If the context is neither an Activity nor a Service, no display is found and the size stays
	 * (0,0).
	 */
	private Point getScreenSize(){
		Display display = null ;
		Context context = mContext;
		
		if (context instanceof Activity)
			display = ((Activity)context).getWindowManager().getDefaultDisplay();
		else if (context instanceof Service)
			display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point size = new Point() ;
		if(display!=null)
			display.getSize(size) ;
	
		return size;
	}
	
	/**
	 * Setting closed on the status lets the listener report onDismissScreen.
	 */
	private void hide(){
		mShow = false ;
		mAdStatus.setClosed(true);
	}
	
	
	private void init(){
		Log.d(TAG, "init with space id:" + mSpaceId);
		// Sizes must be converted before the shrink sizes are derived from them, and before
		// initShrink and initExtend use them.
		mShadowMargin = convertDpToPx(mShadowMargin);
		mIconSize = convertDpToPx(mIconSize);
		mMargin = convertDpToPx(mMargin) ;
		mShrinkWidth = mIconSize + 2*mMargin;
		mShrinkHeight = mShrinkWidth + convertDpToPx(14);
		mBackgroundColor = Color.parseColor("#232323");
	
		initShrink();
		initExtend();
		
		mAdStatus = new InterstitialAdStatus();
		mAdStatus.addPropertyChangeListener(new PropertyChangeListener() {
			
			@Override
			public void propertyChange(final PropertyChangeEvent event) {
				// Exceptions thrown while forwarding an event to the listener are swallowed.
				try{
					String property = event.getPropertyName();
					// Every status change is dropped until the web view has loaded and a listener
					// is set.
					if(!mReady || mAdListener==null)
						return;
					if (property.equals("clicked")){
						if(mAdListener != null)
							mAdListener.onLeaveApplication(PopUpAdView.this.getAd());
					}else if(property.equals("closed")){
						if(mAdListener != null)
							mAdListener.onDismissScreen(PopUpAdView.this.getAd());
					}else if(property.equals("showed")){
						if(mAdListener != null)
							mAdListener.onPresentScreen(PopUpAdView.this.getAd());
					}
				}catch (Exception e) {
				}
				
			}		
		});
		// This first request starts PENDING, so the first loadAd executes it directly.
		mAdRequest = new AdRequest(mContext, responseHandler, REQUEST_CODE);
	}
	
	private void initExtend(){
		mExtendView = new FrameLayout(mContext);
		LayoutParams extendViewParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// The shadow sits mShadowMargin lower and further right than the content: with margin 20
		// and shadow 6, its top and left margins are 26 and its bottom and right 14, while the
		// content uses 20 on every side.
		extendViewParams.bottomMargin = mMargin - mShadowMargin;
		extendViewParams.topMargin = mMargin + mShadowMargin;
		extendViewParams.leftMargin = mMargin + mShadowMargin;
		extendViewParams.rightMargin = mMargin - mShadowMargin;
		
		FrameLayout shadow = new FrameLayout(mContext);
		shadow.setBackgroundColor(mBackgroundColor);
		shadow.setAlpha((float) 0.3);
		shadow.setLayoutParams(extendViewParams);
		
		LayoutParams contentParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		contentParams.bottomMargin = mMargin;
		contentParams.topMargin = mMargin ;
		contentParams.leftMargin = mMargin ;
		contentParams.rightMargin = mMargin ;
	
		
		mAdsWrapperView = new FrameLayout(mContext);
		mAdsWrapperView.setLayoutParams(contentParams);
		mAdsWrapperView.setBackgroundColor(mBackgroundColor);
		
		mWebview = new AdWebView(mContext);
		mWebview.setListener(new AdsHandleInterface() {
			
			@Override
			public boolean onClose() {
				shrinkAds(true);
				return true;
			}
			
			@Override
			public boolean onClick() {
				shrinkAds(true);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Relies on mAdResult, which responseHandler stores from a successful response.
				i.setData(Uri.parse(mAdResult.getTrackerLink()));
				mContext.startActivity(i);
				mAdStatus.setClicked(true);
				return true;
			}

			@Override
			public void onLoad() {
				mReady = true ;
				// If show was called before loading finished, the "showed" event fires here
				// instead.
				mAdStatus.setShowed(mShow&&mReady);
				if (mAdListener != null)
					mAdListener.onReceiveAd(getAd());
			}
		});
		LayoutParams webViewParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		webViewParams.gravity = Gravity.CENTER ;
		mWebview.setLayoutParams(webViewParams);
		mWebview.init();
		mWebview.enableTouch();
		mAdsWrapperView.addView(mWebview);
		mExtendView.addView(mAdsWrapperView);
		mExtendView.addView(shadow);
		// The shadow was added after the content, so the content is moved to the front to draw
		// above it.
		mAdsWrapperView.bringToFront();
		
		mExtendView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PopUpAdView.this.onClick();
			}
		});
	}
	
	@SuppressLint("RtlHardcoded")
	private void initShrink(){
		
		
		// The wrapper is enlarged by the shadow margin so the tile and its offset shadow both fit.
		LayoutParams wrapperViewLP = new LayoutParams(mShrinkWidth+ mShadowMargin,mShrinkHeight + mShadowMargin);
		wrapperViewLP.gravity = Gravity.BOTTOM ;
		mWrapperView = new FrameLayout(mContext);
		mWrapperView.setLayoutParams(wrapperViewLP);
		this.addView(mWrapperView);
		
		LayoutParams gradientViewParams = new LayoutParams(mShrinkWidth,mShrinkHeight) ;
		// The shadow tile is added to this view and shifted down and right by mShadowMargin from
		// the top-left corner.
		gradientViewParams.leftMargin = gradientViewParams.leftMargin + mShadowMargin ;
		gradientViewParams.topMargin = gradientViewParams.topMargin + mShadowMargin ;
		mShadowView = new FrameLayout(mContext);
		mShadowView.setBackgroundColor(mBackgroundColor);
		mShadowView.setAlpha((float) 0.3);
		mShadowView.setLayoutParams(gradientViewParams);
		this.addView(mShadowView);
		
		LayoutParams backgroundViewParams = new LayoutParams(mShrinkWidth,mShrinkHeight) ;
		backgroundViewParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
		backgroundViewParams.rightMargin = backgroundViewParams.rightMargin + mShadowMargin ;
		backgroundViewParams.bottomMargin = backgroundViewParams.bottomMargin + mShadowMargin ;
		
		mShrinkView = new FrameLayout(mContext);
		mShrinkView.setBackgroundColor(mBackgroundColor);
		mShrinkView.setLayoutParams(backgroundViewParams);
		mWrapperView.addView(mShrinkView);
		
		LayoutParams infoLP = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		infoLP.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL  ;
		infoLP.bottomMargin = infoLP.bottomMargin + mMargin/2 ;
		mInfo = new TextView(mContext);
		mInfo.setText(" try this!");
		mInfo.setTextColor(Color.WHITE);
		mInfo.setTypeface(null, Typeface.BOLD);
		mInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
		mInfo.setEnabled(false);
		mInfo.setLayoutParams(infoLP);
		mShrinkView.addView(mInfo);

		LayoutParams iconViewParams = new LayoutParams(mIconSize,mIconSize) ;
		iconViewParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL  ;
		iconViewParams.topMargin = iconViewParams.topMargin + mMargin;
		iconViewParams.leftMargin = iconViewParams.leftMargin + mMargin ;
		iconViewParams.rightMargin = iconViewParams.rightMargin + mMargin ;
		

		mIconView = new ImageView(mContext);
		mIconView.setEnabled(false);
		mIconView.setLayoutParams(iconViewParams);
		mShrinkView.addView(mIconView);
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PopUpAdView.this.onClick();
			}
		});

		enableListener(true);
		// Stays invisible until a successful response makes it visible.
		this.setVisibility(View.INVISIBLE);
	}

	protected void onExpand(){
		
	}
	
	/**
	 * Snaps x to the nearer side edge and clamps y inside the screen. With a 1080x1920 screen at
	 * density 2, maxY=1870 and the half-width test is (1080-136)/2=472. x=300 gives 20, and x=800
	 * gives 1080-136-20-6=918. y=1800 exceeds 1686, so it becomes 1680.
	 */
	protected Point getEdgePoint(int x, int y){
		
		int maxY = getScreenSize().y - convertDpToPx(25) ;
		int maxX = getScreenSize().x ;
		int margin = mMargin;
		Log.d(TAG, "screensize:"+maxX+"X"+maxY);
		
		
		int _x = 0;
		if (x< (maxX-mShrinkWidth)/2){
			_x = 0 + mMargin ;
		}else{
			_x = maxX - mShrinkWidth - margin - mShadowMargin ;
		}
		
		int _y = 0;
		if (y < margin ){
			_y = margin ;
		}else if (y > maxY - margin -mShrinkHeight){
			_y = maxY - margin - mShrinkHeight - mShadowMargin;
		}else{
			_y = y ;
		}
		
		return new Point(_x,_y);
	}
	
	/**
	 * Returns a point one full screen height above the top, for example (0,-1920).
	 */
	protected Point getExpandLowestPoint(){
		int y = getScreenSize().y ;
		return new Point(0, -y);
	}
	
	
	
	private ResponseInterface responseHandler = new ResponseInterface() {
		@Override
		public void onResponse(AdResult result) {
			try {
				// Only status 200 counts as success; any other status is reported through
				// onFailedToReceiveAd with the status and message.
				if(result.status == 200){
					mAdResult = result ;
					mIconView.setImageBitmap(mAdResult.getAppIcon());
					mWebview.setHtml(mAdResult.getAds());
					setVisibility(View.VISIBLE);
					show();
				}else{
					mReady = false ;
					AdErrorCode error = new AdErrorCode(result.status, result.message);
					if(mAdListener != null)
						mAdListener.onFailedToReceiveAd(getAd(), error);
				}
			} catch (Exception e) {
			}
			
		}
	};
	
	
	/**
	 * The expansion is also recorded as a click on the status, which the listener forwards as
	 * onLeaveApplication once the ad is ready.
	 */
	public void extendAds(){
		mIsExpanded = true ;
		enableListener(false);
		onExpand();
		mAdStatus.setClicked(true);
		onChange();
	}
	
	protected boolean onClick(){
		if (!mIsExpanded)
			extendAds();
		else
			shrinkAds(false);
		return true ;
	}
	
	@Override
	public void loadAd() {
		// Clearing the state first means events from the previous ad are not reported while the
		// new one loads.
		mReady = false ;
		mAdStatus.reset();
		DeviceInfo info = AdUtils.getDeviceInfo();
		// Without device info, AdUtils is asked to fetch it, and its onload callback calls loadAd
		// again.
		if(AdUtils.isDeviceInfoReady()){
			String url ;
			if(mTesting)
				url=String.format(mTestUrl,mSpaceId);
			else
				url=String.format(mBaseUrl,mSpaceId);
			
			// Each entry is appended to the URL after an "&".
			String[] extraString = info.toArray("ad");
			if(extraString != null){
				for(int i = 0; i < extraString.length; i++)
					url += "&"+ extraString[i];
			}
				
			// mAdRequest is created in init and again once the previous request has finished, and
			// is executed only while it has not started. A loadAd while a request is still running
			// resets the state but sends no new request.
			if(mAdRequest.getStatus() == AsyncTask.Status.FINISHED)
				mAdRequest = new AdRequest(mContext, responseHandler, REQUEST_CODE);
			if(mAdRequest.getStatus() == AsyncTask.Status.PENDING)
				mAdRequest.execute(url);
		}
		else{
			AdUtils adUtils = new AdUtils() {
				
				@Override
				public void onload() {
					PopUpAdView.this.loadAd();
				}
			};
			adUtils.request(mContext);
		}
	}
	

	@Override
	public void setAdListener(AdListener listener) {
		mAdListener = listener ;
		
	}
	
	@Override
	public void setTesting(boolean isTesting){
		mTesting = isTesting ;
	}

	@Override
	public void show() {
		mShow = true ;
		mAdStatus.setShowed(mReady);		
	}

	
	/**
	 * With isClose true, the ad is hidden and PopUpAdService is stopped with a State extra of 0.
	 * Otherwise the tile is brought to the front and dragging is turned back on.
	 */
	public void shrinkAds(boolean isClose){
		mIsExpanded = false ;
		if (isClose){
			hide();
			Intent popUpServiceIntent = new Intent(mContext,PopUpAdService.class).putExtra("State", 0);
			mContext.stopService(popUpServiceIntent);
		}else{
			this.bringToFront();
			enableListener(true);
			onChange();	
		}
	}

	@Override
	public void stopLoading() {
		// Both the pending request and any web view loading are halted.
		mAdRequest.abort();
		mWebview.stopLoading();		
	}

	
	protected FrameLayout getExtendedView(){
		return mExtendView;
	}	
	
	@Override
	public boolean isReady() {
		return mReady ;
	}
	
	public boolean isExpand(){
		return mIsExpanded ;
	}
	
	/**
	 * Lets the anonymous listener classes pass this view as the Ad.
	 */
	private Ad getAd(){
		return this ;
	}
}
