/*
 * Exposes the bound-device table as LiveData, fetched once when the view model is built. Observers
 * get the list again whenever Room sees BleListItem change, including status updates from
 * MyApplication.
 */
package com.ixlevex.sinks.viewModel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.ixlevex.sinks.entity.BleListItem;
import com.ixlevex.sinks.room.AppDatabase;

import java.util.List;

public class DeviceViewModel extends AndroidViewModel {

    private final LiveData<List<BleListItem>> liveDataDeviceList;

    public DeviceViewModel(@NonNull Application application) {
        super(application);
        liveDataDeviceList = AppDatabase.getInstance(application).bleDao().selectAllBind();
    }

    public LiveData<List<BleListItem>> getLiveDataDeviceList() {
        return liveDataDeviceList;
    }
}
