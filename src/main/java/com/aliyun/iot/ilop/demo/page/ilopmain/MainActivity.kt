package com.aliyun.iot.ilop.demo.page.ilopmain

import alterio.BaseActivity
import alterio.HomeFragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.aliyun.iot.demo.R

/**
 * 云端（WiFi）主页：承载设备列表 HomeFragment
 */
class MainActivity : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MainActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.flMainContent, HomeFragment()).commit()
        }
    }
}
