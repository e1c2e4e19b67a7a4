/*
 * Displays a document or page chosen by the intent extra "weburl", with its title taken from
 * "tital". An http or https address opens in the WebView, and addresses containing ".pdf" are
 * routed through the bundled pdf.js viewer page. Any other non-null value is rendered as HTML
 * markup. A missing extra opens the policy page in the stored language. Links clicked inside a
 * page stay in the same WebView when they are http or https.
 */
package ObreDex;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;

import alterio.BaseActivity;
import alterio.http.HttpHelperByUser;
import alterio.myView.LoadingDialog;

public class WebActivity extends BaseActivity {

    public static final String TAG = WebActivity.class.getSimpleName();

    public TextView tvTitleweb, tvDelete;
    public WebView webviewshouce;
    public PDFView pdfviiew;


    public LoadingDialog loadingDialog;
    public String url, tital;

    @RequiresApi(api = Build.VERSION_CODES.N)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webviewshouce = findViewById(R.id.webviewshouce);
        pdfviiew = findViewById(R.id.pdfviiew);


        url = getIntent().getStringExtra("weburl");
        tital = getIntent().getStringExtra("tital");
        tvDelete = findViewById(com.peichengzhongxing.bms.R.id.tvDelete);
        tvTitleweb = findViewById(R.id.tvTitleweb);
        tvTitleweb.setText(tital);
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebSettings webSettings = webviewshouce.getSettings();
        webSettings.setJavaScriptEnabled(true);//这里设置为true
        // 设置5.0以上允许加载http和https混合的页面(5.0以下默认允许，5.0+默认禁止)
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setBuiltInZoomControls(true);//设置支持缩放
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true); //支持缩放
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setBuiltInZoomControls(true); // 设置支持缩放


        webviewshouce.requestFocus();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(true);
        // Pages loaded from file URLs may not use script to read other file URLs or content from
        // any other origin.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);


        webviewshouce.setWebChromeClient(new WebChromeClient());


        webviewshouce.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Only http and https targets are taken over and reloaded in this same view.
                // Returning false for any other scheme leaves the WebView's default handling in
                // place.
                String target = request.getUrl().toString();
                if (isWebUrl(target)) {
                    view.loadUrl(target);
                    return true;
                }
                return false;
            }
        });


        if (url != null) {

            // A value that does not parse with an http or https scheme, such as plain text or
            // markup, falls to the loadData branch and is shown as page content.
            if (isWebUrl(url)) {
                //网址
                if (url.contains(".pdf")) {

                    pdfviiew.setVisibility(View.GONE);
                    webviewshouce.setVisibility(View.VISIBLE);
                    // The ".pdf" check is a plain substring test anywhere in the address, so a
                    // query such as ?name=a.pdf also goes to the viewer. The address is encoded so
                    // that its own ? and & stay inside the viewer's file parameter instead of
                    // splitting it.
                    webviewshouce.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file=" + Uri.encode(url));

                } else {
                    pdfviiew.setVisibility(View.GONE);
                    webviewshouce.setVisibility(View.VISIBLE);
                    webviewshouce.loadUrl(url);
                }


            } else {

                // 网页
                webviewshouce.loadData(url, "text/html;charset=utf-8", "utf-8");//把传过来的内容当做HTML解析显示
            }

        } else {

            // A missing extra means the policy page. The stored "yuyan" value picks the English
            // variant when it equals "en" in any letter case, and the Chinese variant for any
            // other value.
            String yuyan = DemoApplication.getInstance().getValueBySharedPreferences("yuyan");

            if (yuyan.equalsIgnoreCase("en")) {
                webviewshouce.loadUrl("https://policy.example/app/NeutralPoLicy?lang=en");
            } else {
                webviewshouce.loadUrl("https://policy.example/app/NeutralPoLicy?lang=cn");
            }
            Log.e(TAG, "onCreate: " + yuyan);
        }

    }


    public void loadFromUrl() {
    }


    private static boolean isWebUrl(String value) {
        // Leading and trailing spaces are trimmed before parsing. A value with no scheme, such as
        // "manual.pdf", yields a null scheme and so returns false.
        String scheme = Uri.parse(value.trim()).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }


    /**
     * Asks HttpHelperByUser to download url. On success it dismisses the loading dialog and loads
     * /sdcard/shebeishouce.pdf into the PDFView, a fixed path rather than the File handed to the
     * callback. The page-change listener does nothing. On error only the dialog is dismissed.
     */
    private void downloadpdf(String url) {
        HttpHelperByUser.getInstance().downloadpdf(this, url, "", "", new HttpHelperByUser.HttpHelperCallBack4() {
            @Override
            public void onSuccess(int code, File files) {
                loadingDialog.dismiss();
                File file = new File("/sdcard", "shebeishouce.pdf");
                pdfviiew.fromFile(file)
                        .defaultPage(1)
                        .defaultPage(1).onPageChange(new OnPageChangeListener() {
                    @Override
                    public void onPageChanged(int page, int pageCount) {
                    }
                }).load();


            }

            @Override
            public void onError(int code, String error) {
                loadingDialog.dismiss();

            }
        });

    }


}
