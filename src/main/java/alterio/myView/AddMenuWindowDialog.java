/*
 * Shows a themed dialog with a title above a one-line-per-item list built from listItem. The title
 * and list are read once in onCreate. An item tap closes the dialog and reports its index and text
 * to the optional listener, while the cancel button only closes it.
 */
package alterio.myView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aliyun.iot.demo.R;

import java.util.ArrayList;

/**
 * Menu dialog: a title over a list of items. Tapping an item closes it and passes the position and
 * the item's text to the listener.
 */
public class AddMenuWindowDialog extends Dialog {
    public String title;
    public ArrayList<String> listItem;
    public PeriodListener listener;

    public AddMenuWindowDialog(Context context, int theme, ArrayList<String> listItem, String title) {
        super(context, theme);
        this.listItem = listItem;
        this.title = title;
    }

    public void setListener(PeriodListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.window_add_menu);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        ListView lvMenu = findViewById(R.id.lvMenu);
        // ArrayAdapter shows listItem itself, so a clicked position maps straight back to the same
        // string in listItem.
        lvMenu.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, listItem));
        lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Closed before the callback runs, so the listener sees the dialog already
                // dismissed.
                dismiss();
                // Without setListener a tap only closes the dialog.
                if (listener != null) {
                    listener.refreshListener(position, listItem.get(position));
                }
            }
        });
        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface PeriodListener {
        void refreshListener(int position, String strItem);
    }
}
