/*
 * Accumulates beacon sightings from a BeaconSearch in non-zero work mode, which restarts its scan
 * periodically. For each major/minor pair it keeps a sighting count and a summed RSSI, in three
 * parallel vectors that share an index. Each result batch updates the tallies and is passed to the
 * delegate along with the number of distinct pairs, and getCollectedBeacons turns the tallies into
 * averaged readings. startCollect resets the tallies and starts the search; stopCollect detaches
 * the listener and stops the search.
 */
package com.zalmevex.bluetooth.ibeacon;

import com.zalmevex.bluetooth.cobject.LiBeaconData;
import com.zalmevex.bluetooth.ibeacon.iBeaconClass.iBeacon;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 重新封装类，主要用来统计所有的搜索结果，并返回给用户。
 *
 */

public class CollectBeacons {

    //基本构件
    BeaconSearch sc = new BeaconSearch();
    /**
     * Receives every batch and error without a null check, so it must be set before results
     * arrive.
     */
    public CollectBeaconsCallback delegate;
    //保存所有搜索到的major/minor及次数和rssi。
    private Vector<int[]> mAllLables = new Vector<int[]>();
    private Vector<Integer> mObjCounts = new Vector<Integer>();
    private Vector<Integer> mObjRssis = new Vector<Integer>();

    //开始收集的时间
    public long mStartTime;
    boolean isCollect;

    public CollectBeacons() {
        if (sc != null) {
            sc.addListener(scBack);
        }
        isCollect = false;
        // Non-zero mode makes BeaconSearch restart its scan every 4 s.
        sc.setWorkMode(1);
    }

    /**
     * 开始收集，结束后进行回调。
     */
    public void startCollect() {
        isCollect = true;
        if (sc != null) {
            // addListener refuses duplicates, so this keeps the single registration from the
            // constructor, or restores it after stopCollect removed it.
            sc.addListener(scBack);
        }
        //清理所有原来的数据
        mAllLables.clear();
        mObjCounts.clear();
        mObjRssis.clear();
        mStartTime = System.currentTimeMillis();
        sc.startBeaconSearch();
    }

    public void stopCollect() {

        if (sc != null) {
            sc.removeListener(scBack);
        }
        sc.stopBeaconSearch();
        isCollect = false;
    }


    //获取当前收集到的beacons。
    public LiBeaconData[] getCollectedBeacons() {
        ArrayList<LiBeaconData> ret = new ArrayList<LiBeaconData>();
        // Averages are built only while the three vectors have the same length. For example, an
        // RSSI sum of -123 over 2 sightings gives -61, because int division truncates toward zero.
        if (mAllLables.size() == mObjCounts.size() && mObjCounts.size() == mObjRssis.size()) {
            int size = mAllLables.size();
            for (int i = 0; i < size; i++) {
                int major = mAllLables.get(i)[0];
                int minor = mAllLables.get(i)[1];
                int rssi = mObjRssis.get(i) / mObjCounts.get(i);

                LiBeaconData temp = new LiBeaconData(major, minor, rssi);
                ret.add(temp);
            }
        }

        LiBeaconData[] ret2 = new LiBeaconData[ret.size()];
        for (int i = 0; i < ret.size(); i++) {
            ret2[i] = ret.get(i);
        }
        return ret2;
    }

    /**
     * 内部用来统计整个过程的消息
     */
    BeaconSearch.BeaconSearchCallback scBack = new BeaconSearch.BeaconSearchCallback() {
        @Override
        public void onGetBeaconSeaarchResult(ArrayList<iBeacon> devices) {
            if (!isCollect) {
                // Outside a collection the batch is forwarded with code 0 and not tallied.
                delegate.onGetCollectResult(0, devices);
            } else {
                //开始统计结果
                for (int i = 0; i < devices.size(); i++) {
                    iBeacon bb = devices.get(i);
                    if (mAllLables.size() != 0) {
                        // A new pair is added only on reaching the last label without a match, and
                        // the break after the add stops the loop from seeing the new entry.
                        for (int j = 0; j < mAllLables.size(); j++) {
                            int[] cc = mAllLables.get(j);
                            if (bb.major == cc[0] && bb.minor == cc[1]) {
                                int count = mObjCounts.get(j);
                                mObjCounts.set(j, count + 1);
                                int rss = mObjRssis.get(j);
                                mObjRssis.set(j, bb.rssi + rss);
                                break;
                            } else if (j == mAllLables.size() - 1) {
                                mAllLables.add(new int[]{bb.major, bb.minor});
                                mObjCounts.add(1);
                                mObjRssis.add(bb.rssi);
                                break;
                            } else {
                                continue;
                            }
                        }
                    } else {
                        mAllLables.add(new int[]{bb.major, bb.minor});
                        mObjCounts.add(1);
                        mObjRssis.add(bb.rssi);
                    }
                }
                // The code sent with a tallied batch is the number of distinct pairs so far, not
                // the batch size.
                delegate.onGetCollectResult(mAllLables.size(), devices);
            }

        }

        @Override
        public void onGetBeaconSearchError(int errorCode, String errorDescription) {
            // Errors arrive with BeaconSearch's code and a null list; by then the search has
            // already stopped itself.
            delegate.onGetCollectResult(errorCode, null);
        }
    };

    /**
     * 收集发回的消息通知
     */
    public interface CollectBeaconsCallback {
        public void onGetCollectResult(int code, List<iBeacon> beacons);
    }
}
