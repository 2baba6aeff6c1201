/*
 * Shows a pull-to-refresh list of tasks fetched from the service, with popup lists that filter by
 * sort order, source and language. onCreateView binds the header controls, fills tasklist with
 * page 1, builds a SimpleAdapter over that same list, and then inflates the three filter popups.
 * Every fetch goes through getTaskListView, which only appends to tasklist, so callers empty the
 * list first when they want a fresh result and call notifyDataSetChanged afterwards. The page
 * counter and the order, source and lang query fragments are fields shared by the filter handlers,
 * the refresh path and the "load more" path, so each new request keeps the filters chosen so far.
 */
package com.beltalin.easytask.activities;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.beltalin.easytask.R;
import com.beltalin.easytask.db.OtherDB;
import com.beltalin.easytask.utils.ConfigInc;
import com.beltalin.easytask.utils.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * viewpage一界面的任务列表
 */
public class TaskListViewFragment extends Fragment {
    View view;
    /**
     * Left and top offsets last used to place a filter popup.
     */
    int x, y;
    /**
     * Paging state sent with every request; page counts from 1, and the filter handlers and
     * pull-to-refresh set it back to 1.
     */
    int perpage = 20, page = 1;
    /**
     * Built over tasklist itself, so the list is changed in place and the adapter notified; the
     * list object is never replaced.
     */
    SimpleAdapter adapter;
    JSONObject jsonObject;
    /**
     * Each filter is a ready-made query fragment such as "&source=zbj", or empty for no filter,
     * and is appended to the URL as is; urlString keeps the last URL built, which the handlers
     * log.
     */
    String lang = "", order = "", source = "", urlString;
    ListView taskListView, listPaiXu, listYuYan, listLaiYuan;
    private PopupWindow popupWindow;
    /**
     * Rows for the task list, one map per task keyed as in getTaskListView; shared by the adapter
     * and every fetch.
     */
    ArrayList<HashMap<String, Object>> tasklist = new ArrayList<HashMap<String, Object>>();
    JSONArray jsonArray;
    Intent intent;
    RTPullListView pullListView;
    /**
     * Message codes for myHandler: 3 appends the next page, 5 reloads the list.
     */
    private static final int LOAD_MORE_SUCCESS = 3;
    private static final int LOAD_NEW_INFO = 5;
    private ProgressBar moreProgressBar;
    /**
     * layout1 to layout3 hold the sort, source and language popups; they are set in setTilteList
     * and shown by listener.
     */
    LinearLayout layout1, layout2, layout3, TasklayoutBack;
    View Lastview;
    TextView textPaiXu, textLaiYuan, textYuYan;
    ImageButton showLeft, showRight;

    /**
     * The order matters: init binds the header first, the first fetch runs before setTaskListView
     * so the adapter starts with page 1 rows, and setTilteList must run before any filter label is
     * tapped, since listener hands layout1 to layout3 to the popup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 放宽线程策略，使这个Fragment可以在主线程中直接连接网络获取数据
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads().detectDiskWrites().detectNetwork() // 这里可以替换为detectAll()
                // 就包括了磁盘读写和网络I/O
                .penaltyLog() // 打印logcat，当然也可以定位到dropbox，通过文件保存相应的log
                .build());

        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects() // 探测未关闭的SQLite对象
                .penaltyLog() // 打印logcat
                .penaltyDeath() // 也可以这样打印log并关闭程序
                .build());
        view = inflater.inflate(R.layout.task_all, container, false);
        init();
        // Empty order, source and lang give an unfiltered first page of 20 tasks.
        getTaskListView(page, perpage, "", "", "");
        setTaskListView();// 类比一般Activity的方法，一般进Activity一开始即setContentView(R.layout.activity_main);
        setTilteList();
        return view;
    }

    /**
     * 获取viewpage一界面的任务列表并加入tasklist
     */
    public void getTaskListView(int page, int perpage, String order,
                                String source, String lang) {
        // 获取任务列表

        HttpUtils httpUtils = HttpUtils.getInstance();
        // For example page 2, perpage 20, order "&order=3", no source and lang "&lang=en" give the
        // service address followed by "tasklist&page=2&perpage=20&order=3&lang=en".
        urlString = ConfigInc.getServiceAdress(getActivity()) + "tasklist" + "&page=" + page + "&perpage=" + perpage + order + source + lang;
        try {
            String result = httpUtils.httpGet(urlString);
            jsonObject = new JSONObject(result);
            // The response must hold a "list" array; a missing key, a parse failure or a network
            // error lands in the catch, leaving tasklist with whatever rows were added before the
            // failure.
            jsonArray = jsonObject.getJSONArray("list");
            for (int i = 0; i < jsonArray.length(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                JSONObject tempJsonObject = jsonArray.optJSONObject(i);
                // Titles and descriptions may carry HTML, so they are stored as styled text for
                // the TextViews.
                map.put("tasktitle",
                        Html.fromHtml(tempJsonObject.getString("tasktitle")));
                map.put("realcash", "￥" + tempJsonObject.getString("realcash"));
                // Only the codes "tb", "zbj", "ep" and "fr" set the "source" label and the "icon";
                // any other code leaves both keys out, so that row shows no source or icon.
                if (tempJsonObject.getString("source")
                        .equals("tb")) {
                    map.put("source", "来自:淘宝威客");
                    map.put("icon", R.drawable.tb);
                }
                if (tempJsonObject.getString("source")
                        .equals("zbj")) {
                    map.put("source", "来自:猪八戒");
                    map.put("icon", R.drawable.zbj);
                }
                if (tempJsonObject.getString("source")
                        .equals("ep")) {
                    map.put("source", "来自:一品威客");
                    map.put("icon", R.drawable.epwk);
                }
                if (tempJsonObject.getString("source")
                        .equals("fr")) {
                    map.put("source", "来自:freelancer");
                    map.put("icon", R.drawable.fr);
                }
                // endtime arrives as a numeric string; Long.valueOf throws on anything else, which
                // ends the loop through the catch below.
                map.put("endtime",
                        OtherDB.formatDateD(Long.valueOf(tempJsonObject
                                .getString("endtime"))));
                map.put("taskdesc",
                        Html.fromHtml(tempJsonObject.getString("taskdesc")));
                // taskid is kept as a string so the item click can pass it on to the details
                // screen.
                map.put("taskid", tempJsonObject.getString("taskid"));
                tasklist.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置任务列表(整个项目的首页)
     */
    public void setTaskListView() {
        // 任务列表
        pullListView = (RTPullListView) view.findViewById(R.id.pullListView);
        // The from keys and to ids pair up by position: "realcash" goes to the pay field,
        // "tasktitle" to the title, and so on down to "icon" on the image view.
        adapter = new SimpleAdapter(getActivity(), tasklist,
                R.layout.task_all_item, new String[]{"realcash", "tasktitle",
                "taskdesc", "source", "endtime", "icon"}, new int[]{
                R.id.task_listitems_taskpay, R.id.task_listtitems_tasktitle,
                R.id.task_listitems_taskcontext,
                R.id.task_listitems_tasksource, R.id.task_listitems_taskend,
                R.id.task_imgview_icon});
        pullListView.setAdapter(adapter);
        // The footer is inflated without a parent and added below the rows; tapping it loads the
        // next page.
        Lastview = LayoutInflater.from(getActivity()).inflate(
                R.layout.list_footview, null);
        RelativeLayout footerView = (RelativeLayout) Lastview
                .findViewById(R.id.list_footview);
        moreProgressBar = (ProgressBar) Lastview
                .findViewById(R.id.footer_progress);
        pullListView.addFooterView(footerView);

        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Rows are the maps built in getTaskListView, so the cast and the "taskid" key
                // hold for any task row.
                HashMap<String, Object> item = (HashMap<String, Object>) parent
                        .getItemAtPosition(position);
                intent = new Intent(getActivity(), TaskDetailsActivity.class);
                intent.putExtra("taskid", item.get("taskid").toString());
                Log.e("taskid", item.get("taskid").toString());
                startActivity(intent);

            }
        });
        pullListView
                .setonRefreshListener(new RTPullListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The wait runs on a worker thread, and the adapter and list are touched
                        // only from myHandler on the main thread, which reloads page 1 with the
                        // filters in force. The next "load more" then asks for page 2.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(2000);
                                    page = 1;
                                    perpage = 20;
                                    myHandler.sendEmptyMessage(LOAD_NEW_INFO);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();// 开启线程
                    }
                });
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress bar shows while the worker waits; the LOAD_MORE_SUCCESS handling
                // hides it again.
                moreProgressBar.setVisibility(View.VISIBLE);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(2000);
                            // Only the wait runs on this worker thread. myHandler fetches the next
                            // page into tasklist and notifies the adapter on the main thread.
                            myHandler.sendEmptyMessage(LOAD_MORE_SUCCESS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();// 开启线程
            }
        });
    }

    /**
     * 初始化所有控件
     */
    public void init() {
        TasklayoutBack = (LinearLayout) view
                .findViewById(R.id.task_layout_title);
        TasklayoutBack.setVisibility(View.GONE);
        textPaiXu = (TextView) view.findViewById(R.id.text_paixu);
        textLaiYuan = (TextView) view.findViewById(R.id.text_laiyuan);
        textYuYan = (TextView) view.findViewById(R.id.text_yuyan);
        showLeft = (ImageButton) view.findViewById(R.id.showLeft);
        showRight = (ImageButton) view.findViewById(R.id.showRight);
        // One shared listener handles all five controls, telling them apart by view id.
        textPaiXu.setOnClickListener(listener);
        textLaiYuan.setOnClickListener(listener);
        textYuYan.setOnClickListener(listener);
        showLeft.setOnClickListener(listener);
        showRight.setOnClickListener(listener);
    }

    /**
     * The left and right buttons open IndexActivity's side panels, which requires the host
     * activity to be an IndexActivity; the three filter labels open their popups side by side.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.showLeft:
                    ((IndexActivity) getActivity()).showLeft();
                    break;
                case R.id.showRight:
                    ((IndexActivity) getActivity()).showRight();
                    break;
                case R.id.text_paixu:
                    // The x offsets step by textPaiXu's width plus 1 per column: with a width of
                    // 240 the sort, source and language popups open at 1, 241 and 482.
                    showPopupWindow(layout1, 1);
                    break;
                case R.id.text_laiyuan:
                    showPopupWindow(layout2, textPaiXu.getWidth() + 1);
                    break;
                case R.id.text_yuyan:
                    showPopupWindow(layout3, textPaiXu.getWidth() * 2 + 2);
                    break;
            }
        }
    };

    /**
     * @param layout  showPopupWindow传递listView的layout
     * @param offsetX 弹出窗口的横向位置
     */
    public void showPopupWindow(LinearLayout layout, int offsetX) {
        // A new popup is made on each call; the item handlers dismiss it and set the field to null
        // afterwards.
        popupWindow = new PopupWindow(view);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setWidth(textPaiXu.getWidth());// 设置宽与高
        // Height leaves out twice the label height and 3 pixels more: a measured height of 1000
        // with 60-pixel labels gives 877.
        popupWindow.setHeight(view.getMeasuredHeight() - textPaiXu.getHeight()
                * 2 - 3);
        popupWindow.setOutsideTouchable(true);// 设置点击以外可以消失
        popupWindow.setFocusable(true);// 获取焦点，以至于back键可以起作用
        popupWindow.setContentView(layout);

        x = offsetX;
        // The popup's top sits at half the fragment's measured height, e.g. 500 for a height of
        // 1000, counted from the top left because of Gravity.LEFT | Gravity.TOP.
        y = view.getMeasuredHeight() / 2;
        popupWindow.showAtLocation((View) view.findViewById(R.id.task_layout),
                Gravity.LEFT | Gravity.TOP, x, y);
    }

    /**
     * 设置任务列表的筛选listView
     */
    public void setTilteList() {
        // 智能排序
        layout1 = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.task_title_listview, null);
        // All three popups reuse task_title_listview and its listView1, each with its own adapter
        // over rows from OtherDB whose "name" is shown and whose "id" picks the filter.
        listPaiXu = (ListView) layout1.findViewById(R.id.listView1);
        listPaiXu.setAdapter(new SimpleAdapter(getActivity(), OtherDB
                .setPaiXu(), R.layout.task_title_listview_items,
                new String[]{"name"}, new int[]{R.id.textView1}));
        listPaiXu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                HashMap<String, Object> item = (HashMap<String, Object>) parent
                        .getItemAtPosition(position);
                tasklist.removeAll(tasklist);// 清空listview数据，填充新数据
                page = 1;
                perpage = 20;// 重置page
                // Each choice is sent with the source and lang in force, as "load more" sends
                // them. Item ids "0" to "3" map to order 4, 3, 1 and 2.
                if (item.get("id").equals("0")) {
                    order = "&order=4";
                    getTaskListView(page, perpage, order, source, lang);
                }
                if (item.get("id").equals("1")) {
                    order = "&order=3";
                    getTaskListView(page, perpage, order, source, lang);
                }
                if (item.get("id").equals("2")) {
                    order = "&order=1";
                    getTaskListView(page, perpage, order, source, lang);
                }
                if (item.get("id").equals("3")) {
                    order = "&order=2";
                    getTaskListView(page, perpage, order, source, lang);
                }
                // If the id matches none of the cases, nothing is fetched, so after the clear the
                // notify shows an empty list.
                adapter.notifyDataSetChanged();
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
        // 任务来源
        layout2 = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.task_title_listview, null);
        listLaiYuan = (ListView) layout2.findViewById(R.id.listView1);
        listLaiYuan.setAdapter(new SimpleAdapter(getActivity(), OtherDB
                .setLaiYuan(), R.layout.task_title_listview_items,
                new String[]{"name"}, new int[]{R.id.textView1}));
        listLaiYuan
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        HashMap<String, Object> item = (HashMap<String, Object>) parent
                                .getItemAtPosition(position);
                        tasklist.removeAll(tasklist);// 清空listview数据，填充新数据
                        page = 1;
                        perpage = 20;// 重置page

                        // "0" drops the source filter. The order and lang in force stay.
                        if (item.get("id").equals("0")) {
                            source = "";
                            getTaskListView(page, perpage, order, source, lang);
                        }
                        // Ids "1" to "4" select zbj, ep, tb and fr in that order.
                        if (item.get("id").equals("1")) {
                            source = "&source=zbj";
                            getTaskListView(page, perpage, order, source, lang);
                        }
                        if (item.get("id").equals("2")) {
                            source = "&source=ep";
                            getTaskListView(page, perpage, order, source, lang);
                        }
                        if (item.get("id").equals("3")) {
                            source = "&source=tb";
                            getTaskListView(page, perpage, order, source, lang);
                        }
                        if (item.get("id").equals("4")) {
                            source = "&source=fr";
                            getTaskListView(page, perpage, order, source, lang);
                        }
                        Log.e("*****************", urlString);
                        adapter.notifyDataSetChanged();
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                });
        // 任务语言
        layout3 = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.task_title_listview, null);
        listYuYan = (ListView) layout3.findViewById(R.id.listView1);
        listYuYan.setAdapter(new SimpleAdapter(getActivity(), OtherDB
                .setYuYan(), R.layout.task_title_listview_items,
                new String[]{"name"}, new int[]{R.id.textView1}));
        listYuYan
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        HashMap<String, Object> item = (HashMap<String, Object>) parent
                                .getItemAtPosition(position);
                        tasklist.removeAll(tasklist);// 清空listview数据，填充新数据
                        page = 1;
                        perpage = 20;// 重置page

                        // As with source, "0" drops the lang filter.
                        if (item.get("id").equals("0")) {
                            lang = "";
                            getTaskListView(page, perpage, order, source, lang);
                        }
                        // Ids "1" and "2" send lang=cn and lang=en.
                        if (item.get("id").equals("1")) {
                            lang = "&lang=cn";
                            getTaskListView(page, perpage, order, source, lang);
                        }
                        if (item.get("id").equals("2")) {
                            lang = "&lang=en";
                            getTaskListView(page, perpage, order, source, lang);
                        }
                        Log.e("*****************", urlString);
                        adapter.notifyDataSetChanged();
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                });
    }

    /**
     * 上拉（加载最新和加载更多的消息处理）
     */
    private Handler myHandler = new Handler() {
        // The no-argument Handler is tied to the looper of the thread that built the fragment, so
        // handleMessage runs there, where the list and adapter are touched.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD_MORE_SUCCESS:
                    // page is incremented before the request, so from the first page the first
                    // click fetches page 2.
                    page++;
                    perpage = 20;
                    getTaskListView(page, perpage, order, source, lang);
                    Log.e("+++++++", urlString);
                    // After the fetch, the progress bar is hidden, the adapter is told about the
                    // appended rows, and setSelectionfoot is called on the list.
                    moreProgressBar.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                    pullListView.setSelectionfoot();
                    break;
                case LOAD_NEW_INFO:
                    // The list is cleared before fetching because getTaskListView only appends;
                    // the refresh thread has already set page back to 1.
                    tasklist.removeAll(tasklist);
                    getTaskListView(page, perpage, order, source, lang);
                    adapter.notifyDataSetChanged();
                    // onRefreshComplete ends the list's pull-to-refresh state.
                    pullListView.onRefreshComplete();
                    break;

            }
        }
    };
}
