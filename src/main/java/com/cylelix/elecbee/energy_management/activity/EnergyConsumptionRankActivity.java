/*
 * Shows a paged ranking of energy consumption per unit for one energy type over a time range, with
 * a strip of energy-type tabs above the list. onCreate reads the range and starting type from the
 * intent, then starts two independent requests: getTyps fetches the meter's energy types and, on
 * success, builds the tab grid from login info stored in preferences, while getRankValues fetches
 * the first ranking page. The fields page, sequence, ene_type and ecs are shared state: pull down,
 * pull up, the sort toggle and a tab click each adjust them and then call getRankValues, whose
 * success handler appends parsed rows to ecs and refreshes the list.
 */
package com.cylelix.elecbee.energy_management.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.cylelix.elecbee.R;
import com.cylelix.elecbee.adapter.EnergyRankTypeAdapter;
import com.cylelix.elecbee.bean.EnergyConsumption;
import com.cylelix.elecbee.bean.EnergyTypeInfo;
import com.cylelix.elecbee.net.APIAuthorUtil;
import com.cylelix.elecbee.net.IRequest;
import com.cylelix.elecbee.net.RequestListener;
import com.cylelix.elecbee.ui.activity.BaseActivity;
import com.cylelix.elecbee.util.Constants;
import com.cylelix.elecbee.util.PreferenceUtils;
import com.cylelix.elecbee.util.ResizeViewUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnergyConsumptionRankActivity extends BaseActivity implements View.OnClickListener {
    ImageView back, rank;
    TextView title, c_name, c_cost;
    RelativeLayout top, c_count;
    GridView grid;
    SwipeMenuListView swipe;
    PullToRefreshScrollView refresh;
    ECCCostAdapter adapter;

    HorizontalScrollView h1;
    RelativeLayout type_rl;
    LinearLayout title_ly;
    /**
     * allTypeInfos holds every energy type found in the stored login info; eTypeInfos is the
     * subset matching the fetched types, in the order of types, and is what the grid displays.
     */
    List<EnergyTypeInfo> allTypeInfos = new ArrayList<EnergyTypeInfo>();
    /**
     * Rows from all loaded pages accumulate here; the list is cleared only when paging restarts at
     * page 1, so a pull-up appends the next page after the existing rows.
     */
    List<EnergyConsumption> ecs = new ArrayList<EnergyConsumption>();
    List<String> types = new ArrayList<String>();
    List<EnergyTypeInfo> eTypeInfos = new ArrayList<EnergyTypeInfo>();

    EnergyRankTypeAdapter enTypeAdapter;
    String start = "", end = "";
    /**
     * Sent as pageSize on every request and also used to decide whether another page can exist.
     */
    static final int PAGE_SIZE = 20;
    String ene_type = "";
    int page = 1;
    /**
     * Sort flag sent to the server, toggled between 0 and 1 by tapping the count header.
     */
    int sequence = 0;
    boolean isPullUp = false;
    /**
     * Index into eTypeInfos of the highlighted tab; the grid click handler reads it to remove the
     * old highlight before moving it.
     */
    int enTypePosition = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.energy_rank);
        // getStringExtra returns null for a missing extra, and that null is then put into the
        // request params as is.
        start = getIntent().getStringExtra("startTime");
        end = getIntent().getStringExtra("endTime");
        ene_type = getIntent().getStringExtra("eneType");
        // Views and the list adapter must exist before either request starts, because both success
        // handlers touch adapter, swipe, refresh and grid.
        initViews();
        getTyps();
        // The ranking request does not wait for the type request; the two responses may arrive in
        // either order.
        getRankValues();
    }

    private void initViews() {
        top = (RelativeLayout) findViewById(R.id.top);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.r_title);
        type_rl = (RelativeLayout) findViewById(R.id.type_rl);
        h1 = (HorizontalScrollView) findViewById(R.id.h1);
        grid = (GridView) findViewById(R.id.grid);
        title_ly = (LinearLayout) findViewById(R.id.title_ly);
        rank = (ImageView) findViewById(R.id.rank);
        swipe = (SwipeMenuListView) findViewById(R.id.swip_list);
        refresh = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        c_name = (TextView) findViewById(R.id.name);
        c_count = (RelativeLayout) findViewById(R.id.c_count);
        c_cost = (TextView) findViewById(R.id.c_cost);
        initSwipe();
        resizeViews();
        back.setOnClickListener(this);
        c_count.setOnClickListener(this);
        refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                page = 1;
                // Clearing and notifying before the request empties the list at once, so old rows
                // are not shown while the fresh first page loads.
                ecs.clear();
                adapter.notifyDataSetChanged();
                isPullUp = false;
                getRankValues();
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ScrollView> refreshView) {
                // Only a full last page suggests more data: with page 2 and 40 rows loaded, page
                // becomes 3 and a request is sent; with 35 rows the last page was short, so the
                // spinner is just stopped.
                if (ecs.size() >= page * PAGE_SIZE) {
                    page++;
                    isPullUp = true;
                    getRankValues();
                } else {
                    refresh.onRefreshComplete();
                }
            }
        });
        refresh.setMode(PullToRefreshBase.Mode.BOTH);
        refresh.getLoadingLayoutProxy().setPullLabel(getResources().getString(R.string.pull_to_refresh));
        refresh.getLoadingLayoutProxy().setReleaseLabel(getResources().getString(R.string.release_to_refresh));

    }

    private void initSwipe() {
        adapter = new ECCCostAdapter();
        swipe.setAdapter(adapter);
        // 设置ListView的分割线
        swipe.setDivider(new ColorDrawable(Color.parseColor("#f2f2f2")));
        swipe.setDividerHeight(1);
    }

    private void resizeViews() {
        // Sizes are fractions of the screen width and height fields; on a 720-pixel-wide screen
        // buttons are 67 px (0.09375 × 720 = 67.5, truncated) and padding is 16 px (0.0234375 ×
        // 720 = 16.875).
        int btn_width = (int) (width * 0.09375);
        int btn_height = (int) (width * 0.09375);
        int padding = (int) (0.0234375 * width);
        int pad = (int) (0.015625 * width);
        top.getLayoutParams().height = (int) (0.07922535211267606 * height);
        back.getLayoutParams().width = btn_width;
        back.getLayoutParams().height = btn_height;
        title_ly.getLayoutParams().height = (int) (0.07042253521126761 * height);
        rank.getLayoutParams().width = (int) (0.025 * width);
        rank.getLayoutParams().height = (int) (0.015625 * width);
        // Each tab column is also a quarter of the screen wide (see getEnergyTypeInfo), so tab
        // cells come out roughly square.
        grid.getLayoutParams().height = (int) (0.25 * width);
        // The three header columns use 0.3125 of the width, the same value getView applies to each
        // row's columns, so headers line up with the data.
        int h = (int) (0.3125 * width);
        c_name.getLayoutParams().width = h;
        c_count.getLayoutParams().width = h;
        c_cost.getLayoutParams().width = h;
        type_rl.setPadding(padding, 0, padding, 0);
        title.setPadding(0, 0, padding, 0);
        title_ly.setPadding(pad, 0, pad, 0);
        top.setPadding(padding, 0, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.c_count:
                // Flips the sort order and swaps the arrow icon, then reloads from page 1 because
                // the existing rows were fetched in the other order.
                if (sequence == 0) {
                    sequence = 1;
                    rank.setBackgroundResource(R.drawable.rank_up);
                } else {
                    sequence = 0;
                    rank.setBackgroundResource(R.drawable.rank_ico);
                }
                page = 1;
                ecs.clear();
                adapter.notifyDataSetChanged();
                getRankValues();
                break;
        }
    }

    private void getRankValues() {
        // Starts from the shared authorization params and adds the current range, type, sort and
        // page state, so every caller only has to set fields before calling.
        Map<String, Object> params = APIAuthorUtil.getParams(this);
        params.put("startTime", start);
        params.put("endTime", end);
        params.put("eneType", ene_type);
        params.put("sequence", sequence);
        params.put("page", page);
        params.put("pageSize", PAGE_SIZE);
        IRequest.get(Constants.TAG, "http://203.0.113.10:8080/dmf/eneManageAction/queryEnergyUnitRanking.do", params, new RequestListener() {
            @Override
            public void requestSuccess(Object tag, String json) {
                System.out.println(json);
                try {
                    JSONObject object = new JSONObject(json);
                    // Rows are parsed only when status is true; otherwise nothing is added, but
                    // the adapter is still notified and the spinner stopped below.
                    if (object.getBoolean("status")) {
                        JSONArray array = object.getJSONObject("info").getJSONArray("list");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            EnergyConsumption ec = new EnergyConsumption();
                            ec.setEccName(obj.getString("eccName"));
                            String value = obj.getString("energyConsumption");
                            // An empty consumption value is shown as 0 rather than a blank column.
                            if (TextUtils.isEmpty(value)) {
                                value = "0";
                            }

                            ec.setEnergyConsumption(value);
                            ec.setCost(obj.getString("cost"));
                            ecs.add(ec);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both success and parse failure so the list and the refresh spinner
                // always reflect the current ecs.
                adapter.notifyDataSetChanged();
                // Called after notifying the adapter so it works with the updated row set of the
                // list that sits inside the pull-to-refresh scroll view.
                ResizeViewUtil.getTotalHeightofListView(swipe);
                refresh.onRefreshComplete();
            }

            @Override
            public void requestError(Object tag, VolleyError e) {
                // On failure only the spinner is stopped; ecs and the page counter are left as
                // they are.
                refresh.onRefreshComplete();
            }
        });
    }

    /**
     * Reads ecs directly, so every change to ecs must be followed by notifyDataSetChanged.
     */
    class ECCCostAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return ecs.size();
        }

        @Override
        public String getItem(int position) {
            return ecs.get(position).toString();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row view is inflated only when no recycled view is passed in; the ViewHolder
            // constructor stores itself as the view's tag, so the getTag call below finds a holder
            // for new and recycled views alike.
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(),
                        R.layout.ecs_item, null);
                holder = new ViewHolder(convertView);
            }

            EnergyConsumption ec = ecs.get(position);
            holder = (ViewHolder) convertView.getTag();
            // Row sizing is reapplied on every bind using the same width fractions as the headers,
            // with row height 0.066 of the screen height.
            int padding = (int) (0.015625 * width);
            int h = (int) (0.3125 * width);
            holder.parent.getLayoutParams().height = (int) (0.06602112676056338 * height);
            holder.ecc_count.getLayoutParams().width = h;
            holder.ecc_money.getLayoutParams().width = h;
            holder.ecc_name.getLayoutParams().width = h;
            holder.parent.setPadding(padding, 0, padding, 0);
            holder.ecc_count.setText(ec.getEnergyConsumption());
            holder.ecc_money.setText(ec.getCost());
            holder.ecc_name.setText(ec.getEccName());
            return convertView;
        }

        class ViewHolder {
            LinearLayout parent;
            TextView ecc_name;
            TextView ecc_count;
            TextView ecc_money;

            /**
             * Looks up the child views once per inflated row so later binds avoid repeated
             * findViewById calls.
             */
            public ViewHolder(View view) {
                parent = (LinearLayout) view.findViewById(R.id.f_ly);
                ecc_name = (TextView) view.findViewById(R.id.ecc_name);
                ecc_count = (TextView) view.findViewById(R.id.ecc_count);
                ecc_money = (TextView) view.findViewById(R.id.ecc_money);
                view.setTag(this);
            }
        }
    }

    private void getEnergyTypeInfo() {
        // If the stored login info lacks an eneType array, or fails to parse, allTypeInfos stays
        // empty and no tabs appear.
        String json = PreferenceUtils.getString(this, "login_info");
        try {
            JSONObject object = new JSONObject(json);
            if (object.has("eneType")) {
                JSONArray array = object.getJSONArray("eneType");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String type = obj.getString("eneType");
                    EnergyTypeInfo info = new EnergyTypeInfo();
                    info.setEnType(type);
                    info.setPicName(obj.getString("imageName"));
                    info.setTypeName(obj.getString("eneTypeName"));
                    info.setUnit(obj.getString("unitName"));
                    allTypeInfos.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Keeps the order of types; a type listed twice, or matching two stored entries, yields
        // duplicate tabs, and types with no stored entry are dropped.
        for (int i = 0; i < types.size(); i++) {
            for (EnergyTypeInfo info : allTypeInfos) {
                if (types.get(i).equals(info.getEnType())) {
                    eTypeInfos.add(info);
                }
            }
        }
        // Finds the tab for the starting type; if several match, the last wins, and if none match
        // the index stays 0.
        for (int i = 0; i < eTypeInfos.size(); i++) {
            String type = eTypeInfos.get(i).getEnType();
            if (type.equals(ene_type)) {
                enTypePosition = i;
            }
        }
        enTypeAdapter = new EnergyRankTypeAdapter(this, eTypeInfos, ene_type, title);

        grid.setAdapter(enTypeAdapter);
        // One column per type with a total width of count × quarter width, so six types make a
        // grid 1.5 screen widths wide.
        grid.setNumColumns(eTypeInfos.size());
        grid.setHorizontalSpacing(1);
        grid.getLayoutParams().width = (int) (eTypeInfos.size() * (0.25 * width));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The previous tab is found by its child position in the grid, then reset to white
                // text and a transparent underline.
                TextView tx = ((TextView) (grid.getChildAt(enTypePosition)).findViewById(R.id.type_name));
                tx.setTextColor(Color.WHITE);
                View line = (View) (grid.getChildAt(enTypePosition)).findViewById(R.id.line);
                line.setBackgroundColor(Color.TRANSPARENT);
                ene_type = eTypeInfos.get(position).getEnType();
                enTypePosition = position;

                TextView current_tx = ((TextView) view.findViewById(R.id.type_name));
                current_tx.setTextColor(getResources().getColor(R.color.title));
                View c_line = (View) view.findViewById(R.id.line);
                c_line.setBackgroundColor(getResources().getColor(R.color.check_line_bg));

                // The header shows the chosen type's unit in parentheses after the label.
                title.setText("能耗(" + eTypeInfos.get(position).getUnit() + ")");
                // Switching type restarts paging at page 1 with an emptied list; the current sort
                // order is kept.
                page = 1;
                ecs.clear();
                adapter.notifyDataSetChanged();
                getRankValues();
            }
        });
        enTypeAdapter.notifyDataSetChanged();

    }

    private void getTyps() {
        // Sends only the shared authorization params.
        Map<String, Object> params = APIAuthorUtil.getParams(this);
        IRequest.get(Constants.TAG, "http://203.0.113.10:8080/dmf/appEntCenterAction/queryMeterInfo.do", params, new RequestListener() {
            @Override
            public void requestSuccess(Object tag, String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    // Each element's eneType is appended to types, which getEnergyTypeInfo then
                    // uses to filter the stored type list.
                    if (object.has("info")) {
                        JSONArray array = object.getJSONArray("info");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            types.add(obj.getString("eneType"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even when info was absent or parsing failed, so the grid is still
                // configured, with no tabs if types is empty.
                getEnergyTypeInfo();
            }

            @Override
            public void requestError(Object tag, VolleyError e) {
            }
        });
    }

}
