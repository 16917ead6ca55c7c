/*
 * Turns Bluetooth beacon scans into fingerprint location fixes and delivers them to registered
 * callbacks through a process-wide singleton. Scan batches from BeaconSearch are posted to a
 * private worker thread. There, location picks the best-matching map key from the loaded index,
 * makes sure that key's fingerprint data is loaded or downloaded into the current point group, and
 * hands the batch to once or real-time accumulation. Those paths average RSSI per major/minor over
 * several batches, run a Match against the group, and post results, map keys and internal error
 * codes to a main-thread handler that passes them to listeners under the listener-list lock. Scan
 * batches are only processed after startRealLocation has registered the callbacks and set the
 * locating flag, and stopLocation, which every reported error triggers, drops all queued messages
 * on both threads.
 */
package com.zalmevex.bluetooth.ibeacon;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zalmevex.bluetooth.cobject.BluetoothPointManagerGroup;
import com.zalmevex.bluetooth.cobject.LiBeaconData;
import com.zalmevex.bluetooth.cobject.Match;
import com.zalmevex.bluetooth.ibeacon.BeaconSearch.BeaconSearchCallback;
import com.zalmevex.bluetooth.ibeacon.iBeaconClass.iBeacon;

import java.io.IOException;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class BeaconLocation {

    /**
     * Detaches the scan and file callbacks and quits the worker looper with quitSafely, which lets
     * messages already due run before the thread ends.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if(sc!=null){
            sc.removeListener(scBack);
        }
        if(mBeaconFileManager!=null){
            mBeaconFileManager.removeListener(mBeaconFileCallback);
        }
        if(mHandler!=null){
            mHandler.getLooper().quitSafely();
        }
    }

    /**
     * low system
     */
    private static final int MSG_LOCATION_ERROR_SYSTEM_LOW = -11;
    /**
     * read fingerprint index file error
     */
    private static final int MSG_LOCATION_ERROR_READ_INDEXFILE = -12;
    /**
     * not match beacon group
     */
    private static final int MSG_LOCATION_ERROR_NOT_MATCH_GROUP = -13;
    /**
     * read fingerprint data file error
     */
    private static final int MSG_LOCATION_ERROR_READ_DATAFILE = -14;
    /**
     * input the wrong data for match
     */
    private static final int MSG_LOCATION_ERROR_C_POINTER = -16;
    /**
     * no beacon notices
     */
    private static final int MSG_LOCATION_ERROR_NO_BEACONS = -17;
    /**
     * no match point
     */
    private static final int MSG_LOCATION_ERROR_NO_POINT = -18;
    /**
     * download fingerprint index file error
     */
    private static final int MSG_LOCATION_ERROR_DOWNLOAD_INDEX = -19;
    /**
     * download fingerprint data error
     */
    private static final int MSG_LOCATION_ERROR_DOWNLOAD_DATA = -20;
    /**
     * Main-thread message whose obj is a two-element list: the BeaconLocationResult first, then
     * the beacons it was computed from.
     */
    private static final int MSG_LOCATION_RESULT = 666;
    /**
     * Main-thread message whose obj is the matched map key string.
     */
    private static final int MSG_LOCATION_MAPKEY = 888;
    /**
     * Worker-thread message whose obj is one scan batch of iBeacon objects.
     */
    private static final int MSG_LOCATION_DEAL = 100;
    /**
     * Worker-thread messages that change the listener list, so additions and removals are applied
     * in the order they were requested.
     */
    private static final int MSG_ADD_LISTENER = 200;
    private static final int MSG_REMOVE_LISTENER = 201;
    private static final int MSG_CLEAR_LISTENER = 202;

    private BeaconSearch sc;
    private BeaconSearch.BeaconSearchCallback scBack;
    /**
     * is locating flag, for update thread
     */
    private volatile boolean isLocating;
    /**
     * is once location flag
     */
    private volatile boolean isOnceLocation;
    /**
     * latest matched map key
     */
    private volatile String mBestKey;
    /**
     * Size of the real-time smoothing window in mPerfectResultList; it is 3 after construction and
     * set to 2 by startRealLocation.
     */
    private int mLatestMatchResultMax;
    /**
     * Sliding window of recent Match results, oldest first, that realTimeLocation averages.
     */
    private LinkedList<Match> mPerfectResultList;
    private LocationFileManager mBeaconFileManager;
    private LocationFileManager.BeaconFileCallback mBeaconFileCallback;
    /**
     * True while the index file is being downloaded; scan batches are dropped until the download
     * callback clears it.
     */
    private volatile boolean isWaitingDownloadIndex = false;
    /**
     * True while the data file for the matched key is being downloaded; location returns early on
     * each batch until it clears.
     */
    private volatile boolean isWaitingDownloadData = false;
    /**
     * Fingerprint points for the currently loaded key, filled by syncReadBeaconDataFromFile and
     * passed to every Match.
     */
    private BluetoothPointManagerGroup mCurrentGroup;
    /**
     * Handler on the worker thread; runs location and the listener-list changes.
     */
    private Handler mHandler;
    /**
     * Handler on the main looper; delivers results, keys and errors to listeners.
     */
    private Handler mMainHandler;
    private Vector<BeaconLocationCallback> mListeners;
    /**
     * Parallel lists kept at the same index: each distinct beacon seen in the current accumulation
     * round, how many batches reported it, and the sum of its RSSI readings.
     */
    private ArrayList<iBeacon> mAllBeacons;
    private ArrayList<Integer> mAllCounts;
    private ArrayList<Integer> mAllRssis;
    /**
     * Number of scan batches gathered before a once or real-time match runs; 3 and 2 by default.
     */
    private int mLatestOnceMax;
    private int mLatestRealMax;
    /**
     * Batches gathered in the current round; reset to 0 when a match runs.
     */
    private int mLatestCount;
    /**
     * Time in ms of the last real-time result posted, and the minimum gap between posted results;
     * a gap of 0 or less posts every result.
     */
    private long mLatestTime;
    private long mSpanTime;

    public enum BeaconLocationMode {
        HighAccuracy,
        HighFrequency,
        UesrDefines
    }

    /**
     * Holder idiom: the singleton is built when getInstance first touches this class, and JVM
     * class initialization ensures that construction happens once.
     */
    private static class InstanceHolder {
        private static final BeaconLocation instance =new BeaconLocation();
    }

    /**
     * Builds the worker thread, both handlers and the scan and file callbacks that feed them;
     * nothing is registered with BeaconSearch or the file manager until startRealLocation runs.
     */
    private BeaconLocation(){
        HandlerThread thread=new HandlerThread("BeaconLocationThread");
        if(thread!=null){
            thread.start();
        }
        // HandlerThread.getLooper blocks until the started thread has prepared its looper, so
        // mHandler is assigned before the constructor returns.
        if(thread.getLooper()!=null){
            mHandler=new Handler(thread.getLooper()){

                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what){

                        // All matching and accumulation run here, one message at a time, so
                        // location, onceLocation and realTimeLocation never overlap.
                        case MSG_LOCATION_DEAL:
                            location((List<iBeacon>)msg.obj);
                            break;
                        case MSG_ADD_LISTENER:
                            realAddListener((BeaconLocationCallback)msg.obj);
                            break;
                        case MSG_REMOVE_LISTENER:
                            realRemoveListener((BeaconLocationCallback)msg.obj);
                            break;
                        case MSG_CLEAR_LISTENER:
                            realRemoveAllListener();
                            break;
                        default:break;

                    }
                }
            };
        }
        // Every listener callback is invoked from this main-looper handler.
        mMainHandler=new Handler(Looper.getMainLooper()){

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // internal message codes are mapped to the error codes given to listeners
                switch (msg.what){

                    case MSG_LOCATION_ERROR_DOWNLOAD_DATA:
                        noticeListenerError(-11);
                        break;
                    case MSG_LOCATION_ERROR_DOWNLOAD_INDEX:
                        noticeListenerError(-10);
                        break;
                    case MSG_LOCATION_ERROR_NO_POINT:
                        noticeListenerError(-8);
                        break;
                    case MSG_LOCATION_ERROR_NO_BEACONS:
                        noticeListenerError(-6);
                        break;
                    case MSG_LOCATION_ERROR_C_POINTER:
                        noticeListenerError(-9);
                        break;
                    case MSG_LOCATION_ERROR_SYSTEM_LOW:
                        noticeListenerError(-5);
                        break;
                    // A once location ends after its first delivered result.
                    case MSG_LOCATION_RESULT:
                        ArrayList<Object> objs=(ArrayList<Object>)msg.obj;
                        noticeListenerResult((BeaconLocationResult) objs.get(0),(List<iBeacon>)objs.get(1));
                        if(isOnceLocation){
                            stopLocation();
                        }
                        break;
                    case MSG_LOCATION_ERROR_NOT_MATCH_GROUP:
                        noticeListenerError(-7);
                        break;
                    case MSG_LOCATION_ERROR_READ_INDEXFILE:
                        noticeListenerError(-13);
                        stopLocation();
                        break;
                    case MSG_LOCATION_ERROR_READ_DATAFILE:
                        noticeListenerError(-12);
                        stopLocation();
                        break;
                    case MSG_LOCATION_MAPKEY:
                        noticeListnerKey((String)msg.obj);
                    default:break;

                }
            }
        };
        // Scan results go to the worker queue, while scan errors go straight to listeners and stop
        // location.
        sc = new BeaconSearch();
        scBack=new BeaconSearchCallback() {
            /**
             * Receive the beacons synchronization result notice
             * @param beacons axis values of all beacons in the current range
             */
            @Override
            public void onGetBeaconSeaarchResult(ArrayList<iBeacon> beacons) {
                // Batches are discarded while not locating or while the index download is pending,
                // so matchMapKey does not run against an index still being downloaded.
                if(isLocating&&!isWaitingDownloadIndex) {
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_LOCATION_DEAL, beacons));
                }
            }

            /**
             * When they notice, the error
             *
             * @param errorCode error code
             * @param errorDescription error description
             */
            @Override
            public void onGetBeaconSearchError(int errorCode, String errorDescription) {
                // Only errors arriving while locating are forwarded, and on whatever thread
                // delivers this callback rather than through mMainHandler; noticeListenerError
                // already stops location before notifying.
                if(isLocating){
                    noticeListenerError(errorCode);
                    stopLocation();
                }
            }
        };
        isLocating=false;
        isOnceLocation=false;
        mLatestMatchResultMax=3;
        mCurrentGroup =new BluetoothPointManagerGroup();
        mPerfectResultList=new LinkedList<>();
        mListeners=new Vector<>();
        mBeaconFileManager =LocationFileManager.getIntance();
        // Only download results act; upload and version-check notices are ignored.
        mBeaconFileCallback=new LocationFileManager.BeaconFileCallback() {
            /**
             * Receive the upload file notice
             *
             * @param filePath file saved path
             * @param errorCode error code ，0 means no error
             */
            @Override
            public void onGetUploadFileResult(String filePath, int errorCode) {

            }

            /**
             * Receive the Download data information file notice
             *
             * @param filePath file saved path
             * @param errorCode error code ，0 means no error
             */
            @Override
            public void onGetDownloadFileResult(String filePath, int errorCode) {

                // The file is identified by the last path segment, compared case-insensitively
                // with "index" and with the current map key; for "a/b/index" the name is "index".
                if(filePath!=null){
                    String[] keys=filePath.split("/");
                    String filename=keys[keys.length-1];
                    if(errorCode==0){
                        if(filename.equalsIgnoreCase("index")){
                            isWaitingDownloadIndex=false;
                            try {
                                // A read failure posts the read-index error, which stops location,
                                // and returns before the data-file check below.
                                mBeaconFileManager.syncReadBeaconIndex();
                            } catch (StreamCorruptedException e) {
                                e.printStackTrace();
                                mMainHandler.sendEmptyMessage(MSG_LOCATION_ERROR_READ_INDEXFILE);
                                return;
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                                mMainHandler.sendEmptyMessage(MSG_LOCATION_ERROR_READ_INDEXFILE);
                                return;
                            } catch (IOException e) {
                                e.printStackTrace();
                                mMainHandler.sendEmptyMessage(MSG_LOCATION_ERROR_READ_INDEXFILE);
                                return;
                            }
                            // Locating is set again so scan batches resume being processed once
                            // the index is in memory.
                            isLocating=true;
                        }
                        // mBestKey is volatile because it is written on the location thread and
                        // read here on the file manager's callback. The data is read into the
                        // current group on the location thread, which alone reads into it, and
                        // scans wait until then.
                        if(filename.equalsIgnoreCase(mBestKey)){
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    isWaitingDownloadData=false;
                                    try {
                                        mBeaconFileManager.syncReadBeaconDataFromFile(mCurrentGroup, LocationFileHelper.getBeaconFileDefaultPath(mBestKey));
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        mMainHandler.sendEmptyMessage(MSG_LOCATION_ERROR_READ_DATAFILE);
                                    }
                                }
                            });
                        }
                    }else{
                        // On a failed download the internal code goes through the main-thread
                        // mapping, so listeners receive -10 or -11.
                        if(filename.equalsIgnoreCase("index")){
                            mMainHandler.sendEmptyMessage(MSG_LOCATION_ERROR_DOWNLOAD_INDEX);
                        }
                        if(filename.equalsIgnoreCase(mBestKey)){
                            mMainHandler.sendEmptyMessage(MSG_LOCATION_ERROR_DOWNLOAD_DATA);
                        }
                    }
                }
            }

            /**
             * Receive the each Check the data file version notice
             *
             * @param fileNames file name
             * @param errorCode error code ，0 means no error
             */
            @Override
            public void onCheckLocalAllVersionResult(String[] fileNames, int errorCode) {

            }

            /**
             * Receive the Check data file version notice
             *
             * @param fileName file name
             * @param errorCode error code ，0 means no error
             */
            @Override
            public void onCheckLocalFileVersionResult(String fileName, int errorCode) {

            }
        };
        mAllBeacons=new ArrayList<>();
        mAllCounts=new ArrayList<>();
        mAllRssis=new ArrayList<>();
        mLatestOnceMax=3;
        mLatestRealMax=2;
        mLatestCount=0;
        mLatestTime=0;
        mSpanTime=0;
    }

    /**
     *  Answer class BeaconLocation, Use the callback to notice location result
     */
    public static interface BeaconLocationCallback{

        /**
         * Notices the location error
         * @param errorCode error code
         */
        void onGetBeaconLocationError(int errorCode);

        /**
         * Response to location obtained, Otice of the location result
         * @param result location result
         * @param rawBeacons Raw beacon data used in the current location
         */
        void onGetBeaconLocationResult(BeaconLocationResult result,List<iBeacon> rawBeacons);

        /**
         * Response to the location obtained：Notification of the map key
         * @param key get location result from a certain floor
         */
        void onGetBeaconLocationMapKey(String key);

    }

    /**
     * location result class, a series of information about location result
     */
    public class BeaconLocationResult{

        public double longitude;
        public double latitude;
        /**
         * this location at which floor, same as Mapkey in beacon fingerprint location algorithm
         */
        public String key;
        /**
         * the similarity of the match
         */
        public float rate;
        public float distance;
        /**
         * current objects speed
         */
        public float speed;
        /**
         * current objects toward angle
         */
        public float angle;
        public long time;

        public void resetZero(){
            if(this!=null) {
                longitude = 0;
                latitude = 0;
                rate = -1;
                distance = -1;
                key = null;
                speed = 0;
                angle = 0;
                time = 0;
            }
        }

        public void copyValueOfMatchObject(Match match){
            if(this!=null){
                longitude=match.getLongtitude();
                latitude=match.getLatitude();
                key=String.copyValueOf(match.getKey().toCharArray());
                rate=match.getRate();
                distance=match.getDistance();
            }
        }

        public void deepCopyKey(String other){
            this.key=String.copyValueOf(other.toCharArray());
        }

    }

    @SuppressWarnings("unchecked")
    private void location(List<iBeacon> beacons){

        // An empty batch is reported to listeners as -6, which stops location.
        if(beacons.size()==0){
            mMainHandler.sendEmptyMessage(MSG_LOCATION_ERROR_NO_BEACONS);
            return;
        }
        // Every beacon must convert; one failed conversion reports -9 and abandons the whole
        // batch.
        LiBeaconData[] Libeacons=new LiBeaconData[beacons.size()];

        for (int i = 0; i < beacons.size(); i++) {
            try {
                Libeacons[i]=new LiBeaconData(beacons.get(i).getIntData());
            } catch (Exception e) {
                mMainHandler.sendEmptyMessage(MSG_LOCATION_ERROR_C_POINTER);
                return;
            }
        }
        // mBestKey is refreshed on every batch, so a finishing data download is compared against
        // the latest matched key.
        mBestKey=matchMapKey(Libeacons);
        if(mBestKey==null){
            mMainHandler.sendEmptyMessage(MSG_LOCATION_ERROR_NOT_MATCH_GROUP);
            return;
        }
        // notice the best result map key
        mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_LOCATION_MAPKEY, mBestKey));

        // Group data is reloaded only when the matched key differs from the loaded one: moving
        // from key A's area to key B's reloads, while staying under A reuses the group.
        if(mCurrentGroup.getKey()==null||!mCurrentGroup.getKey().equalsIgnoreCase(mBestKey)){
            // While a data download is pending, each batch whose key differs from the loaded group
            // is dropped; the download callback later reads the file on this thread.
            if(isWaitingDownloadData){
                return;
            }
            // A missing local file starts one download and skips this batch. An existing file is
            // read synchronously, and a read failure drops the batch without telling listeners.
            if(!mBeaconFileManager.checkLocalDataFile(mBestKey)){
                isWaitingDownloadData=true;
                mBeaconFileManager.asyncDownloadBeaconData(mBestKey);
                return;
            }else{
                try {
                    mBeaconFileManager.syncReadBeaconDataFromFile(mCurrentGroup,LocationFileHelper.getBeaconFileDefaultPath(mBestKey));
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
        // A group with no points cannot be matched, so this reports -8 and stops location.
        if(mCurrentGroup.getAllPointsCount()<=0){
            mMainHandler.sendEmptyMessage(MSG_LOCATION_ERROR_NO_POINT);
            return;
        }
        // Both paths keep their state in the shared mAllBeacons, mAllCounts and mAllRssis lists
        // and in mLatestCount.
        if(isOnceLocation){
            onceLocation(beacons);
        }else{
            realTimeLocation(beacons);
        }


    }

    /**
     * Gathers batches until mLatestOnceMax have arrived, then matches the averaged beacons against
     * the current group once and posts a single result.
     */
    private void onceLocation(List<iBeacon> beacons){

        // Counts batches, not beacons.
        mLatestCount++;

        for(int i=0;i<beacons.size();i++){
            iBeacon temp=beacons.get(i);
            if(mAllBeacons.size()!=0){
                for(int j=0;j<mAllBeacons.size();j++){
                    // Two beacons are the same when major and minor match; a known beacon adds one
                    // to its count and its RSSI to the sum.
                    if(temp.major==mAllBeacons.get(j).major&&temp.minor==mAllBeacons.get(j).minor){
                        mAllCounts.set(j,mAllCounts.get(j)+1);
                        mAllRssis.set(j,mAllRssis.get(j)+temp.rssi);
                        break;
                    }
                    // Reaching the last index without a match appends a new beacon. With A and B
                    // stored, C fails at j=0 and j=1 and is added at j=1; the break stops the loop
                    // from reaching the new entry and counting C twice.
                    if(j==mAllBeacons.size()-1){
                        mAllBeacons.add(temp);
                        mAllCounts.add(1);
                        mAllRssis.add(temp.rssi);
                        break;
                    }
                }
            }else{
                mAllBeacons.add(temp);
                mAllCounts.add(1);
                mAllRssis.add(temp.rssi);
            }
        }

        // With the default of 3, the first two batches only accumulate and return.
        if(mLatestCount<mLatestOnceMax){
            return;
        }
        if(mAllBeacons.size()==mAllCounts.size()&&mAllCounts.size()==mAllRssis.size()){
            for(int i=0;i<mAllBeacons.size();i++){
                iBeacon temp=mAllBeacons.get(i);
                // Integer division of the RSSI sum by the count gives the mean, truncated toward
                // zero: -196 over 3 readings gives -65. The mean overwrites rssi on the stored
                // iBeacon objects, which are the same instances the scan batches carried.
                temp.rssi=mAllRssis.get(i)/mAllCounts.get(i);
                mAllBeacons.set(i,temp);
            }
        }
        LiBeaconData[] Libeacons=new LiBeaconData[mAllBeacons.size()];
        for (int i = 0; i < mAllBeacons.size(); i++) {
            try {
                Libeacons[i]=new LiBeaconData(mAllBeacons.get(i).getIntData());
            } catch (Exception e) {
                mMainHandler.sendEmptyMessage(MSG_LOCATION_ERROR_C_POINTER);
                return;
            }
        }
        // The snapshot is taken before the lists are cleared, so listeners receive the averaged
        // beacons.
        @SuppressWarnings("unchecked")
        Vector<iBeacon> ret2=new Vector<iBeacon>(mAllBeacons);
        mLatestCount=0;
        mAllBeacons.clear();
        mAllCounts.clear();
        mAllRssis.clear();
        Match result=new Match(Libeacons,mCurrentGroup);
        BeaconLocationResult ret=new BeaconLocationResult();
        // Only coordinates, key, rate and distance come from the match; speed, angle and time stay
        // 0.
        ret.copyValueOfMatchObject(result);
        ArrayList<Object> objs=new ArrayList<>();
        objs.add(ret);
        objs.add(ret2);
        mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_LOCATION_RESULT, objs));

    }

    /**
     * Uses the same accumulation as onceLocation, with mLatestRealMax batches per round, then
     * smooths over the last mLatestMatchResultMax matches and throttles by mSpanTime.
     */
    private void realTimeLocation(List<iBeacon> beacons){

        mLatestCount++;

        for(int i=0;i<beacons.size();i++){
            iBeacon temp=beacons.get(i);
            if(mAllBeacons.size()!=0){
                for(int j=0;j<mAllBeacons.size();j++){
                    if(temp.major==mAllBeacons.get(j).major&&temp.minor==mAllBeacons.get(j).minor){
                        mAllCounts.set(j,mAllCounts.get(j)+1);
                        mAllRssis.set(j,mAllRssis.get(j)+temp.rssi);
                        break;
                    }
                    if(j==mAllBeacons.size()-1){
                        mAllBeacons.add(temp);
                        mAllCounts.add(1);
                        mAllRssis.add(temp.rssi);
                        break;
                    }
                }
            }else{
                mAllBeacons.add(temp);
                mAllCounts.add(1);
                mAllRssis.add(temp.rssi);
            }
        }

        if(mLatestCount<mLatestRealMax){
            return;
        }
        if(mAllBeacons.size()==mAllCounts.size()&&mAllCounts.size()==mAllRssis.size()){
            for(int i=0;i<mAllBeacons.size();i++){
                iBeacon temp=mAllBeacons.get(i);
                temp.rssi=mAllRssis.get(i)/mAllCounts.get(i);
                mAllBeacons.set(i,temp);
            }
        }
        LiBeaconData[] Libeacons=new LiBeaconData[mAllBeacons.size()];
        for (int i = 0; i < mAllBeacons.size(); i++) {
            try {
                Libeacons[i]=new LiBeaconData(mAllBeacons.get(i).getIntData());
            } catch (Exception e) {
                mMainHandler.sendEmptyMessage(MSG_LOCATION_ERROR_C_POINTER);
                return;
            }
        }
        @SuppressWarnings("unchecked")
        Vector<iBeacon> ret2=new Vector<iBeacon>(mAllBeacons);
        mLatestCount=0;
        mAllBeacons.clear();
        mAllCounts.clear();
        mAllRssis.clear();
        Match result=new Match(Libeacons,mCurrentGroup);
        BeaconLocationResult ret=new BeaconLocationResult();
        long now=System.currentTimeMillis();
        // A full window drops its oldest match; with a size of 2 it holds the current and the
        // previous match.
        if(mPerfectResultList.size()==mLatestMatchResultMax){
            mPerfectResultList.removeFirst();
        }
        mPerfectResultList.add(result);
        float[] convs=new float[mLatestMatchResultMax];
        float totalconvs=0;
        int size=mPerfectResultList.size();
        // The first match after a start has nothing to average with, so it is posted as it is,
        // still subject to the throttle.
        if(size==1){
            ret.copyValueOfMatchObject(result);
            ArrayList<Object> objs=new ArrayList<>();
            objs.add(ret);
            objs.add(ret2);
            if(mSpanTime<=0||(mSpanTime>0&&(now-mLatestTime)>=mSpanTime)) {
                mLatestTime=now;
                mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_LOCATION_RESULT, objs));
            }
            return;
        }
        for(int i=0;i<size;i++){
            float temp=mPerfectResultList.get(i).getRate();
            convs[i]=temp*temp;
            totalconvs+=convs[i];
        }
        // ret was just created, so its numeric fields start at 0 and these loops sum them before
        // dividing for the mean. Latitudes 10 and 12 give 11, and a next match at 14 replaces 10
        // to give 13.
        for(int i=0;i<size;i++){
            ret.longitude += mPerfectResultList.get(i).getLongtitude();
            ret.latitude  += mPerfectResultList.get(i).getLatitude();
            ret.rate      += mPerfectResultList.get(i).getRate();
            ret.distance  += mPerfectResultList.get(i).getDistance();
        }
        ret.longitude/=size;
        ret.latitude/=size;
        ret.rate/=size;
        ret.distance/=size;
        // The key comes from the newest match only, not from the window.
        ret.deepCopyKey(result.getKey());
        ArrayList<Object> objs=new ArrayList<>();
        objs.add(ret);
        objs.add(ret2);
        // A result is posted when no gap is set or enough time has passed. With mSpanTime 1000 and
        // the last post at 5000, a result at 5600 is dropped and one at 6000 is posted. Dropped
        // results leave mLatestTime unchanged, but their matches stay in the window.
        if(mSpanTime<=0||(mSpanTime>0&&(now-mLatestTime)>=mSpanTime)) {
            mLatestTime=now;
            mMainHandler.sendMessage(mMainHandler.obtainMessage(MSG_LOCATION_RESULT, objs));
        }

    }

    /**
     * Returns the index key whose beacon list scores the highest similarity with the batch, or
     * null when no score exceeds -1, which includes an empty index.
     */
    private String matchMapKey(LiBeaconData[] datas){
        HashMap<String,int[]> maps=mBeaconFileManager.mIndexInfo;
        float rate=-1;
        float r;
        String best=null;
        Iterator<Map.Entry<String,int[]>> it=maps.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<String,int[]> entry=it.next();
            String key=entry.getKey();
            int[] value=entry.getValue();
            r=Match.getContainBeaconsSimirity(datas,value);
            // A strict comparison keeps the first of equal scores in HashMap iteration order, and
            // that order is unspecified.
            if(r>rate){
                rate=r;
                best=key;
            }
        }
        return best;
    }

    /**
     * Gets the singleton object, return value will not be null
     * @return singleton object of BeaconLocation
     */
    public static BeaconLocation getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * Set global context object before use, must invoke the method first time of using BeaconSearch
     * @param context global context object
     */
    public static void setContext(Context context){
        BeaconSearch.setContext(context);
        LocationFileHelper.setContext(context);
    }

    /**
     * set the server api url
     * @param url server api url
     */
    public void setDataServiceUrl(String url){
        LocationFileHelper.setDefaultUrl(url);
    }

    /**
     * Start location search
     */
    public void startRealLocation(){

        waitThreadHandlerInit();

        // Restarting stops first, which also discards batches and results still queued from the
        // previous run.
        if(isLocating){
            stopLocation();
        }

        if(sc==null){
            mMainHandler.sendEmptyMessage(MSG_LOCATION_ERROR_SYSTEM_LOW);
        }else{

            // The file callback is registered before the index is read, so a download started
            // below reports back here.
            sc.addListener(scBack);
            mLatestMatchResultMax=2;
            mPerfectResultList.clear();
            mBeaconFileManager.addListener(mBeaconFileCallback);
            mCurrentGroup =new BluetoothPointManagerGroup();
            mLatestCount=0;
            isLocating=true;
            isOnceLocation=false;
            isWaitingDownloadIndex = false;
            isWaitingDownloadData=false;
            mAllBeacons.clear();
            mAllCounts.clear();
            mAllRssis.clear();

            // A local index is read on the caller's thread, and a read failure returns before the
            // scan restarts. Without a local index, scans are held back until the download
            // callback reads it.
            if(mBeaconFileManager.checkLocalIndexFile()){
                try {
                    mBeaconFileManager.syncReadBeaconIndex();
                }catch (StreamCorruptedException e) {
                    e.printStackTrace();

                    mMainHandler.sendEmptyMessage(MSG_LOCATION_ERROR_READ_INDEXFILE);
                    return;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();

                    mMainHandler.sendEmptyMessage(MSG_LOCATION_ERROR_READ_INDEXFILE);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();

                    mMainHandler.sendEmptyMessage(MSG_LOCATION_ERROR_READ_INDEXFILE);
                    return;
                }
            }else{
                // The flag is set before the request, so a quick completion callback clears it.
                isWaitingDownloadIndex =true;
                mBeaconFileManager.asyncDownloadBeaconIndex();
            }
            // The search is stopped before it is started, so a scan already running is restarted.
            sc.stopBeaconSearch();
            sc.startBeaconSearch();

        }

    }

    /**
     * stop location search
     */
    public void stopLocation(){

        waitThreadHandlerInit();

        // Clearing the flag first stops scan callbacks that are still arriving from posting new
        // batches.
        isLocating=false;
        if(sc!=null){
            sc.removeListener(scBack);
        }
        mBeaconFileManager.removeListener(mBeaconFileCallback);
        isWaitingDownloadData=false;
        isWaitingDownloadIndex=false;
        // Removing all callbacks and messages discards queued batches, results and errors, and
        // also any listener add, remove or clear requests not yet run on the worker thread.
        mHandler.removeCallbacksAndMessages(null);
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * return locating flag
     * @return locating flag,true for locating
     */
    public boolean isLocating(){
        return isLocating;
    }

    /**
     * Set the minimum response time of location，the default value is 0
     * @param time minimum time(ms)
     */
    public void setRealLocationResponseTime(long time){
        // Changing the gap stops real-time location, and startRealLocation must be called again.
        if(isLocating)
            stopLocation();
        mSpanTime=time;
    }

    /**
     * Get the minimum response time of real time location
     * @return minimum time(ms)
     */
    public long getRealLocaitonResponseTime(){
        return mSpanTime;
    }

    /**
     * set the number of beacons for one time location, its min value is 1, default value is 3
     * @param num  example 5
     * @return current value
     */
    public int setOnceLocationBeaconMax(int num){
        // Values of 0 or less are ignored and the current value is returned; the count is of scan
        // batches per round, not of beacons.
        if(num > 0){
            mLatestOnceMax =num;
        }
        return mLatestOnceMax;
    }

    /**
     * get the number of beacons for one time location, its min value is 1, default value is 3
     * @return current value
     */
    public int getOnceLocationBeaconMax(){
        return mLatestOnceMax;
    }

    /**
     * set the number of beacons for real time location, its min value is 1, default value is 2
     * @param num  example 2
     * @return current value
     */
    public int setRealLocationBeaconMax(int num){
        // Same rule as the once setter: only positive values replace the batch count.
        if(num > 0){
            mLatestRealMax=num;
        }
        return mLatestRealMax;
    }

    /**
     * get the number of beacons for real time location, its min value is 1, default value is 2
     * @return current value
     */
    public int getRealLocationBeaconMax(){
        return mLatestRealMax;
    }

    /**
     * get beacon search object
     * @return BeaconSearch object
     */
    public BeaconSearch getBeaconSearch(){
        return sc;
    }

    
    /**
     * the thread Handler may not being initialized immediately when Manager object init.
     * If the object was being init, then the method will make the thread sleep till init.
     */
    private void waitThreadHandlerInit(){
        // Sleeps 10 ms per round until mHandler exists; an interrupt is printed and the wait
        // continues.
        while(mHandler==null){
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the worker thread; the contains check keeps the same callback from being added
     * twice.
     */
    private void realAddListener(BeaconLocationCallback callback){
        synchronized (mListeners) {
            if (mListeners != null && !mListeners.contains(callback)) {
                mListeners.add(callback);
            }
        }
    }

    private void realRemoveListener(BeaconLocationCallback callback){
        synchronized (mListeners) {
            if (mListeners != null && mListeners.contains(callback)) {
                mListeners.remove(callback);
            }
        }
    }

    private void realRemoveAllListener(){
        synchronized (mListeners) {
            if (mListeners != null) {
                mListeners.clear();
            }
        }
    }

    /**
     * add sdk listener
     * @param listener
     */
    public void addListener(BeaconLocationCallback listener){
        // Null listeners are ignored. The change is applied later on the worker thread, so a
        // notification already being delivered on the main thread may not include it.
        waitThreadHandlerInit();
        if(mListeners!=null&&listener!=null)
            mHandler.sendMessage(mHandler.obtainMessage(MSG_ADD_LISTENER,listener));
    }

    /**
     * remove sdk listener
     * @param listener
     */
    public void removeListener(BeaconLocationCallback listener){
        waitThreadHandlerInit();
        if(mListeners!=null&&listener!=null)
            mHandler.sendMessage(mHandler.obtainMessage(MSG_REMOVE_LISTENER,listener));
    }

    /**
     * clear all listeners
     */
    public void removeAllListener(){
        waitThreadHandlerInit();
        if(mListeners!=null)
            mHandler.sendMessage(mHandler.obtainMessage(MSG_CLEAR_LISTENER));
    }

    /**
     * Runs on the main thread holding the list lock, so a callback that blocks also holds up
     * listener changes on the worker thread.
     */
    private void noticeListenerResult(BeaconLocationResult result,List<iBeacon> data){
        synchronized(mListeners) {
            if (mListeners != null && mListeners.size() > 0) {
                BeaconLocationCallback lis = null;
                for (int i = 0; i < mListeners.size(); i++) {
                    lis = mListeners.get(i);
                    if (lis != null)
                        lis.onGetBeaconLocationResult(result, data);
                }
            }
        }
    }

    private void noticeListnerKey(String key){
        synchronized (mListeners){
            if(mListeners!=null&&mListeners.size()>0){
                BeaconLocationCallback lis=null;
                for(int i=0;i<mListeners.size();i++){
                    lis=mListeners.get(i);
                    if(lis!=null)
                        lis.onGetBeaconLocationMapKey(key);
                }
            }
        }
    }

    /**
     * Every error stops location before any listener is told, so each reported error ends the
     * current run.
     */
    private void noticeListenerError(int errorcode){
        stopLocation();
        synchronized (mListeners) {
            if (mListeners != null && mListeners.size() > 0) {
                BeaconLocationCallback lis = null;
                for (int i = 0; i < mListeners.size(); i++) {
                    lis = mListeners.get(i);
                    if (lis != null)
                        lis.onGetBeaconLocationError(errorcode);
                }
            }
        }
    }

}
