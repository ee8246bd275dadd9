/*
 * Routes one "tweet" call from the game to an action. The message acts as a command, usually
 * prefixed "gs:", and the second argument is its parameter. tweet tries the handlers in a fixed
 * order, and the first handler that returns true consumes the call. When no handler claims the
 * call, the message is shared through the system share chooser. A remote image is appended to the
 * text, and a local image is exposed through the share provider. Main-thread UI work goes through
 * a lazily created Handler, and the game renderer is paused during video playback and an optional
 * review flow, then resumed afterwards.
 */
package com.welbelia.player;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.welbelia.common.GSIBannerAdManager;
import com.welbelia.common.GSIFullScreenAdManager;
import com.welbelia.common.GSPlayerActivity;
import com.welbelia.common.IGSAnalyticsProvider;
import com.welbelia.player.ad.base.GSConsentManager;
import com.welbelia.player.streaming.GSStreamingMusicManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

public class GSTweetSheetManager {
	
	private static final String LOG_TAG = "GSTweetSheetManager";

	protected GSGameWrapperActivity _context;
	protected GSIFullScreenAdManager _fullScreenAdManager;
	protected GSIBannerAdManager _bannerAdManager;
	protected IGSAnalyticsProvider _analyticsManager;
	/**
	 * Created on first use by handleConsent or handleVideo, then shared by both to post work to
	 * the main thread.
	 */
	protected Handler _handler;
	
	/**
	 * handleAnalytics calls the analytics manager with no null check, so it must be non-null
	 * whenever "gs:trackEvent" is sent. Either ad manager may be null; ad commands then finish at
	 * once through onAdFinished.
	 */
	public GSTweetSheetManager(GSGameWrapperActivity context, IGSAnalyticsProvider analyticsManager, GSIFullScreenAdManager adManager, GSIBannerAdManager bannerAdManager){
		_context = context;
		_fullScreenAdManager = adManager;
		_bannerAdManager = bannerAdManager;
		_analyticsManager = analyticsManager;
	}

	/**
	 * Handler order decides which action a message gets, and any call not claimed falls through to
	 * sharing. For example, "gs:showRewardedAd" with an empty image argument isn't taken by
	 * handleAds, because that handler needs a non-empty param.
	 */
	public void tweet(String message, boolean prepopulate_message, String image) {

		// The log check is read once and reused for each step's debug message.
		boolean isLoggable = Log.isLoggable(LOG_TAG, Log.DEBUG);
		if(isLoggable){
			Log.d(LOG_TAG,"Check Idfa");
		}

		if(handleIdfaRequest(message, image)){
			return;
		}

		if(isLoggable){
			Log.d(LOG_TAG,"Check Consent");
		}

        if(handleConsent(message, image)){
            return;
        }

		if(isLoggable){
			Log.d(LOG_TAG,"Check Ads");
		}

		if(handleAds(message, image)){
			return;
		}

		if(isLoggable){
			Log.d(LOG_TAG,"Check Analytics");
		}

		if(handleAnalytics(message, image)){
			return;
		}

		if(isLoggable){
			Log.d(LOG_TAG,"Check Ratings");
		}

        if(handleRatings(message, image)){
            return;
        }

		if(isLoggable){
			Log.d(LOG_TAG,"Check Video");
		}

		if(handleVideo(message, image)){
			return;
		}

		if(isLoggable){
			Log.d(LOG_TAG,"Check Music Stream");
		}

		if(handleMusicStream(message, image)){
			return;
		}

		handleTweet(message,image);
	}

	private boolean handleTweet(String message, String image){
		Intent i = new Intent();
		i.setAction(Intent.ACTION_SEND);
		if(image != null && image.length() > 0){
			// indexOf(...) == 0 means the string starts with that scheme. A remote image isn't
			// attached; instead its URL goes on a new line after the text, so "Hi" becomes "Hi", a
			// newline, then the URL.
			if(image.indexOf("http://") == 0 || image.indexOf("https://") == 0){
				if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
					Log.d(LOG_TAG, "https image, appending to msg.");
				}
				message += "\n" + image;
				if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
					Log.d(LOG_TAG, message);
				}
			} else {
				// A local image name becomes a content URI under GSShareProvider's authority,
				// which serves it from assets. The read-grant flag lets the receiving app open
				// that URI.
				String uri = "content://" + _context.getPackageName() + ".shareprovider/" + image;
				if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
					Log.d(LOG_TAG, "Local img: "+uri);
				}
				Uri imageUri = Uri.parse(uri);
				i.setType("image/*");
				i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				i.putExtra(Intent.EXTRA_STREAM, imageUri);
			}
		}

		if(message != null && message.length() > 0){
			i.putExtra(Intent.EXTRA_TEXT, message);
			i.setType("text/plain");
		}

		// Always reports the call as handled once the chooser is started.
		this._context.startActivity(Intent.createChooser(i, "Share"));

		return true;
	}

	private boolean handleIdfaRequest(String message, String param) {
		// Matches either "gs:requestIDFA" alone or message and param both equal to "requestIDFA".
		// The handler only logs, but it consumes the call so it is never shared.
		if("gs:requestIDFA".equals(message) || ("requestIDFA".equals(message) && "requestIDFA".equals(param))){
			if(Log.isLoggable(LOG_TAG, Log.DEBUG)){
				Log.d(LOG_TAG, "Request IDFA");
			}
		} else {
			return false;
		}
		return true;
	}

	private boolean handleAds(String message, String param) {

		// Both strings must be non-empty. The ad kind passed to showAd is 1 for interstitial and 2
		// for rewarded, and param is passed through unchanged.
		if(message != null && !message.isEmpty() && param != null && !param.isEmpty()) {
			if (message.equals("gs:showInterstitialAd")) {
				if(_fullScreenAdManager != null) {
					_fullScreenAdManager.showAd(1, param);
				} else {
					_context.onAdFinished();
				}
				return true;
			} else if (message.equals("gs:showRewardedAd")) {
				if(_fullScreenAdManager != null) {
					_fullScreenAdManager.showAd(2, param);
				} else {
					_context.onAdFinished();
				}
				return true;
			}
		}
		return false;
	}

	private boolean handleConsent(String message, String param) {
        if(message != null && !message.isEmpty()) {
            if ("gs:requestConsent".equals(message)) {
				if(_handler == null) {
					_handler = new Handler(Looper.getMainLooper());
				}
				// Consent is requested on the main thread later; true is returned before that work
				// runs.
				_handler.post(new Runnable(){
					public void run() {
						GSConsentManager.requestConsent();
					}
				});
				return true;
            }
        }
		return false;
	}

	private boolean handleMusicStream(String message, String param) {
		if(message != null && !message.isEmpty()) {
			// Play needs a non-empty param, the stream to play; pause ignores param.
			if ("gs:playStreamMusic".equals(message) && param != null && !param.isEmpty()) {
				GSStreamingMusicManager.play(param);
				return true;
			} else if ("gs:pauseStreamMusic".equals(message)) {
				GSStreamingMusicManager.pause();
				return true;
			}
		}
		return false;
	}

	private boolean handleAnalytics(String message, String param) {
		if(message != null && !message.isEmpty() && param != null && !param.isEmpty()) {
			if (message.equals("gs:trackEvent")) {
				// Splits on the literal ":|:". For example, "level:|:5" gives ("level", "5") and
				// "start" gives ("start", null). "a:|:" also gives ("a", null), because split
				// drops trailing empty strings.
				String[] parts = param.split("\\:\\|\\:");
				if(parts.length > 1){
					_analyticsManager.trackEvent(parts[0], parts[1]);
				} else {
					_analyticsManager.trackEvent(parts[0], null);
				}

				return true;
			}
		}
		return false;
	}

	private boolean handleVideo(String message, final String param) {
		if(message != null && !message.isEmpty() && param != null && !param.isEmpty()) {
			if (message.equals("gs:playVideoURL")) {

				if(_handler == null) {
					_handler = new Handler(Looper.getMainLooper());
				}

				// Builds a full-screen black overlay that holds a centred VideoView and adds it to
				// GSPlayerActivity.Instance's content. The media controller is attached but
				// hidden.
				Runnable videoPlay = new Runnable(){
					public void run() {

						MediaController mediaController = new MediaController(_context);
						mediaController.setVisibility(View.GONE);
						final RelativeLayout layout = new RelativeLayout(GSPlayerActivity.Instance);
						layout.setBackgroundColor(Color.BLACK);

						final VideoView videoView = new VideoView(_context);
						videoView.setVisibility(View.VISIBLE);
						// Puts the video surface above the window's other surfaces.
						videoView.setZOrderOnTop(true);
						layout.addView(videoView);
						RelativeLayout.LayoutParams videoLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
						videoLP.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
						videoView.setLayoutParams(videoLP);


						videoView.setMediaController(mediaController);

						GSPlayerActivity.Instance.addContentView(layout,videoView.getLayoutParams());


						videoView.setVideoURI(Uri.parse(param));
						// The renderer is paused only once the video is prepared, so the game
						// keeps running while the video loads.
						videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
							@Override
							public void onPrepared(MediaPlayer mp) {
								_context.getRenderer().requestPause();
								videoView.start();
							}
						});

						// Errors and normal completion both resume the renderer and remove the
						// overlay. Returning false lets VideoView go on with its default error
						// handling.
						videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
							@Override
							public boolean onError(MediaPlayer mp, int what, int extra) {
								_context.getRenderer().requestResume();
								((ViewGroup)layout.getParent()).removeView(layout);
								return false;
							}
						});

						videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mediaPlayer) {
								_context.getRenderer().requestResume();
								((ViewGroup)layout.getParent()).removeView(layout);
							}
						});
					}
				};

				_handler.post(videoPlay);

				return true;
			}
		}
		return false;
	}

	private boolean handleRatings(String message, final String param) {
	    final ReviewManager manager;
		// Logs every call at debug level without the isLoggable check that the other handlers use.
		Log.d(LOG_TAG, "======== tweetMessageHandlerRatings: "+message+":"+param);

		if(message != null && !message.isEmpty()) {
			if (message.equals("gs:rateApp")) {
				manager = ReviewManagerFactory.create(_context);
				Task<ReviewInfo> request = manager.requestReviewFlow();
				// A param of "pause" pauses the renderer for the whole review flow. Both outcomes,
				// a failed ReviewInfo request or completion of the launched flow, resume it under
				// the same condition.
				if(param != null && "pause".equals(param)) {
					_context.getRenderer().requestPause();
				}
				request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
					@Override
					public void onComplete(Task<ReviewInfo> request) {
						if (request.isSuccessful()) {
							// We can get the ReviewInfo object
							ReviewInfo reviewInfo = request.getResult();
							// Launched against GSPlayerActivity.Instance rather than _context. The
							// flow's task completes whether or not the user leaves a review.
							Task<Void> flow = manager.launchReviewFlow(GSPlayerActivity.Instance, reviewInfo);
							flow.addOnCompleteListener(new OnCompleteListener<Void>() {
								@Override
								public void onComplete(Task<Void> task) {
									if(param != null && "pause".equals(param)) {
										_context.getRenderer().requestResume();
									}
								}
							});
						} else {
							if(param != null && "pause".equals(param)) {
								_context.getRenderer().requestResume();
							}
						}
					}
				});
				return true;
			}
		}
		return false;
	}

}
