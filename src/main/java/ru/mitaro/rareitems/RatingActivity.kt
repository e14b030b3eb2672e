/*
 * Shows the global player rating. onCreate wires the exit button, starts an asynchronous rating
 * request with GameData.token and sets up the RecyclerView with a RatingAdapter. When a body
 * arrives, the adapter gets the top list and the user's own place, and the loading text is swapped
 * for the list. A missing body or a failed call leaves an error message in the loading text
 * instead.
 */
package ru.mitaro.rareitems

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ru.mitaro.rareitems.api.ApiAccess
import ru.mitaro.rareitems.api.structures.UserRating
import ru.mitaro.rareitems.misc.RatingAdapter
import ru.mitaro.rareitems.misc.SoundPlayer
import ru.mitaro.rareitems.misc.Utils

class RatingActivity : AppCompatActivity() {
    private val apiAccess by lazy {
        ApiAccess()
    }

    private lateinit var recyclerRating : RecyclerView
    private lateinit var textLoading: TextView
    private lateinit var ratingAdapter: RatingAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rating)
        findViewById<ImageView>(R.id.button_exit).setOnClickListener {
            SoundPlayer.playSound(R.raw.sf_tiny, applicationContext)
            finish()
        }

        textLoading = findViewById(R.id.text_loading)

        // The request is enqueued before ratingAdapter and recyclerRating are assigned below. This
        // relies on Retrofit on Android delivering callbacks on the main thread, which cannot run
        // them until onCreate has returned.
        apiAccess.serviceApi.getGlobalRating(GameData.token).enqueue(object: Callback<UserRating> {
            override fun onResponse(call: Call<UserRating>, response: Response<UserRating>) {
                response.body()?.also {
                    // Each entry's level is derived from its xp in place before the list reaches
                    // the adapter, so rows never see an unset level.
                    ratingAdapter.rating = it.top.apply {forEach {
                        it.level = Utils.xpToLevel(it.xp)
                    } }
                    ratingAdapter.myPlace = it.place
                    textLoading.visibility = View.INVISIBLE
                    recyclerRating.visibility = View.VISIBLE
                    ratingAdapter.notifyDataSetChanged()
                } ?: run {textLoading.text = "Error loading, try later :("}
            }

            override fun onFailure(call: Call<UserRating>, t: Throwable) {
                textLoading.text = "Error loading, try later :("
            }
        })

        ratingAdapter = RatingAdapter()
        recyclerRating = findViewById<RecyclerView>(R.id.recycler_rating).apply {
            adapter = ratingAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }
    }
}
