// Stand-in for lib_zxing's CaptureFragment (com.uuzuche.lib_zxing, not served; the camera is a
// device, not rebuilt): shows the scanner layout it was given and holds the callback that a
// decoded code is handed to. No camera frames come, so nothing is decoded here.
package com.uuzuche.lib_zxing.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class CaptureFragment extends Fragment {
    private CodeUtils.AnalyzeCallback analyzeCallback;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = getArguments() == null ? 0 : getArguments().getInt(CodeUtils.LAYOUT_ID);
        return layout == 0 ? new View(getContext()) : inflater.inflate(layout, container, false);
    }
}
