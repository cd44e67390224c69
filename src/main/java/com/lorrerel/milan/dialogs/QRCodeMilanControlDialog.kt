/*
 * Shows a dialog with a QR code for Constants.PLAY_STORE_URL and an OK button that closes it.
 * onCreate configures a borderless full-screen window, inflates the layout, then encodes the code
 * and passes the bitmap through ImageHelper before it is displayed.
 */
package com.lorrerel.milan.dialogs

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import androidmads.library.qrgenearator.QRGContents
import androidmads.library.qrgenearator.QRGEncoder
import com.google.zxing.WriterException
import com.lorrerel.milan.R
import com.lorrerel.milan.utils.Constants
import com.lorrerel.milan.utils.ImageHelper

class QRCodeMilanControlDialog(
        context: Context
) :
        Dialog(context),
        View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.decorView?.systemUiVisibility = (SYSTEM_UI_FLAG_IMMERSIVE or SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or SYSTEM_UI_FLAG_LAYOUT_STABLE or SYSTEM_UI_FLAG_HIDE_NAVIGATION or SYSTEM_UI_FLAG_FULLSCREEN)
        setContentView(R.layout.dialog_qr_code_milan_control_app)

        // Plain-text QR code of the store URL; 700 is the bitmap size given to the encoder, and
        // the TEXT type needs no extra data Bundle.
        val qrgEncoder = QRGEncoder(Constants.PLAY_STORE_URL, null, QRGContents.Type.TEXT, 700)
        try {
            val bitmapQR = qrgEncoder.encodeAsBitmap()
            // The 130 is passed to getRoundedCornerBitmap together with the encoded bitmap.
            findViewById<ImageView>(R.id.imgQR).setImageBitmap(ImageHelper.getRoundedCornerBitmap(bitmapQR, 130))
            findViewById<ImageView>(R.id.imgQR).setBackgroundResource(R.drawable.square_rounded)
        } catch (e: WriterException) {
            Log.v("TEst", e.toString())
        }

        findViewById<Button>(R.id.btnOk).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.btnOk -> {
                dismiss()
            }
        }
    }
}
