/*
 * Reads the stored role list once while the base constructor builds the view, and shows each name
 * in a grid through MapListAdapter. A tap passes the row position to
 * AppPreferenceStore.bumpOrderContractCount, closes the sheet, then hands the name to callBack;
 * Cancel only closes.
 */
package com.welvolio.view;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;

import com.welvolio.R;
import com.welvolio.adapter.MapListAdapter;
import com.welvolio.util.AppPreferenceStore;

import java.util.List;
import java.util.Map;

/**
 * Bottom sheet of contact roles (most used first); picking one bumps its count and hands its
 * name back.
 */
public class PlannerOrderContractAddDialog extends BottomPushPopupWindow<Void> {
    private CallBack callBack;

    public PlannerOrderContractAddDialog(Activity activity, CallBack callBack) {
        super(activity, null);
        // Set after the view is built; the handlers read it only on a tap.
        this.callBack = callBack;
    }

    @Override
    protected View generateCustomView(Void data) {
        View view = View.inflate(context, R.layout.order_contract_popwindow, null);
        view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        final List<Map<String, String>> contracts = AppPreferenceStore.getOrderContract();
        ((GridView) view.findViewById(R.id.gridView)).setAdapter(new MapListAdapter(context, contracts, new MapListAdapter.ItemBinder() {
            @Override
            public void handle(MapListAdapter.ViewHolder holder, final Map<String, String> item, final int position) {
                // Each row shows the entry's "name" in the first label of item_contract_row, which
                // is also the tap target.
                holder.tvLabels.get(0).setText(item.get("name"));
                holder.tvLabels.get(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is the row's index in contracts as read when the sheet was
                        // built.
                        AppPreferenceStore.bumpOrderContractCount(position);
                        dismiss();
                        callBack.selectContract(item.get("name"));
                    }
                });
            }
        }, R.layout.item_contract_row));
        return view;
    }

    public interface CallBack {
        void selectContract(String content);
    }
}
