/*
 * Adapts an AudioRecorder to the RecorderManager interface. start asks for the record-audio
 * permission, then innerStart fills missing options with defaults, configures the recorder and
 * starts recording to a file made from the format name. The class registers itself as the
 * recorder's listener, so the recorder's started, stopped, paused, resumed and error events come
 * back through the onRecording methods and are passed to whatever callback the app stored with the
 * matching on method. Each event holds at most one callback: registering again replaces it, and
 * the off method clears it.
 */
package uts.sdk.modules.DCloudUniRecorder

import android.Manifest
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts.compareTo
import uts.sdk.modules.DCloudUniRecorder.AudioRecorder.RecordingFormat

open class RecorderManagerImpl : RecorderManager, AudioRecorder.RecordingListener{
	var startCallback: ((res: Any) -> Unit)? = null;
	var stopCallback: ((res: RecorderManagerOnStopResult) -> Unit)? = null;
	var pauseCallback: ((res: Any) -> Unit)? = null;
	var resumeCallback: ((res: Any) -> Unit)? = null;
	var errorCallback: ((res: IRecorderManagerFail) -> Unit)? = null;
	var beginCallback: ((res: Any) -> Unit)? = null;
	var endCallback: ((res: Any) -> Unit)? = null;

	var manager: AudioRecorder = AudioRecorder()


	override fun start(options: RecorderManagerStartOptions) {
		// If the permission is granted, recording begins through innerStart. If it is denied, the
		// error goes through onRecordingError with code 1107601, so the app sees it only if it set
		// an error callback.
		UTSAndroid.requestSystemPermission(UTSAndroid.getUniActivity()!!, _uA(Manifest.permission.RECORD_AUDIO), { index, allRight ->
			innerStart(options)
		}, { errIndex, doNotAskAgain ->
			onRecordingError(1107601, "")
		})

	}

	/**
	 * The defaults are written back into the caller's options object, so after the call it holds
	 * the values that were actually used.
	 */
	fun innerStart(reassignedOptions: RecorderManagerStartOptions) {
		if (reassignedOptions.format == null) {
			reassignedOptions.format = DEFAULT_FORMAT
		}
		if (reassignedOptions.duration == null) {
			reassignedOptions.duration = DEFAULT_DURATION
		}
		// A duration of 0 or less, such as -5, is replaced just like a missing one.
		if (reassignedOptions.duration!! <= 0) {
			reassignedOptions.duration = DEFAULT_DURATION
		}
		if (reassignedOptions.sampleRate == null) {
			reassignedOptions.sampleRate = 8000
		}
		if (reassignedOptions.numberOfChannels == null) {
			reassignedOptions.numberOfChannels = 2
		}
		if (reassignedOptions.encodeBitRate == null) {
			reassignedOptions.encodeBitRate = 48000
		}

		manager.setAudioParams(reassignedOptions.sampleRate!!.toInt(), reassignedOptions.numberOfChannels!!.toInt(), reassignedOptions.encodeBitRate!!.toInt())
		manager.setSaveToFile(true)
		var format = RecordingFormat.AAC;
		// Any other string, such as "ogg", records as AAC.
		format = when (reassignedOptions.format!!) {
			"aac" -> RecordingFormat.AAC
			"mp3" -> RecordingFormat.MP3
			"pcm" -> RecordingFormat.PCM
			"wav" -> RecordingFormat.WAV
			else -> RecordingFormat.AAC
		}

		// The listener is set before startRecording so that the start event and any early error
		// reach this object.
		manager.setRecordingListener(this)
		manager.setMaxRecordingDuration(reassignedOptions.duration!!.toLong());
		manager.startRecording(format, createFile(reassignedOptions.format!!))
	}


	override fun pause() {
		manager.pauseRecording()
	}

	override fun resume() {
		manager.resumeRecording()
	}

	override fun stop() {
		manager.stopRecording()
	}

	override fun onStart(options: (res: Any) -> Unit) {
		this.startCallback = options;
	}

	override fun offStart() {
		this.startCallback = null;
	}

	override fun onPause(options: (res: Any) -> Unit) {
		this.pauseCallback = options;
	}

	override fun offPause() {
		this.pauseCallback = null;
	}

	override fun onStop(options: (res: RecorderManagerOnStopResult) -> Unit) {
		this.stopCallback = options;
	}

	override fun offStop() {
		this.stopCallback = null;
	}

	override fun onFrameRecorded(options: (res: Any) -> Unit) {
	}

	override fun offFrameRecorded() {
	}

	override fun onError(options: (res: IRecorderManagerFail) -> Unit) {
		this.errorCallback = options;
	}

	override fun offError() {
		this.errorCallback = null;
	}

	override fun onResume(options: (res: Any) -> Unit) {
		this.resumeCallback = options;
	}

	override fun offResume() {
		this.resumeCallback = null;
	}

	override fun onInterruptionBegin(options: (res: Any) -> Unit) {
		this.beginCallback = options;
	}

	override fun offInterruptionBegin() {
		this.beginCallback = null;
	}

	override fun onInterruptionEnd(options: (res: Any) -> Unit) {
		this.endCallback = options;
	}

	override fun offInterruptionEnd() {
		this.endCallback = null;
	}

	override fun onRecordingStarted() {
		startCallback?.invoke("");
	}

	override fun onRecordingStopped() {
		// The path is read from the recorder when the stop event arrives, so it names the file of
		// the recording that just ended.
		stopCallback?.invoke(RecorderManagerOnStopResultCallback(manager.getFilePath()!!));
	}

	override fun onRecordingPaused() {
		pauseCallback?.invoke("")
	}

	override fun onRecordingResumed() {
		resumeCallback?.invoke("")
	}

	override fun onRecordingError(errorCode: Int, errorMessage: String) {
		val err: RecorderManagerFailImpl
		// Unknown codes are reported as 1107606
		if ((_uA(
				1107601,
				1107602,
				1107603,
				1107604,
				1107605,
				1107606,
				1107607,
				1107608
			)).indexOf(errorCode)>=0) {
			err = RecorderManagerFailImpl(
				errorCode, RecorderManagerUniErrors[errorCode] as String
			);
		} else {
			err = RecorderManagerFailImpl(
				1107606,
				RecorderManagerUniErrors[1107606] as String
			);
		}
		// If no error callback is registered, the error is dropped without any report.
		errorCallback?.invoke(err)

	}
}
