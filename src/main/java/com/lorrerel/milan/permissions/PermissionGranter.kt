package com.lorrerel.milan.permissions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class PermissionGranter {
    /** Runtime permissions apply from API 23 (Marshmallow) on. */
    val isMarshmallow: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /** The answer comes back to the activity's onRequestPermissionsResult with requestCode. */
    fun requestPermission(context: Activity, permission: String, requestCode: Int, rationale: String) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(context, permission))
            Toast.makeText(context, rationale, Toast.LENGTH_LONG).show()
        ActivityCompat.requestPermissions(context, arrayOf(permission), requestCode)
    }

    /** True when the answer is to expectedRequestCode's request and its first permission was granted. */
    fun isPermissionGrantedByUser(context: Context, requestCode: Int, grantResults: IntArray,
                                  expectedRequestCode: Int, rationale: String?): Boolean =
        requestCode == expectedRequestCode && grantResults.isNotEmpty() &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED
}
