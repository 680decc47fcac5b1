/*
 * Counts app launches in shared preferences. Until the user rates, it shows a custom rating dialog
 * on the 10th launch and then every 10 launches. A rating of 1 to 4 only records that the user
 * rated, while a five-star rating also opens the store listing. Pressing later stores the current
 * launch count, which handleLaunchCount uses to compute the next showing.
 */
package com.elbevio.yikhgreduj

import logging.LogHelper

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.LayerDrawable
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

class RateAppManager(private val context: Context) {
    private val TAG = "RateAppManager"
    /**
     * Shares the preference file name with the flashlight widget, so both keep their keys in one
     * file.
     */
    private val PREFS_NAME = "FlashlightPrefs"
    private val KEY_LAUNCH_COUNT = "launchCount"
    private val KEY_HAS_RATED = "hasRated"
    private val KEY_LATER_COUNT = "laterCount"

    /**
     * Meant to be called once per launch: each call increments and saves the stored count before
     * deciding whether to show the dialog.
     */
    fun handleLaunchCount() {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        var launchCount = prefs.getInt(KEY_LAUNCH_COUNT, 0)
        val hasRated = prefs.getBoolean(KEY_HAS_RATED, false)
        val laterCount = prefs.getInt(KEY_LATER_COUNT, 0)

        launchCount++
        editor.putInt(KEY_LAUNCH_COUNT, launchCount).apply()

        // Показываем первый запрос на 10-м запуске
        if (!hasRated && launchCount == 10) {
            showRateDialog()
        }
        // Показываем последующие запросы каждые 10 запусков
        else if (!hasRated && launchCount > 10 && (launchCount - laterCount) % 10 == 0) {
            // laterCount holds the launch count when later was last pressed. With later pressed at
            // launch 10, launches 20, 30 and so on give (count - 10) % 10 == 0. If the dialog was
            // only cancelled, laterCount stays 0 and the same launches match.
            showRateDialog()
        }
    }

    /**
     * Any exception while building or showing the dialog is logged and the dialog is skipped until
     * the next matching launch.
     */
    private fun showRateDialog() {
        try {
            val dialog = Dialog(context)
            val inflater = LayoutInflater.from(context)
            val dialogView = inflater.inflate(R.layout.dialog_rate_app, null)
            dialog.setContentView(dialogView)

            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCancelable(true)

            val params = dialog.window?.attributes ?: WindowManager.LayoutParams()
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            dialog.window?.attributes = params

            // Add margins to the dialog
            val marginPx = (16 * context.resources.displayMetrics.density).toInt()
            // The view is inflated without a parent, so its layoutParams may be null; the safe
            // cast then leaves the margins unset.
            val layoutParams = dialogView.layoutParams as? ViewGroup.MarginLayoutParams
            layoutParams?.setMargins(marginPx, 0, marginPx, 0)
            dialogView.layoutParams = layoutParams

            val ratingBar = dialogView.findViewById<RatingBar>(R.id.ratingBar)
            val laterButton = dialogView.findViewById<TextView>(R.id.laterButton)
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

            // Apply colors to the star rating bar
            val ratingBarIndicatorDrawable = ratingBar.progressDrawable as LayerDrawable
            // Layer 0 of the RatingBar progress drawable is the empty-star background and layer 2
            // the filled progress; layer 1, the secondary progress, keeps its colour.
            ratingBarIndicatorDrawable.getDrawable(0).setColorFilter(Color.parseColor("#D3D3D3"), PorterDuff.Mode.SRC_IN)
            ratingBarIndicatorDrawable.getDrawable(2).setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_IN)

            ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
                when {
                    // A rating of 1 to 4 only thanks the user and marks the app as rated. A value
                    // that matches neither branch, such as 0 or 4.5, changes nothing and the
                    // dialog stays open.
                    rating >= 1.0f && rating <= 4.0f -> {
                        Toast.makeText(context, "Спасибо за оценку!", Toast.LENGTH_SHORT).show()
                        prefs.edit().putBoolean(KEY_HAS_RATED, true).apply()
                        dialog.dismiss()
                    }
                    rating == 5.0f -> {
                        // The market scheme targets an installed store app; when starting it
                        // throws, the web listing is opened instead.
                        try {
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=${context.packageName}")
                            )
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            LogHelper.logError("Failed to open Google Play: ", e.message, TAG)
                            // Fall back to the Play Store web page
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=${context.packageName}")
                            )
                            context.startActivity(intent)
                        }
                        prefs.edit().putBoolean(KEY_HAS_RATED, true).apply()
                        dialog.dismiss()
                    }
                }
            }

            // Stores the launch count at this moment as laterCount, restarting the ten-launch
            // countdown from here, without marking the app as rated.
            laterButton.setOnClickListener {
                val currentLaunchCount = prefs.getInt(KEY_LAUNCH_COUNT, 0)
                prefs.edit().putInt(KEY_LATER_COUNT, currentLaunchCount).apply()
                dialog.dismiss()
            }

            // Cancelling the dialog stores nothing, so the schedule continues from the previous
            // laterCount.
            dialog.setOnCancelListener { }

            dialog.show()
        } catch (e: Exception) {
            LogHelper.logError("Failed to show rate dialog: ", e.message, TAG)
        }
    }
}
