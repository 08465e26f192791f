/*
 * Lists the stored tasks and rebuilds the list on every resume, so a task whose app was installed
 * while the page was away shows as claimable on return. A tap on an unfinished task either opens
 * its url, when its package is absent, or, when the package is installed, marks the task done,
 * saves the whole array and credits the reward through GameDataService before redrawing. The tasks
 * field holds the array last read by showTasks, and it is the array that onTaskClick saves.
 */
package com.valrera.android.xsbusi.view.task;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.service.GameDataService;

/**
 * The task page. The game stores the tasks with UnityNative.setTaskList as a JSON array of
 * {id, name, packageName, url, reward}; a paid task is written back with "done": true.
 */
public class DownloadActivity extends Activity {
    private JSONArray tasks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("任务");
        setContentView(R.layout.activity_download);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showTasks();
    }

    private void showTasks() {
        String stored = UnityNative.getTaskList();
        // Empty or absent storage gives an empty list, which shows the empty label.
        tasks = TextUtils.isEmpty(stored) ? new JSONArray() : JSON.parseArray(stored);
        findViewById(R.id.tv_empty).setVisibility(tasks.isEmpty() ? View.VISIBLE : View.GONE);
        LinearLayout rows = findViewById(R.id.ll_list);
        // Old rows are removed first because showTasks runs on every resume and after every claim.
        rows.removeAllViews();
        for (int i = 0; i < tasks.size(); i++) {
            final JSONObject task = tasks.getJSONObject(i);
            View row = getLayoutInflater().inflate(R.layout.item_row, rows, false);
            ((TextView) row.findViewById(R.id.tv_name)).setText(task.getString("name") + " +" + task.getIntValue("reward"));
            ((TextView) row.findViewById(R.id.tv_value)).setText(task.getBooleanValue("done") ? "已完成" : isInstalled(task) ? "领取" : "下载");
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTaskClick(task);
                }
            });
            rows.addView(row);
        }
    }

    private void onTaskClick(JSONObject task) {
        if (task.getBooleanValue("done")) {
            return;
        }
        if (!isInstalled(task)) {
            // Opens the url with ACTION_VIEW; the task stays undone until a later tap finds the
            // package installed.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(task.getString("url"))));
            return;
        }
        task.put("done", true);
        // The list is saved before the reward is credited, so the done flag is stored by the time
        // onTaskReward runs.
        UnityNative.setTaskList(tasks.toJSONString());
        ServiceManager.getService(GameDataService.class).onTaskReward(task.getIntValue("reward"));
        showTasks();
    }

    private boolean isInstalled(JSONObject task) {
        try {
            // getPackageInfo throws when the package is not installed; any exception, including
            // one from a missing packageName, counts as not installed.
            getPackageManager().getPackageInfo(task.getString("packageName"), 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
