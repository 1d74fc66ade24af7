/*
 * Wraps an LVMediaPlayer in a FrameLayout that owns a video surface and a buffering overlay, and
 * chooses audio and subtitle tracks from channel settings and user preferences. Public start,
 * stop, pause and resume calls go through a small action queue that merges or drops conflicting
 * requests, then run them in order on the calling thread. startTask builds a new surface; its
 * surfaceCreated callback creates or reconfigures the player, sets the data source and prepares it
 * asynchronously. onPrepared either restarts preparation with better-matching tracks or starts
 * playback, and onError releases the player so the next surface builds a new one.
 */
package com.lormeno.twintv.ui.views.components;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drataza.LVPlatformAnalyzer;
import com.drataza.LVSurfaceView;
import com.drataza.lvmediaplayer.LVAudioTrack;
import com.drataza.lvmediaplayer.LVMediaPlayer;
import com.drataza.lvmediaplayer.LVSubtitleTrack;
import com.lormeno.twintv.application.PlaybackSource;
import com.lormeno.twintv.data.context.AndroidUtility;
import com.lormeno.twintv.data.context.LanguageCodes;
import com.lormeno.twintv.data.context.NetworkUtils;
import com.lormeno.twintv.data.context.QualityLevel;
import com.lormeno.twintv.data.context.Settings2;
import com.lormeno.twintv.data.entities.SessionData;
import com.lormeno.twintv.data2.api.EntitlementResult;
import com.lormeno.twintv.data2.api.HouseholdManager;
import com.lormeno.twintv.data2.content.FeatureName;
import com.lormeno.twintv.data2.content.MediaTrack;
import com.lormeno.twintv.data2.content.TrackType;
import com.lormeno.twintv.data2.handlers.HandlerRegistry;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Video view that plays streams through the LVMediaPlayer.
 **/
public class TwinTVVideoView extends FrameLayout implements
								SurfaceHolder.Callback,
								LVMediaPlayer.OnBufferingUpdateListener,
								LVMediaPlayer.OnCompletionListener,
								LVMediaPlayer.OnErrorListener,
								LVMediaPlayer.OnInfoListener,
								LVMediaPlayer.OnPreparedListener,
								LVMediaPlayer.OnVideoSizeChangedListener
{
	/**
	 * Tag for every log line written by this view.
	 */
	private String logTag = "NXPVideoView2";

	LVSurfaceView videoSurfaceView = null;
	FrameLayout loadingContainer = null;
	ProgressBar progressBar = null;
	TextView bufferingText = null;
	private SurfaceHolder surfaceHolder = null;
	LVMediaPlayer mediaPlayer = null;
	/**
	 * Only one listener is kept; addListener replaces any earlier one, and every callback checks
	 * it for null.
	 */
	private TwinTVVideoViewListener listener = null;

	private Uri dataUri = null;
	private String audioTrack;
	private String subtitleTrack;
	private HashMap audioChannelInfo;
	private HashMap subtitleChannelInfo;
	/**
	 * Position in seconds or stream units passed to startAt; used once in onPrepared and then
	 * cleared to 0.
	 */
	private double startPosition = 0;
	/**
	 * Holds -1 from startTask until a playing player reports its duration, so callers see -1
	 * before playback begins.
	 */
	int duration;

	/**
	 * Wall-clock millis of the first successful start of the current stream; startTask resets it
	 * to 0 so only the first onPrepared per stream sets it.
	 */
	long startTime;
	/**
	 * Requested pause state, which can be set before the player exists; onPrepared pauses
	 * immediately when it is true.
	 */
	boolean paused = false;

	/**
	 * When true, tracks were already forced on the player, so onPrepared skips default track
	 * selection and starts playback; this stops a track change from re-preparing forever.
	 */
	private boolean needsPrepare = false;
	/**
	 * Set in surfaceCreated from the household check; while true, resetPlayer and surfaceCreated
	 * do not pass the boot address and company name to the player.
	 */
	private boolean householdLimited = false;
    /**
     * True while a new source or track set is being loaded; lets surfaceCreated take the full
     * setup path even though a player already exists.
     */
    boolean changingSource = false;
	/**
	 * Set by onError so the next full surfaceCreated drops the old player reference and builds a
	 * new one.
	 */
	private boolean needsPlayerRecreate;
	/**
	 * Last bitrate reported to the listener; -1 makes the first reading after each start always
	 * get reported.
	 */
	int currentBitrate = -1;

	/**
	 * When true, prepared playback always uses startAt, even at position 0, and the player's event
	 * playlist is enabled.
	 */
	private boolean restartTvEnabled;

	public TwinTVVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(logTag, "surfaceChanged: [" + width + "x" + height + "]");
		Log.d(logTag, "dimension: " + videoSurfaceView.getWidth() + "x" +  videoSurfaceView.getHeight());
		// On API level 8 and below, the surface width is rounded down to a multiple of 32 by
		// clearing the low five bits; for example 1080 becomes 1056 and the layout is updated,
		// while 1280 is left as it is.
		if (Build.VERSION.SDK_INT <= 8) {
			int newWidth = width & (~0x1f);
			if (width != newWidth && videoSurfaceView != null) {
				ViewGroup.LayoutParams layoutParams = videoSurfaceView.getLayoutParams();
				layoutParams.height = height;
				layoutParams.width = newWidth;
				videoSurfaceView.setLayoutParams(layoutParams);
				Log.d(logTag, "surfaceChanged updated to " + newWidth + "x" + height);
			}
		}
	}

	@Override
    public void surfaceCreated(SurfaceHolder holder) {
		Log.d(logTag, "surfaceCreated - " + holder.getSurface() + " & " + surfaceHolder);
		// The full setup path runs only while no holder is stored and either there is no player or
		// a source change is in progress; otherwise the else branch below only re-attaches the
		// existing player to the new surface.
		if (this.surfaceHolder == null && (mediaPlayer == null || changingSource)) {
			surfaceHolder = holder;

			if(needsPlayerRecreate) {
				needsPlayerRecreate = false;
				mediaPlayer = null;
			}

			//Create the MediaPlayer if it is not initialized
			if (mediaPlayer == null) {
				if (mediaPlayer == null) {
					try{
						// If the constructor throws IllegalStateException, the listener's onRooted
						// is called and mediaPlayer stays null, which the checks below log and
						// then skip.
						mediaPlayer = new LVMediaPlayer(getContext().getApplicationContext());
					} catch (IllegalStateException e){
						if (listener != null){
							listener.onRooted();
						}
					}
				}

				if (mediaPlayer == null) {
					Log.e(logTag, "createMediaPlayer - Error, impossible to create LVMediaPlayer; your device might by rooted !");
				}
				else {
					// Check Household status
					HouseholdManager hhHandler = HandlerRegistry.getInstance().getHouseholdInterfaces()[0];
					// householdLimited is true only when the first household interface returns a
					// household that reports a restricted community.
					householdLimited = hhHandler.getHousehold() != null && hhHandler.getHousehold().hasRestrictedCommunity();

					boolean restarTv = false;
					// restarTv is true when the "vmx.enabled" config is "true", or when the
					// profile has both a boot address and a company name.
					if (Boolean.parseBoolean(Settings2.getConfig("vmx.enabled","false"))
							|| (SessionData.getInstance().getProfile().getBootAddress() != null
							&& SessionData.getInstance().getProfile().getCompanyName() != null)) {
						restarTv = true;
					}

					if (restarTv && !householdLimited) {
						mediaPlayer.setVerimatrixBootAddress(SessionData.getInstance().getProfile().getBootAddress());
						mediaPlayer.setVerimatrixCompanyName(SessionData.getInstance().getProfile().getCompanyName());
					}

					// A higher typical-bitrate hint is given on Wi-Fi, 1400000, than on other
					// networks, 400000; resetPlayer repeats the same choice.
					if (AndroidUtility.isWifiConnected()) {
						mediaPlayer.setHttpStreamingTypicalBitrate(1400000);
					} else {
						mediaPlayer.setHttpStreamingTypicalBitrate(400000);
					}

					mediaPlayer.setOnInfoListener(this);
					mediaPlayer.setOnErrorListener(this);
					mediaPlayer.setOnPreparedListener(this);
					mediaPlayer.setOnVideoSizeChangedListener(this);
					mediaPlayer.setOnBufferingUpdateListener(this);
					mediaPlayer.setOnCompletionListener(this);
					try {
					mediaPlayer.setHttpStreamingEventPlaylistEnabled(restartTvEnabled);
					} catch (UnsupportedOperationException e) { // this exception should have not happen !
						e.printStackTrace();
					}
					mediaPlayer.setScreenOnWhilePlaying(true);
					mediaPlayer.forceMultithreadDecoding(true);

					// The overlay stays visible until onBufferingUpdate reports 100 percent.
					loadingContainer.setVisibility(VISIBLE);
				}
			} // if (mediaPlayer == null)

			if (mediaPlayer == null) {
				Log.e(logTag, "surfaceCreated - ERROR: null LVMediaPlayer ");
			}
			else{ // mediaPlayer not null
				try {
					Log.d(logTag, "surfaceCreated - Setting data source: " + dataUri);
					mediaPlayer.setDataSource(getContext(), dataUri);
					//Give the surfaceView to our mediaPlayer
					mediaPlayer.setVideoView(videoSurfaceView);

					try {
						mediaPlayer.setHttpStreamingEventPlaylistEnabled(restartTvEnabled);
					} catch (UnsupportedOperationException e) {
						e.printStackTrace();
					}

					// Tracks chosen earlier through setActiveTrack or a previous selection are
					// applied before preparing, and needsPrepare makes onPrepared start playback
					// at once instead of choosing tracks again.
					if (audioTrack != null) {
						mediaPlayer.setAudioTrack(audioTrack);
						needsPrepare = true;
					}
					if (subtitleTrack != null) {
						mediaPlayer.setSubtitleTrack(subtitleTrack, 3);
						needsPrepare = true;
					}

					//Playback is started in onPrepared, once the player is ready
					mediaPlayer.prepareAsync();

				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
				} catch (IllegalStateException e) {
					e.printStackTrace();
					onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
					onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
				} catch (IOException e) {
					e.printStackTrace();
					onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
				}
			}
		}
		else if (mediaPlayer != null && videoSurfaceView != null) {
			// Re-attach path, reached after surfaceDestroyed clears the holder while the player
			// survives; the source change ends here and any queued actions run.
			surfaceHolder = holder;
			// Give the surfaceView to our mediaPlayer again
			mediaPlayer.setVideoView(videoSurfaceView);
            changingSource = false;
			runPendingActions();
		}
    }

	@Override
    public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the holder lets the next surfaceCreated pass the first check again, and the
		// player is detached so it does not draw to a dead surface.
		surfaceHolder = null;
		if (mediaPlayer != null) {
			mediaPlayer.setVideoView(null);
		}
	}

	@Override
	public boolean onInfo(MediaPlayer lvMediaPlayer, int w, int h) {

		// Code 1000 reports bitrate changes and code 2000 forwards a flag that is true for extras
		// 2000 and 2001 and false for 2002; other extras and codes are ignored, and true is always
		// returned.
		switch (w) {
			case 1000:
				Log.d(logTag, "bitrate=" + mediaPlayer.getHttpStreamingAlternateBitrate());
				if (listener != null) {
					int bitrate = mediaPlayer.getHttpStreamingAlternateBitrate();
					// Only a change is forwarded; for example readings of 800000, 800000 and
					// 1200000 notify the listener twice.
					if (bitrate != currentBitrate) {
						listener.onBitrateChanged(bitrate);
						currentBitrate = bitrate;
					}
				}
				break;
			case 2000:
				if (listener != null && (h == 2000 || h == 2001 || h == 2002)) {
					listener.onInfo(w, h == 2000 || h == 2001);
				}
				break;
			default:
				break;
		}

		return true;
	}

	/**
	 * Called when player is ready to be used. At this point we can change the aspect ratio of the
     * surfaceview if we want to, and force the audio track & subtitle language.
     */
	@Override
	public void onPrepared(MediaPlayer lvMediaPlayer) {

		mediaPlayer.getDuration();

		// Every prepare forces display mode 0, so a mode chosen through toggleScaling is not kept
		// across a new source or track change.
		displayMode = 0;
		mediaPlayer.changeDisplayMode(displayMode);


		//Check if we have force audio track set from previous source
		if (!needsPrepare && selectDefaultTracks()) {
			//Selecting tracks triggers another source prepare
		} else {

			Log.d(logTag, "TwinTVVideoView.onPrepared: mStartAt: " + startPosition);
			// startPosition is consumed here and cleared below, so a later re-prepare without a
			// new startAt plays from the normal start; a track-change re-prepare happens before
			// this branch and so still uses it.
			if (startPosition > 0 || restartTvEnabled) {
				mediaPlayer.startAt(startPosition);
			} else {
				mediaPlayer.start();
			}
			// A pause asked for while preparing holds the stream at its start position.
			if (paused) {
				mediaPlayer.pause();
			}

			if (startTime == 0) {
				startTime = System.currentTimeMillis();
			}
			startPosition = 0;

			int videoWidth = mediaPlayer.getVideoWidth();
			int videoHeight = mediaPlayer.getVideoHeight();

			Log.i(logTag, "onPrepared - Video Width: " + videoWidth + "; Video Height: " + videoHeight);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			Log.i(logTag, "onPrepared - setAudioStreamType: STREAM_MUSIC");

			mediaPlayer.setLooping(false);
			needsPrepare = false;
		}
        // Runs after both branches so that actions queued during loading are executed once the
        // player is ready.
        changingSource = false;
        runPendingActions();
	}

	/**
	 *
	 * Called when a mediaPlayer error occurred.
     **/
	@Override
	public boolean onError(MediaPlayer lvMediaPlayer, int w, int h) {

		final boolean[] handled = new boolean[1];
		Log.d(logTag, "TwinTVVideoView.onError: what:["+w+"], extra: [0x"+Integer.toHexString(h) + "]");

		// Unless the extra code starts with 4 (hex), we reset/recreate the player
		if (! Integer.toHexString(h).startsWith("4")) {
			needsPlayerRecreate = true;//recreate player at next surfaceCreated
			loadingContainer.setVisibility(View.GONE);
			// Queued actions are dropped because they refer to the player that is about to be
			// released.
			synchronized (pendingActions) {
				pendingActions.clear();
			}

			resetPlayer();
			// After release mediaPlayer is null, so the next surfaceCreated takes the full path
			// and builds a fresh player.
			release();
			changingSource = false;

			handled[0] = false;
			if (listener != null){
				handled[0] = listener.onError(w, h);
			}
		}
		return handled[0];
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (listener != null){
			listener.onCompletion();
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int w, int h) {
		Log.d(logTag, "onVideoSizeChanged: " + w + "x" + h);
		if (listener != null){
			listener.onVideoSizeChanged();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.i(logTag, "onBufferingUpdate - start: " + percent);

		// Exactly 100 hides the overlay; any other value shows it again, so the overlay also
		// reappears on later rebuffering.
		if (100 == percent) {
			loadingContainer.setVisibility(View.GONE);
		}
		else{
			if (loadingContainer.getVisibility() != View.VISIBLE) {
				loadingContainer.setVisibility(View.VISIBLE);
			}
		}
		bufferingText.setText(percent + "%");
	}

	public void addListener(TwinTVVideoViewListener listener) {
		this.listener = listener;
	}

	/**
	 *
	 * Function for determining if this device is compatible with our video player. This primarily
     * checks if the device CPU supports necessary operations.
     **/
	public boolean isCpuSupported() {
		String cpuArch;
		try {
			cpuArch = LVPlatformAnalyzer.getLibraryArch();

			// ARM and ARM64 libraries need NEON support; any other architecture is accepted, and a
			// failure to load the native library returns false.
			if (cpuArch.equals("arm") || cpuArch.equals("arm64")) {
				return LVPlatformAnalyzer.isNeonCpu();
			} else {
				return true;
			}
		} catch (UnsatisfiedLinkError e) {
		}
		return false;
	}

    /**
     * Selects the audio and subtitle tracks from the channel settings and the user preferences.
     * When a track changes, the source is set and prepared again.
     *
     * @return true when a new prepare was started
     */
	private boolean selectDefaultTracks() {

		// Priority for audio: a track named by the channel settings, then the first and second
		// preferred languages, then the visually-impaired secondary-language track, and finally
		// the profile's default language.
		boolean ret = false;
		// Audio
		List audioTrackList = getAudioTracks(true);
		String matchingAudioTrack = null;
		//check for correct audio language based on user preference
		if (audioChannelInfo == null
				&& Settings2.getPersistent("selectedFirstAudioLanguage", null) == null
				&& SessionData.getInstance().getProfile().getSecondaryLabel() == null) {
			matchingAudioTrack = null;
		} else {
			Iterator<MediaTrack> tracks = audioTrackList.iterator();
			boolean isFirstValid = false;
			while (tracks.hasNext()) {
				boolean isFirst = false, isSecond = false;
				MediaTrack mediaTrack = tracks.next();
                String firstLang = Settings2.getPersistent("selectedFirstAudioLanguage", null);
                String secondLang = Settings2.getPersistent("selectedSecondAudioLanguage", null);
                boolean viPreference = false;
                if (SessionData.getInstance().getProfile().getSecondaryLabel() != null) {
                   viPreference = Boolean.parseBoolean(
						   Settings2.getPersistent("visuallyImpaired", "false"));
                }
                String lang = mediaTrack.getLanguage();
                // Track languages are cut to three characters, so "english" becomes "eng"; the
                // preference is then matched either exactly or by whether its ISO 639 conversions
                // start with that code.
                if (lang.length() > 3) lang = lang.substring(0, 3);
				if (firstLang != null && (firstLang.equals(lang) || NetworkUtils.convertLanguageCode(firstLang, LanguageCodes.ISO639_3, LanguageCodes.ISO639_2B).startsWith(lang) || NetworkUtils.convertLanguageCode(firstLang, LanguageCodes.ISO639_3, LanguageCodes.ISO639_1).startsWith(lang))) {
                    isFirst = true;
                }
                if (secondLang != null && (secondLang.equals(lang) || NetworkUtils.convertLanguageCode(secondLang, LanguageCodes.ISO639_3, LanguageCodes.ISO639_2B).startsWith(lang) || NetworkUtils.convertLanguageCode(secondLang, LanguageCodes.ISO639_3, LanguageCodes.ISO639_1).startsWith(lang))) {
                    isSecond = true;
                }

                // A track whose name equals the channel's "name" entry wins at once and ends the
                // search.
                if ((audioChannelInfo != null) && (audioChannelInfo.get("name") != null && ((String)audioChannelInfo.get("name")).equals(mediaTrack.getName()))) {
                    matchingAudioTrack = mediaTrack.getName();
                    break;
                } else if (isFirst || (matchingAudioTrack == null || !isFirstValid) && isSecond || (matchingAudioTrack == null && viPreference && mediaTrack.matchesSecondaryLanguage())) {
                    matchingAudioTrack = mediaTrack.getName();
                    // The search stops at the first first-language match unless a channel setting
                    // exists or the visually-impaired preference asks for a secondary-language
                    // track that this one is not.
                    if (isFirst && audioChannelInfo == null && (!viPreference || mediaTrack.matchesSecondaryLanguage())) {
                        break;
                    }
                    if (isFirst)
                        isFirstValid = true;
                }
            }
        }
        // fall back to the preferred audio language of the profile
        if(matchingAudioTrack == null) {
        	tracks:
            for(Object item : getAudioTracks(true)) {
                MediaTrack track = (MediaTrack) item;
                // if preferred audio language is available use that
				String lang = SessionData.getInstance().getProfile().getDefaultLanguage();

				// Unlike the loop above, this fallback compares the full track language for
				// equality with the default language and its ISO 639-1 conversions to 2B and 2T.
				if (lang != null && (lang.equals(track.getLanguage()) || NetworkUtils.convertLanguageCode(lang, LanguageCodes.ISO639_1, LanguageCodes.ISO639_2B).equals(track.getLanguage()) || NetworkUtils.convertLanguageCode(lang, LanguageCodes.ISO639_1, LanguageCodes.ISO639_2T).equals(track.getLanguage()))) {
					matchingAudioTrack = track.getName();
					break tracks;
				}
            }
        }

		// Subtitles
		List subtitleTrackList = getSubtitleTracks();
		String matchingSubtitleTrack = null;
		//check for correct subtitles based on user preference
		if(subtitleChannelInfo != null || Settings2.getPersistent("selectedFirstSubtitleLanguage", null) != null || SessionData.getInstance().getProfile().getPrimaryLabel() != null) {
			Iterator<MediaTrack> tracks = subtitleTrackList.iterator();
			boolean isFirstValid = false;
			while (tracks.hasNext()) {
				boolean isFirst = false, isSecond = false;
				MediaTrack mediaTrack = tracks.next();
                String firstLang = Settings2.getPersistent("selectedFirstSubtitleLanguage", null);
                String secondLang = Settings2.getPersistent("selectedSecondSubtitleLanguage", null);
                boolean hvPreference = false;
                if (SessionData.getInstance().getProfile().getPrimaryLabel() != null) {
                   hvPreference = Boolean.parseBoolean(Settings2.getPersistent("hardOfHearing", "false"));
                }

                String lang =  mediaTrack.getLanguage();
                if (lang.length() > 3) lang = lang.substring(0, 3);
				// Subtitle preferences are converted from ISO 639-1, while audio preferences above
				// are converted from ISO 639-3.
				if (firstLang != null && (firstLang.equals(lang) || NetworkUtils.convertLanguageCode(firstLang, LanguageCodes.ISO639_1, LanguageCodes.ISO639_2B).startsWith(lang) || NetworkUtils.convertLanguageCode(firstLang, LanguageCodes.ISO639_1, LanguageCodes.ISO639_2T).startsWith(lang))) {
                    isFirst = true;
                }
                if (secondLang != null && (secondLang.equals(lang) || NetworkUtils.convertLanguageCode(secondLang, LanguageCodes.ISO639_1, LanguageCodes.ISO639_2B).startsWith(lang) || NetworkUtils.convertLanguageCode(secondLang, LanguageCodes.ISO639_1, LanguageCodes.ISO639_2T).startsWith(lang))) {
                    isSecond = true;
                }

                // A channel subtitle name of "SUBS_OFF" ends the search with no subtitle, so no
                // subtitle change is applied.
                if (subtitleChannelInfo != null && subtitleChannelInfo.get("name") != null && ((String)subtitleChannelInfo.get("name")).equals("SUBS_OFF"))
                {
                    // subtitle must be off
                    matchingSubtitleTrack = null;
                    break;
                }
                else if ((subtitleChannelInfo != null) && (subtitleChannelInfo.get("name") != null && ((String)subtitleChannelInfo.get("name")).equals(mediaTrack.getName()))) {
                    matchingSubtitleTrack = mediaTrack.getName();
                    break;
                }
                else if ((isFirst || ((matchingSubtitleTrack == null || !isFirstValid) && isSecond ) || (matchingSubtitleTrack == null && hvPreference && mediaTrack.matchesPrimaryLanguage()))) {
                    matchingSubtitleTrack = mediaTrack.getName();
                    if (isFirst && subtitleChannelInfo == null && (!hvPreference || mediaTrack.matchesPrimaryLanguage())) {
                        break;
                    }
                    if(isFirst)
                        isFirstValid = true;
                }
            }
		}

		// Audio triggers a re-prepare only if the match differs from the track
		// getAudioTracks(true) just recorded as selected; any subtitle match always triggers one.
		if ((matchingAudioTrack != null && !matchingAudioTrack.equals(audioTrack)) || matchingSubtitleTrack != null) {
			if (matchingAudioTrack != null) {
				audioTrack = matchingAudioTrack;
				needsPrepare = true;
			}
			if (matchingSubtitleTrack != null) {
				subtitleTrack = matchingSubtitleTrack;
				needsPrepare = true;
			}
			ret = true;
            // The player is reset and prepared again with the chosen tracks; needsPrepare is set,
            // so the next onPrepared starts playback instead of selecting again.
            changingSource = true;

			resetPlayer();
			loadingContainer.setVisibility(View.VISIBLE);
			try {
				Log.d(logTag, "selectDefaultAudioTrack - Setting data source: " + dataUri + ", audioTrack: " + audioTrack);
				mediaPlayer.setDataSource(getContext(), dataUri);
				//Give the surfaceView to our mediaPlayer
				mediaPlayer.setVideoView(videoSurfaceView);

				try {
					mediaPlayer.setHttpStreamingEventPlaylistEnabled(restartTvEnabled);
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
				}

				if (audioTrack != null) {
					mediaPlayer.setAudioTrack(audioTrack);
				}
				if (subtitleTrack != null) {
					mediaPlayer.setSubtitleTrack(subtitleTrack, 3);
				}

				//Playback is started in onPrepared, once the player is ready
				mediaPlayer.prepareAsync();

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
			} catch (IllegalStateException e) {
				e.printStackTrace();
				onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
			} catch (IOException e) {
				e.printStackTrace();
				onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
			}
		}

		return ret;
	}

	/**
     * Resets the MediaPlayer and applies its configuration again. The data source has to be set
     * and prepared again afterwards.
     **/
	final void resetPlayer() {
        // Reset clears the player's configuration, so the same settings that surfaceCreated
        // applies are set again here; data source, surface and tracks must be given again before
        // preparing.
        mediaPlayer.reset();
		boolean restarTv = false;
		if (Boolean.parseBoolean(Settings2.getConfig("vmx.enabled","false"))
				|| (SessionData.getInstance().getProfile().getBootAddress() != null
				&& SessionData.getInstance().getProfile().getCompanyName() != null)) {
			restarTv = true;
		}

		if (restarTv && !householdLimited) {
			mediaPlayer.setVerimatrixBootAddress(SessionData.getInstance().getProfile().getBootAddress());
			mediaPlayer.setVerimatrixCompanyName(SessionData.getInstance().getProfile().getCompanyName());
		}

		if (AndroidUtility.isWifiConnected()) {
			mediaPlayer.setHttpStreamingTypicalBitrate(1400000);
		} else {
			mediaPlayer.setHttpStreamingTypicalBitrate(400000);
		}

		mediaPlayer.setScreenOnWhilePlaying(true);
		mediaPlayer.forceMultithreadDecoding(true);
    }

	public List getAudioTracks(boolean activeOnly) {
		List trackInfoList = new ArrayList();
		if (mediaPlayer != null) {
			LVAudioTrack[] audioTracks = mediaPlayer.getAudioTracks();
			for (int i = 0; audioTracks != null && i < audioTracks.length; ++i) {
				MediaTrack trackInfo = new MediaTrack(i, audioTracks[i].getName(), audioTracks[i].getLanguage(), TrackType.audio);
				// With activeOnly, the name of the track the player reports as selected is stored
				// in audioTrack as a side effect, which selectDefaultTracks relies on to detect an
				// unchanged track.
				if (activeOnly && audioTracks[i].IsSelected()) {
					audioTrack = trackInfo.getName();
				}
				trackInfoList.add(trackInfo);
			}
		}
		return trackInfoList;
	}

	public List getSubtitleTracks() {
		List trackInfoList = new ArrayList();
		if (mediaPlayer != null) {
			LVSubtitleTrack[] subtitleTracks = mediaPlayer.getSubtitleTracks();

			for (int i = 0; subtitleTracks != null && i < subtitleTracks.length; ++i) {
				// Only subtitle tracks of type 3 are returned, the same type passed to
				// setSubtitleTrack elsewhere; setIndex then replaces the position index with that
				// type value.
				if (subtitleTracks[i].getSubtitleType() == 3) {
					MediaTrack trackInfo = new MediaTrack(i, subtitleTracks[i].getName(),
							subtitleTracks[i].getLanguage(), TrackType.subtitle);
					trackInfo.setIndex(subtitleTracks[i].getSubtitleType());
					Log.d(logTag, "Subtitle Type: " + trackInfo.getIndex());
					trackInfoList.add(trackInfo);
				}
			}
		}
		return trackInfoList;
	}

	public String getSubtitleText() {
		// Returns an empty string when there is no player or the subtitle text cannot be decoded.
		String result = "";
		if (mediaPlayer != null) {
			try {
				result = mediaPlayer.getSubtitle().getText();
			} catch (UnsupportedEncodingException e) {
				return result;
			}
		}
		return result;
	}


	/**
	 * Only stores the name; it reaches the player at the next full surfaceCreated, where it is
	 * applied before preparation.
	 */
	public void setActiveTrack(TrackType type, String name) {
		switch (type) {
			case audio:
				this.audioTrack = name;
				break;
			case subtitle:
				this.subtitleTrack = name;
				break;
		}
	}

	public String getActiveTrack(TrackType type) {
		String name = null;
		switch (type) {
			case audio:
				name = audioTrack;
				break;
			case subtitle:
				name = subtitleTrack;
				break;
		}
		return name;
	}

	/**
	 * The map's "name" entry is compared with track names in selectDefaultTracks; for subtitles
	 * the value "SUBS_OFF" turns subtitles off.
	 */
	public void setChannelTrack(TrackType type, HashMap trackInfo) {
		switch (type) {
			case audio:
				this.audioChannelInfo = trackInfo;
				break;
			case subtitle:
				this.subtitleChannelInfo = trackInfo;
				break;
		}
	}

	public synchronized int getCurrentPosition() {
		if (mediaPlayer == null) {
			return 0;
		}
		return mediaPlayer.getCurrentPosition();
	}

	public synchronized int getDuration(boolean force) {
		// With force, a playing player is asked again even if a duration is cached; otherwise the
		// cached value is used.
		if (force && isPlaying()) {
			duration = mediaPlayer.getDuration();
		}
		return getDuration();
	}

	public synchronized int getDuration() {
		// The -1 value set by startTask is replaced the first time the player is seen playing;
		// until then -1 is returned.
		if (duration == -1 && isPlaying()) {
			duration = mediaPlayer.getDuration();
		}
		return duration;
	}

	public synchronized void seekTo(int pos) {
		// Seeks are ignored unless the player is playing or the paused flag is set.
		if (isPlaying() || isPaused()) {
			mediaPlayer.seekTo(pos);
		}
	}

	public synchronized boolean isPlaying() {
		return (mediaPlayer != null) && mediaPlayer.isPlaying();
	}

	public boolean isPaused(){
		// Reflects the requested pause flag, not the player's own state.
		return (mediaPlayer != null) && paused;
	}

	public synchronized long getStart() {
		return startTime;
	}

	/**
	 * The position is stored before start so that onPrepared can use it through startAt.
	 */
	public void startAt(String path, PlaybackSource channel, double position) {
		startPosition = position;
		start(path, channel);
	}

	public void start(String path, PlaybackSource source) {
		// Only the URI is stored; the source parameter is not used here.
		dataUri = Uri.parse(path);
		enqueueAction(startTask);
	}

	public void stop() {
		enqueueAction(stopTask);
	}

	public void pause() {
		enqueueAction(pauseTask);
	}

	public void resume() {
		enqueueAction(resumeTask);
	}


	/**
	 * Resets rather than releases the player, then removes all child views and unregisters the
	 * surface callback so the old surface no longer drives the player.
	 */
	Runnable stopTask = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null) {
				mediaPlayer.setScreenOnWhilePlaying(false);
				resetPlayer();
			}
			removeAllViews();

			if (videoSurfaceView != null) {
				SurfaceHolder holder = videoSurfaceView.getHolder();
				holder.removeCallback(TwinTVVideoView.this);
				TwinTVVideoView.this.removeView(videoSurfaceView);
				videoSurfaceView = null;
			}

			paused = false;
		}
	};

	Runnable pauseTask = new Runnable() {
		@Override
		public void run() {
			// The flag is set even without a playing player, so a pause asked for while loading is
			// applied in onPrepared.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			paused = true;
		}
	};

	Runnable resumeTask = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer != null) {
				mediaPlayer.start();
			}
			paused = false;
		}
	};
	Runnable startTask = new Runnable() {
		@Override
		public void run() {
			// Clears per-stream state and sets changingSource so the new surface's surfaceCreated
			// runs the full setup even though a player may already exist.
			duration = -1;
			startTime = 0;
			currentBitrate = -1;
			paused = false;
			changingSource = true ;
			//recreate SurfaceVIew and container
			videoSurfaceView = new LVSurfaceView(getContext(), null);
			LayoutParams layoutparams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			layoutparams.gravity = Gravity.CENTER;
			TwinTVVideoView.this.addView(videoSurfaceView, layoutparams);

			loadingContainer = new FrameLayout(getContext());
			progressBar = new ProgressBar(getContext());
			FrameLayout.LayoutParams progressLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			progressLayoutParams.gravity = Gravity.CENTER;
			progressBar.setLayoutParams(progressLayoutParams);
			loadingContainer.addView(progressBar);
            bufferingText = new ZWTextView(getContext());
            bufferingText.setText("   ");
            FrameLayout.LayoutParams textViewLayoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.gravity = Gravity.CENTER;
            bufferingText.setLayoutParams(textViewLayoutParams);
            loadingContainer.addView(bufferingText);
			FrameLayout.LayoutParams loadingContainerLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			loadingContainerLayoutParams.gravity = Gravity.CENTER;
			loadingContainer.setLayoutParams(loadingContainerLayoutParams);
			TwinTVVideoView.this.addView(loadingContainer, loadingContainerLayoutParams);
			loadingContainer.setVisibility(View.VISIBLE);
			//add listener
			videoSurfaceView.getHolder().addCallback(TwinTVVideoView.this);
		}
	};

	/**
	 * Actions queued by enqueueAction; access is synchronized on the list itself.
	 */
	private List pendingActions = new ArrayList();

	private void enqueueAction(Runnable action) {
		synchronized (pendingActions) {
			// stop drops everything queued before it.
			if (action == stopTask) {
				pendingActions.clear();
			}
			// start drops every queued action except stop, so a queued stop still runs before the
			// new start.
			if (action == startTask ) {
				Iterator<Runnable> it = pendingActions.iterator();
				while (it.hasNext()) {
					Runnable a = it.next();
					if (a != stopTask) {
						it.remove();
					}
				}
			}
			// Only the latest of pause and resume is kept, so for example pause, resume, pause
			// leaves a single pause queued.
			if (action == pauseTask || action == resumeTask) {
				Iterator<Runnable> it = pendingActions.iterator();
				while (it.hasNext()) {
					Runnable a = it.next();
					if (a == pauseTask || a == resumeTask) {
						it.remove();
					}
				}
			}
			pendingActions.add(action);
		}
		runPendingActions();
	}

	private void runPendingActions() {
        // Actions run in order on the calling thread while holding the list lock, so an action
        // that enqueues another would run it in the same drain.
        synchronized (pendingActions) {
            while (pendingActions.size() > 0) {
                Runnable action = (Runnable) pendingActions.remove(0);
                action.run();
            }
        }
	}


	// display mode handed to changeDisplayMode, toggled between 0 and 2
	private int displayMode = 2;

	public void toggleScaling() {
		// Switches between modes 0 and 2; any other value is left unchanged, and the mode reaches
		// the player only if one exists.
		if (displayMode == 0) {
			displayMode = 2;
		} else if (displayMode == 2) {
			displayMode = 0;
		}
		if (mediaPlayer != null) {
			mediaPlayer.changeDisplayMode(displayMode);
		}
	}

	public void setMaxBitrate(QualityLevel level) {
	}

	public static String getUniqueIdentifier(Context context) {
		// Delegates to the player library's static identifier call.
		return LVMediaPlayer.getUniqueIdentifier(context);
	}

	public static void postInitialize(Activity activity) {
		// Runs the player library's platform benchmark with the application context.
		LVMediaPlayer.runPlatformBenchmark(activity.getApplicationContext(), true);
	}

	/**
	 * Read in surfaceCreated, selectDefaultTracks and onPrepared, so it must be set before start
	 * to affect the next stream.
	 */
	public void setIsRestartTV(boolean restartTvEnabled) {
		this.restartTvEnabled = restartTvEnabled;
	}

	public static boolean isRestartTvSupported() {
		// True only when the first licensing interface reports the restart-TV feature as entitled.
		return HandlerRegistry.getInstance().getLicensingInterfaces()[0].isEntitled(FeatureName.fRestartTV) == EntitlementResult.ok;
	}

	public void release() {
		if (mediaPlayer != null) {
			// mediaPlayer is cleared so the null checks elsewhere treat the view as having no
			// player until surfaceCreated creates a new one.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public String getStreamUri() {
		// Returns null before the first start.
		return dataUri != null ? dataUri.toString() : null;
	}

	public void setVolume(float volL, float volR) {
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(volL, volR);
		}
	}

}
