/*
 * Runs the main control screen for two paired Bluetooth devices, one placed left and one right. It
 * shows each device's connection state and battery level, and turns the temperature slider,
 * countdown slider, on/off switch and popup presets into eight-byte frames sent through
 * MyApplication.write. Frames for the left side go out first and the right side follows after a
 * short Handler delay; each timer frame is followed by a resend of the temperature stored in
 * MyApplication.temp. Device reports arrive as EventBus MessageEvents on the main thread and are
 * written back into the same widgets. Those widget updates fire the same listeners that send
 * frames, so the flags viewPress and switchPress (re-armed in onTouch) and the timestamp
 * curTimeMillis stop device updates and user actions from echoing each other.
 */
package com.ixlevex.sinks;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.addisonelliott.segmentedbutton.SegmentedButtonGroup;
import com.clj.fastble.data.BleDevice;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.ixlevex.blelib.activity.BleLibPermissionBtActivity;
import com.ixlevex.sinks.application.MyApplication;
import com.ixlevex.sinks.entity.BleListItem;
import com.ixlevex.sinks.eventbus.MessageEvent;
import com.ixlevex.sinks.room.AppDatabase;
import com.ixlevex.sinks.utils.ByteUtil;
import com.ixlevex.sinks.utils.CFUtil;
import com.ixlevex.sinks.utils.SPUtil;
import com.ixlevex.sinks.viewModel.DeviceViewModel;
import com.ixlevex.sinks.widget.DialProgress;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


/**
 * Registered as the OnTouchListener of the switch buttons, both sliders and the timer checkbox, so
 * a real touch re-arms the send flags before that widget's own listener runs.
 */
public class MainActivity extends BleLibPermissionBtActivity implements View.OnTouchListener {

    /**
     * Connection icons: they show a static image while unbound or disconnected, and the
     * anim_coning animation while the matching device reports status 0.
     */
    ImageView ivLeftCon;
    ImageView ivRightCon;

    ImageButton ibSh;
    TextView tvTemp;
    TextView tvTempMax;
    TextView tvTempMin;
    ImageButton ibSet;
    ImageButton ibSetNew;
    DialProgress dpTemp;
    SegmentedButtonGroup sbgSwitch;
    SegmentedButtonGroup sbgTempUnit;
    RangeSeekBar sbTemp;
    RangeSeekBar sbTime;
    CheckBox cbTime;
    CheckBox cbKind1;
    CheckBox cbKind2;
    CheckBox cbKind3;
    /**
     * Holds the left and right item checkboxes; it is visible only while cbKind1 is checked.
     */
    LinearLayout llBindSocks;

    /**
     * Battery icons whose background drawable is driven by setLevel, using values saved through
     * SPUtil.getElectric, or 0 when heating is off or the side disconnects.
     */
    ImageView ivEleLeft;
    ImageView ivEleRight;
    /**
     * These checkboxes choose which side receives frames: the fifth byte of every outgoing frame
     * is 0x01 for the left box and 0x02 for the right box.
     */
    CheckBox cbItemLeft;
    CheckBox cbItemRight;
    CheckBox cbLock;
    /**
     * Kept so a new status emission can stop and restart the connecting animation.
     */
    AnimationDrawable animLeft;
    AnimationDrawable animRight;

    //标志位
    boolean viewPress=true;
    /**
     * switchPress guards the sbgSwitch listener the same way viewPress guards the slider and timer
     * listeners. Notification handling clears the flags before it changes widgets, so those
     * changes send no frames. onTouch sets both back to true on the next real touch.
     */
    boolean switchPress=true;

    /**
     * Time of the last user action, compared in BT_NOTIFY_MESSAGE against a 3000 ms window. Slider
     * and timer actions store now minus 1700, so notifications resume after 1300 ms. A switch
     * change stores now, so notifications wait the full 3000 ms.
     */
    long curTimeMillis=0;

    @Override
    protected boolean isEnableWorkBleLibBluetoothActivity() {
        return true;
    }

    /**
     * Scanning restarts each time the screen returns to the foreground, for example after coming
     * back from BleActivity; when bleManager has not been created, no scan starts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //开启扫描
        if (MyApplication.getInstance().bleManager!=null) {
            MyApplication.getInstance().startScan();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be looked up before initData and setEvent, because both dereference these
        // fields at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ibSet = findViewById(R.id.ib_set);
        ibSetNew = findViewById(R.id.ib_set_new);
        ibSh = findViewById(R.id.ib_sh);
        tvTemp = findViewById(R.id.tv_temp);
        tvTempMin = findViewById(R.id.tv_temp_min);
        tvTempMax = findViewById(R.id.tv_temp_max);
        dpTemp = findViewById(R.id.dp_temp);
        sbgSwitch = findViewById(R.id.sbg_switch);
        sbgTempUnit = findViewById(R.id.sbg_temp_unit);
        sbTemp = findViewById(R.id.sb_temp);
        sbTime = findViewById(R.id.sb_time);

        cbTime = findViewById(R.id.cb_time);
        cbKind1 = findViewById(R.id.cb_kind_1);
        cbKind2 = findViewById(R.id.cb_kind_2);
        cbKind3 = findViewById(R.id.cb_kind_3);
        cbLock = findViewById(R.id.cb_lock);
        llBindSocks = findViewById(R.id.ll_bind_socks);

        cbItemLeft = findViewById(R.id.cb_item_left);
        cbItemRight = findViewById(R.id.cb_item_right);
        ivLeftCon = findViewById(R.id.iv_left_con);
        ivRightCon = findViewById(R.id.iv_right_con);
        ivEleLeft = findViewById(R.id.iv_ele_left);
        ivEleRight = findViewById(R.id.iv_ele_right);

        // Each new instance starts with no connected devices; onDestroy also disconnects them.
        MyApplication.getInstance().bleManager.disconnectAllDevice();

        // Registration must happen before any BLE callbacks can post events; it is undone in
        // onDestroy.
        EventBus.getDefault().register(this);
        AppDatabase.getInstance(this).bleDao().updateAllBindBleStatus();

        // initData runs before setEvent, so its cbKind1.setChecked(true) fires no kind listener
        // and the layout's own background stays in place.
        initData();
        setEvent();
        // This call comes after setEvent so the unit listener runs and swaps the min/max labels
        // and the current reading to Fahrenheit; made earlier, no listener would be registered to
        // react.
        sbgTempUnit.setPosition(1,true);
    }

    /**
     * Returns both sides to the unbound look before every device-list emission, so a side missing
     * from the new list does not keep its old icon or stay clickable.
     */
    private void setDefaultView(){
        cbKind1.setBackground(getDrawable(R.drawable.img_back_ble_0));
        cbKind1.setText(getString(R.string.default_kind));
        ivLeftCon.setBackgroundResource(R.mipmap.ic_phone_0);
        cbItemLeft.setClickable(false);
        ivRightCon.setBackgroundResource(R.mipmap.ic_phone_0);
        cbItemRight.setClickable(false);
    }

    /**
     * Status 0 makes the left side look connected and clickable; any other status resets the icon,
     * unchecks the box and stores a zero battery level under the key 1 + the left string, the same
     * key the notification handler reads.
     */
    private void setSockLeft(BleListItem item) {
        if (item.getBleStatus() == 0) {
            cbKind1.setBackground(getDrawable(R.drawable.img_back_ble));
            cbKind1.setText(item.getColor() + "_" + item.getSize());
            ivLeftCon.setBackgroundResource(R.drawable.anim_coning);
            animLeft = (AnimationDrawable) ivLeftCon.getBackground();
            // Stopping first restarts the animation from its first frame, even if the same
            // drawable was already running.
            animLeft.stop();
            animLeft.start();
            cbItemLeft.setClickable(true);
        } else {
            ivLeftCon.setBackgroundResource(R.mipmap.ic_phone_0);
            // Unchecking fires the cbItemLeft listener when the box was checked, which sends info
            // requests to the connected bound devices.
            cbItemLeft.setChecked(false);
            cbItemLeft.setClickable(false);
            SPUtil.setElectric(getApplicationContext(),1+getString(R.string.left), ByteUtil.byteToEle((byte) 0));

        }
    }

    /**
     * Mirrors setSockLeft for the right side; both write the label of the single cbKind1 button,
     * so when both sides are connected the item handled last sets the text.
     */
    private void setSockRight(BleListItem item) {
        if (item.getBleStatus() == 0) {
            cbKind1.setBackground(getDrawable(R.drawable.img_back_ble));
            cbKind1.setText(item.getColor() + "_" + item.getSize());
            ivRightCon.setBackgroundResource(R.drawable.anim_coning);
            animRight = (AnimationDrawable) ivRightCon.getBackground();
            animRight.stop();
            animRight.start();
            cbItemRight.setClickable(true);
        } else {
            ivRightCon.setBackgroundResource(R.mipmap.ic_phone_0);
            cbItemRight.setChecked(false);
            cbItemRight.setClickable(false);
            SPUtil.setElectric(getApplicationContext(),1+getString(R.string.right), ByteUtil.byteToEle((byte) 0));
        }
    }

    /**
     * Sends the countdown to each checked side, then resends the stored temperature. Example: a
     * time slider at 5 gives 5 * 60 = 300 seconds, split into two bytes by ByteUtil.intToByte. The
     * left timer frame goes out at once and its temperature frame 950 ms later. The right timer
     * frame goes out at 150 ms and its temperature frame 1100 ms after that, so the writes do not
     * overlap.
     */
    private void setCountdownTime(){//设置倒计时
        // Math.round turns the float progress into whole minutes before the conversion to seconds.
        byte[] secondByte = ByteUtil.intToByte(Math.round(sbTime.getLeftSeekBar().getProgress())*60);
        if (cbKind1.isChecked()) {
            if (cbItemLeft.isChecked()) {
                MyApplication.getInstance().write(new byte[]{(byte) 0XBC, (byte) 0X03, (byte) 0X08, (byte) 0X01, (byte) 0X01,
                        secondByte[0], secondByte[1], (byte) 0XBB});
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Uses MyApplication.temp, the last value stored by the temperature
                        // slider, rather than reading the slider again.
                        MyApplication.getInstance().write(new byte[]{(byte) 0XBC, (byte) 0X02, (byte) 0X08,
                                (byte) 0X01, (byte) 0X01, (byte) MyApplication.getInstance().temp,  (byte) 0X00, (byte) 0XBB});
                    }
                }, 950);
            }
            if (cbItemRight.isChecked()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MyApplication.getInstance().write(new byte[]{(byte) 0XBC, (byte) 0X03, (byte) 0X08, (byte) 0X01,
                                (byte) 0X02, secondByte[0], secondByte[1], (byte) 0XBB});
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MyApplication.getInstance().write(new byte[]{(byte) 0XBC, (byte) 0X02, (byte) 0X08,
                                        (byte) 0X01, (byte) 0X02, (byte) MyApplication.getInstance().temp, (byte) 0X00, (byte) 0XBB});
                            }
                        }, 1100);
                    }
                }, 150);
            }
        }
    }



    private void initData() {
        // Kind 1 is selected by default, and the observer and all send paths only act while it
        // stays checked.
        cbKind1.setChecked(true);
        sbTime.setIndicatorTextDecimalFormat("0");


        DeviceViewModel deviceViewModel = ViewModelProviders.of(this).get(DeviceViewModel.class);
        // Each emission of the bound-device list redraws both sides from scratch. Only kind 1
        // items are applied; an item whose location equals the right string goes to the right
        // side, and any other location goes to the left. When several items share a side, the last
        // one in the list wins.
        deviceViewModel.getLiveDataDeviceList().observe(this, new Observer<List<BleListItem>>() {
            @Override
            public void onChanged(List<BleListItem> binds) {
                setDefaultView();
				//检查连接并刷新视图
                for (BleListItem item : binds) {
                    if (item.getKind() == 1) {
                        if (item.getLocation().equals(getString(R.string.right))) {
                            setSockRight(item);
                        } else {
                            setSockLeft(item);
                        }
                    }
                }
            }
        });
    }

    private void setEvent() {
        // Touch listeners on the two switch segments let onTouch set switchPress back to true
        // before a user tap changes the position.
        sbgSwitch.getButton(0).setOnTouchListener(this);
        sbgSwitch.getButton(1).setOnTouchListener(this);

        sbTemp.setOnTouchListener(this);
        sbTime.setOnTouchListener(this);
        cbTime.setOnTouchListener(this);

        // Fires on both check and uncheck, whatever isChecked is, and asks each connected device
        // that is bound in the database for its state. The side is read from byte 13 of the
        // device's scan record. The left device is queried at once and any other bound device 200
        // ms later, so the two requests do not collide.
        cbItemLeft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                List<BleDevice> bleDeviceList = MyApplication.getInstance().bleManager.getAllConnectedDevice();
                for (final BleDevice bleDevice : bleDeviceList) {
                    BleListItem item = AppDatabase.getInstance(getApplicationContext()).bleDao().selectBindBleMac(bleDevice.getMac());
                    // Connected devices with no bound record for their MAC are skipped.
                    if (item == null) {
                        continue;
                    } else {
                        String location = ByteUtil.byteToLocation(getApplicationContext(), bleDevice.getScanRecord()[13]);
                        if (location.equals(getString(R.string.left))) {
                            MyApplication.getInstance().sendGetMes(bleDevice);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MyApplication.getInstance().sendGetMes(bleDevice);
                                }
                            }, 200);
                        }
                    }
                }
            }
        });
        // Same request pattern as the left listener, except that the device on the right is
        // queried at once and the other one is delayed 200 ms.
        cbItemRight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                List<BleDevice> bleDeviceList = MyApplication.getInstance().bleManager.getAllConnectedDevice();
                for (final BleDevice bleDevice : bleDeviceList) {
                    BleListItem item = AppDatabase.getInstance(getApplicationContext()).bleDao().selectBindBleMac(bleDevice.getMac());
                    if (item == null) {
                        continue;
                    } else {
                        String location = ByteUtil.byteToLocation(getApplicationContext(), bleDevice.getScanRecord()[13]);
                        if (location.equals(getString(R.string.right))) {
                            MyApplication.getInstance().sendGetMes(bleDevice);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MyApplication.getInstance().sendGetMes(bleDevice);
                                }
                            }, 200);
                        }
                    }
                }
            }
        });

        sbTemp.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Runs on every slider move, so the dial and text follow the thumb while frames
                // are sent only when the touch ends.
                dpTemp.setValue(leftValue);
                // Position 0 of sbgTempUnit means Celsius and shows the rounded slider value; any
                // other position shows the CFUtil.cToF conversion.
                if (sbgTempUnit.getPosition() == 0) {
                    tvTemp.setText(Math.round(leftValue)+getString(R.string.c));
                } else {
                    tvTemp.setText(CFUtil.cToF(leftValue)+getString(R.string.f));
                }

            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // Subtracting 1700 shortens the notification quiet window from 3000 ms to 1300 ms
                // after a slider release.
                curTimeMillis=(System.currentTimeMillis()-1700);
                Log.d("tempValue",""+Math.round(sbTemp.getLeftSeekBar().getProgress()));
                int temp = Math.round(sbTemp.getLeftSeekBar().getProgress());  //四舍五入的结果就是整数
                //设定的温度保存到全局变量
                MyApplication.getInstance().temp = temp;

                // When a device report moved the slider (viewPress false), no frames are sent
                // back.
                if(!viewPress){
                    return;
                }

                if (cbKind1.isChecked()) {
                    if (cbItemLeft.isChecked()) {
                        MyApplication.getInstance().write(new byte[]{(byte) 0XBC, (byte) 0X02, (byte) 0X08, (byte) 0X01,
                                (byte) 0X01, (byte) temp, (byte) 0X00, (byte) 0XBB});
                    }
                    if (cbItemRight.isChecked()) {
                        // The right frame goes out 120 ms after the left one.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                MyApplication.getInstance().write(new byte[]{(byte) 0XBC, (byte) 0X02, (byte) 0X08, (byte) 0X01,
                                        (byte) 0X02, (byte) temp, (byte) 0X00, (byte) 0XBB});
                            }
                        }, 120);
                    }
                }
            }
        });

        cbTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Like the slider release, this opens a 1300 ms quiet window for incoming
                // notifications.
                curTimeMillis=(System.currentTimeMillis()-1700);

                if(!viewPress){
                    return;
                }

                // Zero minutes means there is no countdown to run, so the box is forced off and
                // locked.
                int second = Math.round(sbTime.getLeftSeekBar().getProgress())*60;
                if(second==0){
                    // Calling setChecked(false) here runs this listener again with the box
                    // unchecked.
                    cbTime.setChecked(false);
                    cbTime.setClickable(false);
                }
                if(cbTime.isChecked()){
                    setCountdownTime();
                }else {//关闭倒计时
                    // Unchecking the timer also moves the time slider back to 0.
                    sbTime.setProgress(0);
                    if (cbKind1.isChecked()) {
                        if (cbItemLeft.isChecked()) {
                            // The seconds field is set to 0xFF 0xFF, the same pair the
                            // notification handler reads as no countdown. The temperature is
                            // resent 950 ms later, and for the right side both frames are offset
                            // by 150 ms, the same pattern as setCountdownTime.
                            MyApplication.getInstance().write(new byte[]{(byte) 0XBC, (byte) 0X03, (byte) 0X08, (byte) 0X01,
                                    (byte) 0X01, (byte) 0XFF, (byte) 0XFF, (byte) 0XBB});
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MyApplication.getInstance().write(new byte[]{(byte) 0XBC, (byte) 0X02, (byte) 0X08, (byte) 0X01,
                                            (byte) 0X01, (byte) MyApplication.getInstance().temp, (byte) 0X00, (byte) 0XBB});
                                }
                            }, 950);
                        }
                        if (cbItemRight.isChecked()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MyApplication.getInstance().write(new byte[]{(byte) 0XBC, (byte) 0X03, (byte) 0X08, (byte) 0X01,
                                            (byte) 0X02, (byte) 0XFF, (byte) 0XFF, (byte) 0XBB});
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            MyApplication.getInstance().write(new byte[]{(byte) 0XBC, (byte) 0X02, (byte) 0X08,
                                                    (byte) 0X01, (byte) 0X02, (byte) MyApplication.getInstance().temp, (byte) 0X00, (byte) 0XBB});
                                        }
                                    }, 1100);
                                }
                            }, 150);
                        }
                    }
                }
            }
        });

        sbTime.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                // Only the release matters; onRangeChanged is empty, so moving the thumb sends
                // nothing.
                Log.d("timeValue",""+sbTime.getLeftSeekBar().getProgress());
				//当时间为零时没必要写入指令。
                curTimeMillis=(System.currentTimeMillis()-1700);

                if(!viewPress){
                    return;
                }
                // The cast drops the fraction, so a progress of 0.4 is treated as zero and turns
                // the timer off.
                if ((int) view.getLeftSeekBar().getProgress() == 0) {
                    cbTime.setChecked(false);
                    cbTime.setClickable(false);
                } else {
                    // If the box is already checked, the setChecked(true) below changes nothing
                    // and fires no listener, so the countdown is sent here. If the box was
                    // unchecked, setChecked(true) fires the cbTime listener, which sends it
                    // instead.
                    if (cbTime.isChecked()) {
                        setCountdownTime();
                    }
                    cbTime.setChecked(true);
                    cbTime.setClickable(true);
                }
            }
        });

        sbgSwitch.setOnPositionChangedListener(new SegmentedButtonGroup.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                // Uses the current time without the 1700 ms offset, so notifications are ignored
                // for the full 3000 ms after a switch change.
                curTimeMillis=System.currentTimeMillis();
                if(cbKind1.isChecked()){
                    // Position 1 clears the battery icons before the switchPress check, so they
                    // also clear when a device report turns the switch off.
                    if(position==1){
                        if(cbItemLeft.isChecked()){
                            ivEleLeft.getBackground().setLevel(0);
                        }
                        if(cbItemRight.isChecked()){
                            ivEleRight.getBackground().setLevel(0);
                        }
                    }
                }

                if(!switchPress){
                    return;
                }

                // Position 0 sends 0x01 in the sixth byte for each checked side, and position 1
                // sends 0x00. Before sending on, each side's icon is restored from its saved
                // battery level.
                if (position == 0) {
                    if (cbKind1.isChecked()) {
                        if (cbItemLeft.isChecked()) {
                            ivEleLeft.getBackground().setLevel(SPUtil.getElectric(getApplicationContext(),
                                    1+getString(R.string.left)));
                            MyApplication.getInstance().write(new byte[]{(byte) 0XBC, (byte) 0X01, (byte) 0X08, (byte) 0X01,
                                    (byte) 0X01, (byte) 0X01, (byte) 0X00, (byte) 0XBB});
                        }
                        if (cbItemRight.isChecked()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ivEleRight.getBackground().setLevel(SPUtil.getElectric(getApplicationContext(),
                                            1+getString(R.string.right)));
                                    MyApplication.getInstance().write(new byte[]{(byte) 0XBC, (byte) 0X01, (byte) 0X08, (byte) 0X01,
                                            (byte) 0X02, (byte) 0X01, (byte) 0X00, (byte) 0XBB});
                                }
                            }, 150);
                        }

                        // After switching on, the connected devices are polled for state. With two
                        // or more devices, the first is polled at 300 ms and the second at 450 ms.
                        // The icons are then refreshed at 800 ms and 1000 ms, after the replies
                        // have had time to update the saved levels. With one device, it is polled
                        // at once.
                        final List<BleDevice> bleDeviceList = MyApplication.getInstance().bleManager.getAllConnectedDevice();
                        if (bleDeviceList != null && bleDeviceList.size() != 0) {
                            if (bleDeviceList.size() >= 2) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyApplication.getInstance().sendGetMes(bleDeviceList.get(0));
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                MyApplication.getInstance().sendGetMes(bleDeviceList.get(1));
                                            }
                                        }, 150);
                                    }
                                }, 300);

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ivEleLeft.getBackground().setLevel(SPUtil.getElectric(getApplicationContext(),
                                                1+getString(R.string.left)));
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ivEleRight.getBackground().setLevel(SPUtil.getElectric(getApplicationContext(),
                                                        1+getString(R.string.right)));
                                            }
                                        }, 200);
                                    }
                                }, 800);
                            } else {
                                MyApplication.getInstance().sendGetMes(bleDeviceList.get(0));
                            }
                        }
                    }
                } else {//关闭加热
                    if (cbKind1.isChecked()) {
                        // Turning off resets the sliders to 30 and 0. Unchecking the timer fires
                        // the cbTime listener, which sends the timer-cancel frames first when
                        // viewPress is true and the timer was on.
                        sbTemp.setProgress(30);
                        sbTime.setProgress(0);
                        cbTime.setChecked(false);
                        if (cbItemLeft.isChecked()) {
                            MyApplication.getInstance().write(new byte[]{(byte) 0XBC, (byte) 0X01, (byte) 0X08, (byte) 0X01,
                                    (byte) 0X01, (byte) 0X00, (byte) 0X00, (byte) 0XBB});
                        }
                        // The right off frame follows the left one by 150 ms.
                        if (cbItemRight.isChecked()) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MyApplication.getInstance().write(new byte[]{(byte) 0XBC, (byte) 0X01, (byte) 0X08, (byte) 0X01,
                                            (byte) 0X02, (byte) 0X00, (byte) 0X00, (byte) 0XBB});
                                }
                            }, 150);
                        }
                    }
                }
            }
        });

        sbgTempUnit.setOnPositionChangedListener(new SegmentedButtonGroup.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                // Only the labels and text change here; the slider always holds Celsius, so no
                // frame is sent.
                if (position == 0) {
                    tvTempMin.setText(getString(R.string.c_min));
                    tvTempMax.setText(getString(R.string.c_max));

                    // The 70+ marker from the preset keeps its meaning across units: 70 °C is 70 *
                    // 9 / 5 + 32 = 158 °F, so 158+ swaps back to 70+ and the reverse.
                    if(tvTemp.getText().toString().equals("158+"+ getString(R.string.f))){
                        tvTemp.setText("70+"+getString(R.string.c));
                    }else {
                        tvTemp.setText(Math.round(sbTemp.getLeftSeekBar().getProgress()) + getString(R.string.c));
                    }
                } else {
                    tvTempMin.setText(getString(R.string.f_min));
                    tvTempMax.setText(getString(R.string.f_max));

                    if(tvTemp.getText().toString().equals("70+"+ getString(R.string.c))){
                        tvTemp.setText("158+"+ getString(R.string.f));
                    }else {
                        tvTemp.setText(CFUtil.cToF(sbTemp.getLeftSeekBar().getProgress()) + getString(R.string.f));
                    }
                }
            }
        });

        cbLock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // cbKind1 can be tapped only while the lock box is checked.
                if (b) {
                    cbKind1.setClickable(true);
                } else {
                    cbKind1.setClickable(false);
                }
            }
        });

        cbKind1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Kinds 1 to 3 act as a radio group: checking one unchecks the other two, and the
                // bound-item row is shown only for kind 1.
                if (b) {
                    cbKind1.setBackground(getDrawable(R.drawable.img_back_bind_select));
                    cbKind2.setChecked(false);
                    cbKind3.setChecked(false);
                    llBindSocks.setVisibility(View.VISIBLE);
                } else {
                    cbKind1.setBackground(getDrawable(R.drawable.img_back_ble));
                    llBindSocks.setVisibility(View.INVISIBLE);
                }
            }
        });

        cbKind2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cbKind2.setBackground(getDrawable(R.drawable.img_back_bind_select));
                    cbKind1.setChecked(false);
                    cbKind3.setChecked(false);
                } else {
                    cbKind2.setBackground(getDrawable(R.drawable.img_back_ble));
                }
            }
        });

        cbKind3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    cbKind3.setBackground(getDrawable(R.drawable.img_back_bind_select));
                    cbKind2.setChecked(false);
                    cbKind1.setChecked(false);
                } else {
                    cbKind3.setBackground(getDrawable(R.drawable.img_back_ble));
                }
            }
        });

        // Both settings buttons open BleActivity; onMessageEvent decides which of the two is
        // visible.
        ibSet.setOnClickListener(view -> {
            startActivity(new Intent(this, BleActivity.class));
        });

        ibSetNew.setOnClickListener(view -> {
            startActivity(new Intent(this, BleActivity.class));
        });

        // Opens the preset menu. Both presets move the slider to 70, show the 70+ or 158+ marker
        // and send 0x64, which is 100, as the temperature byte. A notification carrying 100 shows
        // the same marker. The right frame follows the left by 150 ms. Nothing is sent unless kind
        // 1 is checked.
        ibSh.setOnClickListener(view -> {
            ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.MyPopupMenuStyle);
            //实例化PopupMenu
            PopupMenu popup = new PopupMenu(ctw, view);
            // 获取布局文件
            popup.getMenuInflater().inflate(R.menu.popup_menu,popup.getMenu());
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.item1:
                        if (cbKind1.isChecked()) {
                            sbTemp.setProgress(70);
                            // The text is set after setProgress, so the marker stays shown even if
                            // the range listener rewrites tvTemp while the progress changes.
                            ibSh.setBackgroundResource(R.drawable.ic_sh_on);
                            if (sbgTempUnit.getPosition() == 0) {
                                tvTemp.setText("70+" + getString(R.string.c));
                            } else {
                                tvTemp.setText("158+" + getString(R.string.f));
                            }
                            if (cbItemLeft.isChecked()) {
                                MyApplication.getInstance().write(new byte[]{(byte) 0XBC, (byte) 0X02, (byte) 0X08, (byte) 0X01,
                                        (byte) 0X01, (byte) 0X64, (byte) 0X00, (byte) 0XBB});
                            }
                            if (cbItemRight.isChecked()) {
                                new Handler().postDelayed(() -> MyApplication.getInstance().write(new byte[]{(byte) 0XBC, (byte) 0X02, (byte) 0X08, (byte) 0X01,
                                        (byte) 0X02, (byte) 0X64, (byte) 0X00, (byte) 0XBB}), 150);
                            }
                        }
                        return true;
                    case R.id.item2:
                        if (cbKind1.isChecked()) {
                            sbTemp.setProgress(70);
                            ibSh.setBackgroundResource(R.drawable.ic_sh_on);
                            if (sbgTempUnit.getPosition() == 0) {
                                tvTemp.setText("70+" + getString(R.string.c));
                            } else {
                                tvTemp.setText("158+" + getString(R.string.f));
                            }
                            if (cbItemLeft.isChecked()) {
                                // The second preset differs from the first only in the seventh
                                // byte, 0x05 instead of 0x00.
                                MyApplication.getInstance().write(new byte[]{(byte) 0XBC, (byte) 0X02, (byte) 0X08, (byte) 0X01,
                                        (byte) 0X01, (byte) 0X64, (byte) 0X05, (byte) 0XBB});
                            }
                            if (cbItemRight.isChecked()) {
                                new Handler().postDelayed(() -> MyApplication.getInstance().write(new byte[]{(byte) 0XBC, (byte) 0X02, (byte) 0X08, (byte) 0X01,
                                        (byte) 0X02, (byte) 0X64, (byte) 0X05, (byte) 0XBB}), 150);
                            }
                        }
                        return true;
                    default:
                        // Returning false leaves unknown menu items unhandled.
                        return false;
                }
            });
            popup.show();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The EventBus registration from onCreate is undone first, so no event reaches this screen
        // while the BLE manager is being torn down.
        EventBus.getDefault().unregister(this);
        MyApplication.getInstance().bleManager.disconnectAllDevice();
        MyApplication.getInstance().bleManager.destroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        switch (event.getEventType()) {
            // The two version events show one settings button and hide the other.
            case IS_NEW_VERSION:
                ibSet.setVisibility(View.VISIBLE);
                ibSetNew.setVisibility(View.INVISIBLE);
                break;
            case IS_OLD_VERSION:
                ibSet.setVisibility(View.INVISIBLE);
                ibSetNew.setVisibility(View.VISIBLE);
                break;
            // A disconnected side is locked, unchecked and its battery icon emptied, so no later
            // frame targets it.
            case BT_DISCONNECTED_SOCK_LEFT:
                cbItemLeft.setClickable(false);
                cbItemLeft.setChecked(false);
                ivEleLeft.getBackground().setLevel(0);
                break;
            case BT_DISCONNECTED_SOCK_RIGHT:
                cbItemRight.setClickable(false);
                cbItemRight.setChecked(false);
                ivEleRight.getBackground().setLevel(0);
                break;
            // Checking the box fires the cbItem listener, which polls the bound devices.
            case BT_CONNECTED_SOCK_LEFT:
                cbItemLeft.setClickable(true);
                cbItemLeft.setChecked(true);
                break;
            case BT_CONNECTED_SOCK_RIGHT:
                cbItemRight.setClickable(true);
                cbItemRight.setChecked(true);
                break;
            // After an automatic reconnect, the current slider temperature is resent 750 ms later,
            // and to the right side 150 ms after the left. viewPress is cleared so widget changes
            // made by the replies send nothing back.
            case BT_AUTO_CONNECTED:
                viewPress=false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(cbKind1.isChecked()){
                            if(cbItemLeft.isChecked()){
                                MyApplication.getInstance().write(new byte[]{(byte) 0XBC, (byte) 0X02, (byte) 0X08, (byte) 0X01,
                                        (byte) 0X01, (byte) Math.round(sbTemp.getLeftSeekBar().getProgress()),(byte) 0X00, (byte) 0XBB});
                            }
                            if(cbItemRight.isChecked()){
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyApplication.getInstance().write(new byte[]{(byte) 0XBC, (byte) 0X02, (byte) 0X08, (byte) 0X01,
                                                (byte) 0X02, (byte) Math.round(sbTemp.getLeftSeekBar().getProgress()), (byte) 0X00, (byte) 0XBB});
                                    }
                                },150);
                            }
                        }
                    }
                },750);
                break;
            case BT_NOTIFY_MESSAGE:
                viewPress=false;
                // Both saved battery levels are read once, before any branch, and the both-off
                // check below uses these values.
                int  leftEle = SPUtil.getElectric(getApplicationContext(),1+getString(R.string.left));
                int rightEle = SPUtil.getElectric(getApplicationContext(),1+getString(R.string.right));

                //忽略用户操作后3秒内到来的通知
                if((System.currentTimeMillis()-curTimeMillis)>3000){

                    // The sixth byte tells on (1) from off (0), and the fifth byte picks the side,
                    // 1 for left and 2 for right. switchPress is cleared first so moving the
                    // switch here sends no frames.
                    if (event.getBytesInfo()[5] == 1) {//使能
                        switchPress = false;
                        sbgSwitch.setPosition(0, true);
                        if(event.getBytesInfo()[4]==1){//左座

                            ivEleLeft.getBackground().setLevel(leftEle);
                        } else if(event.getBytesInfo()[4]==2){
                            ivEleRight.getBackground().setLevel(rightEle);
                        }
                    } else if (event.getBytesInfo()[5] == 0) {
                        if(event.getBytesInfo()[4]==1){//左座
                            ivEleLeft.getBackground().setLevel(0);
                        } else if(event.getBytesInfo()[4]==2){
                            ivEleRight.getBackground().setLevel(0);
                        }

                        //当双方都已切换到关闭状态时...
                        if(leftEle==0&&rightEle==0){
                            // The switch goes to off only when both saved levels are 0; otherwise
                            // it stays on while just the reporting side's icon clears.
                            switchPress = false;
                            sbgSwitch.setPosition(1, true);
                            sbTemp.setProgress(30);
                            sbTime.setProgress(0);
                            cbTime.setChecked(false);
                            cbTime.setClickable(false);
                        }
                        // An off report ends here, so its temperature and countdown bytes are not
                        // applied.
                        return;
                    }

                    // The eighth and ninth bytes hold the remaining countdown seconds.
                    int countdown = ByteUtil.byteToInt(new byte[]{event.getBytesInfo()[7], event.getBytesInfo()[8]});

                    // Only even counts or the 0xFF 0xFF no-timer pair are applied, so with an odd
                    // count the sliders are not updated from that notification.
                    if (countdown%2 == 0 || (event.getBytesInfo()[7]== (byte) 0XFF && event.getBytesInfo()[8]== (byte) 0XFF)) {

                        // Frames with a fourth byte of 1 are dropped when they come from a side
                        // that is not checked. When both sides are checked, frames of that kind
                        // from the right side are dropped too, so the left side alone drives the
                        // shared sliders.
                        if(!cbItemRight.isChecked()&&event.getBytesInfo()[3]==1&&event.getBytesInfo()[4]==2){
                            return;
                        }
                        if(!cbItemLeft.isChecked()&&event.getBytesInfo()[3]==1&&event.getBytesInfo()[4]==1){
                            return;
                        }
                        if(cbItemLeft.isChecked()&&cbItemRight.isChecked()&&event.getBytesInfo()[3]==1&&event.getBytesInfo()[4]==2){
                            return;
                        }
                        Log.d("同步的通知消息",""+ByteUtil.byteToString(event.getBytesInfo()));
                        // The seventh byte is the temperature in slider units; 100 shows the
                        // preset marker.
                        sbTemp.setProgress(event.getBytesInfo()[6]);
                        if (event.getBytesInfo()[6] == 100) {
                            ibSh.setBackgroundResource(R.drawable.ic_sh_on);
                            if (sbgTempUnit.getPosition() == 0) {
                                tvTemp.setText("70+" + getString(R.string.c));
                            } else {
                                tvTemp.setText("158+" + getString(R.string.f));
                            }
                        }
                        if (event.getBytesInfo()[7] == (byte) 0XFF && event.getBytesInfo()[8] == (byte) 0XFF) {
                            countdown = 0;
                            sbTime.setProgress(0);
                        } else {
                            //秒数向上取最大值
                            sbTime.setProgress((countdown + 59) / 60);
                        }

                        // Any countdown other than zero or the 0xFF 0xFF pair turns the timer box
                        // on. Otherwise the box is turned off, and the preset icon is reset unless
                        // the tenth byte is 0x05.
                        if (countdown != 0 && (event.getBytesInfo()[7] != (byte) 0XFF || event.getBytesInfo()[8] != (byte) 0XFF)) {
                            cbTime.setChecked(true);
                            cbTime.setClickable(true);
                        } else {
                            cbTime.setChecked(false);
                            cbTime.setClickable(false);
                            if(event.getBytesInfo()[9] != 0X05){
                                ibSh.setBackgroundResource(R.drawable.ic_super_heat_off);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * Both press and release set the flags back to true, so the listener of the touched widget may
     * send frames again after a device report cleared them.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN://这里相对于Button的ACTION_DOWN
                this.viewPress = true;
                this.switchPress = true;
                Log.i("info", "down");
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP://这里相对于Button的ACTION_UP
                this.viewPress = true;
                this.switchPress = true;
                Log.i("info", "");
                break;
            default:
                break;
        }
        // Returning false lets the view handle the touch itself, so sliders still drag and buttons
        // still toggle.
        return false;
    }
}
