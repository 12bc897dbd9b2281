/*
 * A draggable floating view that pushes microphone audio to a live stream and shows the elapsed
 * time. startRecording stores the stream parameters, starts the push through an audio-only
 * KSYStreamer and animates the ball. The streamer's first success callback starts a one-second
 * timer and notifies the ActionListener. Most streamer errors stop the stream and retry after
 * three seconds, while device errors are only reported. stopRecording stops the push, cancels the
 * retry and timer, tells the server, releases the streamer and ends the animation; touches move
 * the hosting window, and a tap opens VoiceActivity.
 */
package com.elnoren.mobile.live.voicelive;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.LiveLogUploader;
import com.elnoren.mobile.live.event.PushStartEvent;
import com.elnoren.mobile.live.LiveState;
import com.elnoren.mobile.study.api.LiveApi;
import com.elnoren.network.RetrofitFactory;
import com.ksyun.media.streamer.kit.KSYStreamer;
import com.ksyun.media.streamer.logstats.StatsLogReport;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RecordingBallView extends LinearLayout implements
		KSYStreamer.OnErrorListener,
		KSYStreamer.OnInfoListener, StatsLogReport.OnLogEventListener {
	/**
	 * Intent extra key under which a tap passes voiceParams to VoiceActivity.
	 */
	public static final String PARAMS_KEY = "voice_params";

	private final String logTag = RecordingBallView.class.getSimpleName();
	
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	
	private ImageView ballImage;
	private TextView timeText;
	private VoiceParams voiceParams;
	private KSYStreamer streamer;
	private AnimationDrawable animation;
	/**
	 * Set on the first push success and not cleared in this class, so later successes after a
	 * retry keep the first startTime.
	 */
	private boolean streaming = false;
	/**
	 * SystemClock.elapsedRealtime at the first push success; the timer text shows the difference
	 * from it.
	 */
	private long startTime = 0;

	private final UpdateTimerTask timerTask = new UpdateTimerTask();
	/**
	 * Posted by handleStreamFailure and removed by stopPushing, so a pending retry cannot restart
	 * the push after stopRecording.
	 */
	private final Runnable retryTask = new Runnable() {
		@Override
		public void run() {
			startPushing();
		}
	};
	/**
	 * Largest window x and y that keep the ball on screen; both are recomputed on each move.
	 */
	private float maxX = 0f;
	private float maxY = 0f;
	private float rawX;
	private float rawY;
	/**
	 * Finger position inside the view at ACTION_DOWN, kept so the ball does not jump under the
	 * finger while dragging.
	 */
	private float touchOffsetX;
	private float touchOffsetY;
	/**
	 * Screen position at ACTION_DOWN, compared at ACTION_UP to tell a tap from a drag.
	 */
	private float downRawX;
	private float downRawY;
	private ActionListener listener;
	public RecordingBallView(Context context) {
		super(context);
		init();
	}

	public RecordingBallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecordingBallView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		inflateViews();
		initStreamer();
	}

	private void inflateViews() {
		windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(getContext()).inflate(R.layout.voice_recording_ball, this);
		ballImage = (ImageView)findViewById(R.id.iv);
		timeText = (TextView)findViewById(R.id.tvTime);
		timeText.setText("00:00");
	}

	/**
	 * Builds and configures the streamer only when none exists. It is called from init and again
	 * from startRecording, so a view whose streamer was released by stopRecording gets a new one.
	 * Audio-only mode and the stopped camera preview mean only the microphone is captured,
	 * although the video settings are still applied.
	 */
	public void initStreamer() {
		if (streamer == null) {
			streamer = new KSYStreamer(getContext());
			streamer.setPreviewResolution(480, 0); // 预览分辨率
			streamer.setTargetResolution(480, 0); // 推流分辨率
			streamer.setPreviewFps(15); // 预览帧率
			streamer.setTargetFps(15);// 推流帧率
			streamer.setVideoKBitrate(400, 600, 200); // 设置视频码率
			streamer.getImgTexFilterMgt().setFilter(streamer.getGLRender(),
					0);// 设置滤镜
			streamer.setAudioSampleRate(44100); // 设置音频采样率
			streamer.setAudioKBitrate(48); // 设置音频码率
			// 前置摄像头不镜像
			streamer.setFrontCameraMirror(false);

			// 设置编码模式
			streamer.setEncodeMethod(3);
			streamer.setEnableStreamStatModule(true);

			// 音频AAC规格
			streamer.setAudioEncodeProfile(1);
			streamer.setAudioOnly(true);
			streamer.stopCameraPreview();
			streamer.setOnInfoListener(this);
			streamer.setOnErrorListener(this);
			streamer.setOnLogEventListener(this);
		}
	}

	/**
	 * params must be set here before startPushing, which reads the push URL from it, and before
	 * any retry. The timer does not start here but in onInfo, once the streamer reports success.
	 */
	public void startRecording(VoiceParams params) {
		this.voiceParams = params;
		initStreamer();
		startPushing();
		ballImage.setBackgroundResource(R.drawable.voice_record_ball_anim);
		animation = (AnimationDrawable) ballImage.getBackground();
		animation.setOneShot(false);
		animation.start();
	}
	
	/**
	 * Must be the same params used to add this view to the WindowManager; without them moveBall
	 * does nothing.
	 */
	public void setWindowParams(WindowManager.LayoutParams params) {
		this.layoutParams = params;
	}
	
	/**
	 * Also run by retryTask, so each retry sets the pushing flag, posts PushStartEvent and shows
	 * the ready toast again. Does nothing once the streamer has been released.
	 */
	private void startPushing() {
		if (streamer!=null) {
			streamer.setUrl(voiceParams.getPushUrl());
			streamer.startStream();
			LiveState.setPushing(true);
			EventBus.getDefault().post(new PushStartEvent());
			com.fanzhou.util.ToastUtil.showToast(getContext(), R.string.vl_ready);
		}
	}

	/**
	 * Order matters: stopPushing and notifyServerStop still use the streamer and voiceParams, so
	 * the streamer is released and nulled only after them.
	 */
	public void stopRecording() {
		stopPushing();
		notifyServerStop();
		if (streamer != null) {
			streamer.release();
			streamer = null;
		}
		if (animation!=null) {
			animation.stop();
		}
	}
	
	/**
	 * The call is queued asynchronously and both the response and the failure are ignored, so
	 * stopping never waits on the server.
	 */
	private void notifyServerStop() {
		LiveApi stopApi = RetrofitFactory.createBuilder()
				.baseUrl("https://media.example/")
				.create(LiveApi.class);
		Call<String> call = stopApi.stopStream(voiceParams.getStreamName(),
				voiceParams.getVdoid(),
				4, 0);
		call.enqueue(new Callback<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {

			}

			@Override
			public void onFailure(Call<String> call, Throwable t) {

			}
		});
	}
	
	/**
	 * Unlike stopStreamer, this also clears the LiveState pushing flag, uploads a stop log when
	 * the function tag is 1, cancels a pending retry and stops the timer.
	 */
	private void stopPushing() {
		if (streamer != null) {
			streamer.stopStream();
			LiveState.setPushing(false);
		}
		//上传停止日志
		if (voiceParams!=null && voiceParams.getFunConfig()!=null) {
			if (voiceParams.getFunConfig().getFunTag()==1) {
				LiveLogUploader.getInstance().upload(getContext(), buildStopLogJson());
			}
		}
		removeCallbacks(retryTask);
		//停止计时
		stopTimer();
	}

	@Override
	public void onError(int what, int msg1, int msg2) {
		switch (what) {
		case -2006:// Android Camera服务进程退出
			Log.e(logTag, "系统Camera服务进程退出");

			break;
		case -2005:// 录音开启未知错误
			Log.e(logTag, "录音开启未知错误");
			com.fanzhou.util.ToastUtil.showMessage(getContext(), "录音开启未知错误，请检查是否开启麦克风权限");
			break;
		case -2002:// 摄像头打开失败
			Log.e(logTag, "打开摄像头失败");
			com.fanzhou.util.ToastUtil.showMessage(getContext(), "打开摄像头失败，请检查是否开启摄像头权限");
			break;
		case -1009: // URL域名解析失败
			Log.e(logTag, "URL域名解析失败");
			break;
		case -1006:// 网络连接失败
			Log.e(logTag, "网络连接失败");
			break;
		case -1007:// 网络连接断开
			Log.e(logTag, "网络连接断开");
			break;
		case -1010:// 推流失败
			Log.e(logTag, "向服务器推流失败");
			break;
		case -2001:// 摄像头未知错误
			Log.e(logTag, "摄像头未知错误");
			com.fanzhou.util.ToastUtil.showMessage(getContext(), "摄像头未知错误，请检查是否开启摄像头权限");
			break;
		case -1004: // 视频编码器初始化失败
			Log.e(logTag, "视频编码器初始化失败");
			break;
		case -1003:// 视频编码失败
			Log.e(logTag, "视频编码失败");
			break;
		case -1008:// 音频编码初始化失败
			Log.e(logTag, "音频编码初始化失败");
			break;
		case -1011:// 音频编码失败
			Log.e(logTag, "音频编码失败");
			break;
		case -2003:// 录音开启失败
			Log.e(logTag, "录音开启失败");
			com.fanzhou.util.ToastUtil.showMessage(getContext(), "录音开启失败，请检查是否开启麦克风权限");
			break;
		case -2004:// 音频采集PTS差值超过
			Log.e(logTag, "音频采集PTS差值超过：" + msg1 + "ms");
			break;
		default:
			Log.e(logTag, "onError() what：" + what + " msg1：" + msg1
					+ " msg2：" + msg2);
			break;
		}
		// 摄像头和录音设备错误不重试，其余错误重新推流
		switch (what) {
		case -2006:// Android Camera服务进程退出
		case -2005:// 录音开启未知错误
		case -2002:// 摄像头打开失败
		case -2003:// 录音开启失败
		case -2001:// 摄像头未知错误
			break;
		default:
			// Every other code goes through the retry path, including the PTS warning and any
			// unlisted code.
			handleStreamFailure();
			break;
		}
	}
	
	/**
	 * Uploads an error log when the function tag is 1, stops only the stream and schedules one
	 * retry after 3,000 ms. Removing any earlier post first keeps repeated errors from stacking
	 * retries. The LiveState flag and the timer are left running.
	 */
	private void handleStreamFailure() {
		//上传流程错误日志
		if (voiceParams != null && voiceParams.getFunConfig() != null) {
			if (voiceParams.getFunConfig().getFunTag() == 1) {
				LiveLogUploader.getInstance().upload(getContext(), buildErrorLogJson());
			}
		}
		com.fanzhou.util.ToastUtil.showToast(getContext(), R.string.vl_error);
		stopStreamer();
		removeCallbacks(retryTask);
		postDelayed(retryTask, 3*1000);
	}
	
	private void stopStreamer() {
		if (streamer!=null) {
			streamer.stopStream();
		}
	}
	
	/**
	 * Formats elapsed milliseconds as a time of day in GMT, which from a zero epoch equals the
	 * duration: 75,000 ms gives "01:15". At 3,600,000 ms or more the hour pattern applies, so
	 * 3,725,000 ms gives "1:02:05". The method then posts itself again after one second until
	 * stopTimer removes it.
	 */
	private void updateTimer() {
		long time = SystemClock.elapsedRealtime() - startTime;
		SimpleDateFormat sdf;
		if (time >= 60*60*1000) {
			sdf = new SimpleDateFormat("H:mm:ss");
		} else {
			sdf = new SimpleDateFormat("mm:ss");
		}
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		String timeString = sdf.format(time);
		timeText.setText(timeString);
		postDelayed(timerTask, 1000);
	}
	
	private void stopTimer() {
		removeCallbacks(timerTask);
	}

	@Override
	public void onInfo(int what, int msg1, int msg2) {
		switch (what) {
		case 1000: // 推流初始化完成
			Log.e(logTag, "推流初始化完成");

			break;

		case 0: // 推流成功
			Log.e(logTag, "推流成功");
			// Only the first success starts the clock and notifies the listener. Its start log is
			// uploaded whatever the function tag is, unlike the stop and error logs.
			if (!streaming) {
				streaming = true;
				startTime = SystemClock.elapsedRealtime();
				//日志上传
				LiveLogUploader.getInstance().upload(getContext(), buildStartLogJson());
				updateTimer();
				notifyListener();
			}

			break;
		case 3001: // 网络状态不佳
			Log.e(logTag, "网络状态不佳，当前帧发送时长：" + msg1 + "ms");
			break;
		case 3003:// 码率下调
			Log.e(logTag, "码率下调：" + msg1 / 1000 + "kpbs");
			break;
		case 3002:// 码率上调
			Log.e(logTag, "码率上调：" + msg1 / 1000 + "kbps");
			break;
		default:
			Log.e(logTag, "OnInfo() what：" + what + " msg1：" + msg1 + " msg2："
					+ msg2);
			break;
		}
	}

	@Override
	public void onLogEvent(StringBuilder log) {
		Log.e(logTag, "onLogEvent() ：" + log);
	}

	/**
	 * Always returns true, so this view keeps receiving MOVE and UP for the gesture. The raw
	 * screen coordinates are refreshed on every event before the action is handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		rawX = ev.getRawX();
		rawY = ev.getRawY();
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downRawX = ev.getRawX();
				downRawY = ev.getRawY();
				touchOffsetX = ev.getX();
				touchOffsetY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				moveBall();
				break;
			case MotionEvent.ACTION_UP:
				touchOffsetX = 0;
				touchOffsetY = 0;
				// Movement under 3 pixels on both axes between DOWN and UP counts as a tap.
				// Example: down at (100,200) and up at (102,201) opens VoiceActivity, while up at
				// (106,201) is a drag.
				if (Math.abs(rawX-downRawX)<3 && Math.abs(rawY-downRawY)<3) {
					// 视为点击，打开语音直播页面
					VoiceLiveManager.getInstance(getContext()).stop();
					Intent intent = new Intent(getContext(), VoiceActivity.class);
					intent.putExtra(PARAMS_KEY, voiceParams);
					getContext().startActivity(intent);
				}
				break;
			default:
				break;
		}
		return true;// 消费触摸事件
	}
	
	/**
	 * Places the window's top-left corner at the finger position minus the DOWN offset, clamped to
	 * the range 0 to screen size minus view size. Example: a screen width of 1080 and a view width
	 * of 200 give maxX 880; raw x 1000 with offset 50 gives 950, which is clamped to 880. Gravity
	 * LEFT|TOP makes x and y count from the screen's top-left corner.
	 */
	private void moveBall() {
		if (layoutParams != null) {
			maxX = windowManager.getDefaultDisplay().getWidth() - getWidth();
			maxY = windowManager.getDefaultDisplay().getHeight() - getHeight();
			float x = rawX - touchOffsetX;
			float y = rawY - touchOffsetY;
			layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			if (x < 0) {
				x = 0;
			}
			if (y < 0) {
				y = 0;
			}
			if (x > maxX) {
				x = maxX;
			}
			if (y > maxY) {
				y = maxY;
			}
			layoutParams.x = (int)x;
			layoutParams.y = (int)y;
			windowManager.updateViewLayout(this, layoutParams);
		}
	}

	/**
	 * Holds a single listener: a later call replaces the earlier one, and null turns notification
	 * off.
	 */
	void setActionListener(ActionListener listener) {
		this.listener = listener;
	}
	
	private void notifyListener() {
		if (listener!=null) {
			listener.onStreamStarted();
		}
	}
	
	interface ActionListener {
		void onStreamStarted();
	}
	
	/**
	 * Kept as one final instance so that removeCallbacks in stopTimer finds the same Runnable that
	 * updateTimer posted.
	 */
	private class UpdateTimerTask implements Runnable {
		@Override
		public void run() { updateTimer(); }
	}

	/**
	 * The three log builders share one shape: type 2, with the details serialized into data.
	 * logType is 1 for start, 0 for stop and 2 for errors. Exceptions are printed, and whatever
	 * was built so far is returned.
	 */
	private String buildStartLogJson() {
		JSONObject j = new JSONObject();
		try {
			j.put("type", 2);
			JSONObject data = new JSONObject();
			data.put("liveId", voiceParams.getLiveId());
			data.put("streamName", voiceParams.getStreamName());
			data.put("vdoid", voiceParams.getVdoid());
			data.put("logType", 1);
			data.put("mp4Url", voiceParams.getMp4Url());
			// data holds the inner object's text as a string value, not as a nested object.
			j.put("data", data.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j.toString();
	}

	private String buildStopLogJson() {
		JSONObject j = new JSONObject();
		try {
			j.put("type", 2);
			JSONObject data = new JSONObject();
			data.put("liveId", voiceParams.getLiveId());
			data.put("streamName", voiceParams.getStreamName());
			data.put("mp4Url", voiceParams.getMp4Url());
			data.put("vdoid", voiceParams.getVdoid());
			data.put("logType", 0);
			j.put("data", data.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j.toString();
	}

	private String buildErrorLogJson() {
		JSONObject j = new JSONObject();
		try {
			j.put("type", 2);
			JSONObject data = new JSONObject();
			data.put("liveId", voiceParams.getLiveId());
			data.put("streamName", voiceParams.getStreamName());
			data.put("vdoid", voiceParams.getVdoid());
			data.put("mp4Url", voiceParams.getMp4Url());
			data.put("logType", 2);
			j.put("data", data.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return j.toString();
	}

}
