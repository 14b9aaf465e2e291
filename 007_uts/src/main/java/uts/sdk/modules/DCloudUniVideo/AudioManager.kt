/*
 * Tracks the music stream volume as a fraction of its maximum. It is read once at construction and
 * then updated from system volume broadcasts after onVolumeChange registers a receiver, and
 * offVolumeChange unregisters that receiver.
 */
package uts.sdk.modules.DCloudUniVideo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter

import io.dcloud.uts.UTSAndroid

class AudioManager {
    var maxVolume: Number = 1
    var minVolume: Number = 0
    
    // 初始化当前音量
    var currentVolume: Number = 0
    
    /**
     * Holds at most one registered receiver; onVolumeChange replaces it and offVolumeChange clears
     * it.
     */
    private var volumeChangeReceiver: BroadcastReceiver? = null
    
    init {
        // 获取当前系统音量
        UTSAndroid.getAppContext()?.let { context ->
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager?
            if (audioManager != null) {
                val streamType = android.media.AudioManager.STREAM_MUSIC // 使用音乐流音量
                val currentVol = audioManager.getStreamVolume(streamType)
                val maxVol = audioManager.getStreamMaxVolume(streamType)
                // For example, volume 6 of a maximum 15 gives 0.4; the value stays 0 when no
                // context or audio service is available.
                currentVolume = currentVol.toFloat() / maxVol.toFloat()
            }
        }
    }
    
    fun onVolumeChange(volumeChange: (Number) -> Unit) {
        UTSAndroid.getAppContext()?.let { context ->
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as android.media.AudioManager?
            if (audioManager != null) {
                // Unregistering the previous receiver first keeps repeated calls from leaving
                // several receivers registered at once.
                volumeChangeReceiver?.let { context.unregisterReceiver(it) }
                // The lambda updates currentVolume before forwarding the same value to the
                // caller's callback, so the property is already current inside the callback.
                volumeChangeReceiver = VolumeChangeReceiver(audioManager) { volume: Number ->
                    // 更新 currentVolume 属性
                    currentVolume = volume
                    
                    // 调用回调函数
                    volumeChange(volume)
                }
                
                // 注册广播接收器，监听音量变化
                val filter = IntentFilter("android.media.VOLUME_CHANGED_ACTION")
                context.registerReceiver(volumeChangeReceiver, filter)
            }
        }
    }
    
    fun offVolumeChange() {
        UTSAndroid.getAppContext()?.let { context ->
            volumeChangeReceiver?.let { receiver ->
                context.unregisterReceiver(receiver)
                volumeChangeReceiver = null
            }
        }
    }
}
