/*
 * Receives the preset steps as the popup data, so they are bound while the base constructor builds
 * the view. Each grid cell shows a step's "title"; tapping one with a non-empty title closes the
 * popup and passes its title and comment to callBack. The delete button closes and passes two
 * empty strings, and close only closes.
 */
package com.welvolio.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择仪式流程: the preset steps ("title", "comment") in a grid; a tap hands the step to the
 * CallBack, "自定义" hands an empty one.
 */
public class PlannerOrderRiteProcessTitleDialog extends BottomPushPopupWindow<List<Map<String, String>>> {

    public interface CallBack {
        void select(String title, String comment);
    }

    private CallBack callBack;

    public PlannerOrderRiteProcessTitleDialog(Context context, CallBack callBack, List<Map<String, String>> titles) {
        super(context, titles);
        // Assigned after the view is built; the click handlers read it only when tapped.
        this.callBack = callBack;
    }

    @Override
    protected View generateCustomView(List<Map<String, String>> titles) {
        View view = View.inflate(context, R.layout.dialog_plannerorder_riteprocess_title, null);
        GridView gridView = (GridView) view.findViewById(R.id.grid_view);
        // A null list becomes an empty one, so the adapter gets no cells instead of null.
        gridView.setAdapter(new MapListAdapter(context, titles == null ? new ArrayList<Map<String, String>>() : titles,
                new MapListAdapter.ItemBinder() {
                    @Override
                    public void handle(MapListAdapter.ViewHolder vh, final Map<String, String> item, int position) {
                        vh.textViews.get(0).setText(item.get("title"));
                        vh.textViews.get(0).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A cell whose title is null or empty ignores the tap and the
                                // popup stays open.
                                if (!TextUtils.isEmpty(item.get("title"))) {
                                    dismiss();
                                    callBack.select(item.get("title"), item.get("comment"));
                                }
                            }
                        });
                    }
                }, R.layout.dialog_plannerorder_riteprocess_title_item));
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Empty title and comment hand over an empty step, the 自定义 case.
                callBack.select("", "");
            }
        });
        return view;
    }
}
