/*
 * Supplies a Fragment base class whose onCreate only passes the saved state to the framework's
 * Fragment.onCreate.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
