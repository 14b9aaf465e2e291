package uts.sdk.modules.DCloudUniRecorder

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import io.dcloud.uts.UTSAndroid
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.concurrent.thread

/**
 * Records the microphone into a file: AAC (ADTS) through MediaRecorder, 16-bit PCM and WAV through AudioRecord;
 * there is no MP3 encoder (1107605). Stops by itself after the maximum duration, paused time not counted.
 */
class AudioRecorder {
    enum class RecordingFormat { AAC, MP3, PCM, WAV }

    interface RecordingListener {
        fun onRecordingStarted()
        fun onRecordingStopped()
        fun onRecordingPaused()
        fun onRecordingResumed()
        fun onRecordingError(errorCode: Int, errorMessage: String)
    }

    private var sampleRate = 8000
    private var channels = 2
    private var bitRate = 48000
    private var saveToFile = true
    private var maxDuration = 60000L
    private var listener: RecordingListener? = null
    private var filePath: String? = null
    private var mediaRecorder: MediaRecorder? = null
    @Volatile private var audioRecord: AudioRecord? = null
    private var writer: Thread? = null
    @Volatile private var paused = false
    private var remaining = 0L
    private var resumedAt = 0L
    private val handler = Handler(Looper.getMainLooper())
    private val stopAtMax = Runnable { stopRecording() }

    fun setAudioParams(sampleRate: Int, channels: Int, bitRate: Int) {
        this.sampleRate = sampleRate
        this.channels = channels
        this.bitRate = bitRate
    }

    /** False: PCM and WAV recordings are read but not written (AAC always goes to its file). */
    fun setSaveToFile(saveToFile: Boolean) {
        this.saveToFile = saveToFile
    }

    fun setRecordingListener(listener: RecordingListener) {
        this.listener = listener
    }

    fun setMaxRecordingDuration(duration: Long) {
        maxDuration = duration
    }

    /** The file of the current or last recording. */
    fun getFilePath(): String? = filePath

    fun startRecording(format: RecordingFormat, path: String) {
        if (mediaRecorder != null || audioRecord != null) return error(1107608)
        if (format == RecordingFormat.MP3) return error(1107605)
        try {
            if (format == RecordingFormat.AAC) recordAac(path) else recordPcm(path, format == RecordingFormat.WAV)
        } catch (e: Exception) {
            release()
            return error(if (e is UnsupportedOperationException) 1107602 else 1107604, e.message ?: "")
        }
        filePath = path
        paused = false
        remaining = maxDuration
        resumedAt = SystemClock.uptimeMillis()
        handler.postDelayed(stopAtMax, remaining)
        listener?.onRecordingStarted()
    }

    private fun recordAac(path: String) {
        val recorder = MediaRecorder(UTSAndroid.getAppContext()!!)
        mediaRecorder = recorder
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        recorder.setAudioSamplingRate(sampleRate)
        recorder.setAudioChannels(channels)
        recorder.setAudioEncodingBitRate(bitRate)
        recorder.setOutputFile(path)
        recorder.prepare()
        recorder.start()
    }

    private fun recordPcm(path: String, wav: Boolean) {
        val mask = if (channels == 1) AudioFormat.CHANNEL_IN_MONO else AudioFormat.CHANNEL_IN_STEREO
        val size = AudioRecord.getMinBufferSize(sampleRate, mask, AudioFormat.ENCODING_PCM_16BIT)
        if (size <= 0) throw UnsupportedOperationException("sample rate $sampleRate")
        val record = AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, mask, AudioFormat.ENCODING_PCM_16BIT, size)
        audioRecord = record
        record.startRecording()
        val out = if (saveToFile) RandomAccessFile(path, "rw").apply { setLength(if (wav) 44 else 0) } else null
        out?.seek(out.length())
        writer = thread {
            val buffer = ByteArray(size)
            while (audioRecord === record) {
                val read = record.read(buffer, 0, size)
                if (read > 0 && !paused) out?.write(buffer, 0, read)
            }
            if (wav && out != null) out.apply { seek(0) }.write(wavHeader(out.length() - 44))
            out?.close()
        }
    }

    /** The 44-byte RIFF header of [dataSize] bytes of 16-bit PCM. */
    private fun wavHeader(dataSize: Long): ByteArray = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        .put("RIFF".toByteArray()).putInt((dataSize + 36).toInt()).put("WAVEfmt ".toByteArray()).putInt(16)
        .putShort(1).putShort(channels.toShort()).putInt(sampleRate).putInt(sampleRate * channels * 2)
        .putShort((channels * 2).toShort()).putShort(16).put("data".toByteArray()).putInt(dataSize.toInt()).array()

    fun pauseRecording() {
        if (mediaRecorder == null && audioRecord == null || paused) return
        mediaRecorder?.pause()
        paused = true
        remaining -= SystemClock.uptimeMillis() - resumedAt
        handler.removeCallbacks(stopAtMax)
        listener?.onRecordingPaused()
    }

    fun resumeRecording() {
        if (!paused) return
        mediaRecorder?.resume()
        paused = false
        resumedAt = SystemClock.uptimeMillis()
        handler.postDelayed(stopAtMax, remaining)
        listener?.onRecordingResumed()
    }

    /** Ends the recording; the listener hears onRecordingStopped, or 1107606 when the recorder could not finish the file. */
    fun stopRecording() {
        if (mediaRecorder == null && audioRecord == null) return
        handler.removeCallbacks(stopAtMax)
        val failure = runCatching { mediaRecorder?.stop() }.exceptionOrNull()
        release()
        if (failure != null) error(1107606, failure.message ?: "") else listener?.onRecordingStopped()
    }

    private fun release() {
        val record = audioRecord
        audioRecord = null
        writer?.join()
        writer = null
        record?.run {
            if (recordingState == AudioRecord.RECORDSTATE_RECORDING) stop()
            release()
        }
        mediaRecorder?.release()
        mediaRecorder = null
        paused = false
    }

    private fun error(code: Int, message: String = "") {
        listener?.onRecordingError(code, message)
    }
}
