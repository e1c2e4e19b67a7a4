/*
 * Lists the country names from a string array resource. Tapping one saves that name under
 * "SHARED_COUNTRY", sets result 777 and closes. Back closes without setting any result.
 */
package alterio.accountInfo

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import com.aliyun.iot.demo.R
import com.aliyun.iot.ilop.demo.DemoApplication
import alterio.BaseActivity

/** 注册前选择国家/地区，选中后返回 777 */
class SelectCountryListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_country)
        findViewById<ImageView>(R.id.imgBack).setOnClickListener { finish() }

        val countries = resources.getStringArray(R.array.http_guojia_list)
        val lvCountry = findViewById<ListView>(R.id.lvCountry)
        lvCountry.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, countries)
        lvCountry.setOnItemClickListener { _, _, position, _ ->
            DemoApplication.getInstance().saveValueBySharedPreferences("SHARED_COUNTRY", countries[position])
            setResult(777)
            finish()
        }
    }
}
