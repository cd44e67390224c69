/*
 * Runs the device-registration screen. It works out a device identifier, registers that identifier
 * with the server, shows a server-made QR code for it, and then polls the server once a second
 * until a code comes back. If the preferences already hold a display key, initViews skips
 * registration and opens MeetingSlotsActivity; a successful poll opens CodeAuthenticationActivity
 * instead. A connectivity receiver runs the same check again whenever the network changes. The
 * state these paths share is Globals.uniqueID, the preferences file and the single polling Timer,
 * which is replaced on each restart and cancelled in onDestroy.
 */
package com.lorrerel.milan

import android.Manifest
import android.app.ProgressDialog
import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.format.DateFormat
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidmads.library.qrgenearator.QRGContents
import androidmads.library.qrgenearator.QRGEncoder

import androidx.core.app.ActivityCompat

import com.welvavex.NetworkChangeReceiver
import com.google.zxing.WriterException
import com.lorrerel.milan.custom_listner.ConnectionStatusCallback
import com.lorrerel.milan.custom_listner.OnMinuteListener
import com.lorrerel.milan.dialogs.CustomDialog
import com.lorrerel.milan.dialogs.QRCodeMilanControlDialog
import com.lorrerel.milan.models.ObjectResponse
import com.lorrerel.milan.models.RegisterResponse
import com.lorrerel.milan.permissions.PermissionGranter
import com.lorrerel.milan.utils.Constants
import com.lorrerel.milan.utils.DigitalClock
import com.lorrerel.milan.utils.Globals
import com.lorrerel.milan.utils.Helper
import com.lorrerel.milan.utils.ImageHelper
import com.lorrerel.milan.utils.SharedPrefHelper
import com.lorrerel.milan.webservices.WebServiceHelper
import com.lorrerel.milan.webservices.Webservice

import java.util.Date
import java.util.Timer
import java.util.TimerTask

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The Webservice overrides (callWebService, getCallBack, handleSuccessResponse and handleFailure)
 * make up the registration round trip, which ends by starting the polling loop in
 * callWebServiceAfterInterval.
 */
class RegisterYourDeviceActivity : BaseActivity(), View.OnClickListener, Webservice {


    lateinit var imgQRCode: ImageView
    lateinit var permissionGranter: PermissionGranter
    /**
     * Read-side handle on the Constants.PREFNAME file, assigned in initViews; the connectivity
     * callback reads UNIQUEID and DISPLAY_KEY from it.
     */
    lateinit var sp: SharedPreferences
    /**
     * Reassigned on every successful registration response, so it is only valid after
     * handleSuccessResponse has run.
     */
    lateinit var SPref: SharedPreferences.Editor
    lateinit var SPrefHelper: SharedPrefHelper
    internal var fb = 0
    lateinit var networkChangeRequestReceiver: NetworkChangeReceiver
    private lateinit var webServiceHelper: WebServiceHelper

    /**
     * Holds the one polling timer; callWebServiceAfterInterval swaps in a new instance, so code
     * that cancels it always reaches the timer that is currently running.
     */
    var timer: Timer = Timer()
    /**
     * The receiver calls this on connectivity changes. sp and permissionGranter are assigned later
     * in initViews, which works because broadcasts are delivered on the main thread and so cannot
     * arrive while initViews is still running.
     */
    var connectionStatusCallback = object : ConnectionStatusCallback {
        override fun connectionStatus(isConnected: Boolean) {
            // Below the isMarshmallow check the permission counts as granted, because runtime
            // permissions are not asked for there.
            val isPermissionGranted = !permissionGranter.isMarshmallow ||
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) ==
                    PackageManager.PERMISSION_GRANTED
            if (isPermissionGranted && isConnected) {
                // Both keys must be present. If only one exists, the device registers again
                // instead of moving on.
                if (sp.contains(Constants.DISPLAY_KEY) && sp.contains(Constants.UNIQUEID)) {
                    val storedUniqueId = sp.getString(Constants.UNIQUEID, "")
                    val storedDisplayKey = sp.getString(Constants.DISPLAY_KEY, "")
                    // Present but empty values neither navigate nor re-register, so the screen
                    // just stays where it is.
                    if (storedUniqueId != null && storedUniqueId.length > 0 && storedDisplayKey != null && storedDisplayKey.length > 0) {
                        Globals.uniqueID = getUniqueId()
                        Log.i("uniqueID", getUniqueId())
                        // Stops any polling before leaving, so the old timer cannot start
                        // CodeAuthenticationActivity after this navigation.
                        timer.cancel()
                        startActivityClearStack(MeetingSlotsActivity::class.java)
                        finish()
                    }
                } else {
                    callWebService()
                }

                Log.i("MeetingRoom", "UniqueID:" + Globals.uniqueID)
                var txtGreetings = findViewById<TextView>(R.id.txtGreetings)
                txtGreetings.text = Helper.getGreetings()
                var txtDay = findViewById<TextView>(R.id.txtDay)
                txtDay.text = DateFormat.format("EEE", Date())
                // Hides the QR-generation prompt once the device is online and has permission,
                // whichever branch ran above.
                findViewById<TextView>(R.id.txtGenerateQrCode).visibility = View.GONE
            }
        }
    }
    var onMinuteListener:OnMinuteListener=object :OnMinuteListener{
        // hour is 0 to 23, so hour 13 shows "PM" and hour 0 shows "AM".
        override fun onMinutechanged(hour: Int, min: Int) {
            var txtGreetings = findViewById<TextView>(R.id.txtGreetings)
            txtGreetings.text = Helper.getGreetings()
            var txtDay = findViewById<TextView>(R.id.txtDay)
            txtDay.text = DateFormat.format("EEE", Date())
            findViewById<TextView>(R.id.txtTimeSelect).text = if (hour < 12) "AM" else "PM"
        }

    }
    override fun getLayoutResourceId(): Int {
        return R.layout.activity_register_your_device
    }

    override fun initViews() {

        // Keeps the QR block hidden until the control dialog is dismissed, so the two never show
        // at the same time.
        findViewById<LinearLayout>(R.id.llQrCode).visibility =View.INVISIBLE
        QRCodeMilanControlDialog(context).apply {
            show()
            setOnDismissListener{
                this@RegisterYourDeviceActivity.findViewById<LinearLayout>(R.id.llQrCode).visibility =View.VISIBLE
            }
        }

        // Encodes the store link as a 700-pixel text QR. A WriterException only gets logged, which
        // leaves imgQR empty.
        val qrgEncoder = QRGEncoder(Constants.PLAY_STORE_URL, null, QRGContents.Type.TEXT, 700)
        try {
            val bitmap =qrgEncoder.encodeAsBitmap()
            findViewById<ImageView>(R.id.imgQR).setImageBitmap(ImageHelper.getRoundedCornerBitmap(bitmap,80))
            findViewById<ImageView>(R.id.imgQR).setBackgroundResource(R.drawable.square_rounded)
        } catch (e: WriterException) {
            Log.v("TEst", e.toString())
        }
        networkChangeRequestReceiver = NetworkChangeReceiver(connectionStatusCallback)
        // The receiver has to be unregistered in onDestroy to match this registration.
        registerReceiver(networkChangeRequestReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        changeLEDColor(162, 4)

        webServiceHelper = WebServiceHelper()

        findViewById<DigitalClock>(R.id.digitalClock).setOnTimechangeListner(onMinuteListener)
        SPrefHelper = SharedPrefHelper(this)
        sp = SPrefHelper.getSharedPref(Constants.PREFNAME)

        // A non-empty stored display key means this device is already set up. The unique ID is
        // restored from preferences only when the global is still unset, so it is not overwritten.
        if (sp.contains(Constants.DISPLAY_KEY)) {
            val storedDisplayKey = sp.getString(Constants.DISPLAY_KEY, "")
            if (storedDisplayKey!!.length > 0) {
                if (Globals.uniqueID == null) {
                    Globals.uniqueID = sp.getString(Constants.UNIQUEID, "")
                }
                startActivityClearStack(MeetingSlotsActivity::class.java)
            } else {
                // With no usable display key, the ID is derived from the hardware again and
                // registration starts.
                Globals.uniqueID = getUniqueId()
                callWebService()
            }
        } else {
            Globals.uniqueID = getUniqueId()
            callWebService()
        }

        imgQRCode = findViewById(R.id.imgQRCode)
        imgQRCode.setOnClickListener(this)
        permissionGranter = PermissionGranter()

        // Request code 123 is the one onRequestPermissionsResult checks, so only a
        // READ_PHONE_STATE grant triggers re-registration.
        if (permissionGranter.isMarshmallow) {
            if (!permissionGranter.hasPermission(context, Manifest.permission.READ_PHONE_STATE))
                permissionGranter.requestPermission(context, Manifest.permission.READ_PHONE_STATE, 123,
                        "Permission required to read phone state")
            if (!permissionGranter.hasPermission(context, Manifest.permission.RECEIVE_BOOT_COMPLETED))
                permissionGranter.requestPermission(context, Manifest.permission.RECEIVE_BOOT_COMPLETED, 321,
                        "Permission required to receive boot complete")
        }
    }

    /**
     * Each call restarts polling from zero. The task fires right away and then every 1000 ms on
     * the timer's background thread, and only while the network is up.
     */
    fun callWebServiceAfterInterval() {
        // A cancelled java.util.Timer cannot be scheduled again, so the previous one is cancelled
        // and a fresh one is created on every call.
        timer.cancel()
        timer = Timer()
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                if (Helper.isNetworkConnected(context)) {
                    webServiceHelper.checkInviteClient(Globals.uniqueID, object : Callback<ObjectResponse<String>> {
                        override fun onResponse(call: Call<ObjectResponse<String>>, response: Response<ObjectResponse<String>>) {
                            Log.i("Meeting Room", "checkInviteClient")
                            if (response.isSuccessful && response.body() != null) {
                                // A response ID of 0 or 2 is accepted, the same two values
                                // handleSuccessResponse treats as success.
                                if (response.body()?.response != null && response.body()?.response?.responseId == 0
                                        || response.body()?.response != null && response.body()?.response?.responseId == 2) {
                                    Log.i("Meeting Room", "Resp: " + response.body()?.result)
                                    val codeStr: String? = response.body()?.result
                                    // A result of zero or one character counts as no code yet, so
                                    // polling goes on.
                                    if (codeStr != null && codeStr.length > 1) {
                                        Globals.code = codeStr
                                        // stops this timer task
                                        cancel()
                                        timer.cancel()
                                        startActivityClearStack(CodeAuthenticationActivity::class.java)
                                        finish()
                                    }
                                }
                            }
                        }

                        override fun onFailure(call: Call<ObjectResponse<String>>, t: Throwable) {
                            Log.i("Meeting Room","Resp: ${t.message}")
                        }
                    })
                }
            }

        }, 0, 1000)
    }

    /**
     * Asks the server for a square QR sized to the _100sdp dimension. Nothing is requested while
     * offline, so imgQRCode keeps its previous image.
     */
    fun generateQR() {
        val size = resources.getDimension(R.dimen._100sdp).toInt()
        if (Helper.isNetworkConnected(context)) {
            webServiceHelper.getQR(size, size, Globals.uniqueID, object : Callback<String> {
                override fun onFailure(call: Call<String>, t: Throwable) {
                    Log.i("Meting Room", "" + t.message)
                }

                override fun onResponse(call: Call<String>, response: Response<String>) {
                    val dataUrl: String? = response.body()
                    dataUrl?.let {
                        // Removes the data-URL header by starting just after "base64,". For
                        // example, if that marker begins at index 15, the payload starts at index
                        // 22.
                        val pureBase64Encoded = it.substring(it.indexOf("base64,") + 7, it.length)

                        val decodedBytes = Base64.decode(pureBase64Encoded, Base64.DEFAULT)
                        val decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
                        // Rounds the corners with radius 50, smaller than the 80 used for the
                        // store QR in initViews.
                        imgQRCode.setImageBitmap(ImageHelper.getRoundedCornerBitmap(decodedBitmap, 50))
                        imgQRCode.setBackgroundResource(R.drawable.square_rounded)
                    }
                }
            })
        }
    }

    /**
     * Requests the server QR as soon as the views are set up, separately from the request made
     * after registration.
     */
    override fun manipulateViews() {
        generateQR()
    }

    override fun onClick(view: View) {


        when (view.id) {

            R.id.imgQRCode -> {
                // Tapping the server QR changes the LED with different arguments from the ones
                // initViews uses.
                changeLEDColor(163, 2)
            }
        }
    }

    override fun callWebService() {
        if (Helper.isNetworkConnected(context)) {
            // The dialog is shown only while the activity is still alive, and the callback
            // dismisses it only if it is showing, so both code paths are covered.
            val progressDialog: ProgressDialog = Helper.progressDialog(context, res.getString(R.string.please_wait))
            if (!isFinishing) progressDialog.show()
            val callback = getCallBack(progressDialog)
            // getUniqueId also fills the imei field as a side effect, so this call has to come
            // before imei is read in the arguments below.
            Globals.uniqueID = getUniqueId()
            webServiceHelper.registerClient(Globals.uniqueID, "",imei
                    , Helper.macAddress(context), Build.VERSION.RELEASE, "Android", Helper.wifiIP(context),
                    Build.MODEL, Build.MANUFACTURER, "", callback)
        } else {
            // Offline registration only shows a dialog. It is not retried until the connectivity
            // callback or a permission grant calls this method again.
            CustomDialog(context, getString(R.string.networkError), getString(R.string.noInternetConnection),
                    null, getString(R.string.ok)).show()
        }
    }

    override fun getCallBack(progressDialog: ProgressDialog): Callback<ObjectResponse<RegisterResponse>> {
        return object : Callback<ObjectResponse<RegisterResponse>> {
            override fun onFailure(call: Call<ObjectResponse<RegisterResponse>>, t: Throwable) {
                // Code 0 marks a transport-level failure that has no HTTP status, unlike the
                // response.code() passed for unsuccessful HTTP replies.
                handleFailure(0, t.toString())
                Log.e(TAG, t.toString())
                if (progressDialog.isShowing) progressDialog.dismiss()
            }

            override fun onResponse(call: Call<ObjectResponse<RegisterResponse>>, response: Response<ObjectResponse<RegisterResponse>>) {
                if (response.isSuccessful) handleSuccessResponse(response)
                else handleFailure(response.code(), response.message())
                if (progressDialog.isShowing) progressDialog.dismiss()
            }
        }
    }

    /**
     * Response ID 0 and 2 both save the unique ID, fetch the QR and start polling; only 0 also
     * shows the server's description as a toast. Any other ID does nothing.
     */
    override fun handleSuccessResponse(response: Response<*>?) {

        val responseObject = response?.body() as ObjectResponse<*>?
        if (responseObject!!.response.responseId == 0) {
            SPref = SPrefHelper.getSharedPrefEditor(Constants.PREFNAME)
            SPref.putString(Constants.UNIQUEID, Globals.uniqueID)
            SPref.commit()
            SPref.apply()
            Toast.makeText(context, "" + responseObject.response.responseDesc, Toast.LENGTH_SHORT).show()
            generateQR()
            callWebServiceAfterInterval()
        } else if (responseObject.response.responseId == 2) {
            SPref = SPrefHelper.getSharedPrefEditor(Constants.PREFNAME)
            SPref.putString(Constants.UNIQUEID, Globals.uniqueID)
            SPref.commit()
            SPref.apply()
            generateQR()
            callWebServiceAfterInterval()
        }
    }

    override fun handleFailure(code: Int, message: String) {
        webServiceHelper.handleFailure(context, code, message)
    }

  /**
   * Filled in by getUniqueId and sent as the IMEI field of registerClient.
   */
  private var imei = ""
    var serialNumber=""
    /**
     * Without READ_PHONE_STATE this returns an empty string before any fallback is tried, so
     * registration then goes ahead with an empty ID.
     */
    private fun getUniqueId(): String {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return  ""
        }
        try {
            // Build.getSerial is used from API 26 (O) upward, and the older Build.SERIAL field
            // below that. Any exception in this block is printed, and the fields keep their
            // earlier values.
            serialNumber = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Build.getSerial() else Build.SERIAL

            val tManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && tManager.imei != null) {
                imei = tManager.imei
            } else {
                // getDeviceId may return null, which is turned into an empty string so the
                // fallback check below can handle it.
                imei = tManager.deviceId ?:""
            }

        } catch (e: Exception) {
            System.out.print(e)
        }
        // Falls back from IMEI to ANDROID_ID to a value built from the serial and build properties
        val deviceId = if(!Helper.isNullOrNaOrEmpty(imei)) imei
        else if(!Helper.isNullOrNaOrEmpty( Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)))
            // ANDROID_ID is read twice, once for the check and once for the value.
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        else "$serialNumber${Build.PRODUCT.length % 10}${Build.BOARD.length % 10}${Build.BRAND.length % 10}${Build.CPU_ABI.length % 10}${Build.DEVICE.length % 10}${Build.MANUFACTURER.length % 10}${Build.MODEL.length % 10}"
        return deviceId

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the receiver added in initViews and stops polling, so neither callback runs
        // against a destroyed activity.
        unregisterReceiver(networkChangeRequestReceiver)
        timer.cancel()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // If READ_PHONE_STATE is granted now, registration runs again, because getUniqueId can
        // then return a real identifier instead of an empty one.
        if (permissionGranter.isPermissionGrantedByUser(context, requestCode, grantResults, 123, null))
            callWebService()
    }
}
