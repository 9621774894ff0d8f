/*
 * Shows search results as a RecyclerView list of games, each row filled by GameViewHolder from a
 * Game and the search query. The adapter only inflates rows and hands each Game to bind, which
 * sets the texts, colours the query inside the team names, picks a status label and colours from
 * the current clock, and wires the share and alert buttons. Alert state lives in the AppDatabase
 * game DAO: bind reads it on a background thread to pick the bell icon, and a bell click toggles
 * the stored row and an AlarmManager broadcast to NotificationPublisher keyed by game.id. DAO work
 * runs in doAsync blocks and view changes are posted back through runOnUiThread.
 */
package com.galradex.footprogram.adapter

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.design.widget.Snackbar
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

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
 * The list and query stay fixed for the adapter's lifetime, so a new search needs a new adapter
 * instance.
 */
class SearchMatchAdapter(private val gameList: List<Game>, private val query: String) : RecyclerView.Adapter<SearchMatchAdapter.GameViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GameViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Every holder receives the same query, so highlighting follows the searched text;
        // attachToRoot is false because RecyclerView attaches the row itself.
        return GameViewHolder(layoutInflater.inflate(R.layout.game_view, parent, false), query)
    }

    override fun onBindViewHolder(holder: GameViewHolder, position: Int) {
        holder.bind(gameList[position])
    }

    override fun getItemCount(): Int {
        return gameList.size
    }

    class GameViewHolder(itemView: View, private val query: String) : RecyclerView.ViewHolder(itemView) {

        /**
         * Views are looked up once per holder and reused on every bind of a recycled row.
         */
        private val mGameMatchTextView= itemView.findViewById<TextView>(R.id.game_match_tv)
        private val mGameChannelImageView= itemView.findViewById<ImageView>(R.id.game_channel_iv)
        private val mGameCompetitionTextView= itemView.findViewById<TextView>(R.id.game_competition_tv)
        private val mGameTimeTextView= itemView.findViewById<TextView>(R.id.game_time_tv)
        private val mGameDateTextView= itemView.findViewById<TextView>(R.id.game_match_date)
        private val mGameDateContainer= itemView.findViewById<LinearLayout>(R.id.game_match_date_container)
        private val mShareImageView = itemView.findViewById<ImageView>(R.id.share_iv)
        val mNotificationImageView = itemView.findViewById<ImageView>(R.id.like_iv)

        /**
         * Everything is set again on each call, listeners included, because a recycled holder
         * still carries the previous game's values and listeners.
         */
        fun bind(game: Game) {
            // This one parsed date feeds every status check below, while each check reads the
            // clock again when called.
            val matchDate = DateUtils.getDateFromString(game.matchTime)
            mGameMatchTextView.text = highLightColor(game.teamsMatch, query)
            // Selecting the TextView lets it scroll its text when its layout uses marquee
            // ellipsizing.
            mGameMatchTextView.isSelected = true
            mGameCompetitionTextView.text = game.leagueMatch

            // Set on every bind so the date shows whatever visibility the recycled row had.
            mGameDateContainer.visibility = View.VISIBLE
            mGameDateTextView.text = DateUtils.getDate(game.matchTimeDay)

            // Order matters: for a 20:00 kick-off, 19:50 gives "Commence bientôt", 20:30 gives "En
            // cours", 21:45 gives "Terminé", and 18:00 falls through to the formatted time.
            val matchTime: String = if (isCurrentGame(matchDate.time)) {
                "En cours"
            } else if (isComingSoonGame(matchDate.time)) {
                "Commence bientôt"
            } else if (isFinishedGame(matchDate.time)) {
                "Terminé"
            } else {
                DateUtils.getPrettyTime(game.matchTime)
            }
            mGameTimeTextView.text = matchTime

            // Uses the same branch order as the label, so text and colour always describe the same
            // status.
            val matchTimeColor: Int = if (isCurrentGame(matchDate.time)) {
                Color.parseColor("#1a472a")
            } else if (isComingSoonGame(matchDate.time)) {
                Color.parseColor("#ff6701")
            } else if (isFinishedGame(matchDate.time)) {
                Color.parseColor("#d80321")
            } else {
                Color.parseColor("#000000")
            }
            mGameTimeTextView.setTextColor(matchTimeColor)
            mGameTimeTextView.isSelected = true

            mGameChannelImageView.setImageResource(ImageUtils.getImageResourceById(game.tvChannel))

            // Only running and finished rows are tinted; the eight-digit hex values carry an alpha
            // byte of 0x80, making the tint about half transparent over the row.
            val rowBackGround: Int = if (isCurrentGame(matchDate.time)) {
                Color.parseColor("#80ff7676")
            } else if (isFinishedGame(matchDate.time)) {
                Color.parseColor("#80c5c0c0")
            } else {
                Color.parseColor("#ffffff")
            }
            itemView.setBackgroundColor(rowBackGround)

            val ctx = itemView.context
            mShareImageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.type = "text/plain"
                    // String.format drops the team names into the string resource templates for
                    // the subject and body.
                    val shareSubject = String.format(ctx.getString(R.string.foot_program), game.teamsMatch)
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject)
                    val shareText = String.format(ctx.getString(R.string.share_foot_program_text), game.teamsMatch)
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText)
                    itemView.context.
                            startActivity(Intent.createChooser(shareIntent, ctx.getString(R.string.share_foot_program)))
                }
            })

            // The DAO is captured here so both the initial icon lookup and the click handler query
            // the same store.
            val db = AppDatabase.getInstance(ctx)
            val gameDaysDAO = db.getGameDaysDAO()
            // The lookup keys on match time, day and teams together; a non-null result means an
            // alert is already stored, shown as the filled bell.
            doAsync{
                val notifiedGame = gameDaysDAO.getGame(game.matchTime, game.matchTimeDay, game.teamsMatch)
                // Views may only be touched on the main thread
                ctx.runOnUiThread {
                    if (notifiedGame != null) {
                        mNotificationImageView.setImageResource(R.drawable.ic_notifications_black_24dp)
                    } else {
                        mNotificationImageView.setImageResource(R.drawable.ic_notifications_none_black_24dp)
                    }
                }
            }

            mNotificationImageView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Evaluated at click time, not bind time, so a row bound before kick-off
                    // refuses the alert once the match has started.
                    val isFinished = isFinishedGame(matchDate.time)
                    val isCurrent = isCurrentGame(matchDate.time)
                    if (!isFinished && !isCurrent) {
                        // Toggle the alert: remove it if already stored, otherwise store and schedule it
                        this@GameViewHolder.doAsync {
                            val notifiedGame = gameDaysDAO.getGame(game.matchTime, game.matchTimeDay, game.teamsMatch)
                            if (notifiedGame != null) {
                                Log.d("NotifiedGame removed", notifiedGame.teamsMatch)
                                // The row is deleted on the background thread; only the icon,
                                // message and alarm cancel run on the main thread.
                                gameDaysDAO.deleteGame(notifiedGame)
                                ctx.runOnUiThread {
                                    mNotificationImageView.setImageResource(R.drawable.ic_notifications_none_black_24dp)
                                    showNotifyAlertMessage(itemView, "Ce match est retiré de votre liste des alertes avec success!")
                                    disableScheduledNotification(itemView.context, game)
                                }
                            } else {
                                // The returned row id is only logged; the alarm below is keyed by
                                // game.id instead.
                                val insertedId = gameDaysDAO.insertGame(game)
                                Log.d("NotifiedGame inserted", game.teamsMatch + " " + insertedId)
                                ctx.runOnUiThread {
                                    mNotificationImageView.setImageResource(R.drawable.ic_notifications_black_24dp)
                                    showNotifyAlertMessage(itemView, "Ce match est ajouté de votre liste des alertes avec success.\n" +
                                            " Vous serez notifié avant 15 minutes de début de match!")

                                    // 900000 ms is 15 × 60 × 1000, so a parsed time of 20:00
                                    // schedules the alarm for 19:45; the time comes from
                                    // matchTimeDay through the DdMmYyyy parser.
                                    val notifyTime = DateUtils.getDateFromStringDdMmYyyy(game.matchTimeDay).time - 900000

                                    scheduleNotification(notifyTime, itemView.context, game)
                                }


                            }

                        }

                    } else {
                        // Reached when the match is running or finished at the moment of the
                        // click.
                        val toast = Toast.makeText(ctx, "Vous ne pouvez pas ajouté une alerte pour un match déja commencé ou terminé !", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
            })
        }

        /**
         * The start index is found on lower-cased copies, so "Lyon - Nice" with query "nice"
         * colours indices 7 to 11 and the span covers exactly query.length characters.
         */
        private fun highLightColor(originalText: String, query: String): SpannableString {
            val highlightedText = SpannableString(originalText)
            val highlightSpan = ForegroundColorSpan(Color.BLUE)
            highlightedText.setSpan(highlightSpan, originalText.toLowerCase().indexOf(query.toLowerCase()), originalText.toLowerCase().indexOf(query.toLowerCase())+query.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            return highlightedText
        }

        // A match is considered running for 100 minutes after kick-off
        fun isCurrentGame(matchTime: Long): Boolean {
            val date = Calendar.getInstance()
            val currentTime = date.timeInMillis
            return currentTime in matchTime until (matchTime + 100 * 60 * 1000)
        }

        // Within the 15 minutes before kick-off
        private fun isComingSoonGame(matchTime: Long): Boolean {
            val date = Calendar.getInstance()
            val currentTime = date.timeInMillis
            return currentTime < matchTime && currentTime > matchTime - 15 * 60 * 1000
        }

        /**
         * True only strictly after the 100 minute window has passed.
         */
        fun isFinishedGame(matchTime: Long): Boolean {
            val date = Calendar.getInstance()
            val currentTime = date.timeInMillis
            return currentTime > matchTime + 100 * 60 * 1000
        }

        /**
         * The extras are what NotificationPublisher reads to build the alert; game.id serves as
         * both the request code and the notification id, and FLAG_UPDATE_CURRENT replaces the
         * extras if a matching PendingIntent already exists. RTC_WAKEUP uses wall-clock time and
         * wakes the device when the alarm fires.
         */
        fun scheduleNotification(futureInMillis: Long, context: Context, game: Game) {
            val notificationIntent = Intent(context, NotificationPublisher::class.java)
            notificationIntent.putExtra(NotificationPublisher.MATCH_CHANNEL, ChannelUtils.getChannelNameById(game.tvChannel))
            notificationIntent.putExtra(NotificationPublisher.MATCH_TEAMS, game.teamsMatch)
            notificationIntent.putExtra(NotificationPublisher.MATCH_LEAGUE, game.leagueMatch)
            notificationIntent.putExtra(NotificationPublisher.MATCH_ICON, ImageUtils.getImageResourceById(game.tvChannel))
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, game.id)
            val broadcast = PendingIntent.getBroadcast(context, game.id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.set(AlarmManager.RTC_WAKEUP, futureInMillis, broadcast)
        }

        /**
         * AlarmManager.cancel matches PendingIntents by request code and Intent.filterEquals,
         * which ignores extras, so the same game.id and receiver class find the alarm set by
         * scheduleNotification.
         */
        fun disableScheduledNotification(context: Context, game: Game) {
            val notificationIntent = Intent(context, NotificationPublisher::class.java)
            notificationIntent.putExtra(NotificationPublisher.MATCH_CHANNEL, ChannelUtils.getChannelNameById(game.tvChannel))
            notificationIntent.putExtra(NotificationPublisher.MATCH_TEAMS, game.matchTime)
            notificationIntent.putExtra(NotificationPublisher.MATCH_LEAGUE, game.leagueMatch)
            notificationIntent.putExtra(NotificationPublisher.MATCH_ICON,ImageUtils.getImageResourceById(game.tvChannel))
            notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, game.id)
            val broadcast = PendingIntent.getBroadcast(context, game.id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(broadcast)
        }

        /**
         * Raising maxLines to 3 lets the longer alert messages, including the one with an embedded
         * line break, show without being cut at the Snackbar's default line limit.
         */
        fun showNotifyAlertMessage(view: View, notifyMessage: String) {
            val mySnackbar = Snackbar.make(view, notifyMessage, Snackbar.LENGTH_LONG)
            val snackbarView = mySnackbar.view
            val labelTextView: TextView = snackbarView.findViewById(R.id.snackbar_text)
            labelTextView.maxLines = 3
            mySnackbar.show()
        }

    }

}
