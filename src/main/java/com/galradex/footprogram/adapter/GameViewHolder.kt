/*
 * Renders one match row in the expandable list and lets the user share the match or turn a
 * reminder alert on or off for it. bind parses the start time once. It checks that time against
 * the current clock with the three time predicates to pick the status label, text colour and row
 * background. Whether an alert exists is stored only in the app database. A background query picks
 * the bell icon, and a click re-queries and then either deletes the row and cancels the alarm or
 * inserts it and schedules a broadcast to NotificationPublisher, with UI work posted back to the
 * main thread.
 */
package com.galradex.footprogram.adapter

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.design.widget.Snackbar
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bignerdranch.expandablerecyclerview.ChildViewHolder
import com.galradex.footprogram.R
import com.galradex.footprogram.broadcast.NotificationPublisher
import com.galradex.footprogram.data.AppDatabase
import com.galradex.footprogram.data.Game
import com.galradex.footprogram.utils.ChannelUtils
import com.galradex.footprogram.utils.DateUtils
import com.galradex.footprogram.utils.ImageUtils
import java.util.Calendar
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread

/**
 * Looks up the row's child views once, at construction, so bind only has to set their content.
 */
class GameViewHolder(itemView: View) : ChildViewHolder<Game>(itemView) {
    private val mGameMatchTextView: TextView
    private val mGameChannelImageView: ImageView
    private val mGameCompetitionTextView: TextView
    private val mGameTimeTextView: TextView
    private val mShareImageView: ImageView
    /**
     * Unlike the other views, this one is public and assigned in its declaration; it shows the
     * filled bell when the game has an alert row and the outlined bell otherwise.
     */
    val mNotificationImageView: ImageView = itemView.findViewById<ImageView>(R.id.like_iv)

    init {
        mGameMatchTextView = itemView.findViewById<TextView>(R.id.game_match_tv)
        mGameChannelImageView = itemView.findViewById<ImageView>(R.id.game_channel_iv)
        mGameCompetitionTextView = itemView.findViewById<TextView>(R.id.game_competition_tv)
        mGameTimeTextView = itemView.findViewById<TextView>(R.id.game_time_tv)
        mShareImageView = itemView.findViewById<ImageView>(R.id.share_iv)
    }

    /**
     * The adapter calls this every time the holder is reused for another game, so it resets every
     * visual property and replaces both click listeners rather than adding to them.
     */
    fun bind(game: Game) {

        // Parsed once; its epoch millis feed every time check below and are captured by the alert
        // click listener.
        val gameTime = DateUtils.getDateFromString(game.matchTime)
        mGameMatchTextView.text = game.teamsMatch
        // A TextView must be selected for a marquee to scroll long team names.
        mGameMatchTextView.isSelected = true
        mGameCompetitionTextView.text = game.leagueMatch
        // The three ranges do not overlap, and a game more than 15 minutes away falls through to
        // the formatted start time; with a 20:00 start, 19:50 gives "Commence bientôt", 21:00 "En
        // cours", 21:45 "Terminé" and 19:00 the formatted time.
        mGameTimeTextView.text = if (isCurrentGame(gameTime.time))
            "En cours"
        else if (isComingSoonGame(gameTime.time))
            "Commence bientôt"
        else if (isFinishedGame(gameTime.time))
            "Terminé"
        else
            DateUtils.getPrettyTime(game.matchTime)

        // Uses the same checks in the same order as the label, so the label and its colour always
        // match.
        mGameTimeTextView.setTextColor(if (isCurrentGame(gameTime.time))
            Color.parseColor("#1a472a")
        else if (isComingSoonGame(gameTime.time))
            Color.parseColor("#ff6701")
        else if (isFinishedGame(gameTime.time))
            Color.parseColor("#d80321")
        else
            Color.parseColor("#000000"))

        mGameTimeTextView.isSelected = true


        mGameChannelImageView.setImageResource(ImageUtils.getImageResourceById(game.tvChannel))

        // Only current and finished games are tinted, both with half-transparent (0x80 alpha)
        // colours; coming-soon and future games stay white.
        itemView.setBackgroundColor(
            if (isCurrentGame(gameTime.time))
                Color.parseColor("#80ff7676")
            else if (isFinishedGame(gameTime.time))
                Color.parseColor("#80c5c0c0")
            else
                Color.parseColor("#ffffff")
        )

        val ctx = itemView.context

        // Builds a plain-text ACTION_SEND intent and shows the system chooser; both string
        // resources are format strings that take the team names.
        mShareImageView.setOnClickListener { v ->
            val shareText = String.format(ctx.getString(R.string.share_foot_program_text), game.teamsMatch)
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(ctx.getString(R.string.foot_program), game.teamsMatch))
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
            itemView.context.startActivity(Intent.createChooser(shareIntent, ctx.getString(R.string.share_foot_program)))
        }

        // The initial icon lookup and the click handler share this DAO; both look a game up by
        // matchTime, matchTimeDay and teamsMatch together.
        val dao = AppDatabase.getInstance(ctx).getGameDaysDAO()
        // Database work runs off the main thread.
        doAsync {

            val notifiedGame = dao.getGame(game.matchTime, game.matchTimeDay, game.teamsMatch)

            // Views may only be touched from the UI thread
            ctx.runOnUiThread {
                if (notifiedGame != null)
                    mNotificationImageView.setImageResource(R.drawable.ic_notifications_black_24dp)
                else
                    mNotificationImageView.setImageResource(R.drawable.ic_notifications_none_black_24dp)
            }
        }


        // Re-reads the database at click time instead of trusting the icon, then either removes or
        // adds the alert.
        mNotificationImageView.setOnClickListener { v ->

            if (isFinishedGame(gameTime.time) || isCurrentGame(gameTime.time)) {
                Toast.makeText(ctx, "Vous ne pouvez pas ajouté une alerte pour un match déja commencé ou terminé !", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            doAsync {

                val notifiedGame = dao.getGame(game.matchTime, game.matchTimeDay, game.teamsMatch)
                if (notifiedGame != null) {
                    Log.d("NotifiedGame removed", notifiedGame.teamsMatch)
                    // The row is deleted first, then the icon, message and alarm cancellation are
                    // handled on the UI thread.
                    dao.deleteGame(notifiedGame)
                    ctx.runOnUiThread {
                        mNotificationImageView.setImageResource(R.drawable.ic_notifications_none_black_24dp)

                        showNotifyAlertMessage(itemView, "Ce match est retiré de votre liste des alertes avec success!")
                        disableScheduledNotification(itemView.context, game)
                    }
                } else {
                    val result = dao.insertGame(game)
                    Log.d("NotifiedGame inserted", game.teamsMatch + " " + result)
                    ctx.runOnUiThread {
                        mNotificationImageView.setImageResource(R.drawable.ic_notifications_black_24dp)
                        showNotifyAlertMessage(itemView, "Ce match est ajouté de votre liste des alertes avec success.\n Vous serez notifié avant 5 minutes de début de match!")
                        // The alarm fires 300,000 ms (five minutes) before the instant parsed from
                        // matchTimeDay, so a parsed 20:00 gives 19:55.
                        scheduleNotification(DateUtils.getDateFromStringDdMmYyyy(game.matchTimeDay).time - 5 * 60 * 1000, itemView.context, game)
                    }
                }
            }
        }

    }

    fun isCurrentGame(matchTime: Long): Boolean {
        val currentTime = Calendar.getInstance().timeInMillis
        //matchTime <= currentTime ==> was started
        //currentTime < matchTime + 100 min ==> it has been less than 1h 40m since it started, so it s still playing
        return currentTime >= matchTime && currentTime < matchTime + 100 * 60 * 1000
    }

    /**
     * Both comparisons are strict, so neither the instant exactly 15 minutes before nor the start
     * itself counts; at the start the game is current instead.
     */
    private fun isComingSoonGame(matchTime: Long): Boolean {
        val currentTime = Calendar.getInstance().timeInMillis
        // starts within the next 15 minutes
        return currentTime < matchTime && currentTime > matchTime - 15 * 60 * 1000
    }

    /**
     * Strictly greater, so at exactly start plus 6,000,000 ms a game is neither current nor
     * finished.
     */
    fun isFinishedGame(matchTime: Long): Boolean {
        return Calendar.getInstance().timeInMillis > matchTime + 100 * 60 * 1000
    }

    /**
     * Sets a one-shot RTC_WAKEUP alarm that broadcasts to NotificationPublisher with the channel
     * name, teams, league, icon resource and id as extras. Because the request code is game.id and
     * FLAG_UPDATE_CURRENT is used, scheduling the same game again updates the existing pending
     * intent's extras, and set() replaces that alarm rather than adding a second one.
     */
    fun scheduleNotification(futureInMillis: Long, context: Context, game: Game) {
        val notificationIntent = Intent(context, NotificationPublisher::class.java)
        notificationIntent.putExtra(NotificationPublisher.MATCH_CHANNEL, ChannelUtils.getChannelNameById(game.tvChannel))
        notificationIntent.putExtra(NotificationPublisher.MATCH_TEAMS, game.teamsMatch)
        notificationIntent.putExtra(NotificationPublisher.MATCH_LEAGUE, game.leagueMatch)
        notificationIntent.putExtra(NotificationPublisher.MATCH_ICON, ImageUtils.getImageResourceById(game.tvChannel))
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, game.id)
        val pendingIntent = PendingIntent.getBroadcast(context, game.id,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = context
                .getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, pendingIntent)
    }

    /**
     * Rebuilds a PendingIntent that matches the scheduled one so AlarmManager.cancel can find it;
     * matching compares the target class and the request code game.id, not the extras.
     */
    fun disableScheduledNotification(context: Context, game: Game) {
        val notificationIntent = Intent(context, NotificationPublisher::class.java)
        notificationIntent.putExtra(NotificationPublisher.MATCH_CHANNEL, ChannelUtils.getChannelNameById(game.tvChannel))
        notificationIntent.putExtra(NotificationPublisher.MATCH_TEAMS, game.matchTime)
        notificationIntent.putExtra(NotificationPublisher.MATCH_LEAGUE, game.leagueMatch)
        notificationIntent.putExtra(NotificationPublisher.MATCH_ICON, ImageUtils.getImageResourceById(game.tvChannel))
        notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, game.id)
        val pendingIntent = PendingIntent.getBroadcast(context, game.id,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarmManager = context
                .getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }

    /**
     * Allows the Snackbar text up to three lines so the longer alert messages, one of which
     * contains a newline, are not cut short.
     */
    fun showNotifyAlertMessage(view: View, message: String) {
        val snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG)
        val sbView = snackbar.view
        val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
        textView.setMaxLines(3)
        snackbar.show()
    }


}
