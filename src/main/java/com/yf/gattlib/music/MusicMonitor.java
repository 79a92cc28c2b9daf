/*
 * Listens for now-playing broadcasts from a fixed table of player packages, debounces them, parses
 * the last one through MusicExtractorProxy and, when the track or the audio-active flag differs
 * from what was last seen, stores it and asks the device controller to sync music. The receiver
 * built in the constructor is registered by startMonitor with every action in the table.
 * setAudioManager must be called for the active flag to be read; otherwise playback counts as
 * inactive. musicInfo holds the last notified track, and getCurrentTrackInfo falls back to the
 * persisted one before any notification.
 */
package com.yf.gattlib.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.yf.gattlib.application.GattAppInstance;
import com.yf.gattlib.exception.DeviceControlException;
import com.yf.gattlib.exception.UninitialedException;
import com.yf.gattlib.monitor.Monitor;
import com.yf.gattlib.utils.MyLog;

import java.util.HashMap;

public final class MusicMonitor implements Monitor {
	private static final String TAG = MusicMonitor.class.getSimpleName();
	/**
	 * Debounce window in milliseconds: broadcasts arriving within it of each other collapse into
	 * one extraction.
	 */
	private static final long UPDATE_DELAY = 500;

	private BroadcastReceiver broadcastReceiver;
	private boolean isMonitoring = false;
	/**
	 * Audio-active state at the last notification, compared with the fresh value so that a
	 * play/pause change alone triggers a sync.
	 */
	private boolean isActive = false;
	private AudioManager audioManager;
	private MusicInfo musicInfo;
	private MusicExtractorProxy musicExtractorProxy = new MusicExtractorProxy();
	/**
	 * Pending delayed update, if any; replaced by each broadcast and cleared when it runs.
	 */
	private Runnable runnableForUpdate;

	/**
	 * Maps a player package to the broadcast actions it sends; startMonitor registers every action
	 * in the values, while isMonitoredPackged looks only at the keys.
	 */
	private static final HashMap<String, String[]> musicPlayerActions
	= new HashMap<String, String[]>();
	static {
		// AOSP default player
		musicPlayerActions.put(
				"com.android.music",
				new String[]{
						"com.android.music.metachanged",
						"com.android.music.playstatechanged",
						"com.android.music.playbackcomplete",
						"com.android.music.queuechanged"});

		musicPlayerActions.put(
				"com.lenovo.music",
				new String[]{
						"com.lenovo.music.metachanged",
						"com.lenovo.music.playstatechanged",
						"com.lenovo.music.playbackcomplete",
						"com.lenovo.music.queuechanged"});

		// HTC default player
		musicPlayerActions.put(
				"com.htc.music",
				new String[]{
						"com.htc.music.metachanged"
				});

		// Last.fm
		musicPlayerActions.put(
				"fm.last.android",
				new String[]{
						"fm.last.android.metachanged"
				});

		// Samsung default player
		musicPlayerActions.put(
				"com.sec.android.app.music",
				new String[]{
						"com.sec.android.app.music.metachanged"
				});

		// Winamp
		musicPlayerActions.put(
				"com.nullsoft.winamp",
				new String[]{
						"com.nullsoft.winamp.metachanged"
				});

		// Amazon MP3
		musicPlayerActions.put(
				"com.amazon.mp3",
				new String[]{
						"com.amazon.mp3.metachanged"
				});

		// mi music
		musicPlayerActions.put(
				"com.miui.player",
				new String[]{
						"com.miui.player.metachanged"
				});

		// real player
		musicPlayerActions.put(
				"com.real",
				new String[]{
						"com.real.IMP.metachanged"
				});

		// SE default player
		musicPlayerActions.put(
				"com.sonyericsson.music",
				new String[]{
						"com.sonyericsson.music.metachanged"
				});
		// rdio player
		musicPlayerActions.put(
				"com.rdio.android",
				new String[]{
						"com.rdio.android.metachanged"
				});

		musicPlayerActions.put(
				"com.samsung.sec.android",
				new String[]{
						"com.samsung.sec.android.MusicPlayer.metachanged"
				});

		musicPlayerActions.put(
				"com.andrew.apollo",
				new String[]{
						"com.andrew.apollo.metachanged"
				});

		musicPlayerActions.put(
				"com.kugou.android",
				new String[]{
						"com.kugou.android.music.metachanged"
				});

		musicPlayerActions.put(
				"com.ting.mp3.android",
				new String[] {
						"com.ting.mp3.playinfo_changed",
						"com.ting.mp3.playing_state_changed"
				});
		musicPlayerActions.put(
				"com.ting.mp3.oemc.android",
				new String[] {
						"com.ting.mp3.playinfo_changed",
						"com.ting.mp3.playing_state_changed"
				});
		musicPlayerActions.put(
				"com.baidu.music.pad",
				new String[] {
						"com.ting.mp3.playinfo_changed",
						"com.ting.mp3.playing_state_changed"
				});
		musicPlayerActions.put(
				"com.tencent.qqmusic",
				new String[] {
						"com.android.music.metachanged",
						"com.tencent.qqmusic.ACTION_META_CHANGED.QQMusicPhone"
				});
		musicPlayerActions.put(
				"com.google.android.music",
				new String[] {
						"com.android.music.metachanged"
				});
		musicPlayerActions.put(
				"com.android.musicfx",
				new String[] {
						"com.android.music.metachanged"
				});
		
		musicPlayerActions.put(
				"com.vivo.dream.music",
				new String[] {
						"com.android.music.metachanged"
				});
		
		musicPlayerActions.put(
				"com.android.bbkmusic",
				new String[] {
						"com.android.music.metachanged"
				});
		
		musicPlayerActions.put(
				"com.duomi.android",
				new String[] {
						"com.android.music.metachanged"
				});
		
		musicPlayerActions.put(
				"fm.xiami.main",
				new String[] {
						"com.android.music.metachanged",
				});
		
		musicPlayerActions.put(
				"com.oppo.music",
				new String[] {
						"com.oppo.music.service.meta_changed",
						"com.oppo.music.service.playstate_changed"
				});
		
		musicPlayerActions.put(
				"com.oppo.music",
				new String[] {
						"com.yf.gattlib.oppo.music.metachanged"
				});
		
		musicPlayerActions.put(
				"com.lge.music",
				new String[] {
						"com.lge.music.metachanged",
				});
		
		musicPlayerActions.put("com.duomi.android.sony", new String[] {
				"com.yf.gattlib.oppo.music.metachanged",
		});
		
		musicPlayerActions.put("com.duomi.android", new String[] {
				"com.yf.gattlib.oppo.music.metachanged",
		});
		
		musicPlayerActions.put("com.spotify.music", new String[] {
				"com.yf.gattlib.oppo.music.metachanged",
		});
		
		musicPlayerActions.put(
				"com.android.mediacenter",
				new String[] {
						"com.android.mediacenter.playstatechanged",
				});
	}

	public MusicMonitor() {
		this.broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				// Cancelling the previous pending update before posting a new one makes the delay
				// a debounce: broadcasts at 0, 200 and 400 ms produce a single extraction at 900
				// ms, using the intent from 400 ms.
				if (runnableForUpdate != null) {
					GattAppInstance.instance().getMainHandler().removeCallbacks(runnableForUpdate);
				}
				runnableForUpdate = new Runnable() {
					@Override
					public void run() {
						MusicInfo info;
						try {
							info = musicExtractorProxy.extract(intent);
						} catch (Exception e) {
							MyLog.d(TAG, "extract error: " + e.getMessage());
							runnableForUpdate = null;
							return;
						}
						MyLog.i("2. MusicMonitor content = " + info.toString());
						updateMusic(info);
						runnableForUpdate = null;
					}
				};
				GattAppInstance.instance().getMainHandler().postDelayed(runnableForUpdate, UPDATE_DELAY);
			}
		};
	}

	public MusicInfo getCurrentTrackInfo() {
		// Before the first notified update musicInfo is null, so the track persisted through
		// MusicExtractorProxy is returned instead.
		return this.musicInfo == null ? this.musicExtractorProxy.getLastMusic() : this.musicInfo;
	}

	@Override
	public void startMonitor(Context context) {
		IntentFilter intentFilter = new IntentFilter();
		for (String[] actions : musicPlayerActions.values()) {
			for (String action : actions) {
				intentFilter.addAction(action);
			}
		}
		context.registerReceiver(this.broadcastReceiver, intentFilter);
		isMonitoring = true;
	}

	@Override
	public void stopMonitor(Context context) {
		// isMonitoring is only checked here: it keeps unregisterReceiver from being called on a
		// receiver that was never registered or was already removed.
		if (isMonitoring) {
			context.unregisterReceiver(this.broadcastReceiver);
			isMonitoring = false;
		}
	}

	public void setAudioManager(AudioManager context) {
		this.audioManager = context;
	}

	public boolean isMusicActive() throws UninitialedException {
		// Without an AudioManager the state is unknown, so this throws; updateMusic catches it and
		// treats playback as inactive.
		if (audioManager == null) {
			throw new UninitialedException(TAG + " audio manager is null");
		}
		return audioManager.isMusicActive();
	}

	public boolean isMonitoredPackged(String pkgName) {
		return musicPlayerActions.containsKey(pkgName);
	}

	private void updateMusic(MusicInfo info) {
		// Defaults to inactive so that a missing AudioManager still lets a track change through.
		boolean _isActive = false;
		try {
			_isActive = isMusicActive();
		} catch (UninitialedException e1) {
			e1.printStackTrace();
		}
		// The first update always passes, since equals returns false for the null musicInfo;
		// later, the same track with an unchanged active flag is ignored, e.g. a repeated
		// metachanged while playing sends nothing.
		if (!info.equals(this.musicInfo) || _isActive != this.isActive) {
			this.isActive = _isActive;
			// only notify music info when the music info change
			// or the active state change
			this.musicInfo = info;
			// Saved on every notified change, so getLastMusic later returns this track.
			this.musicExtractorProxy.saveLastMusic(this.musicInfo);
			try {
				// Sync failures are only logged; musicInfo and isActive are already updated, so
				// the same state will not trigger a retry.
				GattAppInstance.instance().getDeviceController().syncMusic();
			} catch (DeviceControlException e) {
				MyLog.tr(e);
			}
		}
	}
}
