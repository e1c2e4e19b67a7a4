/*
 * Shows a searchable list of manual files fetched from the server and opens the tapped one in
 * WebActivity. onCreate wires up the search box, the adapter and the close button, then calls
 * getfiles. The getfiles callback replaces files with the parsed server list and pushes it to the
 * adapter. The search watcher filters files into serchfiles and hands whichever list applies to
 * the adapter. The adapter's list is therefore always the one on screen, and the click handler
 * indexes into that list.
 */
package ObreDex;

import ObreDex.adapter.DeviceshouceAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.iot.demo.R;
import com.google.gson.Gson;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;

import alterio.BaseActivity;
import alterio.data.Filesinfo;
import alterio.http.HttpHelperByUser;

public class ShebeishouceActivity extends BaseActivity implements DeviceshouceAdapter.OnItemClick {
    public TextView tvDelete, tvTitleHuizong;


    public RecyclerView recycleviewshouce;
    public DeviceshouceAdapter deviceshouceAdapter;

    /**
     * Full list from the last successful fetch. getfiles replaces this reference rather than
     * filling it, and the search filter reads the field on every edit, so a search always filters
     * the latest fetch.
     */
    public ArrayList<Filesinfo.DataBean> files = new ArrayList<>();

    public EditText editserch;

    /**
     * Reused buffer for filter hits. It is cleared before each refill so results never pile up,
     * and the adapter holds this same object while a search is active.
     */
    public ArrayList<Filesinfo.DataBean> serchfiles = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shebeishouce);
        recycleviewshouce = findViewById(R.id.recycleviewshouce);
        tvDelete = findViewById(com.peichengzhongxing.bms.R.id.tvDelete);
        editserch = findViewById(R.id.editserch);

        editserch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text restores the full list. With text, the match is a case-sensitive
                // substring test on the name, so typing "Bat" keeps "Battery manual" but not
                // "battery". If files is still empty because nothing has been fetched yet, the
                // shown list is left untouched.
                if (s.toString().length() > 0) {
                    if (files.size() > 0) {
                        serchfiles.clear();
                        for (int i = 0; i < files.size(); i++) {
                            if (files.get(i).getName().contains(s)) {
                                serchfiles.add(files.get(i));
                            }
                        }

                        deviceshouceAdapter.updata(serchfiles);
                        deviceshouceAdapter.notifyDataSetChanged();

                    }
                } else {
                    deviceshouceAdapter.updata(files);
                    deviceshouceAdapter.notifyDataSetChanged();

                }
            }
        });


        // The adapter is built here, after the watcher is registered. This order works because the
        // watcher only fires on later text edits, and by then this field is set.
        deviceshouceAdapter = new DeviceshouceAdapter(this, files);

        deviceshouceAdapter.setOnItemClick(this);
        recycleviewshouce.setLayoutManager(new LinearLayoutManager(this));

        recycleviewshouce.setAdapter(deviceshouceAdapter);


        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        getfiles();


    }


    public void getfiles() {

        HttpHelperByUser.getInstance().getdeviceshouce(this, new HttpHelperByUser.HttpHelperCallBack2() {
            @Override
            public void onSuccess(int code, Response<String> response) {

                Filesinfo filesinfo = new Gson().fromJson(response.body(), Filesinfo.class);
                // Gson builds List fields as ArrayList, which this cast relies on.
                files = (ArrayList<Filesinfo.DataBean>) filesinfo.getData();
                deviceshouceAdapter.updata(files);
                Log.e("TAG", "getfiles: " + new Gson().toJson(filesinfo));

                deviceshouceAdapter.notifyDataSetChanged();


            }

            @Override
            public void onError(int code, String error) {
                showToast(code + ":" + error);
            }
        });

    }

    @Override
    public void setOnItemClick(View v, int position) {
        // the position refers to the list currently shown, which may be the search result
        Filesinfo.DataBean item = deviceshouceAdapter.list.get(position);
        Intent intent = new Intent(ShebeishouceActivity.this, WebActivity.class);
        // The extra keys "weburl" and "tital" must match the ones WebActivity reads in onCreate.
        intent.putExtra("weburl", item.getUrl());
        intent.putExtra("tital", item.getName());
        startActivity(intent);

    }
};
