/*
 * Plays a sound resource once, and each call creates its own MediaPlayer that releases itself when
 * playback completes.
 */
package ru.mitaro.rareitems.misc

import android.content.Context
import android.media.MediaPlayer

object SoundPlayer {
    fun playSound(soundResourceId: Int, context: Context?) {
        if (context == null) return // Ensure context is not null

        val mediaPlayer = MediaPlayer.create(context, soundResourceId)
        mediaPlayer.isLooping = false
        mediaPlayer.setOnCompletionListener {
            it.release()
        }
        mediaPlayer.start()
    }
}
