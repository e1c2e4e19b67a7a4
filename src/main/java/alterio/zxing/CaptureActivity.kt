package alterio.zxing

import alterio.BaseActivity
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.TextView
import com.aliyun.iot.demo.R
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/**
 * 扫描二维码：相机预览帧用 ZXing 解码，结果以广播 SCAN_QR（extra "scan"）发出
 */
@Suppress("DEPRECATION")
class CaptureActivity : BaseActivity(), SurfaceHolder.Callback, Camera.PreviewCallback {
    private var camera: Camera? = null
    private var holder: SurfaceHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_capture)
        findViewById<SurfaceView>(R.id.svPreview).holder.addCallback(this)
        findViewById<TextView>(R.id.tvDelete).setOnClickListener { finish() }
    }

    override fun onResume() {
        super.onResume()
        try {
            camera = Camera.open()
        } catch (e: RuntimeException) {
            showToast(getString(R.string.quanxian))
            finish()
            return
        }
        camera!!.setDisplayOrientation(90)
        camera!!.setPreviewCallback(this)
        holder?.let { startPreview(it) }
    }

    override fun onPause() {
        camera?.setPreviewCallback(null)
        camera?.stopPreview()
        camera?.release()
        camera = null
        super.onPause()
    }

    private fun startPreview(surfaceHolder: SurfaceHolder) {
        camera?.setPreviewDisplay(surfaceHolder)
        camera?.startPreview()
    }

    override fun surfaceCreated(surfaceHolder: SurfaceHolder) {
        holder = surfaceHolder
        startPreview(surfaceHolder)
    }

    override fun surfaceChanged(surfaceHolder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(surfaceHolder: SurfaceHolder) {
        holder = null
    }

    // 每一帧（NV21，前面是亮度）尝试解码，成功即发出结果
    override fun onPreviewFrame(data: ByteArray, cam: Camera) {
        val size = cam.parameters.previewSize
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        val text = try {
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            return
        }
        cam.setPreviewCallback(null)
        sendBroadcast(Intent("SCAN_QR").setPackage(packageName).putExtra("scan", text))
        finish()
    }
}
