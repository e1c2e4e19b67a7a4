/*
 * Turns an 8-character binary status string into lists. Each named getter reads a string array
 * resource and keeps the entries whose bit is 1, while getZhiShiState3 returns one boolean per
 * bit. Character 7 holds bit 0, so bit i is read at charAt(7 - i). One shared instance keeps an
 * optional context from setcontext.
 */
package ObreDex.data;

import android.content.Context;

import com.aliyun.iot.demo.R;
import com.aliyun.iot.ilop.demo.DemoApplication;

import java.util.ArrayList;

/** 状态位 (8 位二进制字符串, bit0 在末尾) 转成本地化的状态列表 */
public class SecondDataAnalysisHelper {
    private static final SecondDataAnalysisHelper instance = new SecondDataAnalysisHelper();
    private Context mContext;

    public static SecondDataAnalysisHelper getInstance() {
        return instance;
    }

    public void setcontext(Context context) {
        mContext = context;
    }

    public ArrayList<String> getBaoHuState1(String strBinary) {
        return getStateList(strBinary, R.array.proto_baohu1);
    }

    public ArrayList<String> getBaoHuState2(String strBinary) {
        return getStateList(strBinary, R.array.proto_baohu2);
    }

    public ArrayList<String> getGuZhangState(String strBinary) {
        return getStateList(strBinary, R.array.proto_guzhang);
    }

    public ArrayList<String> getGaoJingState1(String strBinary) {
        return getStateList(strBinary, R.array.proto_gaojing1);
    }

    public ArrayList<String> getGaoJingState2(String strBinary) {
        return getStateList(strBinary, R.array.proto_gaojing2);
    }

    public ArrayList<String> getRenZhengState(String strBinary) {
        return getStateList(strBinary, R.array.proto_renzheng);
    }

    /** 指示/控制位: 第 i 项为 bit i */
    public ArrayList<Boolean> getZhiShiState3(String strBinary) {
        ArrayList<Boolean> list = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            // Example: "00000110" gives false, true, true, false, false, false, false, false, so
            // index 1 and index 2 are set.
            list.add(strBinary.charAt(7 - i) == '1');
        }
        return list;
    }

    /**
     * Example: "00000101" sets bits 0 and 2, so the list holds names[0] then names[2], always in
     * bit order. The string needs at least 8 characters and the array at least 8 entries, or
     * charAt or names[i] throws.
     */
    private ArrayList<String> getStateList(String strBinary, int iArrayId) {
        // When setcontext has not supplied a context, the application instance provides the
        // resources.
        Context context = mContext != null ? mContext : DemoApplication.getInstance();
        String[] names = context.getResources().getStringArray(iArrayId);
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            if (strBinary.charAt(7 - i) == '1') list.add(names[i]);
        }
        return list;
    }
}
