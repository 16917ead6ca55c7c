/*
 * Scans for nearby BLE advertisements, turns each one that parses as an iBeacon into an object and
 * delivers them in batches to registered callbacks. Scan callbacks, chosen by API level, post each
 * beacon to a worker HandlerThread. That thread keeps a list with one entry per Bluetooth address
 * and, each span, hands a copy to the handler of the constructing thread, then clears it. That
 * handler calls the listeners, restarts the scan periodically in non-zero work mode, and turns
 * errors and the one-shot timeout into error callbacks that also stop the search. setContext must
 * run first, since the adapter and support flags are static and shared by every instance.
 */
package com.zalmevex.bluetooth.ibeacon;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zalmevex.bluetooth.ibeacon.iBeaconClass.iBeacon;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 用来搜索附近的Beacon设备，分两种工作模式。一个周期扫描模式（可设置时长，默认1s），一个是持续扫描模式。
 *
 */
public class BeaconSearch {

    //工作常量
    private static final int MSG_ADD_DEVICE = 100;//用来往子线程发送添加设备的消息
    private static final int MSG_REFRESH_LIST = 101;//通知子线程每个1s处理并返回设备信息
    private static final int MSG_RESTART_SEARCH_ON_MAIN = 102;//通知主线程重新搜索指定的设备
    private static final int MSG_RETURN_LIST_ON_MAIN = 103;//返回给主线程iBeacon集合
    //错误消息
    private static final int MSG_ERROR_NOT_INITLIZE = 201;
    /**
     * The 20x messages go to the main handler, which turns them into the negative listener codes
     * -1 to -5 in declaration order.
     */
    private static final int MSG_ERROR_SYSTEM_LOW = 202;
    private static final int MSG_ERROR_NOT_SUPPORT = 203;
    private static final int MSG_ERROR_BLUETOOTH_CLOSED = 204;
    /**
     * Used on both handlers: queued on the worker with the timeout delay, then forwarded to the
     * main handler, which reports -5.
     */
    private static final int MSG_ERROR_OUT_TIME = 205;
    //实例标记
    private static BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Static, so the result of setContext is shared by every instance; startBeaconSearch reads
     * these flags to pick its error code.
     */
    private static boolean isSupportBle = false;
    private static boolean isInitBluetoothAdapter = false;
    private static boolean isSystemSupport = false;
    //工作变量
    private volatile boolean isScaning;
    /**
     * Set on the main thread when a result batch or an error is delivered, and reset by
     * startBeaconSearch; the worker reads it when the timeout fires, so a search that has already
     * delivered a batch does not report a timeout.
     */
    private volatile boolean isHadReturned;

    /**
     * Only one of the two callbacks is created, by API level: the legacy one on API 19–20, the
     * ScanCallback on API 21 and later; the other stays null.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback44;
    private ScanCallback mLeScanCallback50;

    /**
     * Interval between batches in ms; the setter rejects values under 1000.
     */
    private volatile long mSpanTime;//每隔1秒返回一次
    /**
     * Delay in ms from start to the timeout check; only values over 1000 are accepted.
     */
    private volatile long mOutTime;
    /**
     * Delay in ms between scan restarts in non-zero work mode; it has no setter.
     */
    private volatile long mRestartTime = 4000;

    /**
     * Touched only on the worker thread after construction: filled by addDevice, drained by
     * refreshDevice and cleared by a runnable that stopBeaconSearch posts.
     */
    private ArrayList<iBeacon> mBeaconList;
    /**
     * The Vector is also the monitor for add, remove, clear and error delivery, so registration
     * from other threads is serialized with those.
     */
    private Vector<BeaconSearchCallback> mListeners;

    private volatile int mWorkMode;//默认为0，低耗电模式，其他值为高耗电模式

    /**
     * Bound to the looper of the thread that runs the constructor, so listener callbacks arrive on
     * that thread.
     */
    private Handler mMainHandler;
    private Handler mThreadHandler;

    public BeaconSearch() {

        // A dedicated looper thread owns the beacon list, so adds and refreshes run one after
        // another without locks.
        HandlerThread ht = new HandlerThread("BeaconSearchThread");
        if (ht != null) {
            ht.start();
        }

        // getLooper blocks until the started thread has prepared its looper, so the worker handler
        // normally exists before the constructor returns.
        if (ht.getLooper() != null) {
            mThreadHandler = new Handler(ht.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_ADD_DEVICE://当一个搜索到结果则会发送过来
                            addDevice((iBeacon) msg.obj);
                            break;
                        case MSG_REFRESH_LIST://每隔一个时间段给主线程发返回信息
                            refreshDevice();
                            break;
                        case MSG_ERROR_OUT_TIME://搜索超时
                            // The timeout is forwarded only if no batch or error has been
                            // delivered since the start; otherwise it is dropped.
                            if (!isHadReturned) {
                                if (mMainHandler != null) {
                                    mMainHandler.sendEmptyMessage(MSG_ERROR_OUT_TIME);
                                }
                            }
                            break;
                    }
                }
            };
        }
        // Defaults: low-power mode, 1 s batches, 6 s timeout and 4 s restart interval.
        mWorkMode = 0;
        mSpanTime = 1000;
        mOutTime = 6000;
        mRestartTime = 4000;
        isScaning = false;
        isHadReturned = false;

        mBeaconList = new ArrayList<iBeacon>();
        mListeners = new Vector<BeaconSearchCallback>();

        mMainHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_RESTART_SEARCH_ON_MAIN:
                        reStartSearchForSomeDevices();
                        break;
                    case MSG_RETURN_LIST_ON_MAIN:
                        noticeListenersResult((ArrayList<iBeacon>) msg.obj);
                        break;
                    // Each error message becomes a negative code for the listeners;
                    // startBeaconSearch returns the same codes and getErrorString describes them.
                    case MSG_ERROR_NOT_INITLIZE:
                        noticeListenersError(-1);
                        break;
                    case MSG_ERROR_SYSTEM_LOW:
                        noticeListenersError(-2);
                        break;
                    case MSG_ERROR_NOT_SUPPORT:
                        noticeListenersError(-3);
                        break;
                    case MSG_ERROR_BLUETOOTH_CLOSED:
                        noticeListenersError(-4);
                        break;
                    case MSG_ERROR_OUT_TIME:
                        noticeListenersError(-5);
                        break;
                }
            }
        };

        // API 19–20 gets the legacy LeScanCallback and API 21 and up the ScanCallback; below API
        // 19 neither callback is created.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            mLeScanCallback44 = new BluetoothAdapter.LeScanCallback() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Records for which fromScanData returns null are dropped; parsed beacons are
                    // posted to the worker so that the list is only touched there.
                    iBeacon bc = iBeaconClass.fromScanData(device, rssi, scanRecord);
                    if (bc != null && mThreadHandler != null) {
                        mThreadHandler.sendMessage(mThreadHandler.obtainMessage(MSG_ADD_DEVICE, bc));
                    }
                }
            };
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            //android5.0
            mLeScanCallback50 = new ScanCallback() {

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    BluetoothDevice dev = result.getDevice();
                    ScanRecord sr = result.getScanRecord();
                    // Results without a device or a scan record are skipped.
                    if (dev != null && sr != null) {
                        iBeacon bc = iBeaconClass.fromScanData(dev, result.getRssi(), sr.getBytes());
                        if (bc != null && mThreadHandler != null) {
                            mThreadHandler.sendMessage(mThreadHandler.obtainMessage(MSG_ADD_DEVICE, bc));
                        }
                    }
                }

                @Override
                public void onScanFailed(final int errorCode) {
                    super.onScanFailed(errorCode);
                    // Positive codes come from the platform scan failure and are mapped by
                    // getErrorString. This runs on the binder callback thread, so the error is
                    // handed to the main handler, like the other errors.
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            noticeListenersError(errorCode);
                        }
                    });
                }
            };

        }

    }

    /**
     * 在类被销毁的时候停止搜索
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Stopping first removes the scans and pending messages before the worker looper quits;
        // quitSafely still runs messages already due, such as the posted list clear.
        stopBeaconSearch();
        if (mThreadHandler != null) {
            mThreadHandler.getLooper().quitSafely();
        }
    }

    /**
     * 这个主要用来设置周期性搜索模式的时长，默认没隔1秒返回一次，
     * 但是并不是使用一个计时器来间隔使用，而是使用定时发送消息的方式来间隔使用。
     * 所以间隔1秒return一次而已，并不影响搜索的持续实时性。
     * @param mtime 从开启开始搜索设备到回调成功时的时长。
     * @return 返回当前已经设置的时长
     */
    public long setSearchSpanTime(long mtime) {

        // Spans under 1000 ms are ignored and the current value is kept; with the default, passing
        // 500 changes nothing and returns 1000.
        if (mtime >= 1000) {
            mSpanTime = mtime;
        }
        return mSpanTime;
    }

    /**
     * 获取搜索设备的周期反馈时长。如果未设置，则默认值为1s。
     *
     * @return
     */
    public long getSearchSpanTime() {
        return mSpanTime;
    }

    /**
     * 设置超时时间
     *
     * @param mtime
     * @return
     */
    public long setSearchOutTime(long mtime) {

        // The bound is strict: 1000 is ignored and 1001 is accepted. startBeaconSearch uses the
        // same bound to decide whether to queue the timeout.
        if (mtime > 1000) {
            mOutTime = mtime;
        }
        return mOutTime;
    }

    public long getSearchOutTime() {
        return mOutTime;
    }

    /**
     * 设置工作模式，默认为0，低耗电模式；其他值为高耗电模式，会定时重新开启扫描以保证实时性。
     *
     * @return 返回当前已经设置的模式，默认为0。
     */
    public int setWorkMode(int mode) {
        // Read only when startBeaconSearch runs, so a change takes effect on the next start.
        mWorkMode = mode;
        return mWorkMode;
    }

    public int getWorkMode() {
        return mWorkMode;
    }


    public static void setContext(Context context) {

        // Runs only while the static adapter is null, so once an adapter has been obtained later
        // calls do nothing. If BLE is missing, the adapter stays null and a later call checks
        // again.
        if (context != null && mBluetoothAdapter == null) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
                //不支持蓝牙4.0
                isSystemSupport = false;
            } else {
                isSystemSupport = true;
                ContextWrapper mContext = new ContextWrapper(context);
                //是否支持ble
                if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    //硬件不支持
                    isSupportBle = false;
                } else {
                    //当前设备支持BLE4.0
                    isSupportBle = true;
                    BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                    if (bluetoothManager != null) {
                        mBluetoothAdapter = bluetoothManager.getAdapter();
                        if (mBluetoothAdapter != null) {
                            // This is the only place the flag becomes true, and it is reached only
                            // after system and BLE support have both been set true.
                            isInitBluetoothAdapter = true;
                        } else {
                            isInitBluetoothAdapter = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * 增加搜索回调接口，用以通知搜索结果，
     *
     * @param listener
     * @return
     */
    public boolean addListener(BeaconSearchCallback listener) {
        // Duplicates, judged by equals through contains, are refused and return false.
        synchronized (mListeners) {
            boolean ret = false;
            if (mListeners != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
                ret = true;
            }
            return ret;
        }
    }

    /**
     * 移除一个搜索回调接口
     *
     * @param listener
     * @return
     */
    public boolean removeListener(BeaconSearchCallback listener) {
        synchronized (mListeners) {
            boolean ret = true;
            // Returns false when the listener was not registered.
            if (mListeners != null && mListeners.contains(listener)) {
                mListeners.remove(listener);
            } else {
                ret = false;
            }
            return ret;
        }
    }

    /**
     * 清空回调
     */
    public void clearListener() {
        synchronized (mListeners) {
            mListeners.clear();
        }
    }

    /**
     * 开始搜索
     *
     * @return int类型，通知设置结果，等于0说明开启成功，小于0说明错误
     */
    public int startBeaconSearch() {
        // Returns 0 on start, -6 if a search is already running, or -1 to -4. Each of -1 to -4
        // also reaches listeners later through the main handler, whose error path calls
        // stopBeaconSearch.
        int ret = 0;
        //验证当前是否可用
        if (isScaning) {
            //正在搜索中
            ret = -6;
        } else {
            //设置可用
            isHadReturned = false;
            isScaning = false;
            //1.判定在这个类里面能否使用
            if (!isInitBluetoothAdapter || mBluetoothAdapter == null) {
                //说明未初试化
                mMainHandler.sendEmptyMessage(MSG_ERROR_NOT_INITLIZE);
                ret = -1;
            } else if (!isSystemSupport) {
                //系统版本太低
                mMainHandler.sendEmptyMessage(MSG_ERROR_SYSTEM_LOW);
                ret = -2;
            } else if (!isSupportBle) {
                //硬件不支持
                mMainHandler.sendEmptyMessage(MSG_ERROR_NOT_SUPPORT);
                ret = -3;
            } else if (!mBluetoothAdapter.isEnabled()) {
                //蓝牙没有打开
                mMainHandler.sendEmptyMessage(MSG_ERROR_BLUETOOTH_CLOSED);
                ret = -4;
            } else {
                //2.再进行不同的初始化
                //准备搜索
                waitThreadHandlerInit();
                // Set only after every check has passed, so that a later start before a stop
                // returns -6.
                isScaning = true;
                //3.开启搜索
                if (mWorkMode == 0) {
                    //低耗电模式
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP
                            && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        mBluetoothAdapter.startLeScan(mLeScanCallback44);
                    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                            && mBluetoothAdapter.getBluetoothLeScanner() != null) {
                        mBluetoothAdapter.getBluetoothLeScanner().startScan(mLeScanCallback50);
                    }
                } else {
                    //高耗电模式
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP
                            && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                        // In non-zero mode a restart is queued on the main handler;
                        // reStartSearchForSomeDevices requeues itself every mRestartTime until
                        // stopBeaconSearch removes it.
                        mBluetoothAdapter.startLeScan(mLeScanCallback44);
                        if (mMainHandler != null) {
                            //开启定时重新搜索
                            mMainHandler.sendEmptyMessageDelayed(MSG_RESTART_SEARCH_ON_MAIN, mRestartTime);
                        }
                    } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                            && mBluetoothAdapter.getBluetoothLeScanner() != null) {
                        mBluetoothAdapter.getBluetoothLeScanner().startScan(mLeScanCallback50);
                        if (mMainHandler != null) {
                            //开启定时重新搜索
                            mMainHandler.sendEmptyMessageDelayed(MSG_RESTART_SEARCH_ON_MAIN, mRestartTime);
                        }
                    }
                }
                //4.设置定时
                if (mSpanTime >= 1000 && mThreadHandler != null) {
                    //发送定时刷新
                    mThreadHandler.sendEmptyMessageDelayed(MSG_REFRESH_LIST, mSpanTime + 100);
                }

                // The first refresh fires at span + 100 ms and refreshDevice then repeats every
                // span; with 1000 ms that is at 1100, 2100 and 3100 ms. The timeout is one-shot,
                // at 6000 ms by default.
                if (mOutTime > 1000 && mThreadHandler != null) {
                    //子线程中开启超时处理
                    mThreadHandler.sendEmptyMessageDelayed(MSG_ERROR_OUT_TIME, mOutTime);
                }
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * 开始搜索设备
     *
     * @param listener 传入搜到设备之后的回调接口
     */
    public void startBeaconSearch(BeaconSearchCallback listener) {
        // addListener ignores a repeated listener, so the same callback is registered once. The
        // start code is discarded here, but errors still reach listeners through the main handler.
        addListener(listener);
        startBeaconSearch();
    }


    /**
     * 结束当前的搜索
     */
    public void stopBeaconSearch() {
        // Waits for the worker handler because messages are removed from it and the clear is
        // posted to it.
        waitThreadHandlerInit();

        if (mBluetoothAdapter != null) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP
                    && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                mBluetoothAdapter.stopLeScan(mLeScanCallback44);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                    && mBluetoothAdapter.getBluetoothLeScanner() != null) {
                mBluetoothAdapter.getBluetoothLeScanner().stopScan(mLeScanCallback50);
            }
        }
        if (mThreadHandler != null) {
            // Removing every message and callback drops queued beacon adds and the pending
            // refresh, timeout and restart, along with results, errors or failure runnables not
            // yet delivered on the main thread.
            mThreadHandler.removeCallbacksAndMessages(null);
        }
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
        }
        isScaning = false;
        // The list is cleared on the worker thread, after any add it is running, since only that
        // thread touches the list.
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                mBeaconList.clear();
            }
        });
    }

    /**
     * 获得蓝牙的状态
     *
     * @return
     */

    public boolean getBlutoothStatus() {

        // False when setContext has not produced an adapter.
        return mBluetoothAdapter != null ? mBluetoothAdapter.isEnabled() : false;
    }


    public boolean isScaning() {
        return isScaning;
    }


    public boolean isSupportBLE() {
        return isSupportBle;
    }


    public boolean isInitBluetoothAdapter() {
        return isInitBluetoothAdapter;
    }


    public boolean isSystemSupport() {
        return isSystemSupport;
    }

    public boolean openBluetooth() {
        boolean ret = true;
        if (mBluetoothAdapter != null) {
            // enable() only requests that Bluetooth be switched on, so isEnabled read straight
            // afterwards can still be false, and the method then returns false.
            mBluetoothAdapter.enable();
            if (!mBluetoothAdapter.isEnabled()) {
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    public void closeBluetooth() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.disable();
        }
    }

    private void waitThreadHandlerInit() {
        // Sleeps in 10 ms steps until the worker handler exists; an interrupt is printed and the
        // wait continues.
        while (mThreadHandler == null) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 添加到子线程的私有列表，如果蓝牙地址已经存在，则删除后添加（相当于更新）。
     *
     * @param device
     */

    private void addDevice(iBeacon device) {

        // Entries are matched by Bluetooth address: a match is removed and the new reading
        // appended, so each address appears once with its latest reading at the end. For example,
        // [A, B] plus a new A gives [B, A].
        for (int i = 0; i < mBeaconList.size(); i++) {
            String btAddress = mBeaconList.get(i).bluetoothAddress;
            if (btAddress.equals(device.bluetoothAddress)) {
                mBeaconList.remove(i);
                mBeaconList.add(device);
                return;
            }
        }
        mBeaconList.add(device);

    }

    /**
     * 停止后重新开启搜索，并安排下一次重启，在主线程执行，当处于高耗电模式时使用
     */

    private void reStartSearchForSomeDevices() {
        // Runs on the main thread from the restart message; each run stops the scan, starts it
        // again and queues the next restart, so the cycle lasts until stopBeaconSearch removes the
        // message.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            mBluetoothAdapter.stopLeScan(mLeScanCallback44);
            mBluetoothAdapter.startLeScan(mLeScanCallback44);
            if (mMainHandler != null) {
                //开启定时重新搜索
                mMainHandler.sendEmptyMessageDelayed(MSG_RESTART_SEARCH_ON_MAIN, mRestartTime);
            }
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                && mBluetoothAdapter.getBluetoothLeScanner() != null) {
            mBluetoothAdapter.getBluetoothLeScanner().stopScan(mLeScanCallback50);
            mBluetoothAdapter.getBluetoothLeScanner().startScan(mLeScanCallback50);
            if (mMainHandler != null) {
                //开启定时重新搜索
                mMainHandler.sendEmptyMessageDelayed(MSG_RESTART_SEARCH_ON_MAIN, mRestartTime);
            }
        }
    }

    /**
     * 该函数将当前的设备列表发送给主线程并清空
     */

    private void refreshDevice() {
        // Copying before clearing hands the main thread its own list while the worker fills a
        // fresh one. Empty spans send nothing, so listeners only see non-empty batches.
        ArrayList<iBeacon> ret = new ArrayList<iBeacon>(mBeaconList);
        mBeaconList.clear();
        if (ret.size() > 0 && mMainHandler != null) {
            mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_RETURN_LIST_ON_MAIN, ret));
        }
        //设置下一次定时
        mThreadHandler.sendEmptyMessageDelayed(MSG_REFRESH_LIST, mSpanTime);
    }


    /**
     * 通知所有实例对象搜索结果
     *
     * @param beacons
     */
    private void noticeListenersResult(ArrayList<iBeacon> beacons) {
        // Marks the search as having delivered, so a timeout that fires later is not reported.
        isHadReturned = true;
        if (mListeners != null && mListeners.size() > 0) {
            for (int i = 0; i < mListeners.size(); i++) {
                // Each listener gets its own copy, so one listener changing its list does not
                // affect the next.
                ArrayList<iBeacon> ret = new ArrayList<iBeacon>(beacons);
                BeaconSearchCallback lis = mListeners.get(i);
                if (lis != null) {
                    lis.onGetBeaconSeaarchResult(ret);
                }
            }

        }
    }

    /**
     * 通知所有回调搜索错误
     */

    private void noticeListenersError(int code) {
        // Stopping here means any error, including a scan failure or the timeout, ends the search
        // and clears isScaning, so a new start is needed.
        isHadReturned = true;
        stopBeaconSearch();
        //通知错误
        synchronized (mListeners) {
            if (mListeners != null && mListeners.size() > 0) {
                for (int i = 0; i < mListeners.size(); i++) {
                    BeaconSearchCallback lis = mListeners.get(i);
                    if (lis != null) {
                        lis.onGetBeaconSearchError(code, getErrorString(code));
                    }
                }
            }
        }
    }


    /**
     * Both methods are called on the thread whose looper the main handler uses.
     */
    public interface BeaconSearchCallback {
        /**
         * 当设置中的时间间隔到，回调该函数返回搜索到的设备列表
         *
         * @param devices
         */

        //如果用户要自己的返回结果处理过程在非主线程，最终将返回主线程，在界面进行处理。
        void onGetBeaconSeaarchResult(ArrayList<iBeacon> devices);

        /**
         * errorCode is negative for this class's own errors and a ScanCallback failure code when
         * positive; the description comes from getErrorString.
         */
        void onGetBeaconSearchError(int errorCode, String errorDescription);
    }

    //根据错误码返回错误描述，负数为本类的错误，正数为系统扫描失败的错误码
    private String getErrorString(int code) {
        // Codes without a case below get this default text.
        String retError = "unKnown error";
        switch (code) {
            case -3:
                retError = error44_user_unsupport;
                break;
            case -1:
                retError = error44_user_uninit;
                break;
            case -5:
                retError = error44_user_outtime;
                break;
            case -2:
                retError = error44_user_systemlow;
                break;
            case -4:
                retError = error44_user_closed;
                break;
            // The positive cases are the ScanCallback SCAN_FAILED constants that onScanFailed
            // passes on.
            case ScanCallback.SCAN_FAILED_ALREADY_STARTED:
                retError = error50_system_started;
                break;
            case ScanCallback.SCAN_FAILED_APPLICATION_REGISTRATION_FAILED:
                retError = error50_system_unregister;
                break;
            case ScanCallback.SCAN_FAILED_FEATURE_UNSUPPORTED:
                retError = error50_system_power;
                break;
            case ScanCallback.SCAN_FAILED_INTERNAL_ERROR:
                retError = error50_system_internal;
                break;
            case ScanCallback.SCAN_FAILED_OUT_OF_HARDWARE_RESOURCES:
                retError = error50_system_hardware;
                break;

        }
        return retError;
    }

    //错误描述
    private static final String error50_system_started = "BLE scan with the same settings is already started by the app";
    private static final String error50_system_unregister = "App cannot be registered";
    private static final String error50_system_internal = "Scan due an internal error";
    private static final String error50_system_power = "Power optimized scan as this feature is not supported";
    private static final String error50_system_hardware = "Hardware not support";

    /**
     * Texts for the codes -1 to -5 that this class produces itself.
     */
    private static final String error44_user_uninit = "Class not init or not call setContext";
    private static final String error44_user_unsupport = "Device not support";
    private static final String error44_user_systemlow = "System version too low";
    private static final String error44_user_closed = "Bluetooth is closed";
    private static final String error44_user_outtime = "Search out time";
}
