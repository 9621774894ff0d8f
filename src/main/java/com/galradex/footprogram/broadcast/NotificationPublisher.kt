/*
 * Builds and posts a match alert when a scheduled broadcast arrives, reading the teams, league,
 * channel, icon and notification id from the intent extras named in the companion object, so
 * whoever schedules the broadcast must put those keys in the intent. On Android O and later it
 * first creates the high-importance channel that the builder posts to.
 */
package com.galradex.footprogram.broadcast

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.galradex.footprogram.R

/**
 * Receives the alarm set for a game and posts its alert, under the game's NOTIFICATION_ID.
 */
class NotificationPublisher : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_HIGH))
        }
        // The icon falls back to the launcher icon when MATCH_ICON is absent; the text joins
        // league and channel, e.g. "Coupe - MultiSport1".
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(intent.getIntExtra(MATCH_ICON, R.drawable.ic_launcher))
                .setContentTitle(intent.getStringExtra(MATCH_TEAMS))
                .setContentText("${intent.getStringExtra(MATCH_LEAGUE)} - ${intent.getStringExtra(MATCH_CHANNEL)}")
                .setAutoCancel(true)
                .build()
        // The id defaults to 0; posting again with an id already shown replaces that notification.
        notificationManager.notify(intent.getIntExtra(NOTIFICATION_ID, 0), notification)
    }

    companion object {
        const val MATCH_CHANNEL = "MATCH_CHANNEL"
        const val MATCH_TEAMS = "MATCH_TEAMS"
        const val MATCH_LEAGUE = "MATCH_LEAGUE"
        const val MATCH_ICON = "MATCH_ICON"
        const val NOTIFICATION_ID = "NOTIFICATION_ID"
        private const val CHANNEL_ID = "match_alerts"
    }
}
