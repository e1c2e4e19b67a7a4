/*
 * Shows a share code both as text and as a 480-pixel QR image. The title is the device's nickname,
 * or its device name when the nickname is null or empty. The close control just finishes the
 * screen.
 */
package alterio

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.aliyun.iot.demo.R
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * 分享设备：把分享码显示成二维码，对方扫码绑定
 */
class ShareDeviceActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_device)
        // A missing extra becomes an empty string, so the text view and the encoder never get
        // null.
        val qrKey = intent.getStringExtra("qrKey") ?: ""
        val nickName = intent.getStringExtra("nickName")
        findViewById<TextView>(R.id.tvShareName).text =
            if (nickName.isNullOrEmpty()) intent.getStringExtra("deviceName") else nickName
        findViewById<TextView>(R.id.tvShareCode).text = qrKey
        findViewById<ImageView>(R.id.imgShareQR).setImageBitmap(createQRImage(qrKey, 480))
        findViewById<TextView>(R.id.tvDelete).setOnClickListener { finish() }
    }

    // 用 ZXing 生成二维码图片
    private fun createQRImage(text: String, size: Int): Bitmap {
        // The BitMatrix is size by size. get(x, y) is true for a dark module.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size)
        val pixels = IntArray(size * size)
        for (y in 0 until size) {
            for (x in 0 until size) {
                // Pixels are stored row by row: with size 480, the point x 3, y 2 is index 2 * 480
                // + 3 = 963.
                pixels[y * size + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
