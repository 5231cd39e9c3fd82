package be.torrarex.driver.location

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat

import be.torrarex.driver.R
import be.torrarex.driver.data.DriverApi
import be.torrarex.driver.data.PositionResult
import be.torrarex.driver.data.Session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Partage la position pendant une course : un service au premier plan, avec sa notification, qui
 * envoie chaque position reçue au serveur jusqu'à ce que la course ne soit plus suivie.
 */
class LocationService : Service(), LocationListener {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    private lateinit var api: DriverApi
    private var rideId: String? = null
    private val locations by lazy { getSystemService(LocationManager::class.java)!! }

    override fun onCreate() {
        super.onCreate()
        api = DriverApi(Session(this))
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val id = intent?.getStringExtra(EXTRA_RIDE_ID)
        if (intent?.action == ACTION_STOP || id == null) {
            end()
            return START_NOT_STICKY
        }
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        // Another ride's id moves the sharing to that ride.
        rideId = id
        _sharedRideId.value = id
        locations.removeUpdates(this)
        locations.requestLocationUpdates(LocationManager.GPS_PROVIDER, INTERVAL_MS, 0f, this)
        return START_REDELIVER_INTENT
    }

    override fun onLocationChanged(location: Location) {
        val id = rideId ?: return
        scope.launch {
            when (api.sendPosition(id, location.latitude, location.longitude)) {
                PositionResult.RideOver, PositionResult.NotFollowed, PositionResult.Unauthorized ->
                    if (rideId == id) end()
                // A failed send waits for the next fix.
                PositionResult.Followed, PositionResult.Failed -> Unit
            }
        }
    }

    override fun onDestroy() {
        locations.removeUpdates(this)
        scope.cancel()
        _sharedRideId.value = null
        super.onDestroy()
    }

    private fun end() {
        rideId = null
        _sharedRideId.value = null
        stopSelf()
    }

    private fun notification(): Notification {
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel), NotificationManager.IMPORTANCE_LOW),
        )
        val stop = PendingIntent.getService(
            this,
            0,
            Intent(this, LocationService::class.java).setAction(ACTION_STOP),
            PendingIntent.FLAG_IMMUTABLE,
        )
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_torrarex)
            .setContentTitle(getString(R.string.notification_title))
            .setContentText(getString(R.string.notification_text))
            .setOngoing(true)
            .addAction(0, getString(R.string.notification_stop), stop)
            .build()
    }

    companion object {
        private const val EXTRA_RIDE_ID = "ride_id"
        private const val ACTION_STOP = "be.torrarex.driver.location.STOP"
        private const val CHANNEL_ID = "position"
        private const val NOTIFICATION_ID = 1
        private const val INTERVAL_MS = 10_000L

        private val _sharedRideId = MutableStateFlow<String?>(null)

        /** The id of the ride whose position is shared, or null when nothing is shared. */
        val sharedRideId: StateFlow<String?> = _sharedRideId.asStateFlow()

        fun start(context: Context, rideId: String) {
            ContextCompat.startForegroundService(
                context,
                Intent(context, LocationService::class.java).putExtra(EXTRA_RIDE_ID, rideId),
            )
        }

        /** Harmless when nothing runs. */
        fun stop(context: Context) {
            context.stopService(Intent(context, LocationService::class.java))
            _sharedRideId.value = null
        }
    }
}
