/*
 * Lists the daily on/off schedules of one socket, adds new ones and shows a label when there are
 * none. The recipes are read once from the local store by the current family key and the socket
 * uuid, then handed to SocketAlarmAdapter. A new schedule is sent to RecipeManager first. Only on
 * success is the created recipe merged into the store and its stored row appended. The empty label
 * is set at start, hidden after an add, and shown again when the ACTION_LIST_EMPTY broadcast
 * arrives.
 */
package com.obvetec.app.mainphase.devicedetail.socketschedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.obvetec.app.R;
import com.obvetec.app.entity.ScRecipe;
import com.obvetec.app.util.DbHelper;
import com.obvetec.app.util.ScBaseActivityWithPopupAcb;
import com.obvetec.app.util.Utils;

import java.util.List;

import app.adapter.SocketAlarmAdapter;
import app.manager.RecipeManager;
import app.manager.ResultCallback;
import app.packet.Timer2;
import app.recipe.Recipe;

/**
 * The schedules of one socket (extra "uuid"): timer recipes that switch it on at the start time
 * and off at the end time, every day. Rows are toggled and deleted in SocketAlarmAdapter; a new
 * one is made from the two time pickers.
 */
public class SocketDeviceAlarmListActivity extends ScBaseActivityWithPopupAcb {

    private String socketUuid;
    private SocketAlarmAdapter adapter;
    private TextView emptyView;

    /**
     * This receiver only ever shows the label and never hides it. emptyView is assigned in
     * onCreate before the receiver is registered, so onReceive finds it set.
     */
    private final BroadcastReceiver listEmptyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            emptyView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socket_alarm_list);
        setTitleResource(R.string.socket_alarm_list_title);
        setHomeUpEnabled(true);

        // getUserKey returns the stored family uuid, so both the lookup here and the new recipes
        // belong to the current family.
        socketUuid = getIntent().getStringExtra("uuid");
        List<ScRecipe> recipes = DbHelper.getSocketScheduleRecipes(Utils.getUserKey(this), socketUuid);
        adapter = new SocketAlarmAdapter(recipes, this);
        RecyclerView list = (RecyclerView) findViewById(R.id.rvSocketAlarmList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        emptyView = (TextView) findViewById(R.id.tvSocketAlarmListEmpty);
        // A list that starts empty shows the label at once. Later changes come only from an add or
        // from the broadcast.
        emptyView.setVisibility(recipes.isEmpty() ? View.VISIBLE : View.GONE);

        final TimePicker startPicker = (TimePicker) findViewById(R.id.tpSocketAlarmStart);
        final TimePicker endPicker = (TimePicker) findViewById(R.id.tpSocketAlarmEnd);
        startPicker.setIs24HourView(true);
        endPicker.setIs24HourView(true);
        View addButton = findViewById(R.id.btAddSocketAlarm);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pickers are read when the button is clicked, not when the listener is set,
                // so the times are the ones on screen at that moment.
                addSchedule(secondsOfDay(startPicker), secondsOfDay(endPicker));
            }
        });
        // As in the adapter's rows, a read-only account changes no schedule.
        addButton.setEnabled(!Utils.isReadOnly(this));

        registerReceiver(listEmptyReceiver, new IntentFilter(Utils.ACTION_LIST_EMPTY));
    }

    /**
     * Seconds since midnight at minute precision, for example 07:30 gives 7*3600 + 30*60 = 27000.
     */
    private static int secondsOfDay(TimePicker picker) {
        return picker.getCurrentHour() * 3600 + picker.getCurrentMinute() * 60;
    }

    /**
     * A timer recipe as AddFragment builds one: trigger 0xE00A with "start,stop,weekdays" (0x7F is
     * every day), action 0x8105 on the socket, scene 7 (on in every scene).
     */
    private void addSchedule(int start, int end) {
        // Kept final so the callback uses the same family for the merge and the lookup as for the
        // request.
        final String family = Utils.getUserKey(this);
        Recipe recipe = new Recipe(0, 1, family, socketUuid, 0xE00A, 0x8105, start + "," + end + "," + 0x7F,
                "", 0, "", (byte) 7, new Timer2(1, 2, (byte) 0));
        RecipeManager.getInstance(this).createRecipe(family, recipe, new ResultCallback<Recipe>() {
            @Override
            public void onSuccess(Recipe created) {
                DbHelper.mergeRecipeToLocalDB(created, family);
                // The row is read back from the store by the recipe id the server returned. This
                // gives the adapter the same ScRecipe type it was given at load.
                adapter.add(DbHelper.findRecipe(String.valueOf(created.getRecipeId()), family));
                emptyView.setVisibility(View.GONE);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Toast.makeText(SocketDeviceAlarmListActivity.this, R.string.socket_alarm_add_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate. Without it the receiver would stay registered
        // after the activity is destroyed.
        unregisterReceiver(listEmptyReceiver);
    }
}
